/*
 * Checks what QNBleApi does before a licence has passed: how each initSdk form refuses, the
 * Bluetooth state it reports without init, and the calls that answer ERROR_NOT_INIT_SDK. setUp
 * only resets the SDK and takes the singleton, so the phone reports no Bluetooth LE until a test
 * calls QNTestSupport.phoneReady. Statuses reach codes through the shared callback. The initSdk
 * forms that read a file answer later, off the calling thread, so those steps wait with await
 * before reading codes. The application under Robolectric is MyApp, whose own initSdk call logs
 * its result under the tag MyApp.
 */
package com.qn.device.out;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravanex.qnble.scanner.StandInScale;
import com.m2m.health.MyApp;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scale SDK init, licence refusal, system state and the gates in front of the licence. */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statuses in arrival order; answers from background initSdk reads land here later, which is
     * why awaitCode exists.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final QNResultCallback callback = (code, msg) -> codes.add(code);
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        QNTestSupport.reset();
        api = QNBleApi.getInstance(app);
    }

    private static int code(CheckStatus status) {
        return status.getCode();
    }

    /** The status initSdk reports through the callback once its background file read is done. */
    private int awaitCode() throws InterruptedException {
        // Blocks until a code has arrived, then removes the oldest, so each call after a
        // file-reading initSdk reads that call's own answer.
        await(() -> !codes.isEmpty());
        return codes.remove(0);
    }

    /**
     * Messages logged under the tag MyApp that start with the initSdk prefix, in logging order,
     * taken from Robolectric's ShadowLog.
     */
    private static List<String> myAppInitLog() {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag("MyApp").stream().filter(l -> l.msg.startsWith("QN initSdk: ")).forEach(l -> lines.add(l.msg));
        return lines;
    }

    @Test
    public void myAppsInitSdkRefusesWithoutLicenceAndTheAppRuns() throws Exception {
        assertTrue(app instanceof MyApp);
        // at the app's start the phone reports no Bluetooth LE
        assertEquals(Arrays.asList("QN initSdk: " + code(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED) + " "
                + CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getMsg()), myAppInitLog());
        QNTestSupport.phoneReady();
        app.onCreate(); // MyApp's own call, with the app's id and licence asset name, now on a BLE phone
        // The second log line is the answer of this repeated init; it comes from a background
        // read, so the test waits for it before reading.
        await(() -> myAppInitLog().size() == 2);
        assertEquals("QN initSdk: " + code(CheckStatus.ERROR_FIRST_DATA_FILE_URI) + " "
                + CheckStatus.ERROR_FIRST_DATA_FILE_URI.getMsg(), myAppInitLog().get(1));
        // The refused init leaves sdkInitialized false, and that is what makes the next call
        // answer ERROR_NOT_INIT_SDK.
        assertFalse(QNBleApi.sdkInitialized);
        api.startBleDeviceDiscovery(callback);
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_NOT_INIT_SDK)), codes);
    }

    @Test
    public void eachInitSdkFormChecksAndRefuses() throws Exception {
        // no Bluetooth LE: each form refuses before reading anything
        api.initSdk("m2m-health", "file:///android_asset/m2m-health.qn", callback);
        api.initSdk("m2m-health", "licence", true, callback);
        api.initSdk("m2m-health", new File("licence").toURI(), callback);
        int noBle = code(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED);
        // The three forms are a string path, a string with the boolean, and a URI. Each answers at
        // once, with no await, and all three give the same refusal.
        assertEquals(Arrays.asList(noBle, noBle, noBle), codes);
        codes.clear();

        QNTestSupport.phoneReady();
        api.initSdk(null, "file:///android_asset/m2m-health.qn", callback);
        api.initSdk("m2m-health", (String) null, callback);
        api.initSdk("m2m-health", "", true, callback);
        api.initSdk("m2m-health", (URI) null, callback);
        api.initSdk("m2m-health", URI.create("https://example.invalid/licence"), callback);
        // a plain (unpacked) licence text is not taken
        api.initSdk("m2m-health", "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\"}", true, callback);
        // These six answers are synchronous. A null app id gives ERROR_INVALIDATE_APP_ID. A null
        // path, empty text, a null URI or an https URI each give ERROR_ILLEGAL_ARGUMENT. The
        // unpacked text gives ERROR_INIT_FILE.
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_INVALIDATE_APP_ID), code(CheckStatus.ERROR_ILLEGAL_ARGUMENT),
                code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), code(CheckStatus.ERROR_ILLEGAL_ARGUMENT),
                code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), code(CheckStatus.ERROR_INIT_FILE)), codes);
        codes.clear();

        File dir = app.getFilesDir();
        File empty = new File(dir, "empty.qn");
        File other = new File(dir, "other.qn");
        // One file holds only a newline and one holds text that is not a licence, to set beside a
        // file that does not exist.
        Files.write(empty.toPath(), "\n".getBytes());
        Files.write(other.toPath(), "not a licence".getBytes());
        api.initSdk("m2m-health", new File(dir, "missing.qn").getPath(), callback);
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), awaitCode());
        api.initSdk("m2m-health", empty.getPath(), callback);
        // A newline-only file gets the same answer as a missing one, ERROR_FIRST_DATA_FILE_URI.
        // Content that is not a licence gets ERROR_INIT_FILE. The URI form below answers the same
        // way for the same files.
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), awaitCode());
        api.initSdk("m2m-health", other.getPath(), callback);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), awaitCode());
        api.initSdk("m2m-health", new File(dir, "missing.qn").toURI(), callback);
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), awaitCode());
        api.initSdk("m2m-health", other.toURI(), callback);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), awaitCode());
        assertFalse(QNBleApi.sdkInitialized);
        // lastStatus keeps the latest refusal, here the one from the final URI call.
        assertEquals(CheckStatus.ERROR_INIT_FILE, QNBleApi.lastStatus);
    }

    @Test
    public void bluetoothStateReachesTheAppWithoutInit() {
        List<Object> heard = new ArrayList<>();
        // getCurSystemBleState answers with a QNBLEState ordinal: Unsupported without the LE
        // feature, Unauthiorized with the feature but before phoneReady, then PoweredOn, and
        // PoweredOff once the adapter is disabled.
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(heard::add);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(heard::add);
        QNTestSupport.phoneReady();
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());

        // the switch reaches the listener, though initSdk never ran (slip 6)
        api.setBleStateListener(heard::add);
        switchBluetooth(BluetoothAdapter.STATE_TURNING_ON);
        switchBluetooth(BluetoothAdapter.STATE_ON);
        switchBluetooth(BluetoothAdapter.STATE_OFF);
        api.setBleStateListener(null);
        switchBluetooth(BluetoothAdapter.STATE_ON);
        // The list ends at PoweredOff, so the ON broadcast sent after the listener was cleared
        // adds nothing.
        assertEquals(Arrays.asList(QNBLEState.Unsupported, QNBLEState.Unauthiorized, QNBLEState.PoweredOn, QNBLEState.PoweredOff), heard);
    }

    /**
     * Sends the adapter state-change broadcast with the given state, then idles the main looper so
     * registered receivers run before the next line.
     */
    private void switchBluetooth(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beforeInitTheGatedCallsAnswerNotInitAndLogToTheApp() {
        List<String> logs = new ArrayList<>();
        api.setLogListener(logs::add);
        QNTestSupport.phoneReady();
        byte[] advert = new StandInScale("C4:00:00:00:00:01", "QN-Scale", "04E4", 100).advertisement();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:00:00:00:00:01");
        api.startBleDeviceDiscovery(callback);
        // Before init each build call returns null, as does readAuthDeviceInfoList, while each
        // still reports its refusal through the callback.
        assertNull(api.buildDevice(device, -60, advert, callback));
        assertNull(api.buildBroadcastDevice(device, -60, advert, callback));
        assertNull(api.buildKitchenDevice(device, -60, advert, callback));
        assertNull(api.readAuthDeviceInfoList(callback));
        api.setNotificationInfo("access", "data", callback);
        int notInit = code(CheckStatus.ERROR_NOT_INIT_SDK);
        // Six gated calls, six ERROR_NOT_INIT_SDK answers, in call order.
        assertEquals(Arrays.asList(notInit, notInit, notInit, notInit, notInit, notInit), codes);
        // With a log listener set, the refusal is also logged to the app under the method's name;
        // once the listener is cleared, the same refusal leaves logs empty.
        assertTrue(logs.stream().anyMatch(l -> l.contains("startBleDeviceDiscovery")));
        api.setLogListener(null);
        logs.clear();
        api.startBleDeviceDiscovery(callback);
        assertTrue(logs.isEmpty());

        // the app's settings object is the one the SDK reads
        api.getConfig().setUnit(2);
        // getConfig needs no init, and a unit set on it is what QNConfigManager holds.
        assertSame(api.getConfig(), QNConfigManager.getInstance().getQNConfig());
        assertEquals(2, api.getConfig().getUnit());
    }
}
