/*
 * Listens on the app's LocalBroadcastManager, so only broadcasts sent through that same in-process
 * manager arrive. Each matching broadcast becomes a call on the one QNScaleDataListener given at
 * construction. register builds the filter for every action that onReceive handles, and setDevice
 * and setUser can swap the device and user later without registering again. onReceive reads each
 * extra with a default for when the intent lacks it.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.struct.slimscale.SlimScaleController;
import com.dravanex.scale.model.BleUser;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import unit.UnitConverter;

/**
 * 秤事件广播接收器
 * <p>
 * Delivers the scale's own events that ScaleEventReceiver does not: a scale event code
 * (onScaleEventChange), the Bluetooth version (onGetBleVer) and the serial number
 * (readSnComplete), and a user a user-management scale registered (registerUserComplete or
 * wspRegisterUserComplete, as the listener takes), each sent by the device layer as a local
 * broadcast naming the device's MAC; also a height scale's answers (its settings, its Wi-Fi, the
 * networks it sees) and a slim scale's answers to its settings and its factory reset. Events of
 * other devices are left alone.
 */
public class ScaleAlertReceiver extends BroadcastReceiver {

    /**
     * These action and extra strings must match the ones the device layer sends. A change on only
     * one side stops delivery without any error.
     */
    public static final String ACTION_SCALE_EVENT = "com.dravanex.scale.constant.BROADCAST_SCALE_EVENT";
    public static final String ACTION_BLE_VERSION = "com.dravanex.scale.constant.BROADCAST_GET_BLE_VERSION";
    public static final String ACTION_SN = "com.dravanex.scale.constant.BROADCAST_GET_SN";
    public static final String ACTION_USER_REGISTERED = "com.dravanex.scale.constant.BROADCAST_USER_REGISTERED";
    public static final String EXTRA_SCALE_EVENT = "com.dravanex.scale.constant.EXTRA_SCALE_EVENT";
    public static final String EXTRA_BLE_VERSION = "com.dravanex.scale.constant.EXTRA_BLE_VERSION";
    public static final String EXTRA_SN = "com.dravanex.scale.constant.EXTRA_SN";
    public static final String EXTRA_USER = "com.dravanex.scale.constant.EXTRA_USER";

    /**
     * Device and user are not final, so setDevice and setUser can point the receiver at another
     * device or user; the listener stays fixed.
     */
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleAlertReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    /**
     * An action that onReceive handles but that is missing from this filter is never delivered.
     * The receiver stays registered until it is unregistered on the same LocalBroadcastManager.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_SCALE_EVENT);
        filter.addAction(ACTION_BLE_VERSION);
        filter.addAction(ACTION_SN);
        filter.addAction(HeightScaleBleService.ACTION_CONFIG);
        filter.addAction(HeightScaleBleService.ACTION_WIFI_CONFIG);
        filter.addAction(HeightScaleBleService.ACTION_WIFI_CLEARED);
        filter.addAction(HeightScaleBleService.ACTION_WIFI_SSID);
        filter.addAction(HeightScaleBleService.ACTION_WIFI_SCAN_DONE);
        filter.addAction(SlimScaleController.ACTION_DEVICE_CONFIG_RESULT);
        filter.addAction(SlimScaleController.ACTION_CURVE_DATA_RESULT);
        filter.addAction(SlimScaleController.ACTION_SLIM_CONFIG_RESULT);
        filter.addAction(SlimScaleController.ACTION_RESTORE_RESULT);
        filter.addAction(ACTION_USER_REGISTERED);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the field once into a local, so the MAC check and the listener calls see the same
        // device even if setDevice runs in between.
        QNBleDevice device = this.device;
        // With no device set, every broadcast is ignored. The MAC comparison is exact and
        // case-sensitive, and an intent without the address extra never matches.
        if (device == null || !device.getMac().equals(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"))) {
            return;
        }
        // String.valueOf turns a null action into "null", which matches no case; switching on a
        // null string would throw NullPointerException.
        switch (String.valueOf(intent.getAction())) {
            case ACTION_SCALE_EVENT:
                // A missing event extra is read as 0.
                listener.onScaleEventChange(device, intent.getIntExtra(EXTRA_SCALE_EVENT, 0));
                break;
            case ACTION_BLE_VERSION:
                listener.onGetBleVer(device, intent.getIntExtra(EXTRA_BLE_VERSION, 0));
                break;
            case ACTION_SN:
                listener.readSnComplete(device, intent.getStringExtra(EXTRA_SN));
                break;
            case HeightScaleBleService.ACTION_CONFIG:
                // The scale's units back in the SDK's form: weight QN codes, height 0 cm, 1 ft/in.
                QNHeightDeviceFunction function = new QNHeightDeviceFunction();
                function.setLanguage(intent.getIntExtra(HeightScaleBleService.EXTRA_LANGUAGE, 0));
                function.setWeightUnit(UnitConverter.toQNUnit(intent.getIntExtra(HeightScaleBleService.EXTRA_WEIGHT_UNIT, 1)));
                // Scale code 2 becomes 1 (ft/in). Any other code, including the default 1 used
                // when the extra is missing, becomes 0 (cm).
                function.setHeightUnit(intent.getIntExtra(HeightScaleBleService.EXTRA_HEIGHT_UNIT, 1) == 2 ? 1 : 0);
                function.setVolume(intent.getIntExtra(HeightScaleBleService.EXTRA_VOLUME, 0));
                listener.onGetHeightScaleConfig(device, function);
                break;
            case HeightScaleBleService.ACTION_WIFI_CONFIG:
                String ssid = intent.getStringExtra(HeightScaleBleService.EXTRA_SSID);
                // The configured flag is false when the SSID is missing or empty, and the SSID is
                // passed on as received.
                listener.onGetHeightScaleWifiConfig(device, ssid != null && !ssid.isEmpty(), ssid);
                break;
            case HeightScaleBleService.ACTION_WIFI_CLEARED:
                // Always reports success, since no state is read from this broadcast.
                listener.onClearHeightScaleWifiConfigState(device, true);
                break;
            case HeightScaleBleService.ACTION_WIFI_SSID:
                // Called once for each SSID broadcast, always with 0 as the third argument.
                listener.onScanHeightScaleWifiSsidResult(device, intent.getStringExtra(HeightScaleBleService.EXTRA_SSID), 0);
                break;
            case HeightScaleBleService.ACTION_WIFI_SCAN_DONE:
                listener.onScanHeightScaleWifiSsidFinish(device, 0);
                break;
            case SlimScaleController.ACTION_DEVICE_CONFIG_RESULT:
                // EXTRA_STATE falls back to 0 when absent, and the same holds for the three
                // slim-scale cases below.
                listener.updateSlimDeviceConfigResult(device, intent.getIntExtra(SlimScaleController.EXTRA_STATE, 0));
                break;
            case SlimScaleController.ACTION_CURVE_DATA_RESULT:
                listener.updateUserCurveDataResult(device, intent.getIntExtra(SlimScaleController.EXTRA_STATE, 0));
                break;
            case SlimScaleController.ACTION_SLIM_CONFIG_RESULT:
                listener.updateUserSlimConfigResult(device, intent.getIntExtra(SlimScaleController.EXTRA_STATE, 0));
                break;
            case SlimScaleController.ACTION_RESTORE_RESULT:
                listener.deviceRestoreFactorySettings(device, intent.getIntExtra(SlimScaleController.EXTRA_STATE, 0));
                break;
            case ACTION_USER_REGISTERED:
                // the connected user, now with the slot the scale gave it (EXTRA_USER, a BleUser)
                QNUser registered = (user == null ? new QNUser() : user.clone()).fromBleUser((BleUser) intent.getSerializableExtra(EXTRA_USER));
                // The Wsp interface is tested first, so a listener of that type gets only
                // wspRegisterUserComplete. A listener of neither type gets no call, though the
                // user is still built.
                if (listener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) listener).wspRegisterUserComplete(device, registered);
                } else if (listener instanceof QNUserScaleDataListener) {
                    ((QNUserScaleDataListener) listener).registerUserComplete(device, registered);
                }
                break;
            default:
                break;
        }
    }
}
