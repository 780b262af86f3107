/*
 * Exercises the scale SDK's configuration, search and connected commands against a simulated Wi-Fi
 * body scale, recording every SDK callback as text. Each test builds the scale from CONFIG in
 * setUp. Tests that need a link call connect first, which searches, keeps the reported device and
 * its extra info, and connects until the link is writable. Recorder.take drains pending work and
 * returns the events since the previous take, so each assertion covers only the calls made since
 * then. The scale object exposes the state written to it over the link, and tests check that state
 * beside the callbacks.
 */
package com.norveto.ppscale;

import static devices.ScaleShadows.advertise;
import static devices.ScaleShadows.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.PPScaleDefine;
import com.lefu.ppbase.util.Logger;
import com.lefu.ppbase.vo.PPUnitType;
import com.lefu.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener;
import com.norveto.ppscale.business.ble.listener.PPDeviceInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface;
import com.norveto.ppscale.business.ble.listener.PPSearchDeviceInfoInterface;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.device.PeripheralApple.PPBlutoothPeripheralAppleController;
import com.norveto.ppscale.search.PPSearchManager;
import com.norveto.ppscale.vo.PPScaleSendState;
import com.norveto.ppscale.vo.PPWifiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import devices.ScaleShadows;
import devices.WifiBodyScale;

@RunWith(RobolectricTestRunner.class)
public class PPScaleSdkTest {

    /**
     * A single device config, id 1, which setUp hands to the scale and initSdk later receives as a
     * literal list.
     */
    private static final String CONFIG = "[{\"id\":1,\"deviceName\":\"Health Scale5\",\"deviceType\":\"CF\",\"deviceFuncType\":3}]";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Recorder events = new Recorder();
    private WifiBodyScale scale;
    private PPDeviceModel found;
    private String advert;
    private PPBlutoothPeripheralAppleController ble;

    @Before
    public void setUp() {
        scale = ScaleShadows.healthScale5(CONFIG);
    }

    /** Everything the SDK reports, as text. */
    private static class Recorder implements PPBleStateInterface, PPSearchDeviceInfoInterface, PPConfigWifiInfoInterface,
            PPDeviceInfoInterface, PPDataChangeListener, PPHistoryDataInterface, PPBleSendResultCallBack {
        final List<String> list = new ArrayList<>();
        PPDeviceModel device;

        public void monitorBluetoothWorkState(PPBleWorkState state, PPDeviceModel deviceModel) { list.add(state.name()); }
        public void monitorBluetoothSwitchState(PPBleSwitchState state) { list.add(state.name()); }
        public void monitorMtuChange(PPDeviceModel deviceModel) { }
        public void onSearchDevice(PPDeviceModel deviceModel, String extraInfo) { device = deviceModel; list.add("found " + extraInfo); }
        public void monitorConfigSn(String configSn, PPDeviceModel deviceModel) { list.add("sn " + configSn); }
        public void monitorConfigSsid(String configSsid, PPDeviceModel deviceModel) { list.add("ssid " + configSsid); }
        public void monitorConfigPassword(String configPassword, PPDeviceModel deviceModel) { list.add("password " + configPassword); }
        public void monitorModifyServerDomainSuccess() { list.add("domain ok"); }
        public void monitorModifyServerIpSuccess() { list.add("ip ok"); }
        public void monitorConfigFail(PPConfigWifiAppleStateMenu menu) { list.add("fail " + menu); }
        public void monitorWiFiListSuccess(List<PPWifiModel> wifiModels) { }
        public void monitorWiFiListFail(Integer errorType) { }
        public void readDeviceInfoComplete(PPDeviceModel deviceModel) { list.add("info " + deviceModel.getModelNumber()
                + " " + deviceModel.getSoftwareVersion() + " " + deviceModel.getSerialNumber()); }
        public void readDevicePower(int power) { list.add("power " + power); }
        public void monitorData(double weightKg, boolean lock, PPDeviceModel deviceModel) { list.add("weight " + weightKg + (lock ? " lock" : "")); }
        public void monitorHistoryData(double weightKg, long timeSeconds) { list.add("history " + weightKg + " " + timeSeconds); }
        public void monitorHistoryEnd() { list.add("history end"); }
        public void onResult(PPScaleSendState sendState) { list.add(sendState.name()); }

        List<String> take() {
            // Drains pending scale and Looper work first, then copies and clears, so no event is
            // counted twice.
            idle();
            List<String> r = new ArrayList<>(list);
            list.clear();
            return r;
        }
    }

    /** Searches as the app does and connects to the scale found, until the link is writable. */
    private void connect() {
        PPSearchManager search = new PPSearchManager();
        // The same recorder receives both state and search callbacks; the 30 s timeout does not
        // fire here because the search is stopped right after the advert.
        search.startSearchDeviceList(30000, events, events);
        advertise(scale);
        search.stopSearch();
        found = events.device;
        // Entry 0 is the searching state and entry 1 the found report; the text after the found
        // prefix is kept to replay as an advert in the weighing test.
        advert = events.take().get(1).substring("found ".length());
        ble = new PPBlutoothPeripheralAppleController();
        ble.startConnect(found, events);
        // The three states must arrive in this order before any command is sent.
        assertEquals(Arrays.asList("PPBleWorkStateConnecting", "PPBleWorkStateConnected", "PPBleWorkStateWritable"), events.take());
    }

    @Test
    public void initSdkKeepsTheKeyCheck() throws Exception {
        PPBluetoothKit.INSTANCE.setDeviceConfigVos(null);
        // The demo key is refused with IllegalAccessException.
        assertThrows(IllegalAccessException.class, () -> PPBluetoothKit.INSTANCE.initSdk(app, "YOUR_DEMO_APP_KEY", "s", "pp_device.config"));
        // no .config asset and no plain list are shipped; the decryptor opens nothing
        assertThrows(Exception.class, () -> PPBluetoothKit.INSTANCE.initSdk(app, "key", "secret", "pp_device.config"));
        assertThrows(Exception.class, () -> PPBluetoothKit.INSTANCE.initSdk(app, "key", "secret", "devices.json"));
        assertThrows(IllegalStateException.class, () -> PPBluetoothKit.INSTANCE.setNetConfig(app, "key", "secret", "0A1B2C"));
        assertNull(PPBluetoothKit.INSTANCE.getDeviceConfigVos());

        // a list the caller hands over itself is taken as it is
        PPBluetoothKit.INSTANCE.initSdk(app, "key", "secret", CONFIG);
        assertEquals("Health Scale5", PPBluetoothKit.INSTANCE.getDeviceConfigVo(1).deviceName);
    }

    @Test
    public void deviceConfigListDebugAndBluetoothSwitch() {
        // Id 9 appears twice and the lookup returns the first, A; an id that is not in the list
        // gives null.
        PPBluetoothKit.INSTANCE.setDeviceConfigJsonStr("[{\"id\":7},{\"id\":9,\"deviceName\":\"A\"},{\"id\":9,\"deviceName\":\"B\"}]");
        assertEquals("A", PPBluetoothKit.INSTANCE.getDeviceConfigVo(9).deviceName);
        assertNull(PPBluetoothKit.INSTANCE.getDeviceConfigVo(5));
        // An empty list leaves the earlier three entries in place.
        PPBluetoothKit.INSTANCE.setDeviceConfigJsonStr("[]");
        assertEquals(3, PPBluetoothKit.INSTANCE.getDeviceConfigVos().size());

        PPBluetoothKit.INSTANCE.setDebug(true);
        assertTrue(Logger.enabled);
        PPBluetoothKit.INSTANCE.setDebug(false);

        // openBluetooth on a disabled adapter returns true, and the adapter then reports enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(PPBluetoothKit.INSTANCE.isBluetoothOpened());
        assertTrue(PPBluetoothKit.INSTANCE.openBluetooth());
        assertTrue(PPBluetoothKit.INSTANCE.isBluetoothOpened());
    }

    @Test
    public void searchReportsAKnownScaleOnceThenTimesOut() {
        PPSearchManager search = new PPSearchManager();
        search.startSearchDeviceList(30000, events, events);
        // The same scale advertised twice must be reported once, and a device with another name
        // must not be reported at all.
        advertise(scale);
        advertise(scale);
        advertise(new WifiBodyScale("C8:47:8C:00:56:78", "Other", "X", "X", 1));
        // Moving the clock 30 s reaches the search timeout, which is the third and last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        List<String> seen = events.take();
        assertEquals("PPBleWorkStateSearching", seen.get(0));
        assertTrue(seen.get(1).startsWith("found 0A0AC8478C001234A590"));
        assertEquals("PPBleWorkSearchTimeOut", seen.get(2));
        assertEquals(3, seen.size());
        assertEquals(PPScaleDefine.PPDeviceType.PPDeviceTypeCF, events.device.deviceType);
        assertEquals(3, events.device.deviceFuncType);

        // Stopping a running search reports it cancelled; with no Bluetooth client set, the next
        // search fails at once.
        search.startSearchDeviceList(30000, events, events);
        search.stopSearch();
        assertEquals(Arrays.asList("PPBleWorkStateSearching", "PPBleStateSearchCanceled"), events.take());
        PPBluetoothKit.INSTANCE.setBluetoothClient(null);
        search.startSearchDeviceList(30000, events, events);
        assertEquals(Arrays.asList("PPBleWorkSearchFail"), events.take());
    }

    @Test
    public void syncsTimeAsUtcForWifiScalesElseLocal() {
        connect();
        ble.syncTime(events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        // With func type 3 from CONFIG the scale receives UTC seconds within 5 s of now and no
        // local time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - scale.utcSeconds) < 5);
        assertNull(scale.localTime);

        // With func type 0 the same call sends local time, whose first field is the current year.
        found.deviceFuncType = 0;
        ble.syncTime(events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), scale.localTime[0]);
    }

    @Test
    public void syncsUnitAndUser() {
        connect();
        ble.syncUnit(PPUnitType.Unit_KG, new PPUserModel(175, 30, 1), events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        // Unit_KG is sent as 0, followed by the user model's three values in the order they were
        // passed.
        assertEquals(Arrays.toString(new int[]{0, 175, 30, 1}), Arrays.toString(scale.unitAndUser));
    }

    @Test
    public void readsAndDeletesHistory() {
        // History entries hold weight in hundredths of a kilogram and time in seconds, so 6550 is
        // reported as 65.5.
        scale.history.add(new long[]{6550, 1700000000L});
        scale.history.add(new long[]{6480, 1700086400L});
        connect();
        ble.getHistoryData(events);
        assertEquals(Arrays.asList("history 65.5 1700000000", "history 64.8 1700086400", "history end"), events.take());
        ble.deleteHistoryData(events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        assertTrue(scale.history.isEmpty());

        scale.history.add(new long[]{7000, 1L});
        // With the Wi-Fi func type, reading history reports nothing, not even an end event, yet
        // sendDeleteHistoryData still clears the scale's list.
        found.deviceFuncType = PPScaleDefine.PPDeviceFuncType.PPDeviceFuncTypeWifi.getType();
        ble.getHistoryData(events);
        assertTrue(events.take().isEmpty());
        ble.sendDeleteHistoryData();
        idle();
        assertTrue(scale.history.isEmpty());
    }

    @Test
    public void readsBatteryAndItsNotifications() {
        connect();
        ble.readDeviceBattery(events);
        assertEquals(Arrays.asList("power 85"), events.take());
        // Battery notifications are one byte: 80 is reported as a level, while 0 and null produce
        // no callback.
        scale.notifyBattery(new byte[]{80});
        assertEquals(Arrays.asList("power 80"), events.take());
        // not a level: only logged
        scale.notifyBattery(new byte[]{0});
        scale.notifyBattery(null);
        assertTrue(events.take().isEmpty());
    }

    @Test
    public void readsDeviceInfoAndSyncsTheUtcModelsTime() {
        connect();
        ble.readDeviceInfo(events);
        assertEquals(Arrays.asList("info UTC-0 V1.0.2 SN20240001"), events.take());
        assertTrue(scale.utcSeconds > 0);

        // 0x180A is the standard Device Information service; targeting it with no characteristics
        // leaves nothing to read, so no callback follows.
        ble.targetDeviceInfo(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), new ArrayList<>());
        ble.readDeviceInfo(events);
        assertTrue(events.take().isEmpty());
    }

    @Test
    public void setsServerAndWifiAndReadsThemBack() {
        connect();
        ble.sendModifyServerDomain("http://health-api.example", events);
        ble.sendModifyServerIp("10.0.0.2", events);
        ble.configWifiData("HomeNet", "secret123", events);
        // A successful Wi-Fi config is reported as the scale's serial number, not as an ssid or a
        // send state.
        assertEquals(Arrays.asList("domain ok", "ip ok", "sn SN20240001"), events.take());
        assertEquals("10.0.0.2", scale.serverIp);
        ble.getWiFiParmameters(events);
        assertEquals(Arrays.asList("ssid HomeNet", "password secret123"), events.take());

        // disWifi clears the joined network; deleting the config reports an empty ssid and clears
        // the stored one.
        ble.disWifi(events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        assertNull(scale.joinedSsid);
        ble.sendDeleteWifiConfig(events);
        assertEquals(Arrays.asList("ssid "), events.take());
        assertNull(scale.ssid);
    }

    @Test
    public void wifiConfigFailures() {
        connect();
        ble.configWifiData("HomeNet", "secret123", events);
        // With no server domain set yet, the first attempt fails registration.
        assertEquals(Arrays.asList("fail CONFIG_STATE_REGIST_FAIL"), events.take());
        ble.sendModifyServerDomain("http://health-api.example", events);
        ble.configWifiData("Cafe", "x", events);
        ble.configWifiData("HomeNet", "wrong", events);
        ble.configWifiData("", "x", events);
        // After the domain is set, the unknown network, the wrong password and the empty ssid each
        // produce one failure; the domain reply is recorded after the first failure, so the list
        // is not in call order.
        assertEquals(Arrays.asList("fail CONFIG_STATE_OTHER_FAIL", "domain ok", "fail CONFIG_STATE_ROUTER_FAIL",
                "fail CONFIG_STATE_PASSWORD_ERR"), events.take());
    }

    @Test
    public void resetsTheScale() {
        connect();
        // The domain is set with a null callback, and the reset that follows must clear it on the
        // scale.
        ble.sendModifyServerDomain("http://health-api.example", null);
        ble.sendResetDevice(events);
        assertEquals(Arrays.asList("PP_SEND_SUCCESS"), events.take());
        assertTrue(scale.resetDone);
        assertNull(scale.domain);
    }

    @Test
    public void disconnectTellsTheScaleAndDropsTheLink() {
        connect();
        // Disconnecting sends the scale a goodbye before the link drops.
        ble.disConnect();
        assertEquals(Arrays.asList("PPBleWorkStateDisconnected"), events.take());
        assertTrue(scale.byeReceived);
        assertFalse(scale.isLinked());

        // With the link down, reset reports PP_SEND_FAIL and the Wi-Fi config reports
        // PASSWORD_ERR, and neither reaches the scale.
        ble.sendResetDevice(events);
        ble.configWifiData("HomeNet", "secret123", events);
        assertEquals(Arrays.asList("PP_SEND_FAIL", "fail CONFIG_STATE_PASSWORD_ERR"), events.take());
        assertFalse(scale.resetDone);
    }

    @Test
    public void weighingsComeFromNotificationsAndAdverts() throws Exception {
        // The weight set before connect is what the captured advert carries later, separate from
        // the 6550 stepped on.
        scale.weight = 7025;
        connect();
        ble.registDataChangeListener(events);
        // Stepping on reports the weight first unlocked, then locked.
        scale.stepOn(6550);
        assertEquals(Arrays.asList("weight 65.5", "weight 65.5 lock"), events.take());

        String sign = advert.substring(advert.length() - 2);
        // The last two hex characters are XORed with 0xFF, so this altered advert must be ignored
        // while the unaltered one is decoded.
        ble.onSearchResponse(advert.substring(0, advert.length() - 2) + String.format("%02X", Integer.parseInt(sign, 16) ^ 0xFF));
        ble.onSearchResponse(advert);
        // The advert's reading arrives only after real time passes, so the loop polls up to 200
        // times at 10 ms each until the list has an entry.
        for (int i = 0; i < 200 && events.list.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("weight 70.25 lock"), events.take());
    }
}
