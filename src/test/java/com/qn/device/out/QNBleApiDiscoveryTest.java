/*
 * Checks how QNBleApi, once a licence has passed, turns scale advertisements into devices and
 * hands them out. setUp fetches the singleton, marks the phone ready and installs a licence naming
 * three models. Each test then feeds advertisements from four scales, three of them licensed, in
 * one of two ways: through the Robolectric shadow LE scanner during a discovery run, or straight
 * into the build calls. Two recorders collect the results: codes gets every status a
 * QNResultCallback receives, in call order, and heard gets one line per listener event. The tests
 * idle the main looper after starting and stopping discovery so that queued results and events
 * arrive before the asserts.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dravanex.qnble.scanner.StandInScale;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Scale discovery behind the licence: the kinds of scale, the licence's model list, the build calls. */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiDiscoveryTest {
    /** A licence's content as the SDK reads it once unpacked: three licensed models. */
    private static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\","
            + "\"update_time_stamp\":1700000000,\"models\":["
            + "{\"internal_model\":\"04E4\",\"model\":\"CS20E\",\"method\":4},"
            + "{\"internal_model\":\"0A01\",\"model\":\"Broadcast Scale\",\"method\":4},"
            + "{\"internal_model\":\"0B01\",\"model\":\"Kitchen Scale\",\"method\":0}]}";
    /**
     * Licensed model 04E4 with device type 100: discovery reports it once, through
     * onDeviceDiscover, under the licensed name CS20E rather than its advertised name.
     */
    private final StandInScale plain = new StandInScale("C4:00:00:00:00:01", "QN-Scale", "04E4", 100);
    /**
     * Model 0A01 carries a weighing whose 62.5 comes back as getWeight. The expected list holds
     * this address twice, as a device line and as a broadcast line, so one advertisement feeds
     * both callbacks.
     */
    private final StandInScale broadcast = new StandInScale("C4:00:00:00:00:02", "QN-Scale", "0A01", 120)
            .weighing(1, 62.5, true, 500, 1);
    /**
     * Model 0B01 is licensed with method 0; it is expected only as a kitchen line, with no device
     * line for its address.
     */
    private final StandInScale kitchen = new StandInScale("C4:00:00:00:00:03", "QN-KS", "0B01", 101);
    /**
     * Model 0999 is not in LICENCE, so discovery yields no line for it and every build call on its
     * advertisement returns null.
     */
    private final StandInScale unlicensed = new StandInScale("C4:00:00:00:00:04", "QN-Scale", "0999", 100);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status codes from every call given this callback, in call order; the tests treat 0 as a call
     * that went through.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final QNResultCallback callback = (code, msg) -> codes.add(code);
    /**
     * Each listener event as one string joining the fields a test checks, so a single list
     * comparison covers address, model id, name, type or weight.
     */
    private final List<String> heard = new ArrayList<>();
    private final QNBleDeviceDiscoveryListener listener = new QNBleDeviceDiscoveryListener() {
        public void onStartScan() { heard.add("start"); }
        public void onDeviceDiscover(QNBleDevice d) { heard.add("device " + d.getMac() + " " + d.getModeId() + " " + d.getName() + " " + d.getDeviceType()); }
        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice d) { heard.add("broadcast " + d.getMac() + " " + d.getWeight()); }
        public void onKitchenDeviceDiscover(QNBleKitchenDevice d) { heard.add("kitchen " + d.getMac() + " " + d.getName()); }
        public void onStopScan() { heard.add("stop"); }
        public void onScanFail(int errorCode) { heard.add("fail " + errorCode); }
    };
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        QNTestSupport.reset();
        api = QNBleApi.getInstance(app);
        QNTestSupport.phoneReady();
        // The licence installed here is what the build and discovery calls match model ids
        // against, as the unlicensed scale shows.
        QNTestSupport.passedLicence(LICENCE);
    }

    /**
     * Queues one scan result per scale, all at RSSI -60, on the shadow of the default adapter's LE
     * scanner; the first test queues them before the scan starts and still hears every licensed
     * scale.
     */
    private void inRange(StandInScale... scales) {
        for (StandInScale scale : scales) {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(scale.toScanResult(-60));
        }
    }

    /**
     * Runs all work posted to the main looper, where the tests expect scan results and listener
     * calls to arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discoveryHandsEachLicensedScaleToTheListenerAsItsKind() {
        inRange(plain, broadcast, kitchen, unlicensed);
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(callback);
        idle();
        api.stopBleDeviceDiscovery(callback);
        idle();
        assertEquals(Arrays.asList(0, 0), codes);
        assertEquals("start", heard.remove(0));
        assertEquals("stop", heard.remove(heard.size() - 1));
        Collections.sort(heard); // the scanner reports scales in no set order
        assertEquals(Arrays.asList("broadcast C4:00:00:00:00:02 62.5",
                "device C4:00:00:00:00:01 04E4 CS20E 100",
                "device C4:00:00:00:00:02 0A01 Broadcast Scale 120",
                "kitchen C4:00:00:00:00:03 Kitchen Scale"), heard);
        // No scan callback is left registered with the shadow scanner, so stopping discovery also
        // ended the system scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void buildCallsMakeTheDeviceOfTheirKind() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(plain.mac);
        // Model id and name come from the licence entry for 04E4, the type is the 100 given to the
        // scale, and the RSSI is the -60 passed in.
        QNBleDevice built = api.buildDevice(device, -60, plain.advertisement(), callback);
        assertEquals("04E4 CS20E 100 -60", built.getModeId() + " " + built.getName() + " " + built.getDeviceType() + " " + built.getRssi());
        assertNull(api.buildDevice(device, -60, unlicensed.advertisement(), callback));
        assertEquals("0A01 62.5", api.buildBroadcastDevice(device, -60, broadcast.advertisement(), callback).getModeId() + " "
                + api.buildBroadcastDevice(device, -60, broadcast.advertisement(), callback).getWeight());
        assertNull(api.buildBroadcastDevice(device, -60, plain.advertisement(), callback));
        assertEquals("Kitchen Scale", api.buildKitchenDevice(device, -60, kitchen.advertisement(), callback).getName());
        assertNull(api.buildKitchenDevice(device, -60, plain.advertisement(), callback));
        assertNull(api.buildKitchenDevice(device, -60, unlicensed.advertisement(), callback));
        // buildFlutterDevice takes only a model id and an address, still names the device from the
        // licence, and reports through no callback.
        assertEquals("CS20E", api.buildFlutterDevice("04E4", plain.mac).getName());
        // Eight calls take the callback but seven codes are expected. Read in order: the
        // successful buildDevice adds none, and the unlicensed model gives ERROR_ILLEGAL_ARGUMENT.
        // Each of the two broadcast builds gives 0, and a plain scale asked for as broadcast gives
        // ERROR_DEVICE_TYPE. The kitchen build gives 0, a plain scale as kitchen gives
        // ERROR_DEVICE_TYPE, and the unlicensed one as kitchen gives ERROR_ILLEGAL_ARGUMENT.
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), 0, 0, code(CheckStatus.ERROR_DEVICE_TYPE), 0,
                code(CheckStatus.ERROR_DEVICE_TYPE), code(CheckStatus.ERROR_ILLEGAL_ARGUMENT)), codes);
    }

    @Test
    public void broadcastScaleUnitsGoIntoTheAppsConfig() {
        // Fetched before the build, so the asserts below show the build and syncUnit changing this
        // very object.
        QNConfig config = api.getConfig();
        StandInScale changeable = new StandInScale("C4:00:00:00:00:05", "QN-Scale", "0A01", 121).weighing(2, 62.5, true, 500, 1);
        QNBleBroadcastDevice built = api.buildBroadcastDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(changeable.mac), -60,
                changeable.advertisement(), callback);
        // The API's config and QNConfigManager's are one instance, which is how a unit written
        // through a device reaches what getConfig returns.
        assertSame(config, QNConfigManager.getInstance().getQNConfig());
        assertEquals(1, config.getUnit()); // the scale shows lb
        built.syncUnit(2, callback);
        assertEquals(2, api.getConfig().getUnit()); // jin, in the form the connect calls convert
        new QNBleBroadcastDevice().syncUnit(1, callback); // a device no advertisement filled
        // The build answers 0, the first syncUnit 0, and the device with no advertisement
        // ERROR_NOSUPPORT_MODIFY.
        assertEquals(Arrays.asList(0, 0, code(CheckStatus.ERROR_NOSUPPORT_MODIFY)), codes);
    }

    /**
     * Numeric value of a status, so expectations compare with the ints collected in codes.
     */
    private static int code(CheckStatus status) {
        return status.getCode();
    }

    @Test
    public void discoveryRulesAndTheLicensedCalls() {
        // no listener, then Bluetooth off: the scan does not start
        api.startBleDeviceDiscovery(callback);
        api.setBleDeviceDiscoveryListener(listener);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.startBleDeviceDiscovery(callback);
        // The first call had Bluetooth on but no listener, and the second had a listener but
        // Bluetooth off, so each refusal is tied to one missing condition.
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER), code(CheckStatus.ERROR_BLUETOOTH_CLOSED)), codes);
        codes.clear();

        // advertisements ignored while the app asks so
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.setIgnoreAdvertise(true);
        inRange(plain);
        // With advertisements ignored, the scan still starts and announces start, but no scale is
        // reported for the queued result.
        api.startBleDeviceDiscovery(callback);
        idle();
        api.setIgnoreAdvertise(false);
        // The listener is cleared before the second result is delivered, so nothing more reaches
        // heard.
        api.setBleDeviceDiscoveryListener(null);
        inRange(plain);
        idle();
        assertEquals(Collections.singletonList("start"), heard);

        // the licence's models, and the notification keys once licensed
        Map<String, String> expected = new HashMap<>();
        expected.put("update_time_stamp", "1700000000");
        expected.put("04E4", "CS20E");
        expected.put("0A01", "Broadcast Scale");
        expected.put("0B01", "Kitchen Scale");
        // Model ids map to their licensed names, and the licence's update_time_stamp appears as a
        // string entry; app id, package and method values do not enter the map.
        assertEquals(expected, api.readAuthDeviceInfoList(callback));
        api.setNotificationInfo("access", "data", callback);
        // The three zeros come from the scan start, readAuthDeviceInfoList and
        // setNotificationInfo.
        assertEquals(Arrays.asList(0, 0, 0), codes);
    }
}
