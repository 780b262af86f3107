// Stand-in for the scale SDK's device-link layer (height-scale service; Bluetooth hardware and the
// vendor's device library can't be had). It plays the height scale it is started for, telling the
// SDK by local broadcast, each intent naming the scale (com.dravanex.ble.EXTRA_DEVICE_ADDRESS):
//   start / stop      com.dravanex.ble.BROADCAST_CONNECTION_STATE 2 (connecting), 1 (connected) / 0;
//                     at start the scale takes the units and voice of ScaleConfigManager's config
//   stepOn(...)       (tests and tries: a person steps on) ..._GET_REAL_TIME_WEIGHT with the weight,
//                     then ..._GET_REAL_TIME_DATA with a ScaleMeasuredBean the scale calculated for
//                     its current user (BleScaleData.initHeightScale with its algorithm), or, with
//                     no height measured, com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL
//   commands          each answers its callback true while a scale is connected, false otherwise
//                     (false and nothing sent); the scale keeps its settings (language, weight unit
//                     in BLE form, height unit 1 cm / 2 ft-in, volume; -1 leaves one as it is) and
//                     its Wi-Fi and answers with the ACTION_* below (EXTRA_* as named there);
//                     pairing sends connection states 20 (pairing), then 22 (joined) or 21 (the
//                     network is not among those setNetworks put in range)
package com.dravanex.heightscale.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.model.HeightDeviceInfo;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class HeightScaleBleService {
    public static final String ACTION_CONFIG = "com.dravanex.heightscale.ACTION_CONFIG";
    public static final String ACTION_WIFI_CONFIG = "com.dravanex.heightscale.ACTION_WIFI_CONFIG";
    public static final String ACTION_WIFI_CLEARED = "com.dravanex.heightscale.ACTION_WIFI_CLEARED";
    public static final String ACTION_WIFI_SSID = "com.dravanex.heightscale.ACTION_WIFI_SSID";
    public static final String ACTION_WIFI_SCAN_DONE = "com.dravanex.heightscale.ACTION_WIFI_SCAN_DONE";
    public static final String EXTRA_LANGUAGE = "com.dravanex.heightscale.EXTRA_LANGUAGE";
    public static final String EXTRA_WEIGHT_UNIT = "com.dravanex.heightscale.EXTRA_WEIGHT_UNIT";
    public static final String EXTRA_HEIGHT_UNIT = "com.dravanex.heightscale.EXTRA_HEIGHT_UNIT";
    public static final String EXTRA_VOLUME = "com.dravanex.heightscale.EXTRA_VOLUME";
    /** The network of ACTION_WIFI_SSID and ACTION_WIFI_CONFIG ("" when the scale holds none). */
    public static final String EXTRA_SSID = "com.dravanex.heightscale.EXTRA_SSID";

    private static Context context;
    private static volatile BleScale scale;
    private static BleUser user;
    private static int language = 1, weightUnit = 1, heightUnit = 1, volume = 5;
    private static HeightScaleWiFIInfo wifi;
    private static List<String> networks = Arrays.asList();

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private HeightScaleBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        HeightScaleBleService.context = context.getApplicationContext();
        scale = bleScale;
        user = bleUser;
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        weightUnit = config.getScaleUnit();
        heightUnit = config.getHeightUnit();
        language = config.getVoiceSet() > 0 ? config.getVoiceSet() : language;
        send(state(2));
        send(state(1));
    }

    public static void stop(Context context) {
        if (scale != null) {
            send(state(0));
        }
        scale = null;
    }

    /** The Wi-Fi networks the scale sees. */
    public static void setNetworks(String... ssids) {
        networks = Arrays.asList(ssids);
    }

    /** A person of weightKg and heightCm (0: not measured) steps on; impedances in ohm. */
    public static void stepOn(double weightKg, double heightCm, int resistance50, int resistance500) {
        if (scale == null) {
            return;
        }
        send(intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT")
                .putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", weightKg));
        if (heightCm <= 0) {
            send(intent("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL"));
            return;
        }
        BleScaleData data = new BleScaleData();
        data.setMac(scale.getMac());
        data.setMeasureTime(new Date());
        data.setWeight(weightKg);
        data.setHeight(heightCm);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setTrueResistance50(resistance50);
        data.setTrueResistance500(resistance500);
        data.initHeightScale(scale.getAlgorithm(), user, 0);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        send(intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA")
                .putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", (Parcelable) bean));
    }

    public static void switchHeightScaleUser(Context context, BleUser bleUser) {
        if (scale != null) {
            user = bleUser;
        }
    }

    public static void setHeightScaleConfig(Context context, HeightDeviceInfo info) {
        if (scale == null) {
            return;
        }
        language = info.getLanguage() != -1 ? info.getLanguage() : language;
        weightUnit = info.getWeightUnit() != -1 ? info.getWeightUnit() : weightUnit;
        heightUnit = info.getHeightUnit() != -1 ? info.getHeightUnit() : heightUnit;
        volume = info.getVolumeSet() != -1 ? info.getVolumeSet() : volume;
    }

    public static void getHeightScaleConfig(Context context, ResultCallback callback) {
        if (answer(callback)) {
            send(intent(ACTION_CONFIG).putExtra(EXTRA_LANGUAGE, language).putExtra(EXTRA_WEIGHT_UNIT, weightUnit)
                    .putExtra(EXTRA_HEIGHT_UNIT, heightUnit).putExtra(EXTRA_VOLUME, volume));
        }
    }

    public static void getHeightScaleWifiConfig(Context context, ResultCallback callback) {
        if (answer(callback)) {
            send(intent(ACTION_WIFI_CONFIG).putExtra(EXTRA_SSID, wifi == null ? "" : wifi.getWifiName()));
        }
    }

    public static void clearHeightScaleWifiConfig(Context context, ResultCallback callback) {
        if (answer(callback)) {
            wifi = null;
            send(intent(ACTION_WIFI_CLEARED));
        }
    }

    /** Back to the factory settings, without Wi-Fi. */
    public static void resetHeightScale(Context context, ResultCallback callback) {
        if (answer(callback)) {
            language = 1;
            weightUnit = 1;
            heightUnit = 1;
            volume = 5;
            wifi = null;
        }
    }

    public static void scanWifi(Context context, ResultCallback callback) {
        if (answer(callback)) {
            for (String ssid : networks) {
                send(intent(ACTION_WIFI_SSID).putExtra(EXTRA_SSID, ssid));
            }
            send(intent(ACTION_WIFI_SCAN_DONE));
        }
    }

    public static void startPairHeightScaleWifi(Context context, HeightScaleWiFIInfo info, ResultCallback callback) {
        if (answer(callback)) {
            send(state(20));
            boolean inRange = networks.contains(info.getWifiName());
            wifi = inRange ? info : wifi;
            send(state(inRange ? 22 : 21));
        }
    }

    private static boolean answer(ResultCallback callback) {
        boolean connected = scale != null;
        callback.onResult(connected);
        return connected;
    }

    private static Intent state(int state) {
        return intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
    }

    private static Intent intent(String action) {
        return new Intent(action).putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", scale.getMac());
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
