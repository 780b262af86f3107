/*
 * Turns the tape service's and the scanner's local broadcasts into ruler-listener callbacks.
 * register subscribes one filter covering five actions, and unregister removes it; both go through
 * LocalBroadcastManager, so only broadcasts sent inside this app arrive. onReceive sends scan
 * broadcasts to discovery and returns early. Every other broadcast needs both a listener and a
 * device, and is matched to that device by its MAC. The action then picks error or data callbacks,
 * and whatever remains is read as a connection state. setDevice must run before connection traffic
 * starts, because broadcasts that arrive while no device is set are dropped.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

import qn.scale.helper.BleScanFilter;

/**
 * 围度尺广播接收器
 * <p>
 * Receives the tape service's local broadcasts for the ruler set by connectRulerDevice and calls
 * the ruler listener: 2 connecting, 1 connected, 0 and -1 disconnected, an error as a failed
 * connection, the readings as real-time and result data. Broadcasts naming another MAC are left
 * alone. Rulers the SDK's scan finds (and the licence allows) are reported as discovered.
 */
public class RulerListener extends BroadcastReceiver {

    /**
     * Target of every callback. While null, onReceive drops every broadcast, discovery included.
     */
    private QNBleRulerListener rulerListener;
    /**
     * Ruler whose MAC filters every broadcast except scan broadcasts. While null, only discovery
     * can still reach the listener.
     */
    private QNBleRulerDevice device;

    public void setRulerListener(QNBleRulerListener rulerListener) {
        this.rulerListener = rulerListener;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    public void register(Context context) {
        // The two literal action strings must match exactly what the sender uses, or those
        // broadcasts never arrive.
        IntentFilter filter = new IntentFilter("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        filter.addAction(TapeBleService.ACTION_REAL_TIME_DATA);
        filter.addAction(TapeBleService.ACTION_RESULT_DATA);
        filter.addAction(BleScanService.ACTION_DEVICE_APPEAR);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local, so the null check and the later calls use the same reference
        // even if setRulerListener runs in between.
        QNBleRulerListener listener = this.rulerListener;
        if (BleScanService.ACTION_DEVICE_APPEAR.equals(intent.getAction())) {
            ScanResult result = intent.getParcelableExtra(BleScanService.EXTRA_SCAN_RESULT);
            // All five tests must pass: the scan must carry QNBleApi.SCAN_ID as its scan id, which
            // drops scans started by other callers; it must be a tape-type scale; and it must be
            // connectable. A new QNBleRulerDevice is built for each matching broadcast, so
            // repeated sightings of one ruler are reported again each time.
            if (listener != null && result != null && QNBleApi.SCAN_ID.equals(intent.getStringExtra(BleScanService.EXTRA_SCAN_ID))
                    && ScaleBleUtils.checkScaleType(result) == ScaleBleUtils.TYPE_TAPE && BleScanFilter.isConnectableScale(result)) {
                QNBleRulerDevice ruler = new QNBleRulerDevice();
                ruler.buildData(result);
                listener.onRulerDeviceDiscover(ruler);
            }
            // Without this return, a scan broadcast that carries no address would pass the MAC
            // filter and fall to the state switch. There the missing state reads as 0 and would
            // report a disconnect.
            return;
        }
        QNBleRulerDevice device = this.device;
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        // A broadcast with no address counts as being for the current device. Only a differing
        // address is dropped, compared case-sensitively: a device "AA:BB:CC:DD:EE:FF" ignores
        // "aa:bb:cc:dd:ee:ff".
        if (listener == null || device == null || (mac != null && !mac.equals(device.getMac()))) {
            return;
        }
        // String.valueOf turns a null action into "null", because a switch on a null String throws
        // NullPointerException.
        switch (String.valueOf(intent.getAction())) {
            case "com.dravanex.ble.BROADCAST_ERROR":
                listener.onRulerConnectFail(device);
                return;
            case TapeBleService.ACTION_REAL_TIME_DATA:
                listener.onGetReceiveRealTimeData(reading(intent), device);
                return;
            case TapeBleService.ACTION_RESULT_DATA:
                listener.onGetReceiveResultData(reading(intent), device);
                return;
            default:
                // The connection-state action, and any action not listed above, goes on to the
                // state switch.
                break;
        }
        // A missing state extra reads as 0 and reports a disconnect. Values other than 2, 1, 0 and
        // -1 are ignored.
        switch (intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0)) {
            case 2:
                listener.onRulerConnecting(device);
                break;
            case 1:
                listener.onRulerConnected(device);
                break;
            case 0:
            case -1:
                listener.onRulerDisconnected(device);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new data object for each broadcast. A missing value extra gives 0.0, and a missing
     * unit extra gives 0.
     */
    private static QNBleRulerData reading(Intent intent) {
        QNBleRulerData data = new QNBleRulerData();
        data.setValue(intent.getDoubleExtra(TapeBleService.EXTRA_VALUE, 0));
        data.setUnit(intent.getIntExtra(TapeBleService.EXTRA_UNIT, 0));
        return data;
    }
}
