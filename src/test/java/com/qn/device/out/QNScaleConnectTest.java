/*
 * Drives QNBleApi's connect, measure, user-building and device-management calls against
 * StandInScale objects on Robolectric's Bluetooth, and checks BleScaleData's body-composition
 * arithmetic on its own. Before each test the SDK is rebuilt by QNTestSupport.behindLicence and
 * both listeners are registered; after it, QNTestSupport.reset clears the singletons again. A
 * typical test builds a device and a user, connects, has the scale weigh, measure or store, then
 * runs the main looper and compares what the listeners recorded. Results arrive through callbacks
 * that overwrite one shared code field, and connection and data events are queued on the main
 * looper, so assertions must follow an idle().
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The SDK's connect-and-measure calls with a stand-in scale, behind a passed licence check. */
@RunWith(RobolectricTestRunner.class)
public class QNScaleConnectTest {
    private static final String MAC = "C4:00:00:00:00:01";
    /**
     * Listener calls as short strings in arrival order, so a test can compare whole sequences with
     * List.of(...).
     */
    private final List<String> events = new ArrayList<>();
    private final List<QNScaleData> measured = new ArrayList<>();
    private final List<QNScaleStoreData> stored = new ArrayList<>();
    private QNBleApi api;
    /**
     * Last result code from any callback; each call overwrites it, so tests set it to 0 or -1
     * first when they need proof that a later call answered.
     */
    private int code;

    private final QNResultCallback callback = (c, msg) -> code = c;

    /**
     * Unsteady weights and state changes go to events; finished and stored measurements go to
     * their own lists for field-by-field checks.
     */
    private final QNScaleDataListener dataListener = new QNScaleDataListener() {
        @Override
        public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
            events.add("weight " + weight);
        }

        @Override
        public void onGetScaleData(QNBleDevice device, QNScaleData data) {
            measured.add(data);
        }

        @Override
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> list) {
            stored.addAll(list);
        }

        @Override
        public void onScaleStateChange(QNBleDevice device, int state) {
            events.add("state " + state);
        }
    };

    private final QNBleConnectionChangeListener connectionListener = new QNBleConnectionChangeListener() {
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
            events.add("error");
        }

        @Override
        public void onStartInteracting(QNBleDevice device) {
            events.add("interacting");
        }
    };

    /**
     * Listeners are set before any connect so that the first "connecting" event is caught.
     */
    @Before
    public void setUp() throws Exception {
        api = QNTestSupport.behindLicence(QNTestSupport.LICENCE);
        api.setDataListener(dataListener);
        api.setBleConnectionChangeListener(connectionListener);
    }

    @After
    public void tearDown() throws Exception {
        QNTestSupport.reset();
    }

    private static void idle() {
        // Runs every main-looper task due within one simulated second, enough for the posted
        // connection steps and the SDK's short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Date birthday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields so two calls with the same day give equal Dates; month -
        // 1 because Calendar months start at 0, so (1990, 5, 12) is 12 May 1990, local midnight.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /** The user the app builds: 172 cm, male, born 1990-05-12. */
    private QNUser user() {
        return api.buildUser("123456", 172, "male", birthday(1990, 5, 12), 0, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, 0.0, callback);
    }

    private QNBleDevice device(StandInScale scale) {
        // The device is built from the adapter's remote device for the scale's MAC, an RSSI of -60
        // and the scale's own advertisement bytes.
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scale.mac), -60, scale.advertisement(), callback);
    }

    private QNBleDevice connect(StandInScale scale) {
        QNBleDevice device = device(scale);
        api.connectDevice(device, user(), callback);
        // Checked before idling: connectDevice answers synchronously, and only the link itself
        // completes during idle().
        assertEquals(CheckStatus.OK.getCode(), code);
        idle();
        return device;
    }

    @Test
    public void connectsThenUnsteadyWeightsThenTheMeasurementWithItsItemsAndHmac() throws Exception {
        // on() makes the scale answer a link; the timeout test below leaves it off and gets
        // "error".
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        connect(scale);
        assertTrue(scale.isLinked());
        assertEquals(List.of("connecting", "connected", "interacting"), events);

        // Cleared so the next assertion sees only what the weighing and measuring produce.
        events.clear();
        scale.weigh(20.4, 68.3);
        scale.measure(68.5, 500, 450, 72);
        idle();
        // Each unsteady weight comes after a "state 6"; the final measurement adds states 7, 8 and
        // 9 but no weight entry, since it reaches measured instead.
        assertEquals(List.of("state 6", "weight 20.4", "state 6", "weight 68.3", "state 7", "state 8", "state 9"), events);
        assertEquals(1, measured.size());
        QNScaleData data = measured.get(0);
        // The 68.5 weight, the 500 resistance and the 72 heart rate given to measure() come back
        // unchanged as items 1, 33 and 16.
        assertEquals(68.5, data.getItemValue(1), 0);
        assertEquals(23.2, data.getItemValue(2), 0);
        assertEquals(22.1, data.getItemValue(3), 0);
        assertEquals(72, data.getItemValue(16), 0);
        assertEquals(500, data.getItemValue(33), 0);
        // Item 9 must equal the BMR that BleScaleData itself computes, the same value the last
        // test derives.
        assertEquals(data.getBleScaleData().getBmr(), data.getItemValue(9), 0);
        // The hmac round-trips through api.data to a record still holding the scale's MAC, weight
        // and resistance.
        assertEquals(MAC, api.data(data.getHmac()).getMac());
        assertEquals(68.5, api.data(data.getHmac()).getWeight(), 0);
        assertEquals(500, api.data(data.getHmac()).getResistance50());
    }

    @Test
    public void storedMeasurementsReachOnGetStoredScale() throws Exception {
        // One hour back, to show that a stored record keeps its own measure time, not the time it
        // was received.
        Date then = new Date(System.currentTimeMillis() - 3600_000L);
        // store() queues a record on the scale before any link exists, so it is handed over during
        // connect's idle().
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on().store(70.2, 510, 460, 0, then);
        connect(scale);
        assertEquals(1, stored.size());
        QNScaleStoreData record = stored.get(0);
        assertEquals(70.2, record.getWeight(), 0);
        assertEquals(then, record.getMeasureTime());
        assertEquals(MAC, record.getMac());
        assertEquals(70.2, api.data(record.getHmac()).getWeight(), 0);
        // the scale hands each record over once
        api.disconnectDevice(MAC, callback);
        // Without this idle the disconnect would still be pending when connect runs again.
        idle();
        connect(scale);
        // Still one: the second link delivers no record again.
        assertEquals(1, stored.size());
    }

    @Test
    public void withoutAReachableScaleTheConnectionTimesOut() {
        // Another MAC and no on(): connectDevice still answers OK, and the failure comes later as
        // "error" with no "connected".
        connect(new StandInScale("C4:00:00:00:00:09", "QN-Scale", "04E4", 130));
        assertEquals(List.of("connecting", "error"), events);
    }

    @Test
    public void broadcastScaleIsFollowedThroughItsAdvertisements() {
        // Never switched on and no idle() after connecting: this scale is followed only through
        // the advertisements below.
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 120);
        api.connectDevice(device(scale), user(), callback);
        assertEquals(CheckStatus.OK.getCode(), code);
        QNTestSupport.advertise(scale.weighing(1, 35.2, false, 0, 0));
        // A steady reading with resistance 500 completes the measurement; the earlier unsteady one
        // only reports 35.2.
        QNTestSupport.advertise(scale.weighing(1, 68.5, true, 500, 1));
        QNTestSupport.advertise(scale);
        // Unlike the linked scale, there is no "interacting", no "state 8" and no entry for the
        // final weight.
        assertEquals(List.of("connecting", "connected", "state 6", "weight 35.2", "state 7", "state 9"), events);
        assertEquals(1, measured.size());
        // Same 22.1 as the linked scale gives for item 3 from the same 68.5 kg and 500 resistance.
        assertEquals(22.1, measured.get(0).getItemValue(3), 0);

        api.disconnectDevice(MAC, callback);
        idle();
        assertEquals("disconnected", events.get(events.size() - 1));
    }

    @Test
    public void sevenBuildUserFormsAndTheirUserChecks() {
        Date born = birthday(1990, 5, 12);
        QNIndicateConfig indicate = new QNIndicateConfig();
        // Seven overloads from longest to shortest; the assertions below give the defaults the
        // shorter ones use.
        List<QNUser> users = List.of(
                api.buildUser("u1", 170, "female", born, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, 0.5, 3, 1234, callback),
                api.buildUser("u2", 170, "female", born, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, 0.5, 3, 1234, indicate, callback),
                api.buildUser("u3", 170, "female", born, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, 0.5, callback),
                api.buildUser("u4", 170, "female", born, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, callback),
                api.buildUser("u5", 170, "female", born, 1, callback),
                api.buildUser("u6", 170, "female", born, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, callback),
                api.buildUser("u7", 170, "female", born, callback));
        // Checks only the last call's code; a null from any earlier form would fail on the getters
        // below.
        assertEquals(CheckStatus.OK.getCode(), code);
        for (int i = 0; i < 7; i++) {
            QNUser u = users.get(i);
            assertEquals("u" + (i + 1), u.getUserId());
            assertEquals(170, u.getHeight());
            assertFalse(u.isMale());
            assertEquals(born, u.getBirthDay());
            // Athlete type 1 for u1 to u5, which pass it; u6 and u7 get 0.
            assertEquals(i < 5 ? 1 : 0, u.getAthleteType());
            // Shape and goal are passed by u1 to u4 and u6; u5 and u7 get SHAPE_NONE and
            // GOAL_NONE.
            assertEquals(i < 4 || i == 5 ? UserShape.SHAPE_NORMAL : UserShape.SHAPE_NONE, u.getUserShape());
            assertEquals(i < 4 || i == 5 ? UserGoal.GOAL_STAY_HEALTH : UserGoal.GOAL_NONE, u.getUserGoal());
            // Index 3 and secret 1234 only in the two longest forms, 0 in the rest.
            assertEquals(i < 2 ? 3 : 0, u.getIndex());
            assertEquals(i < 2 ? 1234 : 0, u.getSecret());
        }

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Gender is matched by case: "Male" is refused where "female" and "male" pass.
        assertNull(api.buildUser("u", 170, "Male", born, callback));
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), code);
        assertNull(api.buildUser("u", 170, "male", null, callback));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), code);
        // A birthday one day in the future is refused like a null one.
        assertNull(api.buildUser("u", 170, "male", tomorrow.getTime(), callback));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), code);
        assertNull(api.buildUser(null, 170, "male", born, callback));
        assertEquals(CheckStatus.ERROR_USER_ID_EMPTY.getCode(), code);
        // Athlete type 2 is refused; 0 and 1 pass above.
        assertNull(api.buildUser("u", 170, "male", born, 2, callback));
        assertEquals(CheckStatus.ERROR_USER_ATHLETE_TYPE.getCode(), code);
        assertNull(api.buildUser("u", 170, "male", born, null, UserGoal.GOAL_NONE, callback));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        // An index of -1 and, on the next call, a secret of -1 are each refused as illegal
        // arguments.
        assertNull(api.buildUser("u", 170, "male", born, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, -1, 0, callback));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        assertNull(api.buildUser("u", 170, "male", born, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, -1, callback));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);

        // With the init flag cleared, both building a user and connecting with an already built
        // user report ERROR_NOT_INIT_SDK; tearDown's reset clears it again anyway.
        QNBleApi.sdkInitialized = false;
        assertNull(api.buildUser("u", 170, "male", born, callback));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), code);
        api.connectDevice(device(new StandInScale(MAC, "QN-Scale", "04E4", 130)), users.get(0), callback);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), code);
    }

    @Test
    public void connectDeviceSetWiFiKeepsTheNetworkAndConnectsADualModeScale() {
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("HomeNet");
        wifi.setPwd("secret123");
        wifi.setServeUrl("http://scale-server.example/report");
        // A StandInScale with 130 as its fourth argument is accepted here and connects with the
        // same three events as a plain connect.
        api.connectDeviceSetWiFi(device(scale), user(), wifi, callback);
        assertEquals(CheckStatus.OK.getCode(), code);
        idle();
        assertTrue(scale.isLinked());
        assertEquals(List.of("connecting", "connected", "interacting"), events);

        // Same call with valid Wi-Fi settings but 135 as the fourth argument: the device type is
        // what is refused.
        QNBleDevice plain = device(new StandInScale("C4:00:00:00:00:02", "QN-Scale", "04E4", 135));
        api.connectDeviceSetWiFi(plain, user(), wifi, callback);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);
        // Empty SSID on the accepted scale gives ERROR_WIFI_PARAMS instead.
        wifi.setSsid("");
        api.connectDeviceSetWiFi(device(scale), user(), wifi, callback);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), code);
    }

    @Test
    public void registerWiFiBleDeviceTakesDualModeScalesOnly() {
        // 135 and 129 are refused at once; only 130 gets through to the registration request.
        api.registerWiFiBleDevice(device(new StandInScale(MAC, "QN-Scale", "04E4", 135)), callback);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);
        api.registerWiFiBleDevice(device(new StandInScale(MAC, "QN-Scale", "04E4", 129)), callback);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);
        // the vendor's registration server can't be had: a dual-mode scale is sent and refused
        code = 0;
        api.registerWiFiBleDevice(device(new StandInScale(MAC, "QN-Scale", "04E4", 130)), callback);
        // Polls for up to ten real seconds, idling the looper, until the callback replaces the 0;
        // the assertion after it runs either way.
        for (long end = System.currentTimeMillis() + 10000; code == 0 && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), code);
    }

    @Test
    public void disconnectDeviceByDeviceAndByMac() {
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        QNBleDevice device = connect(scale);
        // A MAC with no link and an empty MAC are both refused, and the live link is left as it
        // was.
        api.disconnectDevice("C4:00:00:00:00:02", callback);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        api.disconnectDevice("", callback);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        assertTrue(scale.isLinked());

        events.clear();
        // -1 so the OK below can only come from this disconnect.
        code = -1;
        api.disconnectDevice(device, callback);
        idle();
        assertEquals(CheckStatus.OK.getCode(), code);
        assertFalse(scale.isLinked());
        assertEquals(List.of("disconnected"), events);

        // Relinks the same scale to show disconnecting by MAC string gives the same single
        // "disconnected".
        connect(scale);
        events.clear();
        api.disconnectDevice(MAC, callback);
        idle();
        assertFalse(scale.isLinked());
        assertEquals(List.of("disconnected"), events);
    }

    @Test
    public void fatMeasurementSwitchTurnsTheImpedanceOffOnAPregnancyScale() {
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 135).on();
        connect(scale);
        // With the first flag false, the next measurement carries 0 as item 33 instead of 500, and
        // "state 7" never appears.
        api.setFatMeasurementSwitch(false, false, callback);
        assertEquals(CheckStatus.OK.getCode(), code);
        scale.measure(68.5, 500, 450, 0);
        idle();
        assertEquals(0, measured.get(0).getItemValue(33), 0);
        assertFalse(events.contains("state 7"));

        // Turned back on, the second measurement carries the 500 resistance again.
        api.setFatMeasurementSwitch(true, false, callback);
        scale.measure(68.5, 500, 450, 0);
        idle();
        assertEquals(500, measured.get(1).getItemValue(33), 0);

        // On a connected scale with 130 as its fourth argument the switch is refused with
        // ERROR_DEVICE_TYPE.
        connect(new StandInScale("C4:00:00:00:00:02", "QN-Scale", "04E4", 130).on());
        api.setFatMeasurementSwitch(false, false, callback);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), code);
    }

    @Test
    public void buildProtocolHandlerForAnAppRunningItsOwnLink() {
        QNBleDevice device = device(new StandInScale(MAC, "QN-Scale", "04E4", 130));
        // A delegate that overrides nothing is enough for the handler to be built.
        QNBleProtocolDelegate delegate = new QNBleProtocolDelegate() {
        };
        assertNotNull(api.buildProtocolHandler(device, user(), delegate, callback));
        assertEquals(CheckStatus.OK.getCode(), code);
        assertNull(api.buildProtocolHandler(device, user(), null, callback));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), code);
        // Done last so the calls above still had a data listener; without one the handler is
        // refused with ERROR_MISS_DATA_LISTENER.
        api.setDataListener(null);
        assertNull(api.buildProtocolHandler(device, user(), delegate, callback));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), code);
    }

    /** Each item follows the published formula named in BleScaleData from the measurement and the user. */
    @Test
    public void bodyCompositionFollowsThePublishedFormulas() {
        BleUser man = new BleUser();
        man.setHeight(172);
        man.setGender(1);
        man.setBirthday(birthday(1990, 5, 12));
        BleScaleData data = new BleScaleData();
        data.setWeight(68.5);
        data.setResistance50(500);
        data.setHeartRate(72);
        // 4 is the same value as "method" in QNTestSupport.LICENCE; with weight and resistance
        // set, the items come from the impedance formula.
        data.init(4, man, 0);
        // Sun et al. 2003, men: FFM = -10.678 + 0.652 H²/R + 0.262 W + 0.015 R
        double ffm = -10.678 + 0.652 * 172 * 172 / 500 + 0.262 * 68.5 + 0.015 * 500;
        // Math.round(x * 10) / 10.0 keeps one decimal: 53.3465 gives 53.3; body fat (68.5 -
        // 53.3465) / 68.5 = 22.12 % gives 22.1, the value item 3 carried above.
        assertEquals(Math.round(ffm * 10) / 10.0, data.getLbm(), 0);
        assertEquals(Math.round((68.5 - ffm) / 68.5 * 1000) / 10.0, data.getBodyfat(), 0);
        // Water 0.73 * 53.3465 / 68.5 = 56.85 % gives 56.9; bone 0.056 * 53.3465 = 2.99 gives 3.0.
        assertEquals(Math.round(0.73 * ffm / 68.5 * 1000) / 10.0, data.getWater(), 0);
        assertEquals(Math.round(0.056 * ffm * 10) / 10.0, data.getBone(), 0);
        // 370 + 21.6 * 53.3465 = 1522.28, rounded to a whole 1522.
        assertEquals(Math.round(370 + 21.6 * ffm), data.getBmr(), 0);   // Katch-McArdle
        // 68.5 / (1.72 * 1.72) = 23.155, shown as 23.2.
        assertEquals(23.2, data.getBmi(), 0);
        // The man had a heart rate of 72; the woman below has none, and her heart index is 0.
        assertTrue(data.getHeartIndex() > 0);

        // women: FFM = -9.529 + 0.696 H²/R + 0.168 W + 0.016 R; more fat at the same measurement
        BleUser woman = new BleUser();
        woman.setHeight(172);
        woman.setGender(0);
        woman.setBirthday(birthday(1990, 5, 12));
        BleScaleData hers = new BleScaleData();
        hers.setWeight(68.5);
        hers.setResistance50(500);
        hers.init(4, woman, 0);
        // 41.1809 + 11.508 + 8 - 9.529 = 51.16 kg, under the man's 53.35, hence her higher fat
        // share.
        double ffmWoman = -9.529 + 0.696 * 172 * 172 / 500 + 0.168 * 68.5 + 0.016 * 500;
        assertEquals(Math.round(ffmWoman * 10) / 10.0, hers.getLbm(), 0);
        assertTrue(hers.getBodyfat() > data.getBodyfat());
        assertEquals(0, hers.getHeartIndex(), 0);

        // without impedance: Deurenberg et al. 1991, BF% = 1.2 BMI + 0.23 age - 10.8 sex - 5.4
        BleScaleData noImpedance = new BleScaleData();
        noImpedance.setWeight(68.5);
        noImpedance.init(4, man, 0);
        double bmi = 68.5 / (1.72 * 1.72);
        // Gender 1 counts as 1 in the sex term; age comes from calcAge and so from today's date,
        // which is why no fixed number is written here.
        double fat = 1.2 * bmi + 0.23 * man.calcAge() - 10.8 - 5.4;
        // The 0.11 tolerance allows the SDK's result to sit one 0.1 rounding step away.
        assertEquals(Math.round(fat * 10) / 10.0, noImpedance.getBodyfat(), 0.11);
        // A BleScaleData with nothing set and no init reports body fat 0.
        assertEquals(0, new BleScaleData().getBodyfat(), 0);
    }
}
