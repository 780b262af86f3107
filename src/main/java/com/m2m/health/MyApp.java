/*
 * The Application subclass initialises shared libraries once per process in onCreate. It keeps a
 * static reference to itself for global access. It also holds one Gson, the current user and a
 * property range shared by other screens. The scale SDK initialisations run last, each inside its
 * own try, so a failure there is only logged.
 */
package com.m2m.health;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.clj.fastble.BleManager;
import com.google.gson.Gson;
import com.m2m.health.bean.UserBean;
import com.m2m.health.function.jiguang.JPush;
import com.m2m.health.function.jiguang.JVerification;
import com.m2m.health.http.okgo.OkGoHttpUtil;
import com.m2m.health.wxapi.WXManager;
import com.norveto.ppscale.PPBluetoothKit;
import com.orhanobut.hawk.Hawk;
import com.qn.device.out.QNBleApi;

public class MyApp extends Application {
    /**
     * Null until onCreate runs; getIns returns this value, so callers before that see null.
     */
    public static MyApp app;
    /** Wi-Fi scale SDK: the app key and secret its maker issues, and the encrypted device list they open; none is in the sources. */
    private static final String PP_APP_KEY = "";
    private static final String PP_APP_SECRET = "";
    /**
     * Name of the device configuration file handed to PPBluetoothKit.initSdk.
     */
    private static final String PP_DEVICE_CONFIG = "pp_device.config";

    /**
     * A single Gson instance, reused through getGson.
     */
    private final Gson gson = new Gson();
    /**
     * Null until setUserBean is called.
     */
    private UserBean userBean;
    private String propertyRange;

    public static MyApp getIns() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library init, so code run during the initialisations below already
        // finds getIns non-null.
        app = this;
        Hawk.init(this).build();
        OkGoHttpUtil.initOkGo(this);
        JPush.getInstance().init(this);
        JVerification.getInstance().init(this);
        WXManager.getInstance().init(this);
        // The AMap location library requires these privacy calls before a location client is
        // created, so they must stay ahead of any AMapLocationClient use.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        BleManager.getInstance().init(this);
        // The scale SDKs check the app's licence/key; none is shipped, so they refuse, and neither
        // that nor an exception may stop the app.
        try {
            QNBleApi.getInstance(this).initSdk("m2m-health", "file:///android_asset/m2m-health.qn",
                    (code, msg) -> Log.d("MyApp", "QN initSdk: " + code + " " + msg));
        } catch (Exception e) {
            Log.e("MyApp", "QN initSdk: " + e);
        }
        try {
            PPBluetoothKit.INSTANCE.initSdk(this, PP_APP_KEY, PP_APP_SECRET, PP_DEVICE_CONFIG);
        } catch (Exception e) {
            // the SDK's key check refused: no scale is recognised
            Log.e("MyApp", "PPBluetoothKit.initSdk: " + e);
        }
    }

    public Gson getGson() {
        return gson;
    }

    public String getWifiMac() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Returns "" when there is no WifiManager or no connection info, so the caller always gets
        // a String.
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
