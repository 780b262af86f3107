package com.qn.device.out;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.utils.BleUtils;
import com.qn.device.constant.CheckStatus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import helper.FileDataParser;
import qn.scale.helper.DeviceConfig;

/** Shared by the scale SDK tests: a fresh QNBleApi, the phone's Bluetooth side, and the state a passed licence check leaves. */
final class QnTestSupport {
    private QnTestSupport() {
    }

    /** QNBleApi and its licence state as before any initSdk (the singleton outlives a test). */
    static QNBleApi freshApi(Application app) throws Exception {
        Field instance = Class.forName(QNBleApi.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        DeviceConfig.saveFileData(FileDataParser.parse("{\"app_id\":\"-\"}"));
        DeviceConfig.appId = "";
        BleUtils.setIgnoreAdvertise(false);
        BleScanService.stopScan(app, QNBleApi.SCAN_ID);
        return QNBleApi.getInstance(app);
    }

    /** A phone with Bluetooth LE, switched on, and the app allowed to scan and connect. */
    static void phoneReady(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BleUtils.getBluetoothAdapter(app)).setEnabled(true);
    }

    /** Test code only: what initSdk leaves after it accepted a licence with this content. */
    static void passedLicence(String licenceJson) {
        DeviceConfig.saveFileData(FileDataParser.parse(licenceJson));
        QNBleApi.sdkInitialized = true;
        QNBleApi.lastStatus = CheckStatus.OK;
    }

    /** Runs the main Looper until done holds (initSdk reads its file on a background thread). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
