/*
 * Drives QNBleApi's user-scale and Wi-Fi scale calls against StandInUserScale objects. Each scale
 * keeps its own users (slot to secret), networks, buzzer, firmware, joined Wi-Fi and connection
 * state, which the tests read back after a call. setUp goes through QNTestSupport.behindLicence
 * with three licensed models, then installs a data listener, a connection listener and the OTA
 * listener, all writing into heard. A test first turns an advertisement into a QNBleDevice with
 * found, then connects with a QNUserScaleConfig or a QNWspConfig. Later commands act on the scale
 * that connect linked, so with none linked they answer ERROR_DEVICE_TYPE. Idling the main looper,
 * sometimes for a set time, lets the connection, Wi-Fi and firmware steps run before the asserts.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dravanex.qnble.scanner.StandInUserScale;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNUserScaleDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** User-management scales (VA, old and new WSP) behind the licence: users, Wi-Fi, settings, firmware updates, argument checks. */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiUserScaleTest {
    /**
     * All three models are licensed with method 4: 0A28 for the VA scales, and 0A31 and 0A32 for
     * the older and newer WSP scales.
     */
    private static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\",\"models\":["
            + "{\"internal_model\":\"0A28\",\"model\":\"VA Scale\",\"method\":4},"
            + "{\"internal_model\":\"0A31\",\"model\":\"WSP Scale\",\"method\":4},"
            + "{\"internal_model\":\"0A32\",\"model\":\"WSP Scale 2\",\"method\":4}]}";
    /**
     * Sixteen characters, the length the Wi-Fi check needs; KEY.substring(1) has fifteen and is
     * refused with ERROR_ILLEGAL_ARGUMENT.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * A full URL with scheme: connectDeviceSetWiFi refuses the bare host with ERROR_WIFI_PARAMS
     * and accepts this form.
     */
    private static final String SERVER = "https://scale-iot.example/wsp";

    /**
     * Status codes in call order; found clears them, so only the statuses of the calls under test
     * remain.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final QNResultCallback callback = (code, msg) -> codes.add(code);
    /**
     * Listener events of all three kinds in one ordered list, so a single comparison checks how
     * connection, Wi-Fi state and firmware steps interleave.
     */
    private final List<String> heard = new ArrayList<>();
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        api = QNTestSupport.behindLicence(LICENCE); // refused by the app's own initSdk first; its receivers stay
        // Scale states are recorded by number: 10 and then 11 after a Wi-Fi join with the right
        // password, and 10 and then 12 with a wrong one. Registrations are recorded as user id and
        // the slot the scale gave.
        api.setDataListener(new QNUserScaleDataListener() {
            public void onScaleStateChange(QNBleDevice d, int state) { heard.add("state " + state); }
            public void registerUserComplete(QNBleDevice d, QNUser u) { heard.add("registered " + u.getUserId() + " " + u.getIndex()); }
        });
        // onStartInteracting records nothing, so it never appears in the expected lists.
        api.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            public void onConnecting(QNBleDevice d) { heard.add("connecting"); }
            public void onConnected(QNBleDevice d) { heard.add("connected"); }
            public void onDisconnected(QNBleDevice d) { heard.add("disconnected"); }
            public void onConnectError(QNBleDevice d, int errorCode) { heard.add("error " + errorCode); }
            public void onStartInteracting(QNBleDevice d) { }
        });
        // ota is an instance field, set when the test object is built, so it is already assigned
        // when setUp runs even though it is declared below.
        api.setQNBleOTAListener(ota);
    }

    private final QNBleOTAListener ota = new QNBleOTAListener() {
        public void onOTAStart(QNBleDevice d) { heard.add("ota start"); }
        public void onOTAFailed(QNBleDevice d, int errorCode) { heard.add("ota failed " + errorCode); }
        // A line reads as ota, progress, step: step 0 during a WSP connect update, steps 1 and 2
        // during a VA applyOta.
        public void onOTAProgress(QNBleDevice d, int progress, int step) { heard.add("ota " + progress + " " + step); }
        public void onOTACompleted(QNBleDevice d) { heard.add("ota completed"); }
        public void onOTAUpgrading(QNBleDevice d) { heard.add("ota upgrading"); }
    };

    /**
     * Builds the device from the scale's advertisement at RSSI -60, then clears codes so the
     * build's status never shows in a test's expectations.
     */
    private QNBleDevice found(StandInUserScale scale) {
        QNBleDevice device = api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scale.mac), -60,
                scale.advert.advertisement(), callback);
        codes.clear();
        return device;
    }

    /**
     * Only id, slot and secret vary between tests; buildUser's own status goes to a callback that
     * drops it, keeping it out of codes.
     */
    private QNUser user(String id, int index, int secret) {
        return api.buildUser(id, 170, "male", new Date(0), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, (c, m) -> { });
    }

    private static QNWiFiConfig wifi(String ssid, String password, String server) {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid(ssid);
        wifi.setPwd(password);
        wifi.setServeUrl(server);
        return wifi;
    }

    /**
     * With no image bytes, as in firmware(5), the update is empty and the scale reports ota failed
     * 2.
     */
    private static QNBleOTAConfig firmware(int version, byte... image) {
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAVer(version);
        ota.setOTAData(image);
        return ota;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int code(CheckStatus status) {
        return status.getCode();
    }

    @Test
    public void vaScaleDropsUnknownUsersRegistersTheNewOneAndTakesBuzzerAndArea() {
        // The scale starts with users in slots 2 and 3. The app lists only u2 in slot 2 and
        // registers u1.
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:01:28", "QN-VA", "0A28", 128);
        // The scale advertises the buzzer flag, which is what lets the buzzer setting below reach
        // it.
        scale.advert.flags(ScaleBleUtils.FLAG_BUZZER);
        scale.users.put(2, 5555);
        scale.users.put(3, 7777);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user("u1", 0, 1234));
        config.setRegist(true);
        config.setUserlist(Collections.singletonList(user("u2", 2, 5555)));
        config.setBuzzerMode(QNBuzzerMode.CLOSE);
        config.setQnAreaType(1);
        // Connect drops slot 3, which the app's list lacks, and registers u1 into free slot 1
        // under secret 1234. registerUserComplete reports that as u1 1, and the scale ends with
        // slots 1 and 2.
        api.connectUserScaleDevice(found(scale), config, callback);
        idle();
        assertEquals(Collections.singletonList(0), codes);
        assertEquals(Arrays.asList("connecting", "connected", "registered u1 1"), heard);
        assertEquals("{1=1234, 2=5555}", scale.users.toString());
        assertEquals(Buzzer.DISABLE, scale.buzzer);
        // QNBuzzerMode.CLOSE arrives as Buzzer.DISABLE, and area type 1 arrives as fatGrade 2.
        assertEquals(2, scale.fatGrade);
    }

    @Test
    public void vaScaleSwitchesIdentifiesCarriesAndDeletesUsers() {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:02:28", "QN-VA", "0A28", 128);
        scale.users.put(2, 5555);
        scale.users.put(3, 7777);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user("u2", 2, 5555));
        api.connectUserScaleDevice(found(scale), config, callback);
        // No idle is needed here: the scale's current user is set by the time
        // connectUserScaleDevice returns, and so is each command's effect below.
        assertEquals(2, scale.currentUser);
        api.switchUserScaleUser(user("u3", 3, 7777), callback);
        assertEquals(3, scale.currentUser);
        // Slot 5 is not among the scale's users, so the switch answers ERROR_DEVICE_TYPE and the
        // current user stays 3.
        api.switchUserScaleUser(user("u5", 5, 1), callback); // no such user on the scale
        api.updateUserScaleIdentifyWeight(61.5, callback);
        api.setBabyCarryingModelSwitch(true, callback);
        api.deleteScaleUsers(Collections.singletonList(3), callback);
        assertEquals(Arrays.asList(0, 0, code(CheckStatus.ERROR_DEVICE_TYPE), 0, 0, 0), codes);
        assertEquals(61.5, scale.identifyWeight, 0);
        assertTrue(scale.babyCarrying);
        assertEquals("{2=5555}", scale.users.toString());
        // Deleting slot 3, the current user, leaves only slot 2 and no current user (0).
        assertEquals(0, scale.currentUser);
    }

    @Test
    public void oldWspScaleJoinsTheWifiUpdatesItsFirmwareAndIsReset() {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:01:31", "QN-WSP", "0A31", 131);
        scale.networks.put("HomeNet", "secret123");
        scale.firmware = 1;
        scale.users.put(1, 1234);
        QNWspConfig config = new QNWspConfig();
        config.setWifiConfig(wifi("HomeNet", "secret123", SERVER));
        config.setOtaUrl("https://scale-iot.example/ota");
        config.setEncryption(KEY);
        // The update carries version 2, which becomes the scale's firmware once the connect
        // finishes.
        config.setOtaConfig(firmware(2, (byte) 1, (byte) 2));
        QNBleDevice device = found(scale);
        api.connectWspDevice(device, config, callback);
        idle();
        // Connection, then a Wi-Fi join (state 10 to 11), then the firmware update at step 0 from
        // start to completion, all in one connect.
        assertEquals(Arrays.asList("connecting", "connected", "state 10", "state 11", "ota start", "ota 50 0", "ota 100 0",
                "ota upgrading", "ota completed"), heard);
        assertEquals("HomeNet " + SERVER + " https://scale-iot.example/ota " + KEY + " 2",
                scale.joinedSsid + " " + scale.serverUrl + " " + scale.otaUrl + " " + scale.key + " " + scale.firmware);

        api.restoreFactorySettingsCallback(callback);
        // A factory reset clears the joined network and every user on the linked scale.
        assertNull(scale.joinedSsid);
        assertTrue(scale.users.isEmpty());
        api.disconnectDevice(device, callback);
        // The 300 ms idle lets the disconnect finish, so the next reset finds no linked scale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        api.restoreFactorySettingsCallback(callback); // no Wi-Fi scale linked now
        // Connect, reset and disconnect answer 0; the reset after disconnect answers
        // ERROR_DEVICE_TYPE.
        assertEquals(Arrays.asList(0, 0, 0, code(CheckStatus.ERROR_DEVICE_TYPE)), codes);
        assertEquals("disconnected", heard.get(heard.size() - 1));
    }

    @Test
    public void otaListenerSetAgainWhileLinkedHearsEachStepOnce() {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:03:31", "QN-WSP", "0A31", 131);
        scale.networks.put("HomeNet", "secret123");
        QNWspConfig config = new QNWspConfig();
        config.setWifiConfig(wifi("HomeNet", "secret123", SERVER));
        config.setOtaUrl("https://scale-iot.example/ota");
        config.setEncryption(KEY);
        QNBleDevice device = found(scale);
        api.connectWspDevice(device, config, callback);
        idle();
        api.setQNBleOTAListener(ota); // set again while linked: the first receiver goes
        api.disconnectDevice(device, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        heard.clear();
        config.setOtaConfig(firmware(2, (byte) 1));
        api.connectWspDevice(device, config, callback);
        idle();
        // The second connect's list has each step once and no doubled lines, so setting the
        // listener again did not leave two receivers behind.
        assertEquals(Arrays.asList("connecting", "connected", "state 10", "state 11", "ota start", "ota 50 0", "ota 100 0",
                "ota upgrading", "ota completed"), heard);
    }

    @Test
    public void newWspScaleReportsAWrongPasswordAndAnEmptyFirmware() {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:01:32", "QN-WSP", "0A32", 132);
        scale.networks.put("HomeNet", "secret123");
        QNUserScaleConfig config = new QNUserScaleConfig();
        // A visitor connect on the newer WSP scale, configured through QNUserScaleConfig rather
        // than QNWspConfig.
        config.setVisitor(true);
        config.setWifiConfig(wifi("HomeNet", "wrong", SERVER));
        config.setEncryption(KEY);
        config.setOtaConfig(firmware(5));
        api.connectUserScaleDevice(found(scale), config, callback);
        idle();
        // The wrong password ends the Wi-Fi step with state 12 and no joined network. The empty
        // image fails the update with code 2, so the firmware stays 0.
        assertEquals(Arrays.asList("connecting", "connected", "state 10", "state 12", "ota start", "ota failed 2"), heard);
        assertNull(scale.joinedSsid);
        assertEquals(0, scale.firmware);
    }

    @Test
    public void vaFirmwareUpdateRunsToTheEndOrFailsWhenTheScaleIsDisconnected() {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:03:28", "QN-VA", "0A28", 128);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setVisitor(true);
        QNBleDevice device = found(scale);
        api.connectUserScaleDevice(device, config, callback);
        idle();
        heard.clear();
        api.applyOta(new byte[]{1, 2, 3}, callback);
        // A second of idling lets both upload steps, 1 and 2, run through 50 and 100 before the
        // scale upgrades and completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("ota start", "ota 50 1", "ota 100 1", "ota 50 2", "ota 100 2", "ota upgrading", "ota completed"), heard);
        assertEquals(1, scale.firmware);
        assertEquals(scale.mac, api.getOtaBackUpBleScale().getMac());
        // After the update the API keeps the scale and the visitor user it was connected with.
        assertTrue(api.getOtaBackUpUser().isVisitorMode());
        // The empty image is refused with ERROR_DEVICE_TYPE, the third code below, and starts no
        // update.
        api.applyOta(new byte[0], callback); // an empty image is not taken

        heard.clear();
        api.applyOta(new byte[]{1, 2, 3}, callback);
        // 250 ms is enough for step 1 to reach 50 only, so the disconnect lands mid-update and
        // turns it into ota failed 1 before disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        api.disconnectDevice(device, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("ota start", "ota 50 1", "ota failed 1", "disconnected"), heard);
        // Connect 0, first update 0, empty image ERROR_DEVICE_TYPE, second update 0, disconnect 0.
        assertEquals(Arrays.asList(0, 0, code(CheckStatus.ERROR_DEVICE_TYPE), 0, 0), codes);
    }

    @Test
    public void connectDeviceSetWiFiPairsAWspScaleWithAValidServer() throws Exception {
        StandInUserScale scale = new StandInUserScale("C4:00:00:00:02:31", "QN-WSP", "0A31", 131);
        scale.networks.put("HomeNet", "secret123");
        QNBleDevice device = found(scale);
        api.connectDeviceSetWiFi(device, null, wifi("HomeNet", "secret123", "scale-iot.example"), callback);
        api.connectDeviceSetWiFi(device, null, wifi("HomeNet", "secret123", SERVER), callback);
        idle();
        // The bare host is refused with ERROR_WIFI_PARAMS before any connection; the full URL
        // connects and joins.
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_WIFI_PARAMS), 0), codes);
        assertEquals(Arrays.asList("connecting", "connected", "state 10", "state 11"), heard);
        assertEquals("HomeNet " + SERVER, scale.joinedSsid + " " + scale.serverUrl);

        QNTestSupport.reset(); // a fresh SDK that no initSdk has started: no receivers yet
        codes.clear();
        QNBleApi.getInstance(RuntimeEnvironment.getApplication()).connectDeviceSetWiFi(device, null,
                wifi("HomeNet", "secret123", SERVER), callback);
        // A reset SDK has sdkInitialized false, so the same valid call now answers
        // ERROR_NOT_INIT_SDK.
        assertEquals(Collections.singletonList(code(CheckStatus.ERROR_NOT_INIT_SDK)), codes);
    }

    @Test
    public void argumentChecksOfTheUserScaleCalls() {
        StandInUserScale va = new StandInUserScale("C4:00:00:00:04:28", "QN-VA", "0A28", 128);
        StandInUserScale wsp = new StandInUserScale("C4:00:00:00:03:31", "QN-WSP", "0A31", 131);
        QNBleDevice vaDevice = found(va);
        QNBleDevice wspDevice = found(wsp);
        // Model 0A28 but device type 100, so connectUserScaleDevice refuses it with
        // ERROR_DEVICE_TYPE.
        QNBleDevice plain = found(new StandInUserScale("C4:00:00:00:05:28", "QN-Scale", "0A28", 100));
        // no device yet: the user commands have no user scale
        api.switchUserScaleUser(user("u1", 1, 1), callback);
        api.deleteScaleUsers(Collections.singletonList(1), callback);
        api.updateUserScaleIdentifyWeight(60, callback);
        api.setBabyCarryingModelSwitch(true, callback);
        api.applyOta(new byte[]{1}, callback);
        int deviceType = code(CheckStatus.ERROR_DEVICE_TYPE);
        assertEquals(Arrays.asList(deviceType, deviceType, deviceType, deviceType, deviceType), codes);
        codes.clear();

        QNUserScaleConfig config = new QNUserScaleConfig();
        api.connectUserScaleDevice(plain, config, callback);
        config.setChange(true);
        config.setRegist(true);
        // Change and register both set on one config give ERROR_ILLEGAL_ARGUMENT.
        api.connectUserScaleDevice(vaDevice, config, callback);
        config.setChange(false);
        config.setCurUser(user("u1", 0, 0));
        api.connectUserScaleDevice(vaDevice, config, callback); // registering needs a secret of 1..9999
        config.setRegist(false);
        config.setCurUser(user("u1", 9, 1));
        api.connectUserScaleDevice(vaDevice, config, callback); // a user's slot is 1..8
        int illegal = code(CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        // Secret 0 fails the register check with ERROR_USER_SECRET, while slot 0 is accepted when
        // registering; slot 9 without registering gives ERROR_USER_INDEX.
        assertEquals(Arrays.asList(deviceType, illegal, code(CheckStatus.ERROR_USER_SECRET), code(CheckStatus.ERROR_USER_INDEX)), codes);
        codes.clear();

        // Wi-Fi: SSID, server, firmware server and a 16-character key are needed
        config = new QNUserScaleConfig();
        config.setVisitor(true);
        config.setEncryption(KEY);
        for (QNWiFiConfig bad : Arrays.asList(wifi("", "pw", SERVER), wifi("HomeNet", "pw", ""))) {
            config.setWifiConfig(bad);
            api.connectUserScaleDevice(wspDevice, config, callback);
        }
        config.setWifiConfig(wifi("HomeNet", "pw", SERVER));
        config.setOtaUrl("");
        api.connectUserScaleDevice(wspDevice, config, callback);
        config.setOtaUrl("https://scale-iot.example/ota");
        config.setEncryption(KEY.substring(1));
        api.connectUserScaleDevice(wspDevice, config, callback);
        // An empty SSID, an empty server, an empty firmware server and a 15-character key each
        // give ERROR_ILLEGAL_ARGUMENT, and none of the four connects links the scale.
        assertEquals(Arrays.asList(illegal, illegal, illegal, illegal), codes);
        assertFalse(wsp.connected);
        codes.clear();

        // the WSP form: its own secret and slot codes; the data server stands in for a missing server
        QNWspConfig wspConfig = new QNWspConfig();
        wspConfig.setCurUser(user("u1", 0, 10000));
        wspConfig.setRegist(true);
        // Secret 10000, above 9999, while registering gives ERROR_WSP_USER_SECRET.
        api.connectWspDevice(wspDevice, wspConfig, callback);
        wspConfig.setRegist(false);
        wspConfig.setCurUser(user("u1", 0, 1));
        // Slot 0 without registering gives ERROR_WSP_USER_INDEX.
        api.connectWspDevice(wspDevice, wspConfig, callback);
        wspConfig.setCurUser(null);
        wspConfig.setWifiConfig(wifi("HomeNet", "pw", null));
        wspConfig.setDataUrl(SERVER);
        wspConfig.setOtaUrl("https://scale-iot.example/ota");
        wspConfig.setEncryption(KEY);
        api.connectWspDevice(wspDevice, wspConfig, callback);
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_WSP_USER_SECRET), code(CheckStatus.ERROR_WSP_USER_INDEX), 0), codes);
        // The connect writes the data server into the Wi-Fi config the test passed in, so the
        // app's own object now carries it.
        assertEquals(SERVER, wspConfig.getWifiConfig().getServeUrl());
        codes.clear();

        // an OTA config needs the OTA listener; every connect needs the data listener and the licence
        api.setQNBleOTAListener(null);
        wspConfig.setOtaConfig(firmware(2, (byte) 1));
        // With an OTA config but no OTA listener, the connect answers ERROR_MISS_DATA_LISTENER,
        // the same code as a missing data listener.
        api.connectWspDevice(wspDevice, wspConfig, callback);
        api.setDataListener(null);
        api.connectUserScaleDevice(vaDevice, new QNUserScaleConfig(), callback);
        // Clearing sdkInitialized by hand makes both connect forms answer ERROR_NOT_INIT_SDK.
        QNBleApi.sdkInitialized = false;
        api.connectUserScaleDevice(vaDevice, new QNUserScaleConfig(), callback);
        api.connectWspDevice(wspDevice, new QNWspConfig(), callback);
        int missing = code(CheckStatus.ERROR_MISS_DATA_LISTENER);
        int notInit = code(CheckStatus.ERROR_NOT_INIT_SDK);
        assertEquals(Arrays.asList(missing, missing, notInit, notInit), codes);
    }
}
