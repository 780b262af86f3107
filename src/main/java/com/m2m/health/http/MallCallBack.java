/*
 * Turns a shop-service reply into a call to onSuccessResult, with a toast for a non-zero code and
 * a fixed toast on network failure. On every failure path closeDialog hides BaseActivity's shared
 * loading dialog, but only when the callback was built with isDialog.
 */
package com.m2m.health.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 商城接口回调。onSuccessResult 收到原始响应(调用方自己判断code), 其异常不外抛; code不为0时提示msg。
 * isDialog 为 true 时(调用方已 showLoadingDialog), 出错或code不为0时关闭加载框。
 */
public abstract class MallCallBack extends StringCallback {
    private static final String TAG = "MallCallBack";

    private final boolean isDialog;
    private final Context context;

    public MallCallBack(Context context) {
        // The one-argument form never touches the loading dialog.
        this(false, context);
    }

    public MallCallBack(boolean isDialog, Context context) {
        this.isDialog = isDialog;
        this.context = context;
    }

    public abstract void onSuccessResult(String body) throws Exception;

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        try {
            JSONObject object = new JSONObject(body);
            // A missing code reads as -1 and counts as a failure.
            if (object.optInt("code", -1) != 0) {
                closeDialog();
                String msg = object.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                }
            }
            // Runs for every JSON reply, including one with a non-zero code after the dialog has
            // closed and the toast has shown, so implementations also see failure replies.
            onSuccessResult(body);
        } catch (Exception e) {
            // 非JSON响应或 onSuccessResult 抛出: 不向外抛, 关闭加载框
            closeDialog();
            Logger.e(TAG, "onSuccess", e);
        }
    }

    @Override
    public void onError(Response<String> response) {
        closeDialog();
        ToastUtil.show("网络连接失败，请稍后重试");
    }

    private void closeDialog() {
        // Nothing is dismissed unless isDialog is set and the context is an Activity that is not
        // finishing.
        if (!isDialog || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        LoadingDialog dialog = BaseActivity.getLoadingDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
