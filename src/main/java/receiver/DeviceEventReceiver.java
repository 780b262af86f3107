package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * 设备连接状态广播接收器
 * <p>
 * Receives the device layer's local broadcasts (com.dravanex.ble.*) for the current device and
 * calls the connection listener. Connection states are read as KitchenEventReceiver reads them:
 * 2 connecting, 1 connected, 0 and -1 disconnected; the measuring states sent under the same
 * action are ScaleEventReceiver's. Broadcasts naming another MAC are left alone.
 * <p>
 * It also keeps the Wi-Fi config that connectDeviceSetWiFi sets and connectDevice reads back.
 */
public class DeviceEventReceiver extends BroadcastReceiver {

    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setConnectionChangeListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleDevice device = this.device;
        QNBleConnectionChangeListener listener = this.listener;
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        if (device == null || listener == null || (mac != null && !mac.equals(device.getMac()))) {
            return;
        }
        switch (String.valueOf(intent.getAction())) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                switch (intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0)) {
                    case 2:
                        listener.onConnecting(device);
                        break;
                    case 1:
                        listener.onConnected(device);
                        break;
                    case 0:
                    case -1:
                        listener.onDisconnected(device);
                        break;
                    default:
                        break;
                }
                break;
            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.dravanex.ble.BROADCAST_ON_START_INTERACTING":
            case "com.dravanex.ble.DEVICE_READY":
                listener.onStartInteracting(device);
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                listener.onConnectError(device, intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0));
                break;
            default:
                break;
        }
    }
}
