package com.qn.device.out;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.bean.FileData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qn.scale.helper.BleScanFilter;
import qn.scale.helper.DeviceConfig;
import helper.FileDecoder;
import helper.QNLogger;

/**
 * ble api
 *
 */
public class QNBleApi implements QNUnit {
    private final Context context;
    /**
     * Static and shared by every instance; it holds the status of the latest call on any of them.
     */
    static CheckStatus checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    private QNUser user;
    private QNBleDevice device;
    private QNBleRulerDevice rulerDevice;
    private QNBleKitchenDevice kitchenDevice;
    private String appId;
    private final ContextHandler handler;
    static boolean initialized;
    private final List<String> packageNames = new ArrayList<>();


    /**
     * 断开蓝牙连接
     *
     * @param macAddress bluetooth mac address
     * @param callback   result callback
     */
    private void disconnectDevice2(final String macAddress, final QNResultCallback callback) {

        // The kitchen and ruler matches are checked before the main device, so either can be
        // disconnected even when no main device is set. A kitchen match returns before the ruler
        // and main device are looked at. The mac address must be non-null whenever any of the
        // three fields is set.
        if (kitchenDevice != null && macAddress.equals(kitchenDevice.getMac())) {
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "disconnectDevice--\u65ad\u5f00\u84dd\u7259\u53a8\u623f\u79e4\u7684\u8fde\u63a5");
            ScaleFoodietManager.getInstance(context).stopConnect();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    checkStatus = CheckStatus.OK;
                    callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                }
            }, 200);
            return;
        }

        if (rulerDevice != null && macAddress.equals(rulerDevice.getMac())) {
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "disconnectDevice--\u65ad\u5f00\u56f4\u5ea6\u5c3a\u7684\u8fde\u63a5");
            TapeBleService.stop(context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rulerDevice = null;
                    checkStatus = CheckStatus.OK;
                    callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                }
            }, 200);
            return;
        }

        // With no main device this reports OK at once, on the caller's thread, without the 200 ms
        // delay used by the other branches.
        if (device == null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "disconnectDevice--\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u8fde\u63a5\u8bbe\u5907\u5c31\u8c03\u7528\u65ad\u5f00\u8fde\u63a5");
            checkStatus = CheckStatus.OK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }

        // On a mismatch nothing is stopped and the device field is kept.
        if (!macAddress.equals(device.getMac())) {
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "disconnectDevice--\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907\u4e0d\u662f\u5f53\u524d\u8fde\u63a5\u7684\u8bbe\u5907");
            return;
        }

        // Only type 120 without one-to-one goes to the broadcast service. A one-to-one type 120
        // falls through to the last branch, which stops the BLE, broadcast and kitchen connections
        // together.
        if (device.getDeviceType() == 120
                && !device.getOneToOne()) {
            ScaleBroadcastService.stop(context);
        } else {
            if (device.getDeviceType() == 140) {
                if (device.isVaScale()) {
                    // A running OTA is failed before the connection is stopped, so its listener
                    // gets a failure.
                    if (OtaEventUtil.isInOta){
                        OtaEventUtil.onOtaFail(null);
                    }
                    ScaleVAManagerService.getInstance(context).stopConnect();
                } else {
                    if (device.isOldWspScale()) {
                        ScaleWspBleService.stop(context);
                    } else if (device.isNewWspScale()) {
                        ScaleNewWspService.stop(context);
                    } else {
                        // A type 140 device that is not VA, old WSP or new WSP, and has no
                        // SlimScaleDevice base, stops nothing here but is still cleared and
                        // reported OK.
                        if (device.getBaseDevice() != null) {
                            BaseDevice baseDevice = device.getBaseDevice();
                            if (baseDevice instanceof SlimScaleDevice) {
                                SlimScaleManager.INSTANCE.disconnect((SlimScaleDevice) baseDevice);
                            }
                        }
                    }
                }
            } else if (device.getDeviceType() == 160) {
                HeightScaleBleService.stop(context);
            } else {
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
            }
        }
        QNLogger.info("QNBleApi-qnsdkX-2.29.1", "disconnectDevice\u65b9\u6cd5\u8c03\u7528");
        // The device field stays set until this task runs 200 ms later, and the callback fires
        // from the handler rather than from this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                device = null;
                checkStatus = CheckStatus.OK;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
        }, 200);
    }

    private void decodeFileData(final String fileData, boolean needNetCheck,
                                QNResultCallback callback) {
        String text = YLPacker.unpack(fileData);
        FileData data = FileDecoder.decode(text);
        if (data == null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "decodeFileData--\u89e3\u6790\u51fa\u6765\u7684\u6570\u636e\u5f02\u5e38\uff1a" + text);
            checkStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileData--fileData\uff1a" + data);
        // When a network check is requested and the saved config is older or belongs to another
        // app id, control passes to verifyPackageName. The app id check, package check and save
        // below are then skipped.
        if (needNetCheck && (DeviceConfig.localTimeStamp > data.getUpdateTimeStamp()
                || !DeviceConfig.appId.equals(data.getAppId()))) {
            verifyPackageName(callback);
            return;
        }
        // Compared without case against the app id this instance holds.
        if (!appId.equalsIgnoreCase(data.getAppId())) {
            checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        // An empty package list places no package restriction.
        if (!TextUtils.isEmpty(data.getPackageNameArray()) &&
                !data.getPackageNameArray().contains(context.getPackageName())) {
            checkStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        DeviceConfig.saveFileData(data);
        // The online check runs only for server type 0 and only when the caller did not already
        // ask for a network check.
        boolean isNetCheck = data.getServerType() == 0 && !needNetCheck;
        // Cleared before refilling, so an empty package list leaves this empty. For example
        // "a.b,c.d" gives [a.b, c.d].
        packageNames.clear();

        if (!TextUtils.isEmpty(data.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(data.getPackageNameArray().split(",")));
        }
        // Both branches verify the package name; only the online branch also refreshes the file
        // data from the network.
        if (isNetCheck) {
            QNLogger.log("decodeFileData--\u8054\u7f51\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6\u5408\u6cd5\u6027");
            verifyPackageName(callback);
            updateFileDataFromNet(appId);
        } else {
            verifyPackageName(callback);
            QNLogger.log("decodeFileData--\u79bb\u7ebf\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6\u5408\u6cd5\u6027");
        }
    }

    private boolean checkBle(QNResultCallback callback) {
        // The order is BLE support, then adapter enabled, then location. The first failure reports
        // its status and returns false.
        if (!BleUtils.isSupportBLE(context)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "checkBle--\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return false;
        }
        if (!BleUtils.isEnable(context)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "checkBle--\u6ca1\u6709\u5f00\u542f\u84dd\u7259");
            return false;
        }
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        // A null config means the location checks still apply.
        boolean isNotCheckGPS = config != null ? config.isNotCheckGPS() : false;
        // Location permission is checked only outside Android 12 mode and when GPS checking is not
        // turned off.
        if (!BleUtils.isRunOnAndroid12Mode(context) && !isNotCheckGPS) {
            if (!BleUtils.hasLocationPermission(context)) {
                checkStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "checkBle--\u6ca1\u6709\u5b9a\u4f4d\u6743\u9650");
                return false;
            }
            // Location turned off is only logged and does not fail the check.
            if (!BleUtils.isLocationOpen(context)) {
                QNLogger.info("QNBleApi-qnsdkX-2.29.1", "checkBle--\u6ca1\u6709\u5f00\u542f\u5b9a\u4f4d\u529f\u80fd\uff0c\u53ef\u80fd\u5bfc\u81f4\u626b\u63cf\u4e0d\u5230\u8bbe\u5907");
            }
        }
        return true;
    }

    /**
     * 进行OTA
     *
     * @param bytes    ota 升级文件
     * @param callback 结果回调
     */
    public void applyOta(byte[] bytes, QNResultCallback callback) {
        // Only VA scales can take an OTA, and only with both user and device set. Every other case
        // reports ERROR_DEVICE_TYPE. The static checkStatus is not updated here.
        CheckStatus status;
        if (user != null && device != null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "\u8c03\u7528applyData \u5206\u652f1");
            boolean isSuccess = false;
            if (device.isVaScale()) {
                ScaleVAManagerService scaleVAManagerService = ScaleVAManagerService.getInstance(context);
                isSuccess = scaleVAManagerService.applyOta(bytes,otaListener);
            }
            status = isSuccess ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        } else {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "\u8c03\u7528applyData \u5206\u652f2");
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * build broadcast scale
     */
    public QNBleBroadcastDevice buildBroadcastDevice(BluetoothDevice device, int rssi,
                                                     byte[] scanRecord, QNResultCallback callback) {
        // The callback is used without a null check, so it must be non-null.
        if (!initialized) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        ScanRecord mScanRecord = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, mScanRecord, rssi, null);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);

        // The scale type was read above but is used only after the scan result passes these
        // filters.
        if (!ScaleBleUtils.isQNScale(scanResult) || !BleScanFilter.isConnectableScale(scanResult)) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildBroadcastDevice--\u53c2\u6570\u5f02\u5e38");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        // Only types 121 and 120 are built as broadcast devices.
        if (scaleType == 121
                || scaleType == 120) {
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, scanResult);

            checkStatus = CheckStatus.OK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return broadcastDevice;
        }

        QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildBroadcastDevice--\u4e0d\u662f\u5e7f\u64ad\u79e4");
        checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        return null;
    }

    /**
     * build device
     */
    public QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord,
                                   QNResultCallback callback) {
        // A null callback returns null with no status set.
        if (callback == null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildDevice--callback==null");
            return null;
        }
        if (!initialized) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildDevice--\u53c2\u6570\u4e3anull");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        // On success the callback is never invoked; it is called only on failure.
        QNBleDevice bleDevice = new QNBleDevice().buildDevice(device, rssi, scanRecord);
        if (bleDevice != null) {
            return bleDevice;
        }
        // The app id check only silences the warning; the error status is still reported.
        if (!BleScanManager.isRenphoAppId()) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildDevice--\u5e7f\u64ad\u6570\u636e\u5f02\u5e38");
        }
        checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        return null;
    }

    @Deprecated
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        // This skips the init check and reports no status.
        return new QNBleDevice().initWithModeIdAndMac(modeId, mac);
    }

    /**
     * 构建厨房秤对象
     *
     * @param device     ble device
     * @param rssi       ble rssi
     * @param scanRecord ble device record
     * @param callback   result callback
     */
    public QNBleKitchenDevice buildKitchenDevice(BluetoothDevice device, int rssi,
                                                 byte[] scanRecord, QNResultCallback callback) {
        // The callback is used without a null check, so it must be non-null.
        if (!initialized) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildKitchenDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return null;
        }
        ScanRecord mScanRecord = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, mScanRecord, rssi, null);

        int type = ScaleBleUtils.checkScaleType(scanResult);

        if (!ScaleBleUtils.isQNScale(scanResult) || !BleScanFilter.isConnectableScale(scanResult)) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildKitchenDevice--\u53c2\u6570\u5f02\u5e38");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        // This local hides the field of the same name; this method never stores the built device
        // in that field.
        QNBleKitchenDevice kitchenDevice;
        boolean isNewProtocol = false;
        // Type 123 is built with the older protocol and type 101 with the new one. Any other type
        // is rejected.
        if (type == 123) {
            kitchenDevice = new QNBleKitchenDevice();
        } else if (type == 101) {
            kitchenDevice = new QNBleKitchenDevice();
            isNewProtocol = true;
        } else {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "buildKitchenDevice--\u4e0d\u662f\u53a8\u623f\u79e4");
            checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        kitchenDevice.buildData(scanResult, isNewProtocol);
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        return kitchenDevice;
    }

}
