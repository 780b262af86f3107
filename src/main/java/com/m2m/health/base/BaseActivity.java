/*
 * Base activity that inflates the subclass layout, registers with ActivityUtils, binds ButterKnife
 * views, and keeps one loading dialog shared across all activities. It also requests a shop access
 * token with a signed POST, stores it in Hawk, and calls an overridable hook on success.
 */
package com.m2m.health.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.m2m.health.MyApp;
import com.m2m.health.bean.ShopAuthInfo;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.utils.ActivityUtils;
import com.m2m.health.utils.MyUtils;
import com.m2m.health.widget.LoadingDialog;
import com.orhanobut.hawk.Hawk;

import java.util.TreeMap;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so at most one loading dialog exists app-wide; showing a new one replaces whichever
     * activity's dialog was open.
     */
    private static LoadingDialog loadingDialog = null;

    /**
     * Called from onCreate before anything else, so subclasses must return a valid layout resource
     * without relying on their own state.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        ActivityUtils.addActivity(this);    // 添加Activity

        // Must follow setContentView, since binding looks up views in the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityUtils.removeActivity(this); // 移除Activity
        // The shared dialog is dropped with the activity that showed it.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == this) {
            disLoadingDialog();
        }
    }

    /**
     * 获取加载对话框对象
     * @return
     */
    public static LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // Any existing dialog is dismissed and dropped first, even one owned by another activity.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialog(BaseActivity.this);
        // The owner recorded here lets onDestroy close the dialog only when its own activity goes
        // away.
        loadingDialog.setOwnerActivity(this);
        loadingDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void disLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * No-op hook called after the token is stored; subclasses override it to continue their flow.
     */
    public void getTokenSuccess() {

    }

    /* 请求商城授权码 */
    public void requestShopAuthToken () {
        final String app_url = "https://account.shop.example/api/accesstoken";

        // The sign is computed from the map holding timestamp, app_id and nonce_str, then added as
        // a fourth entry; TreeMap keeps the keys in sorted order.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("timestamp", ApiServerMall.getTimestamp());
        map.put("app_id", ApiServerMall.getAppId());
        map.put("nonce_str", MyUtils.getUUID());
        map.put("sign", ApiServerMall.getShopSign(map));

        OkGo.<String>post(app_url).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    ShopAuthInfo shopAuthInfo = MyApp.getIns().getGson().fromJson(response.body(), ShopAuthInfo.class);
                    // A response without data stores nothing and does not call the hook; like a
                    // failed request, it closes the loading dialog.
                    if (shopAuthInfo != null && shopAuthInfo.getData() != null) {
                        // This path returns before disLoadingDialog, so the dialog stays open
                        // after success unless the hook closes it.
                        Hawk.put("Hawk_org_token", shopAuthInfo.getData().getToken());
                        getTokenSuccess();
                        return;
                    }
                } catch (Exception e) {
                    // A parse error falls through to closing the dialog, like a missing data
                    // block.
                    e.printStackTrace();
                }
                disLoadingDialog();
            }

            @Override
            public void onError(Response<String> response) {
                disLoadingDialog();
            }
        });
    }
}
