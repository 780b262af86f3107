/*
 * Drives the BLE device screens through Robolectric. Each test starts one activity with the intent
 * extras shown, plays peripherals through BleTestSupport, and checks the listed rows, the bytes
 * written, the registered scans or the result the screen finishes with. The controller field holds
 * the started screen so tearDown can destroy it if the test did not. settle then runs the work
 * that destruction queued, and the BK100 manager singleton is cleared so no test reuses another's
 * manager.
 */
package com.m2m.health.ui.device;

import static com.m2m.health.function.ble.BleTestSupport.settle;
import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.function.ble.BleTestSupport;
import com.m2m.health.function.ble.BleTestSupport.Peripheral;
import com.m2m.health.function.ble.constants.BleConstants;
import com.m2m.health.function.ble.device.BleBK100Manager;
import com.m2m.health.utils.HexUtils;
import com.m2m.health.http.HttpTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

/** The BLE screens started as the bridge (goAddDevice / goDevice) and the scale screens start them, with the devices played on the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceScreensTest {
    /**
     * The screen the current test started. It stays null until start runs.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        BleTestSupport.phoneReady();
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, so the isDestroyed check keeps it from being
        // destroyed a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Runs the work queued by destruction before the manager is cleared. The Lepu test shows
        // that this work includes disconnecting the meter and stopping scans.
        settle();
        // Dropping the singleton makes the next test build a fresh BK100 manager.
        BleBK100Manager.instance = null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so anything it
        // begins in those callbacks is already running when start returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        return c.get();
    }

    /** The rows the list shows, laid out. */
    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A RecyclerView only creates child views once it is measured and laid out. Rows that
        // would fall below the 1920-pixel height would not exist as children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // row is a child index, so it is valid only for rows that rows() has laid out.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void addBk100ListsScannedDevicesRescansAndReturnsTheBoundId() {
        Activity activity = start(AddBleDeviceActivity.class,
                new Intent(MyApp.app, AddBleDeviceActivity.class).putExtra("intent_type", "bionanti-BK100"));
        // Both peripherals carry the BK100 service UUIDs and differ only in address and name.
        Peripheral bk100 = new Peripheral("11:22:33:44:55:66", "BKHealth_100_ABC123", BleConstants.UUID_service_BK100,
                BleConstants.UUID_notify_BK100, BleConstants.UUID_write_BK100);
        Peripheral bk280 = new Peripheral("11:22:33:44:55:77", "BKHealth_280_K280A", BleConstants.UUID_service_BK100,
                BleConstants.UUID_notify_BK100, BleConstants.UUID_write_BK100);
        bk100.advertise();
        bk280.advertise();
        // The BK100 advertises twice, so a duplicate advert can be checked.
        bk100.advertise();

        RecyclerView rv = rows(activity, R.id.rv_device);
        // Three adverts yield one row. The BK280 name is not listed on this BK100 screen, and the
        // repeated advert of the same address adds no second row.
        assertEquals(1, rv.getChildCount());
        assertEquals("BKHealth_100_ABC123", text(rv, 0, R.id.tv_name));
        assertEquals("11:22:33:44:55:66", text(rv, 0, R.id.tv_mac));
        ImageView image = rv.getChildAt(0).findViewById(R.id.image);
        // The row icon is checked by the resource it was created from, not by its pixels.
        assertEquals(R.mipmap.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Re-scan empties the list. settle lets the restart take effect before the count is
        // checked.
        activity.findViewById(R.id.btn_re_scan).performClick();
        settle();
        assertEquals(0, rows(activity, R.id.rv_device).getChildCount());
        // After a re-scan, a single fresh advert brings the device back.
        bk100.advertise();
        rv = rows(activity, R.id.rv_device);
        assertEquals(1, rv.getChildCount());

        // Binding finishes the screen with result code 100 and echoes the intent_type it was
        // started with.
        rv.getChildAt(0).findViewById(R.id.btn_bind).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("bionanti-BK100", result.getStringExtra("intent_type"));
        // The expected id ABC123 is the part of the advertised name BKHealth_100_ABC123 after its
        // last underscore.
        assertEquals("ABC123", result.getStringExtra("INTENT_VALUE"));
    }

    @Test
    public void addDeviceByTypedCode() {
        Activity activity = start(AddBleDeviceActivity.class,
                new Intent(MyApp.app, AddBleDeviceActivity.class).putExtra("intent_type", "bionanti-BK280"));
        activity.findViewById(R.id.btn_add).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(" K280B ");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A typed code returns the same result code, 100, as a scanned device.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("K280B", shadowOf(activity).getResultIntent().getStringExtra("INTENT_VALUE"));
        assertEquals("bionanti-BK280", shadowOf(activity).getResultIntent().getStringExtra("intent_type"));
    }

    @Test
    public void bk100ActivityUploadsItsFrame() throws Exception {
        // The backend starts before login and the screen so their requests reach it. The finally
        // block stops it even when an assertion fails.
        BackendServer server = HttpTestSupport.startBackend();
        try {
            BleTestSupport.login();
            // This screen gets no MAC extra.
            start(BK100Activity.class, new Intent(MyApp.app, BK100Activity.class));
            // The upload is sent from OkHttp's thread, so await pumps the main Looper until
            // exactly one device-data post is recorded, failing after fifteen seconds.
            await(() -> server.deviceData().size() == 1);
            Map<String, Object> up = server.deviceData().get(0);
            assertEquals("98:A1:4A:D1:F3:37", up.get("mac"));
            assertEquals("1755852262000", up.get("time"));
            // Values arrive as strings, so the expected map compares text such as "6.15", not
            // numbers.
            assertEquals(Map.of("Urea", "6.15", "Cre", "141", "uri", "327"), up.get("data"));
        } finally {
            HttpTestSupport.stopBackend(server);
        }
    }

    @Test
    public void lepuMeterRecordIsShownAndTheMeterLetGo() {
        // goDevice {"productId":"Lepu-Blood-lipid","type":1,"deviceHardwareId":"C0:00:00:00:00:01"}
        Activity activity = start(LepuBloodLipidActivity.class,
                new Intent(MyApp.app, LepuBloodLipidActivity.class).putExtra("INTENT_VALUE", "C0:00:00:00:00:01"));
        Peripheral meter = new Peripheral("C0:00:00:00:00:01", "LPM311-0001", BleConstants.UUID_service_lepu_BloodLipid,
                BleConstants.UUID_notify_lepu_BloodLipid, BleConstants.UUID_write_lepu_BloodLipid);
        // The scan is started and settled before the meter advertises, so the screen is listening
        // when the advert arrives.
        activity.findViewById(R.id.btn_scan).performClick();
        settle();
        meter.advertise();
        settle();
        assertTrue(meter.connected());
        // Once connected, the first write the meter receives is the ASCII text "connect".
        assertEquals(HexUtils.ASCIIToHex("connect"), meter.written());

        // CHOL 5.20, TRIG >5.00, HDL 1.30, LDL and CHOL/HDL not measured, mmol/L; in three pieces.
        byte[] record = "20240101093000 5.20>5.00 1.30   --   --00000".getBytes();
        // The 44-byte record is split into notifications of 20, 20 and 4 bytes. The first cut
        // falls between the ">" and the "5.00" of the TRIG field, so the screen must join the
        // pieces before parsing.
        meter.send(Arrays.copyOfRange(record, 0, 20));
        meter.send(Arrays.copyOfRange(record, 20, 40));
        meter.send(Arrays.copyOfRange(record, 40, 44));

        RecyclerView rv = rows(activity, R.id.rv_data);
        // Five rows are expected, in the order CHOL, HDL, TRIG, LDL, CHOL-HDL, which differs from
        // the record's field order. TRIG is shown as 5.00 without its ">".
        assertEquals(5, rv.getChildCount());
        // The unmeasured LDL is expected as 1.63, matching 5.20 − 1.30 − 5.00 / 2.2 = 1.627. The
        // ratio is expected as 4.00 = 5.20 / 1.30, with an empty unit.
        String[][] expected = {{"CHOL", "5.20", "mmol/L"}, {"HDL", "1.30", "mmol/L"}, {"TRIG", "5.00", "mmol/L"},
                {"LDL", "1.63", "mmol/L"}, {"CHOL-HDL", "4.00", ""}};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i][0], text(rv, i, R.id.tv_name_en));
            assertEquals(expected[i][1], text(rv, i, R.id.tv_value));
            assertEquals(expected[i][2], text(rv, i, R.id.tv_unit));
        }

        // Destroying the screen must disconnect the meter and leave no scan callback registered.
        controller.pause().stop().destroy();
        settle();
        assertFalse(meter.connected());
        assertTrue(BleTestSupport.scans().isEmpty());
    }

    @Test
    public void lepuWriteRetriesEndWhenTheMeterIsGone() {
        Activity activity = start(LepuBloodLipidActivity.class,
                new Intent(MyApp.app, LepuBloodLipidActivity.class).putExtra("INTENT_VALUE", "C0:00:00:00:00:01"));
        Peripheral meter = new Peripheral("C0:00:00:00:00:01", "LPM311-0001", BleConstants.UUID_service_lepu_BloodLipid,
                BleConstants.UUID_notify_lepu_BloodLipid, BleConstants.UUID_write_lepu_BloodLipid);
        activity.findViewById(R.id.btn_scan).performClick();
        settle();
        // The meter's scan result, with RSSI -60, is handed straight to every callback the screen
        // registered, instead of going through advertise.
        for (ScanCallback cb : BleTestSupport.scans()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(meter.device, null, -60, 0));
        }
        // 300 ms of main-Looper time lets the screen act on the result before writes are made to
        // fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The meter turns down every write: the "connect" write is retried while it stays linked.
        shadowOf(meter.gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        settle();
        assertTrue(meter.connected());
        // A non-zero next scheduled time means a retry of the write is still queued on the main
        // Looper.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());

        shadowOf(meter.gatt).notifyDisconnection(meter.mac);
        settle();
        // Once the disconnection is reported, nothing is left scheduled, so the retries end with
        // the link.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void wifiListReturnsTheChosenNetwork() {
        WifiManager wifi = (WifiManager) MyApp.app.getSystemService(Context.WIFI_SERVICE);
        // Three networks are set, one of them with an empty SSID.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home-5G", "00:11:22:33:44:01", "[WPA2]", -40, 5180),
                ShadowScanResult.newInstance("", "00:11:22:33:44:02", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("Shop", "00:11:22:33:44:03", "[WPA2]", -60, 2437)));
        Activity activity = start(WiFiListActivity.class, new Intent(MyApp.app, WiFiListActivity.class));
        // The scan-results broadcast is sent after the screen has started, then settled so the
        // screen's handling runs.
        MyApp.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();

        RecyclerView rv = rows(activity, R.id.rv_data);
        // Three results yield two rows because the network with the empty SSID is left out.
        // Home-5G, first in the scan results, is row 0.
        assertEquals(2, rv.getChildCount());
        assertEquals("Home-5G", text(rv, 0, R.id.tv_name));
        rv.getChildAt(1).performClick();
        // Clicking a row returns its SSID with result code 102.
        assertEquals(102, shadowOf(activity).getResultCode());
        assertEquals("Shop", shadowOf(activity).getResultIntent().getStringExtra("INTENT_VALUE"));
    }
}
