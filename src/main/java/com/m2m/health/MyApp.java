package com.m2m.health;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.api.location.AMapLocationClient;
import com.clj.fastble.BleManager;
import com.google.gson.Gson;
import com.m2m.health.bean.UserBean;
import com.m2m.health.function.jiguang.JPush;
import com.m2m.health.function.jiguang.JVerification;
import com.m2m.health.http.okgo.OkGoHttpUtil;
import com.m2m.health.wxapi.WXManager;
import com.orhanobut.hawk.Hawk;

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
        BleManager.getInstance().init(this);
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
