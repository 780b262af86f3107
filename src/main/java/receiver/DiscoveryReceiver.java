package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

import java.util.function.Consumer;

import qn.scale.helper.BleScanFilter;

/**
 * 扫描结果广播接收器
 * <p>
 * Receives the scanner's local broadcasts for the SDK's scan (QNBleApi.SCAN_ID) and hands them to
 * the discovery listener on the handler's thread. An advertisement becomes a kitchen scale (types
 * 123, 101) or, for a broadcast scale (types 120, 121), a QNBleBroadcastDevice as well as a
 * QNBleDevice; any other scale becomes a QNBleDevice. Models missing from the licence's model list
 * (DeviceConfig) are dropped by the same filters buildDevice and its siblings apply.
 */
public class DiscoveryReceiver extends BroadcastReceiver {

    private QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context.getApplicationContext();
    }

    /**
     * Drops the listener, so events still queued on the handler are not delivered.
     */
    public void release() {
        listener = null;
    }

    /**
     * Stops the SDK's scan; the scanner answers with action_stop_scan.
     */
    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!QNBleApi.SCAN_ID.equals(intent.getStringExtra(BleScanService.EXTRA_SCAN_ID))) {
            return;
        }
        switch (String.valueOf(intent.getAction())) {
            case BleScanService.ACTION_START_SCAN:
                post(QNBleDeviceDiscoveryListener::onStartScan);
                break;
            case BleScanService.ACTION_STOP_SCAN:
                post(QNBleDeviceDiscoveryListener::onStopScan);
                break;
            case BleScanService.ACTION_SCAN_FAIL:
                int errorCode = intent.getIntExtra(BleScanService.EXTRA_SCAN_FAIL_CODE, 0);
                post(l -> l.onScanFail(errorCode));
                break;
            case BleScanService.ACTION_DEVICE_APPEAR:
                ScanResult result = intent.getParcelableExtra(BleScanService.EXTRA_SCAN_RESULT);
                if (result != null) {
                    discover(result);
                }
                break;
            default:
                break;
        }
    }

    private void discover(ScanResult result) {
        int type = ScaleBleUtils.checkScaleType(result);
        boolean connectable = ScaleBleUtils.isQNScale(result) && BleScanFilter.isConnectableScale(result);
        if (type == 123 || type == 101) {
            if (connectable) {
                QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
                kitchenDevice.buildData(result, type == 101);
                post(l -> l.onKitchenDeviceDiscover(kitchenDevice));
            }
            return;
        }
        if (type == ScaleBleUtils.TYPE_TAPE) {
            return; // rulers are the ruler listener's (RulerListener)
        }
        if (connectable && (type == 120 || type == 121)) {
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, result);
            post(l -> l.onBroadcastDeviceDiscover(broadcastDevice));
        }
        // The BLE library reports a slim scale as a SlimScaleDevice, which makes the device a slim one.
        QNBleDevice device = new QNBleDevice().getBleDevice(result, type == ScaleBleUtils.TYPE_SLIM ? SlimScaleDevice.from(result) : null);
        if (device != null) {
            post(l -> l.onDeviceDiscover(device));
        }
    }

    private void post(Consumer<QNBleDeviceDiscoveryListener> event) {
        handler.post(() -> {
            QNBleDeviceDiscoveryListener listener = this.listener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
