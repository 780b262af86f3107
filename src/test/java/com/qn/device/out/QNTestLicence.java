package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import helper.FileDataParser;
import qn.scale.helper.DeviceConfig;

/**
 * The scale SDK as the tests use it: a phone with Bluetooth LE, switched on, the permissions
 * granted; the app's own initSdk (which refuses: no licence is shipped); then, in test code only,
 * the state a passed licence check leaves (init flag, status OK, DeviceConfig from a licence JSON).
 */
final class QNTestLicence {
    /** A callback that fails the test on anything but OK. */
    static final QNResultCallback OK = (code, msg) -> assertEquals(msg, CheckStatus.OK.getCode(), code);

    private QNTestLicence() {
    }

    static QNBleApi behindLicence(String licenceJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Singletons of an earlier test hold that test's application: start afresh.
        reset(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        reset(LocalBroadcastManager.class, "mInstance");
        QNBleApi api = QNBleApi.getInstance(app);
        AtomicInteger code = new AtomicInteger(-1);
        api.initSdk("m2m-health", "file:///android_asset/m2m-health.qn", (c, m) -> code.set(c));
        long end = System.currentTimeMillis() + 10000;
        while (code.get() == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), code.get());
        DeviceConfig.saveFileData(FileDataParser.parse(licenceJson));
        QNBleApi.sdkInitialized = true;
        QNBleApi.lastStatus = CheckStatus.OK;
        return api;
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Runs what the main thread has due within the time (broadcasts, the SDK's 200 ms delays). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static QNUser user(QNBleApi api, String id, String gender, int height) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        return api.buildUser(id, height, gender, birthday.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, OK);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

}
