/*
 * Drives the scale-adding screen under Robolectric: each test picks a Wi-Fi network and password
 * through BleTestSupport, then has a simulated WifiBodyScale advertise over BLE and checks which
 * panel the activity shows. The scale built in setUp records what the activity sent it (the
 * domain, the joined SSID and whether it is linked), so tests assert on both the screen and the
 * device. Timeouts, Bluetooth state changes and teardown are exercised by advancing the main
 * Looper's clock instead of waiting in real time.
 */
package com.m2m.health.ui.device;

import static devices.ScaleShadows.advertise;
import static devices.ScaleShadows.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.m2m.health.R;
import com.m2m.health.function.ble.BleTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import devices.ScaleShadows;
import devices.WifiBodyScale;

@RunWith(RobolectricTestRunner.class)
public class OrgAddLefuActivityTest {

    /**
     * Device list handed to healthScale5: one CF entry with deviceFuncType 3 and one CE entry;
     * only the scale built from it is expected to reach the success panel.
     */
    private static final String CONFIG = "[{\"id\":1,\"deviceName\":\"Health Scale5\",\"deviceType\":\"CF\",\"deviceFuncType\":3},"
            + "{\"id\":2,\"deviceName\":\"Kitchen Scale\",\"deviceType\":\"CE\",\"deviceFuncType\":0}]";
    private WifiBodyScale scale;
    private ActivityController<OrgAddLefuActivity> controller;
    private OrgAddLefuActivity activity;

    @Before
    public void setUp() {
        scale = ScaleShadows.healthScale5(CONFIG);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before any test touches them.
        controller = Robolectric.buildActivity(OrgAddLefuActivity.class).setup();
        activity = controller.get();
    }

    /** Picks the network in the Wi-Fi list, types the password and presses the button. */
    private void configure(String ssid, String password) {
        BleTestSupport.configureWifi(activity, ssid, password);
    }

    /**
     * Throws a NullPointerException if the id is not in the current layout.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void addsTheScaleToTheWifiAndReturnsItsSerialNumber() {
        configure("HomeNet", "secret123");
        assertEquals(View.VISIBLE, visibility(R.id.ll_config_wifi));
        // Delivers the scale's advertisement to the registered scan callbacks; everything up to
        // the success panel completes before the next assertion runs.
        advertise(scale);

        assertEquals("http://health-api.example", scale.domain);
        assertEquals("HomeNet", scale.joinedSsid);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_success));
        assertEquals("SN20240001", ((TextView) activity.findViewById(R.id.tv_mac)).getText().toString());
        activity.findViewById(R.id.btn_result_success).performClick();
        // The caller relies on result code 100 and the exact keys "intent_type" and
        // "INTENT_VALUE", whose casing differs.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("lefu-electronic-scale", shadowOf(activity).getResultIntent().getStringExtra("intent_type"));
        assertEquals("SN20240001", shadowOf(activity).getResultIntent().getStringExtra("INTENT_VALUE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPasswordShowsTheHintAndStartsNothing() {
        configure("HomeNet", "");
        assertEquals(activity.getString(R.string.wifi_info_un), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.ll_select_wifi));
        // An empty scan-callback list shows that no BLE scan was started.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void wrongPasswordFailsAndARetryFindsTheScaleAgain() {
        configure("HomeNet", "wrong");
        advertise(scale);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_failure));
        assertNull(scale.joinedSsid);

        activity.findViewById(R.id.btn_result_failure).performClick();
        // Runs the work posted by the failure button, so the select panel is back and the scale's
        // link has been dropped before the second attempt.
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.ll_select_wifi));
        assertFalse(scale.isLinked());
        configure("HomeNet", "secret123");
        advertise(scale);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_success));
    }

    @Test
    public void onlyACfScaleIsConnected() {
        // The kitchen scale is registered with play so that it advertises like the health scale;
        // it must still end up unlinked, with the searching panel left in place.
        WifiBodyScale kitchen = new WifiBodyScale("C8:47:8C:00:56:78", "Kitchen Scale", "K1", "K", 90);
        ScaleShadows.play(kitchen);
        configure("HomeNet", "secret123");
        advertise(kitchen);
        assertFalse(kitchen.isLinked());
        assertEquals(View.VISIBLE, visibility(R.id.ll_config_wifi));
    }

    @Test
    public void noScaleWithin30SecondsShowsTheFailurePanel() {
        configure("HomeNet", "secret123");
        // Advancing exactly 30 seconds shows that the search timeout fires no later than 30
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_failure));
    }

    /**
     * Changes the adapter state and sends the matching ACTION_STATE_CHANGED broadcast, then idles
     * so the activity's receiver runs before the caller asserts.
     */
    private void switchBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    @Test
    public void bluetoothOffThenOnShowsToastsAndSearchesAgain() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        configure("HomeNet", "secret123");
        assertEquals("蓝牙开关：关闭", ShadowToast.getTextOfLatestToast());

        switchBluetooth(true);
        assertEquals("蓝牙开关：开启", ShadowToast.getTextOfLatestToast());
        // The renewed search is posted with a delay, so 3 seconds must pass before the scale
        // advertises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        advertise(scale);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_success));
    }

    @Test
    public void leavingTheScreenStopsTheTimerAndThePendingSearch() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        configure("HomeNet", "secret123");
        switchBluetooth(true);
        // After destroy, 30 seconds pass with no scan started and no failure panel, which shows
        // that both the timeout and the delayed search were cancelled.
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(View.GONE, visibility(R.id.ll_result_failure));
    }
}
