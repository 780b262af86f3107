package com.m2m.health;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.m2m.health.bean.UserBean;
import com.m2m.health.function.jiguang.JPush;
import com.m2m.health.function.jiguang.JVerification;
import com.m2m.health.http.okgo.OkGoHttpUtil;
import com.m2m.health.utils.Logger;
import com.m2m.health.wxapi.WXManager;
import com.orhanobut.hawk.Hawk;
import com.qn.device.out.QNBleApi;

public class MyApp extends Application {
    public static MyApp app;

    private final Gson gson = new Gson();
    private UserBean userBean;
    private String propertyRange;

    public static MyApp getIns() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Hawk.init(this).build();
        OkGoHttpUtil.initOkGo(this);
        JPush.getInstance().init(this);
        JVerification.getInstance().init(this);
        WXManager.getInstance().init(this);
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        initScaleSdk();
    }

    /**
     * The scale SDK checks the app id against its licence file; no licence is shipped, so it
     * refuses, and neither that nor an exception may stop the app.
     */
    private void initScaleSdk() {
        try {
            QNBleApi.getInstance(this).initSdk("m2m-health", "file:///android_asset/m2m-health.qn",
                    (code, msg) -> Logger.d("MyApp", "QN initSdk: " + code + " " + msg));
        } catch (Exception e) {
            Logger.e("MyApp", "QN initSdk: " + e);
        }
    }

    public Gson getGson() {
        return gson;
    }

    public String getWifiMac() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getPropertyRange() {
        return propertyRange;
    }

    public void setPropertyRange(String propertyRange) {
        this.propertyRange = propertyRange;
    }
}
