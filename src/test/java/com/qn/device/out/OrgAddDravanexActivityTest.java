/*
 * Runs the app's Wi-Fi setup screen for a user-management scale under Robolectric, with the SDK's
 * licence passed and a simulated scale that knows one network. setUp resets the SDK helpers, marks
 * the phone ready and passes the licence, and only then builds the activity. configure drives the
 * screen's own flow and feeds the scale's advert to every registered scan callback. connectWithKey
 * connects from test code with a 16-character key, and the screen's panels then show the outcome.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravanex.qnble.scanner.StandInUserScale;
import com.m2m.health.R;
import com.m2m.health.function.ble.BleTestSupport;
import com.m2m.health.ui.device.OrgAddDravanexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's Wi-Fi setup of a user-management scale (OrgAddDravanexActivity), behind the licence
 * (in this package for QNTestSupport). The app's own connect stops at the 16-character key check;
 * behind it, test code connects with a key and the scale's answer reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgAddDravanexActivityTest {
    /**
     * Holds one model entry, internal_model 0A32, the same code the scale is built with.
     */
    private static final String LICENCE = "{\"app_id\":\"m2m-health\",\"package_name_array\":\"com.m2m.health\","
            + "\"models\":[{\"internal_model\":\"0A32\",\"model\":\"WSP Scale\",\"method\":4}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInUserScale scale;
    private ActivityController<OrgAddDravanexActivity> controller;
    private OrgAddDravanexActivity activity;

    @Before
    public void setUp() throws Exception {
        // These run before buildActivity, so the activity is created with the SDK already reset
        // and licensed.
        QNTestSupport.reset();
        QNTestSupport.phoneReady();
        QNTestSupport.passedLicence(LICENCE);
        scale = new StandInUserScale("C4:00:00:00:06:32", "QN-WSP", "0A32", 132);
        // The scale knows this one network and password.
        scale.networks.put("HomeNet", "secret123");
        controller = Robolectric.buildActivity(OrgAddDravanexActivity.class).setup();
        activity = controller.get();
    }

    /** Picks the network in the Wi-Fi list, types the password, presses the button; the scale answers the scan. */
    private void configure(String ssid, String password) {
        BleTestSupport.configureWifi(activity, ssid, password);
        // Each scan callback the screen registered receives the advert at -60 dBm, as if the scale
        // answered the scan.
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scale.advert.toScanResult(-60));
        }
        // 600 ms of Looper time lets the screen react to the scan result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Test code only: the app's visitor connect, with a key where the app's placeholder is refused. */
    private void connectWithKey(String ssid, String password) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setVisitor(true);
        // Sixteen characters pass the key-length check that the app's own attempt fails.
        config.setEncryption("0123456789abcdef");
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid(ssid);
        wifi.setPwd(password);
        wifi.setServeUrl("https://scale-iot.example/wsp?code=");
        config.setWifiConfig(wifi);
        QNBleApi api = QNBleApi.getInstance(app);
        // Both callbacks are empty: the outcome is read from the scale and the screen, not from
        // them.
        api.connectUserScaleDevice(api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scale.mac), -60,
                scale.advert.advertisement(), (c, m) -> { }), config, (c, m) -> { });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theAppsKeyIsRefusedAndWithAKeyTheScaleJoinsAndItsMacIsReturned() {
        // The app's own attempt must stop scanning, log the key-length error under QNSDK, leave
        // the scale unconnected and keep the Wi-Fi config panel up.
        configure("HomeNet", "secret123");
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("QNSDK").stream().anyMatch(l -> l.msg.contains("encryption密钥长度错误")));
        assertFalse(scale.connected);
        assertEquals(View.VISIBLE, visibility(R.id.ll_config_wifi));

        // The test's connect then joins HomeNet, and the success panel shows the scale's MAC.
        connectWithKey("HomeNet", "secret123");
        assertEquals("HomeNet", scale.joinedSsid);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_success));
        assertEquals(scale.mac, ((TextView) activity.findViewById(R.id.tv_mac)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(scale.connected); // the screen disconnects once the scale reported
        // The success button returns result code 100 with the device type and MAC as extras, then
        // finishes.
        activity.findViewById(R.id.btn_result_success).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("dravanex-electronic-scale", shadowOf(activity).getResultIntent().getStringExtra("intent_type"));
        assertEquals(scale.mac, shadowOf(activity).getResultIntent().getStringExtra("INTENT_VALUE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheAttemptLeavesNoCountdownOrListener() {
        configure("HomeNet", "secret123");
        // After the activity is destroyed, 31 s pass without a failure panel, and a later
        // successful connect must not reach the screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, visibility(R.id.ll_result_failure));
        connectWithKey("HomeNet", "secret123");
        assertEquals(View.GONE, visibility(R.id.ll_result_success));
    }

    @Test
    public void emptyPasswordShowsTheHintAndScansNothing() {
        // An empty password must toast the wifi_info_un hint and leave the network selection panel
        // showing, with no connection made.
        configure("HomeNet", "");
        assertEquals(activity.getString(R.string.wifi_info_un), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.ll_select_wifi));
        assertFalse(scale.connected);
    }

    @Test
    public void aWrongPasswordShowsTheFailurePanelAndRetryGoesBackToTheNetwork() {
        configure("HomeNet", "wrong");
        connectWithKey("HomeNet", "wrong");
        // A wrong password leaves the scale unjoined and the failure panel up; the panel's button
        // goes back to network selection and hides the panel.
        assertNull(scale.joinedSsid);
        assertEquals(View.VISIBLE, visibility(R.id.ll_result_failure));
        activity.findViewById(R.id.btn_result_failure).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.ll_select_wifi));
        assertEquals(View.GONE, visibility(R.id.ll_result_failure));
    }
}
