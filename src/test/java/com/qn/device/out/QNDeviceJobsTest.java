/*
 * Drives QNBleApi through four device kinds: height scale, kitchen scale, ruler and slim scale.
 * HeightScaleBleService, ScaleFoodietManager and TapeBleService supply the device-side input,
 * inside Robolectric's Bluetooth shadow. The callbacks of recorder(), connections(),
 * kitchenListener() and the ruler listener append short strings to the shared events list. drain()
 * returns that list and clears it, so each assertion sees only what happened since the last drain.
 * Calls whose effects arrive later are followed by settle() before their events are checked.
 * scan() feeds scan results to the shadow scanner, runs one discovery start and stop, and keeps
 * the scales it finds in discovered.
 */
package com.qn.device.out;

import static com.m2m.health.function.ble.BleTestSupport.adapter;
import static com.qn.device.out.QNTestSupport.OK;
import static com.qn.device.out.QNTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNSlimAlarmOperation;
import com.qn.device.constant.QNSlimAlarmWeekDays;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Height scale, kitchen scale, ruler and slim scale, each played by its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QNDeviceJobsTest {
    /**
     * Licence listing the four internal models. The kitchen scale and ruler entries carry only a
     * model name, and the kitchen test expects that name, "Kitchen scale", in its connected event.
     */
    private static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\",\"server_type\":1,"
            + "\"models\":[{\"internal_model\":\"0A10\",\"model\":\"Height scale\",\"method\":3,\"body_index_flag\":1048568},"
            + "{\"internal_model\":\"0C30\",\"model\":\"Kitchen scale\"},{\"internal_model\":\"0D40\",\"model\":\"Ruler\"},"
            + "{\"internal_model\":\"0B20\",\"model\":\"Slim scale\",\"method\":3,\"body_index_flag\":1048568}]}";

    /**
     * Shared by every listener in this class and emptied by drain() between checks.
     */
    private final List<String> events = new ArrayList<>();
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        api = QNTestSupport.behindLicence(LICENCE);
    }

    @Test
    public void heightScaleAnswersItsCommandsAndMeasures() {
        // The helper also asks for the config, so the first drain holds the connection events and
        // then the config in language/weight unit/height unit/volume order.
        QNBleDevice scale = connectHeightScale();
        assertEquals(List.of("connecting", "connected", "config 2/1/0/5"), drain()); // as connected: lb, cm, voice 2

        QNHeightDeviceFunction function = new QNHeightDeviceFunction();
        function.setLanguage(3);
        function.setWeightUnit(2);
        function.setHeightUnit(1);
        function.setVolume(7);
        // Sets language 3, weight unit 2, height unit 1 and volume 7. The get that follows reports
        // them back as "config 3/2/1/7".
        api.setHeightScaleConfig(function, OK);
        api.getHeightScaleConfig(OK);
        // These networks come back from the Wi-Fi scan as one "ssid" event each, followed by "scan
        // done".
        HeightScaleBleService.setNetworks("home", "office");
        api.scanHeightScaleWifiSsid(OK);
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("secret");
        wifi.setServeUrl("http://127.0.0.1/data");
        wifi.setFotaUrl("http://127.0.0.1/ota");
        wifi.setEncryptionKey("0123456789abcdef");
        // Pairing reports states 10 and 11. The next get sees the paired SSID, and the get after
        // clearing reports false with an empty SSID.
        api.startPairHeightScaleWifi(wifi, OK);
        api.getHeightScaleWifiConfig(OK);
        api.clearHeightScaleWifiConfig(OK);
        api.getHeightScaleWifiConfig(OK);
        settle();
        assertEquals(List.of("config 3/2/1/7", "ssid home", "ssid office", "scan done", "state 10", "state 11",
                "wifi true home", "wifi cleared", "wifi false "), drain());

        // The switched-to user is female and 160 cm tall. The data event still reports 175 cm, the
        // height given to stepOn, with BMI 70 / 1.75² ≈ 22.9.
        api.switchHeightScaleUser(QNTestSupport.user(api, "u2", "female", 160), OK);
        HeightScaleBleService.stepOn(70, 175, 500, 450);
        settle();
        assertEquals(List.of("weight 70.0", "data female 70.0kg 175.0cm BMI 22.9 fat 24.5"), drain());

        // After the reset the config reads 1/0/0/5, not the values set earlier.
        api.resetHeightScale(OK);
        api.getHeightScaleConfig(OK);
        // A step with height 0 produces only the unsteady weight and state 14, with no data event.
        HeightScaleBleService.stepOn(70, 0, 500, 450);
        settle();
        assertEquals(List.of("config 1/0/0/5", "weight 70.0", "state 14"), drain());
        api.disconnectDevice(scale, OK);
        settle();
        assertEquals(List.of("disconnected"), drain());
    }

    @Test
    public void heightCallsWithoutScaleOrWithUnknownUnits() {
        List<Integer> codes = new ArrayList<>();
        QNResultCallback collect = (code, msg) -> codes.add(code);
        // With no height scale connected, the five height-scale calls answer ERROR_DEVICE_TYPE and
        // restoreFactorySettings answers ERROR_DEVICE_NOSUPPORT_FUNCTION. The assertion runs
        // without settle(), so every code is in codes by then.
        api.getHeightScaleConfig(collect);
        api.getHeightScaleWifiConfig(collect);
        api.clearHeightScaleWifiConfig(collect);
        api.resetHeightScale(collect);
        api.scanHeightScaleWifiSsid(collect);
        api.restoreFactorySettings(collect);
        int type = CheckStatus.ERROR_DEVICE_TYPE.getCode();
        assertEquals(List.of(type, type, type, type, type, CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION.getCode()), codes);

        connectHeightScale();
        // Discards the connection events so that only the config below is checked.
        drain();
        QNHeightDeviceFunction function = new QNHeightDeviceFunction();
        function.setLanguage(3);
        // Both units get 9 while language and volume are valid. The reported config keeps units 1
        // and 0 from connect time and takes volume 6.
        function.setWeightUnit(9);
        function.setHeightUnit(9);
        function.setVolume(6);
        api.setHeightScaleConfig(function, OK);
        api.getHeightScaleConfig(OK);
        settle();
        assertEquals(List.of("config 3/1/0/6"), drain()); // units unchanged, language taken
        api.resetHeightScale(OK); // the stand-in scale keeps its settings for the next test
    }

    @Test
    public void kitchenWeightsReachTheListener() {
        // This listener has an empty prefix, so its events are the unprefixed ones in the final
        // list.
        api.setKitchenDataListener(kitchenListener(""));
        api.setBleKitchenDeviceConfig(new QNBleKitchenConfig());
        // The kitchen scale is built directly from its advertisement through buildKitchenDevice,
        // without scan().
        StandInScale kitchen = new StandInScale("C4:00:00:00:0C:30", "QN-KS", "0C30", 101);
        QNBleKitchenDevice device = api.buildKitchenDevice(adapter().getRemoteDevice(kitchen.mac), -50, kitchen.advertisement(), OK);
        api.connectBleKitchenDevice(device, OK);
        settle();
        api.setKitchenDataListener(kitchenListener("new ")); // replaced while linked: only the new one hears on
        // This weight reaches only the replacing listener, as "new weight".
        ScaleFoodietManager.getInstance(RuntimeEnvironment.getApplication()).weigh(125.5, 1, true, false);
        settle();
        api.disconnectDevice(kitchen.mac, OK);
        settle();
        // The connected event carries the licence model name, not the advertised name QN-KS.
        assertEquals(List.of("connecting " + kitchen.mac, "connected Kitchen scale", "new weight " + kitchen.mac + " 125.5",
                "new disconnected"), events);
    }

    /**
     * Every event starts with who, so the test can tell which of the two listeners received each
     * callback.
     */
    private QNBleKitchenDataListener kitchenListener(String who) {
        return new QNBleKitchenDataListener() {
            @Override
            public void onBleKitchenConnecting(QNBleKitchenDevice device) {
                events.add(who + "connecting " + device.getMac());
            }

            @Override
            public void onBleKitchenConnected(QNBleKitchenDevice device) {
                events.add(who + "connected " + device.getName());
            }

            @Override
            public void onBleKitchenDisconnected(QNBleKitchenDevice device) {
                events.add(who + "disconnected");
            }

            @Override
            public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) {
                events.add(who + "weight " + device.getMac() + " " + weight);
            }

            @Override
            public void onBleKitchenError(QNBleKitchenDevice device, int errorCode) {
                events.add(who + "error " + errorCode);
            }
        };
    }

    @Test
    public void rulerIsFoundConnectedAndRead() {
        List<QNBleRulerDevice> rulers = new ArrayList<>();
        api.setBleRulerListener(new QNBleRulerListener() {
            @Override
            public void onRulerDeviceDiscover(QNBleRulerDevice device) {
                rulers.add(device);
                // getModeId gives the internal model of the ruler that was found, as listed in the
                // licence.
                events.add("found " + device.getBluetoothName() + " " + device.getModeId());
            }

            @Override
            public void onRulerConnecting(QNBleRulerDevice device) {
                events.add("connecting");
            }

            @Override
            public void onRulerConnected(QNBleRulerDevice device) {
                events.add("connected");
            }

            @Override
            public void onRulerDisconnected(QNBleRulerDevice device) {
                events.add("disconnected");
            }

            @Override
            public void onRulerConnectFail(QNBleRulerDevice device) {
                events.add("fail");
            }

            @Override
            public void onGetReceiveRealTimeData(QNBleRulerData data, QNBleRulerDevice device) {
                events.add("pulling " + data.getValue());
            }

            @Override
            public void onGetReceiveResultData(QNBleRulerData data, QNBleRulerDevice device) {
                events.add("result " + data.getValue() + " unit " + data.getUnit());
            }
        });
        // Only the first of these two rulers is listed in the licence.
        scan(new StandInScale("C4:00:00:00:0D:40", "QN-Ruler", "0D40", ScaleBleUtils.TYPE_TAPE),
                new StandInScale("C4:00:00:00:0D:41", "Other-Ruler", "0D41", ScaleBleUtils.TYPE_TAPE));
        assertEquals(List.of("found QN-Ruler 0D40"), drain()); // the unlicensed one is not reported, nor is a ruler a scale

        // rulers is filled by the ruler listener, not by discovered.
        api.connectRulerDevice(rulers.get(0), OK);
        settle();
        // A reading with false shows up as a real-time "pulling" event. The one with true is
        // reported as the result, with unit 0.
        TapeBleService.read(52.3, 0, false);
        TapeBleService.read(53.0, 0, true);
        settle();
        api.disconnectRulerDevice(rulers.get(0), OK);
        settle();
        assertEquals(List.of("connecting", "connected", "pulling 52.3", "result 53.0 unit 0", "disconnected"), events);
    }

    @Test
    public void slimScaleTakesItsSettings() {
        api.setDataListener(recorder());
        api.setBleConnectionChangeListener(connections());
        // users(4, 1) configures this scale. The comment on the slot-6 update below gives 4 as its
        // number of user slots.
        scan(new StandInScale("C4:00:00:00:0B:20", "QN-Slim", "0B20", ScaleBleUtils.TYPE_SLIM).users(4, 1));
        // discovered is an instance field and this test scans one scale, so the slim scale is its
        // only entry.
        QNBleDevice slim = discovered.get(0);
        assertTrue(slim.isSlimScale());
        drain();

        // Visitor mode with user u1, plus a slim config whose alarm is set for Mondays at 7:30,
        // all handed over at connect time.
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setVisitor(true);
        config.setCurUser(QNTestSupport.user(api, "u1", "male", 175));
        QNSlimDeviceConfig slimConfig = new QNSlimDeviceConfig();
        slimConfig.setAlarmOperation(QNSlimAlarmOperation.QNSlimAlarmOperationSetDays);
        slimConfig.setAlarmWeekDays(Collections.singletonList(QNSlimAlarmWeekDays.MONDAY));
        slimConfig.setAlarmTime(7, 30);
        config.setSlimDeviceConfig(slimConfig);
        api.connectUserScaleDevice(slim, config, OK);
        settle();
        api.updateSlimDeviceConfig(slimConfig, OK);
        api.updateUserCurveData(2, new QNSlimUserCurveData(), OK);
        api.updateUserSlimConfig(6, new QNSlimUserSlimConfig(), OK); // the scale has 4 user slots
        api.restoreFactorySettings(OK);
        settle();
        // Each update answers through its own listener method with a state: 0 for the device
        // config, 0 for the curve, 1 for the slot-6 slim config and 0 for the factory restore.
        assertEquals(List.of("connecting", "connected", "device config 0", "curve 0", "slim config 1", "restored 0"), drain());

        // SetDays with no weekdays is rejected at once with ERROR_ILLEGAL_ARGUMENT, before any
        // settle().
        slimConfig.setAlarmWeekDays(Collections.emptyList());
        List<Integer> codes = new ArrayList<>();
        api.updateSlimDeviceConfig(slimConfig, (code, msg) -> codes.add(code));
        assertEquals(List.of(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode()), codes);
        api.disconnectDevice(slim, OK);
        settle();
        assertEquals(List.of("disconnected"), drain());
    }

    // ---- helpers ----

    private final List<QNBleDevice> discovered = new ArrayList<>();

    /**
     * Registers recorder() and connections(), builds the height scale from its advertisement, and
     * connects it with a 180 cm male user, weight unit 1 and voice language 2. It then requests
     * the config, so the caller's first drain sees the connection events followed by that config.
     */
    private QNBleDevice connectHeightScale() {
        api.setDataListener(recorder());
        api.setBleConnectionChangeListener(connections());
        StandInScale height = new StandInScale("C4:00:00:00:0A:10", "QN-HS", "0A10", 138);
        QNBleDevice scale = api.buildDevice(adapter().getRemoteDevice(height.mac), -60, height.advertisement(), OK);
        QNHeightDeviceConfig config = new QNHeightDeviceConfig();
        config.setUser(QNTestSupport.user(api, "u1", "male", 180));
        config.setWeightUnit(1);
        config.setVoiceLanguage(2);
        api.connectHeightScaleDevice(scale, config, OK);
        api.getHeightScaleConfig(OK);
        settle();
        return scale;
    }

    /** Starts the SDK's scan with the stand-ins in range. */
    private void scan(StandInScale... devices) {
        // Results are added to the shadow scanner before discovery starts, so the scan can report
        // them.
        for (StandInScale device : devices) {
            shadowOf(adapter().getBluetoothLeScanner()).addScanResult(device.toScanResult(-60));
        }
        // Each scale found goes into discovered and adds a "device" event. onStartScan and
        // onStopScan record nothing.
        api.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onStartScan() {
            }

            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                discovered.add(device);
                events.add("device " + device.getMac());
            }

            @Override
            public void onStopScan() {
            }

            @Override
            public void onScanFail(int errorCode) {
                events.add("scan fail " + errorCode);
            }
        });
        // Start and stop each get a settle(), so the results have arrived before the caller reads
        // discovered.
        api.startBleDeviceDiscovery(OK);
        settle();
        api.stopBleDeviceDiscovery(OK);
        settle();
    }

    private QNBleConnectionChangeListener connections() {
        return new QNBleConnectionChangeListener() {
            // onStartInteracting records nothing, so it never appears in the expected lists.
            @Override
            public void onConnecting(QNBleDevice device) {
                events.add("connecting");
            }

            @Override
            public void onConnected(QNBleDevice device) {
                events.add("connected");
            }

            @Override
            public void onDisconnected(QNBleDevice device) {
                events.add("disconnected");
            }

            @Override
            public void onConnectError(QNBleDevice device, int errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onStartInteracting(QNBleDevice device) {
            }
        };
    }

    private QNScaleDataListener recorder() {
        return new QNScaleDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
                events.add("weight " + weight);
            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {
                // A data event puts gender, weight, height, item 2 and item 3 into one string, so
                // a single comparison checks the whole result.
                events.add("data " + data.getQnUser().getGender() + " " + data.getWeight() + "kg " + data.getHeight() + "cm BMI "
                        + data.getItemValue(2) + " fat " + data.getItemValue(3));
            }

            @Override
            public void onScaleStateChange(QNBleDevice device, int state) {
                events.add("state " + state);
            }

            @Override
            public void onGetHeightScaleConfig(QNBleDevice device, QNHeightDeviceFunction config) {
                events.add("config " + config.getLanguage() + "/" + config.getWeightUnit() + "/" + config.getHeightUnit() + "/" + config.getVolume());
            }

            @Override
            public void onGetHeightScaleWifiConfig(QNBleDevice device, boolean state, String ssid) {
                // After clearing, state is false and ssid is empty, which gives "wifi false " with
                // a trailing space.
                events.add("wifi " + state + " " + ssid);
            }

            @Override
            public void onClearHeightScaleWifiConfigState(QNBleDevice device, boolean state) {
                events.add("wifi cleared");
            }

            @Override
            public void onScanHeightScaleWifiSsidResult(QNBleDevice device, String ssid, int state) {
                events.add("ssid " + ssid);
            }

            @Override
            public void onScanHeightScaleWifiSsidFinish(QNBleDevice device, int errorCode) {
                events.add("scan done");
            }

            @Override
            public void updateSlimDeviceConfigResult(QNBleDevice device, int state) {
                events.add("device config " + state);
            }

            @Override
            public void updateUserCurveDataResult(QNBleDevice device, int state) {
                events.add("curve " + state);
            }

            @Override
            public void updateUserSlimConfigResult(QNBleDevice device, int state) {
                events.add("slim config " + state);
            }

            @Override
            public void deviceRestoreFactorySettings(QNBleDevice device, int result) {
                events.add("restored " + result);
            }
        };
    }

    private List<String> drain() {
        // Copies before clearing, so the returned list is not emptied along with events.
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }
}
