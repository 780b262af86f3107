/*
 * Runs the BK100, BK280 and AnNiao Bluetooth managers against peripherals simulated on
 * Robolectric's Bluetooth shadows and a local backend that records uploads. Most tests start a
 * manager's scan for an id and have the peripheral advertise. They then check the first command
 * written, send the device's replies as notifications and wait for the parsed upload to reach the
 * server. Other tests call handleData directly with mac set by hand, to check which frames and
 * records are dropped. The managers are singletons, so tearDown stops each one, lets pending work
 * settle and clears instance before the next test.
 */
package com.m2m.health.function.ble;

import static com.m2m.health.function.ble.BleTestSupport.bkFrame;
import static com.m2m.health.function.ble.BleTestSupport.scans;
import static com.m2m.health.function.ble.BleTestSupport.settle;
import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;

import com.m2m.health.MyApp;
import com.m2m.health.function.ble.BleTestSupport.Peripheral;
import com.m2m.health.function.ble.constants.BleConstants;
import com.m2m.health.function.ble.device.BleAnNiaoManager;
import com.m2m.health.function.ble.device.BleBK100Manager;
import com.m2m.health.function.ble.device.BleBK280Manager;
import com.m2m.health.utils.HexUtils;
import com.m2m.health.http.HttpTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The BK100, BK280 and AnNiao managers as the bridge's goDevice (type 2) drives them, with the devices played on the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceManagersTest {
    /** The record of BK100Activity's frame (Urea, Cre, UA). */
    static final String BK_RECORD = "|0|20|20|0|0|0|BC004250401|Urea/Cre/UA|0^1^2|Urea^Cre^UA|mmol/L^umol/L^umol/L|6.15^141^327"
            + "|6.15 mmol/L^141 umol/L ↑^327 umol/L|0.90^30.00^50.00|35.70^1500.00^1190.00|1.43~7.14^110.00~110.00^420.00~420.00"
            + "|1.43~7.14^<110^<420|999|3|99|1755852262|0|0|0^0^0|0||0|0|";
    /** Two items (TCH, TG) but one result only. */
    static final String SHORT_LIST_RECORD = "|1|21|21|0|0|0|BC0001|TCH/TG|0^1|TCH^TG|mmol/L^mmol/L|4.80|4.80 mmol/L|0^0|5.2^1.7"
            + "|0~5.2^0~1.7|0~5.2^0~1.7|999|3|99|1700000000|0|0|0^0|0|Li|1|45";
    /**
     * One AnNiao result line, ending in a newline as the device sends it; its Item and Result
     * become the upload's data.
     */
    static final String ANNIAO_RESULT = "{\"Type\":\"4\",\"Date\":\"20240101\",\"mode\":\"105\",\"Item\":\"MAU\",\"Result\":\"12.5\",\"Cutoff\":\"\",\"Uint\":\"mg/L\",\"Param\":\"\"}\n";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A backend that stores each device upload, read back through deviceData().
        server = HttpTestSupport.startBackend();
        // Bluetooth and location are ready and a user is logged in before any manager starts.
        BleTestSupport.phoneReady();
        BleTestSupport.login();
    }

    @After
    public void tearDown() {
        // All three are stopped whether or not the test used them, so no scan or connection
        // outlives the test.
        BleBK100Manager.getIns().stopScanAndConnect();
        BleBK280Manager.getIns().stopScanAndConnect();
        BleAnNiaoManager.getIns().stopScanAndConnect();
        // Lets the stop work finish before the singletons are dropped.
        settle();
        // With instance cleared, the next test does not reach this test's manager through getIns.
        BleBK100Manager.instance = null;
        BleBK280Manager.instance = null;
        BleAnNiaoManager.instance = null;
        HttpTestSupport.stopBackend(server);
    }

    private static Peripheral bk(String mac, String name) {
        // Both BK models use the same BK100 service and characteristic UUIDs; in these tests they
        // differ only by mac and advertised name.
        return new Peripheral(mac, name, BleConstants.UUID_service_BK100, BleConstants.UUID_notify_BK100, BleConstants.UUID_write_BK100);
    }

    private static Peripheral anNiao(String mac) {
        // AnNiao devices advertise as USeed-V3, and their manager is given the mac itself as the
        // id.
        return new Peripheral(mac, "USeed-V3", BleConstants.UUID_service_AnNiao, BleConstants.UUID_notify_AnNiao, BleConstants.UUID_write_AnNiao);
    }

    /** The device turns down the app's MTU request; every other GATT event reaches the app as usual. */
    private static Peripheral refusingMtu(Peripheral p) {
        // Replaces the shadow's connection handling with one that wraps the app's GATT callback.
        shadowOf(p.device).setGattConnectionInterceptor(g -> {
            p.gatt = g;
            BluetoothGattCallback app = shadowOf(g).getGattCallback();
            // Each event passes through unchanged, except onMtuChanged, which always reports
            // GATT_FAILURE.
            shadowOf(g).setGattCallback(new BluetoothGattCallback() {
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) { app.onConnectionStateChange(gatt, status, state); }
                public void onServicesDiscovered(BluetoothGatt gatt, int status) { app.onServicesDiscovered(gatt, status); }
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) { app.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_FAILURE); }
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(gatt, d, status); }
            });
            // Exposes the notify characteristic's service, allows notifications on it and reports
            // the connection, so the manager can still subscribe.
            shadowOf(g).addDiscoverableService(p.notifyChar.getService());
            shadowOf(g).allowCharacteristicNotification(p.notifyChar);
            shadowOf(g).notifyConnection(p.mac);
        });
        return p;
    }

    private Map<String, Object> upload(int count) throws InterruptedException {
        // Uploads come over HTTP from another thread, so this polls until at least count are
        // stored, then returns the count-th. For example, upload(2) waits for two uploads and
        // returns index 1.
        await(() -> server.deviceData().size() >= count);
        return server.deviceData().get(count - 1);
    }

    @Test
    public void bk100ConnectsReadsUploadsAndDisconnects() throws Exception {
        Peripheral device = bk("11:22:33:44:55:66", "BKHealth_100_ABC123");
        // The manager scans for ABC123, the end of the device's advertised name.
        BleBK100Manager.getIns().startScanAndConnect(MyApp.app, "ABC123");
        device.advertise();
        assertTrue(device.connected());
        // The first write after connecting is the connect command.
        assertEquals(BleConstants.Cmd_BK100_Connect, device.written());
        device.sendHex(BleConstants.Cmd_BK100_Connect_Suc);
        // After the connect acknowledgement, a has-data notice makes the manager ask for the data.
        device.sendHex(BleConstants.Cmd_BK100_HasData);
        assertEquals(BleConstants.Cmd_BK100_GetData, device.written());
        // bkFrame wraps the record in a device frame, sent here as one notification.
        device.sendHex(bkFrame(BK_RECORD));

        Map<String, Object> up = upload(1);
        assertEquals("ABC123", up.get("mac"));
        // The record's time 1755852262 is in seconds, and the upload carries it in milliseconds as
        // 1755852262000.
        assertEquals("1755852262000", up.get("time"));
        // Items keep their names except UA, which is uploaded under the key uri.
        assertEquals(Map.of("Urea", "6.15", "Cre", "141", "uri", "327"), up.get("data"));
        // The success toast follows the server's answer, so it is awaited too.
        await(() -> "上传数据成功".equals(ShadowToast.getTextOfLatestToast()));

        BleBK100Manager.getIns().stopScanAndConnect();
        settle();
        assertFalse(device.connected());
        // Stopping disconnects the device and leaves no scan running.
        assertTrue(scans().isEmpty());
    }

    @Test
    public void bk280ConnectsReadsUploadsAndDisconnects() throws Exception {
        Peripheral device = bk("11:22:33:44:55:77", "BKHealth_280_K280A");
        BleBK280Manager.getIns().startScanAndConnect(MyApp.app, "K280A");
        // A second call while the scan runs changes nothing: the upload keeps the id scanned for.
        BleBK280Manager.getIns().startScanAndConnect(MyApp.app, "OTHER1");
        device.advertise();
        // BK280 writes the same connect command, and asks for data after the has-data notice
        // without a connect acknowledgement.
        assertEquals(BleConstants.Cmd_BK100_Connect, device.written());
        device.sendHex(BleConstants.Cmd_BK100_HasData);
        assertEquals(BleConstants.Cmd_BK100_GetData, device.written());
        // BK280 keeps as many items as its shortest list holds.
        device.sendHex(bkFrame(SHORT_LIST_RECORD));

        Map<String, Object> up = upload(1);
        assertEquals("K280A", up.get("mac"));
        // The time 1700000000 in seconds becomes 1700000000000 in milliseconds.
        assertEquals("1700000000000", up.get("time"));
        // One result for two items: only TCH is kept, uploaded as cho with 4.80, and TG is left
        // out.
        assertEquals(Map.of("cho", "4.80"), up.get("data"));

        BleBK280Manager.getIns().stopScanAndConnect();
        settle();
        assertFalse(device.connected());
        assertTrue(scans().isEmpty());
    }

    @Test
    public void anNiaoConnectsReadsUploadsAndDisconnects() throws Exception {
        Peripheral device = anNiao("AA:BB:CC:00:11:22");
        BleAnNiaoManager.getIns().startScanAndConnect(MyApp.app, "AA:BB:CC:00:11:22");
        device.advertise();
        // The AnNiao connect command is ASCII text, written as its hex encoding.
        assertEquals(HexUtils.ASCIIToHex(BleConstants.Cmd_AnNiao_Connect), device.written());
        // The device echoes the command, ending in a newline, before sending the result line.
        device.send((BleConstants.Cmd_AnNiao_Connect + "\n").getBytes());
        device.send(ANNIAO_RESULT.getBytes());

        Map<String, Object> up = upload(1);
        assertEquals("AA:BB:CC:00:11:22", up.get("mac"));
        // The result line's Item and Result become the upload's only data entry.
        assertEquals(Map.of("MAU", "12.5"), up.get("data"));

        BleAnNiaoManager.getIns().stopScanAndConnect();
        settle();
        assertFalse(device.connected());
        assertTrue(scans().isEmpty());
    }

    @Test
    public void anNiaoErrorModesToastAndOddTextIsDropped() throws Exception {
        // handleData is fed directly with mac set by hand, so no scan or connection is involved.
        BleAnNiaoManager manager = BleAnNiaoManager.getIns();
        manager.mac = "AA:BB:CC:00:11:22";
        // A type-4 record with mode 3 toasts a detection error carrying the mode number.
        manager.handleData("{\"Type\":\"4\",\"mode\":\"3\",\"Item\":\"MAU\",\"Result\":\"\"}");
        settle();
        assertEquals("检测异常：3", ShadowToast.getTextOfLatestToast());
        // A record split over two notifications: neither half is JSON.
        manager.handleData("{\"Type\":\"4\",\"Date\":\"20240101\",\"mode\":\"105\",\"Ite");
        manager.handleData("m\":\"MAU\",\"Result\":\"12.5\"} Type mode");
        // A record of another type, and a type-4 record with a different mode, each produce no
        // upload.
        manager.handleData("{\"Type\":\"2\",\"mode\":\"105\",\"Item\":\"MAU\",\"Result\":\"1\"}");
        manager.handleData("{\"Type\":\"4\",\"mode\":\"9\",\"Item\":\"MAU\",\"Result\":\"1\"}");
        // The only record here that reaches the server.
        manager.handleData(ANNIAO_RESULT.trim());

        assertEquals(Map.of("MAU", "12.5"), upload(1).get("data"));
        // Gives any further upload time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.deviceData().size());
    }

    @Test
    public void bkFramesThatDontHoldARecordAreDropped() throws Exception {
        BleBK100Manager manager = BleBK100Manager.getIns();
        manager.mac = "ABC123";
        String good = bkFrame(BK_RECORD);
        manager.handleData(good.substring(0, 14) + "08" + good.substring(16));          // not cmd 07
        manager.handleData(good.substring(0, good.length() - 40));                       // shorter than its length
        manager.handleData(bkFrame(SHORT_LIST_RECORD.replace("|Li|1|45", "|Li|1")));     // 28 fields
        manager.handleData(bkFrame(SHORT_LIST_RECORD));                                   // BK100: a short list drops the record
        // The only well-formed BK100 frame; the upload's time shows this is the one sent.
        manager.handleData(good);

        assertEquals("1755852262000", upload(1).get("time"));
        Thread.sleep(300);
        assertEquals(1, server.deviceData().size());
    }

    @Test
    public void bkRecordsWithEmptyLastFieldsAreUploaded() throws Exception {
        // Name, sex and age empty; the last item (UA) without a unit.
        String record = BK_RECORD.replace("|0||0|0|", "|0|||").replace("umol/L^umol/L|", "umol/L^|");
        // Trailing empty fields and a missing last unit still leave all three values uploaded,
        // under the same keys.
        Map<String, String> data = Map.of("Urea", "6.15", "Cre", "141", "uri", "327");
        BleBK100Manager.getIns().mac = "ABC123";
        BleBK100Manager.getIns().handleData(bkFrame(record));
        assertEquals(data, upload(1).get("data"));
        // The same record goes through BK280, and upload(2) waits for this second upload.
        BleBK280Manager.getIns().mac = "K280A";
        BleBK280Manager.getIns().handleData(bkFrame(record));
        assertEquals(data, upload(2).get("data"));
    }

    @Test
    public void aRefusedMtuStillSubscribesAndSendsTheFirstCommand() {
        // Each peripheral refuses the MTU request.
        Peripheral bk100 = refusingMtu(bk("11:22:33:44:55:66", "BKHealth_100_ABC123"));
        Peripheral bk280 = refusingMtu(bk("11:22:33:44:55:77", "BKHealth_280_K280A"));
        Peripheral urine = refusingMtu(anNiao("AA:BB:CC:00:11:22"));
        BleBK100Manager.getIns().startScanAndConnect(MyApp.app, "ABC123");
        BleBK280Manager.getIns().startScanAndConnect(MyApp.app, "K280A");
        BleAnNiaoManager.getIns().startScanAndConnect(MyApp.app, "AA:BB:CC:00:11:22");
        bk100.advertise();
        bk280.advertise();
        urine.advertise();
        // A first write shows each manager got past the failed MTU and subscribed.
        assertEquals(BleConstants.Cmd_BK100_Connect, bk100.written());
        assertEquals(BleConstants.Cmd_BK100_Connect, bk280.written());
        assertEquals(HexUtils.ASCIIToHex(BleConstants.Cmd_AnNiao_Connect), urine.written());
    }

    @Test
    public void managersShareTheScanAndKeepTheIdTheyScanFor() throws Exception {
        Peripheral bk = bk("11:22:33:44:55:66", "BKHealth_100_ABC123");
        Peripheral urine = anNiao("AA:BB:CC:00:11:22");
        BleBK100Manager.getIns().startScanAndConnect(MyApp.app, "ABC123");
        BleAnNiaoManager.getIns().startScanAndConnect(MyApp.app, "AA:BB:CC:00:11:22");
        // A second call while connected changes nothing.
        BleBK100Manager.getIns().startScanAndConnect(MyApp.app, "OTHER1");
        settle();
        // Neither start nor the repeated call showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        bk.advertise();
        urine.advertise();
        // Both devices, each found through the same scan, are connected by their own managers.
        assertTrue(bk.connected());
        assertTrue(urine.connected());

        bk.sendHex(bkFrame(BK_RECORD));
        // The upload carries ABC123, not the OTHER1 passed later.
        assertEquals("ABC123", upload(1).get("mac"));

        BleBK100Manager.getIns().stopScanAndConnect();
        settle();
        // Stopping one manager leaves the scan running for the other, and it ends only when the
        // last one stops.
        assertEquals(1, scans().size());
        BleAnNiaoManager.getIns().stopScanAndConnect();
        settle();
        assertTrue(scans().isEmpty());
    }

    @Test
    public void noScanWithBluetoothOrLocationOff() {
        // With location off, starting shows a toast and no scan begins.
        BleTestSupport.setLocation(false);
        BleBK100Manager.getIns().startScanAndConnect(MyApp.app, "ABC123");
        settle();
        assertEquals("未打开定位", ShadowToast.getTextOfLatestToast());
        assertTrue(scans().isEmpty());
        // Stopped so the BK100 manager is idle again before the next check.
        BleBK100Manager.getIns().stopScanAndConnect();

        // With the adapter disabled, the AnNiao start shows its own toast instead of scanning.
        shadowOf(BleTestSupport.adapter()).setEnabled(false);
        BleAnNiaoManager.getIns().startScanAndConnect(MyApp.app, "AA:BB:CC:00:11:22");
        settle();
        assertEquals("未打开蓝牙", ShadowToast.getTextOfLatestToast());
    }
}
