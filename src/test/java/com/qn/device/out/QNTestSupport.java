package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.m2m.health.function.ble.BleTestSupport;
import com.qn.device.constant.CheckStatus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import helper.FileDataParser;
import qn.scale.helper.DeviceConfig;

/**
 * The scale SDK behind its licence check, and the phone and stand-in scales the scale tests need.
 */
public final class QNTestSupport {
    /** The licence contents a passed check leaves: one model, 04E4, method 4, items 3-17 and 19 shown. */
    public static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\",\"server_type\":1,"
            + "\"models\":[{\"internal_model\":\"04E4\",\"model\":\"CS20E\",\"method\":4,\"body_index_flag\":786424}]}";

    private QNTestSupport() {
    }

    /** The state a passed licence check leaves (the app's own start never passes it). */
    public static void passedLicence() {
        DeviceConfig.saveFileData(FileDataParser.parse(LICENCE));
        QNBleApi.lastStatus = CheckStatus.OK;
        QNBleApi.sdkInitialized = true;
    }

    /**
     * BLE on, permitted and located, and a fresh SDK started on it as MyApp starts it (Robolectric's
     * phone has no BLE while MyApp starts): it refuses, no licence file being shipped.
     */
    public static void phoneReady() throws Exception {
        reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BleTestSupport.phoneReady();
        AtomicInteger refused = new AtomicInteger();
        QNBleApi.getInstance(RuntimeEnvironment.getApplication()).initSdk("m2m-health", "file:///android_asset/m2m-health.qn",
                (code, msg) -> refused.set(code));
        for (long end = System.currentTimeMillis() + 10000; refused.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), refused.get());
    }

    /** The scale's advertisement reaches the phone's running scans. */
    public static void advertise(StandInScale scale) {
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scale.toScanResult(-60));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drops what survives a test in the JVM: the SDK singleton and flags, the scale link, the local broadcasts. */
    public static void reset() throws Exception {
        ScaleBleService.stop(RuntimeEnvironment.getApplication());
        ScaleBroadcastService.stop(RuntimeEnvironment.getApplication());
        setStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        setStatic(LocalBroadcastManager.class, "mInstance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        DeviceConfig.saveFileData(FileDataParser.parse("{\"app_id\":\"-\"}"));
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
