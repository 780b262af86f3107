// Stand-in for the scale SDK's device-link layer (scanner; Bluetooth hardware and the vendor's
// device library can't be had): scans through Android's BluetoothLeScanner (so Robolectric's
// ShadowBluetoothLeScanner can play the scales) and tells the SDK by local broadcast
// (LocalBroadcastManager), each intent carrying EXTRA_SCAN_ID:
//   ACTION_START_SCAN     the scan started
//   ACTION_DEVICE_APPEAR  an advertisement, EXTRA_SCAN_RESULT = a ScanResult
//   ACTION_STOP_SCAN      the scan stopped
//   ACTION_SCAN_FAIL      the scan could not start or was broken off, EXTRA_SCAN_FAIL_CODE = an
//                         android.bluetooth.le.ScanCallback SCAN_FAILED_* code
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BleScanService {
    public static final String ACTION_START_SCAN = "action_start_scan";
    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";
    public static final String EXTRA_SCAN_ID = "extra_scan_id";
    public static final String EXTRA_SCAN_RESULT = "extra_scan_result";
    public static final String EXTRA_SCAN_FAIL_CODE = "extra_scan_fail_code";

    private static final Map<String, ScanCallback> SCANS = new HashMap<>();

    private BleScanService() {
    }

    /**
     * Starts a scan under scanId (a running one under the same id is stopped first). Unless
     * notCheckGPS, a missing location permission fails the scan.
     */
    public static synchronized void startScan(Context context, String scanId, boolean notCheckGPS) {
        final Context app = context.getApplicationContext();
        stopScan(app, scanId);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(app);
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null || (!notCheckGPS && !BleUtils.hasLocationPermission(app))) {
            fail(app, scanId, ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                appear(app, scanId, result);
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                for (android.bluetooth.le.ScanResult result : results) {
                    appear(app, scanId, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                synchronized (BleScanService.class) {
                    SCANS.remove(scanId);
                }
                fail(app, scanId, errorCode);
            }
        };
        SCANS.put(scanId, callback);
        send(app, new Intent(ACTION_START_SCAN), scanId);
        try {
            scanner.startScan(callback);
            QNExternalLogManager.getInstance().log("BleScanService: scan started, " + scanId);
        } catch (SecurityException e) {
            SCANS.remove(scanId);
            fail(app, scanId, ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
    }

    /** Stops the scan running under scanId; nothing happens when none runs. */
    public static synchronized void stopScan(Context context, String scanId) {
        ScanCallback callback = SCANS.remove(scanId);
        if (callback == null) {
            return;
        }
        Context app = context.getApplicationContext();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(app);
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        try {
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        } catch (SecurityException | IllegalStateException ignored) {
            // the adapter went off or the permission was taken back: the scan has ended anyway
        }
        send(app, new Intent(ACTION_STOP_SCAN), scanId);
        QNExternalLogManager.getInstance().log("BleScanService: scan stopped, " + scanId);
    }

    private static void appear(Context app, String scanId, android.bluetooth.le.ScanResult result) {
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        ScanRecord scanRecord = record == null ? null : ScanRecord.parseFromBytes(record.getBytes());
        if (scanRecord == null || BleUtils.isIgnoreAdvertise()) {
            return;
        }
        ScanResult scanResult = new ScanResult(result.getDevice(), scanRecord, result.getRssi(), result.getTimestampNanos());
        send(app, new Intent(ACTION_DEVICE_APPEAR).putExtra(EXTRA_SCAN_RESULT, scanResult), scanId);
    }

    private static void fail(Context app, String scanId, int code) {
        send(app, new Intent(ACTION_SCAN_FAIL).putExtra(EXTRA_SCAN_FAIL_CODE, code), scanId);
        QNExternalLogManager.getInstance().log("BleScanService: scan failed, " + scanId + ", code " + code);
    }

    private static void send(Context app, Intent intent, String scanId) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent.putExtra(EXTRA_SCAN_ID, scanId));
    }
}
