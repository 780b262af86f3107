/*
 * Turns a health-service string reply into either a data callback or a toast, and a network
 * failure into a fixed toast.
 */
package com.m2m.health.http;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 健康接口回调。code为0时 onSuccessResult 收到 data(无data时为空串), 其异常不外抛; 否则提示msg。
 */
public abstract class DefaultCallBack extends StringCallback {
    private static final String TAG = "DefaultCallBack";

    /**
     * The context is accepted but not kept.
     */
    public DefaultCallBack(Context context) {
    }

    public abstract void onSuccessResult(String data) throws Exception;

    @Override
    public void onSuccess(Response<String> response) {
        try {
            JSONObject object = new JSONObject(response.body());
            // A reply without a code field counts as code -1, so it is treated as a failure.
            if (object.optInt("code", -1) == 0) {
                onSuccessResult(object.optString("data"));
            } else {
                String msg = object.optString("msg");
                ToastUtil.show(TextUtils.isEmpty(msg) ? "请求失败" : msg);
            }
        } catch (Exception e) {
            // Parse errors and exceptions from onSuccessResult are only logged; no toast is shown.
            Logger.e(TAG, "onSuccess", e);
        }
    }

    @Override
    public void onError(Response<String> response) {
        ToastUtil.show("网络连接失败，请稍后重试");
    }
}
