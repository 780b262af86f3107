package com.qn.device.out;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.m2m.health.function.ble.BleTestSupport;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import helper.FileDataParser;
import qn.scale.helper.DeviceConfig;

/**
 * Shared by the scale SDK tests: a fresh QNBleApi, the phone's Bluetooth side, the app's own initSdk
 * (which refuses: no licence is shipped), then, in test code only, the state a passed licence check
 * leaves (init flag, status OK, DeviceConfig from a licence JSON); and the stand-in scales they need.
 */
public final class QNTestSupport {
    /** The licence contents a passed check leaves: one model, 04E4, method 4, items 3-17 and 19 shown. */
    public static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\",\"server_type\":1,"
            + "\"models\":[{\"internal_model\":\"04E4\",\"model\":\"CS20E\",\"method\":4,\"body_index_flag\":786424}]}";

    /** A callback that fails the test on anything but OK. */
    static final QNResultCallback OK = (code, msg) -> assertEquals(msg, CheckStatus.OK.getCode(), code);

    private QNTestSupport() {
    }

    /**
     * Drops what survives a test in the JVM: the scale link, the SDK's scan, the SDK singleton and its
     * licence state, the local broadcasts (singletons of an earlier test hold that test's application).
     */
    public static void reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScaleBleService.stop(app);
        ScaleBroadcastService.stop(app);
        BleScanService.stopScan(app, QNBleApi.SCAN_ID);
        setStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        setStatic(LocalBroadcastManager.class, "mInstance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        DeviceConfig.saveFileData(FileDataParser.parse("{\"app_id\":\"-\"}"));
        DeviceConfig.appId = "";
        BleUtils.setIgnoreAdvertise(false);
    }

    /**
     * A phone with Bluetooth LE, switched on, location on, and the app allowed to scan and connect
     * (Robolectric's phone has no BLE while MyApp starts).
     */
    public static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BleTestSupport.phoneReady();
    }

    /** The SDK started as MyApp starts it, with the app's id and licence asset name: it refuses; its receivers stay. */
    public static void appsInitSdkRefused() throws InterruptedException {
        AtomicInteger code = new AtomicInteger(-1);
        QNBleApi.getInstance(RuntimeEnvironment.getApplication()).initSdk("m2m-health", "file:///android_asset/m2m-health.qn",
                (c, m) -> code.set(c));
        await(() -> code.get() != -1);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), code.get());
    }

    /** Test code only: what initSdk leaves after it accepted a licence with this content. */
    public static void passedLicence(String licenceJson) {
        DeviceConfig.saveFileData(FileDataParser.parse(licenceJson));
        QNBleApi.sdkInitialized = true;
        QNBleApi.lastStatus = CheckStatus.OK;
    }

    /** A fresh SDK on a ready phone, refused by the app's own initSdk, then behind a passed check with this licence. */
    static QNBleApi behindLicence(String licenceJson) throws Exception {
        reset();
        phoneReady();
        appsInitSdkRefused();
        passedLicence(licenceJson);
        return QNBleApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The scale's advertisement reaches the phone's running scans. */
    public static void advertise(StandInScale scale) {
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scale.toScanResult(-60));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
