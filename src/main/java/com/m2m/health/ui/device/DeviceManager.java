/*
 * Looks up per-product device data: the image resource, using the same mapping as
 * DeviceImageManager, and the Bluetooth name fragment that the scan screen matches advertised
 * names against.
 */
package com.m2m.health.ui.device;

import android.text.TextUtils;

import com.m2m.health.R;

/**
 * 设备管理类
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    public static volatile DeviceManager instance;

    public static DeviceManager getIns() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    public int getRes(String productId) {
        // Null or empty ids give -1; unknown ids give the launcher icon.
        if (TextUtils.isEmpty(productId)) {
            return -1;
        }
        int resId = R.mipmap.ic_launcher;

        switch (productId) {
            case "lefu-electronic-scale":
                resId = R.drawable.product_lefu_scale;
                break;
            case "Lepu-Blood-lipid":
                resId = R.drawable.product_lepu_bloodfat;
                break;
            default:
                resId = R.mipmap.ic_launcher;
                break;
        }
        return resId;
    }

    public String getBleName(String productId) {
        String name = "";
        // Unlike getRes, there is no null check, so a null id makes the string switch throw
        // NullPointerException; AddBleDeviceActivity only calls it with a non-null id.
        switch (productId) {
            case "bionanti-BK100":
                name = "BKHealth_100";
                break;
            case "bionanti-BK280":
                name = "BKHealth_280";
                break;
            case "Lepu-Blood-lipid":
                name = "LPM311";
                break;
            case "ANGEN-DFIA":
                name = "USeed-V3";
                break;
            // Unknown ids return an empty name, which makes the scan screen list no devices.
            default:
                break;
        }
        return name;
    }
}
