/*
 * Maps a product id to the drawable shown for that product, falling back to the launcher icon for
 * unknown ids. The single shared instance is created lazily.
 */
package com.m2m.health.ui.device;

import android.text.TextUtils;

import com.m2m.health.R;

/**
 * 设备图片管理器
 */
public class DeviceImageManager {
    private static final String TAG = "DeviceImageManager";

    public static volatile DeviceImageManager instance;

    /**
     * Double-checked locking on the volatile field creates one instance even when threads race on
     * the first call.
     */
    public static DeviceImageManager getIns() {
        if (instance == null) {
            synchronized (DeviceImageManager.class) {
                if (instance == null) {
                    instance = new DeviceImageManager();
                }
            }
        }
        return instance;
    }

    public int getRes(String productId) {
        // Null or empty ids return -1 instead of a resource id; this check also keeps the switch
        // below from throwing on null.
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
}
