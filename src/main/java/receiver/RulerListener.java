package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

/**
 * 围度尺广播接收器
 * <p>
 * Receives the tape service's local connection broadcasts for the ruler set by connectRulerDevice
 * and calls the ruler listener: 2 connecting, 1 connected, 0 and -1 disconnected, an error as a
 * failed connection. Broadcasts naming another MAC are left alone.
 */
public class RulerListener extends BroadcastReceiver {

    private QNBleRulerListener rulerListener;
    private QNBleRulerDevice device;

    public void setRulerListener(QNBleRulerListener rulerListener) {
        this.rulerListener = rulerListener;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleRulerListener listener = this.rulerListener;
        QNBleRulerDevice device = this.device;
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        if (listener == null || device == null || (mac != null && !mac.equals(device.getMac()))) {
            return;
        }
        if ("com.dravanex.ble.BROADCAST_ERROR".equals(intent.getAction())) {
            listener.onRulerConnectFail(device);
            return;
        }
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
}
