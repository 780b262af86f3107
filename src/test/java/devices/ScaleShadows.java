package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.lefu.bluetooth.library.BluetoothClient;
import com.norveto.ppscale.PPBluetoothKit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Puts the stand-in scale behind Robolectric's Bluetooth shadows, and the SDK behind its key check.
 */
public final class ScaleShadows {

    /** The state a passed key check leaves (the app's own start never passes it): a client and a device list. */
    public static void passedKeyCheck(String deviceConfigJson) {
        PPBluetoothKit.INSTANCE.setBluetoothClient(new BluetoothClient(RuntimeEnvironment.getApplication()));
        PPBluetoothKit.INSTANCE.setDeviceConfigVos(null);
        PPBluetoothKit.INSTANCE.setDeviceConfigJsonStr(deviceConfigJson);
    }

    /** Behind a passed key check, the Health Scale5 on the phone's Bluetooth; it knows the network HomeNet. */
    public static WifiBodyScale healthScale5(String deviceConfigJson) {
        passedKeyCheck(deviceConfigJson);
        WifiBodyScale scale = new WifiBodyScale("C8:47:8C:00:12:34", "Health Scale5", "SN20240001", "UTC-0", 85);
        scale.networks.put("HomeNet", "secret123");
        play(scale);
        return scale;
    }

    /** The phone's Bluetooth is on; a GATT link it opens to the scale's MAC reaches the scale. */
    public static void play(WifiBodyScale scale) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scale.mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            for (BluetoothGattService s : scale.services()) {
                g.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    g.allowCharacteristicNotification(c);
                }
            }
            g.setGattCallback(scale.link(gatt, g.getGattCallback()));
            new Handler(Looper.getMainLooper()).post(() -> g.notifyConnection(scale.mac));
        });
    }

    /** The phone's running scans see the scale's advert, unless the scale is on a link. */
    public static void advertise(WifiBodyScale scale) {
        if (!scale.isLinked()) {
            for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scale.advert());
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
