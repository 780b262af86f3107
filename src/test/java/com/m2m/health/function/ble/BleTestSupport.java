package com.m2m.health.function.ble;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.HttpTestSupport;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.ui.device.WiFiListActivity;
import com.m2m.health.utils.HexUtils;
import com.orhanobut.hawk.Hawk;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared by the BLE tests: Bluetooth and location on, a logged-in user, and devices played on Robolectric's Bluetooth shadows. */
public final class BleTestSupport {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleTestSupport() {
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) MyApp.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone as the BLE screens need it: Bluetooth and location on. */
    public static void phoneReady() {
        shadowOf(adapter()).setEnabled(true);
        setLocation(true);
    }

    public static void setLocation(boolean on) {
        LocationManager lm = (LocationManager) MyApp.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The app's running scans (what the phone's LE scanner was asked for). */
    public static Set<ScanCallback> scans() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        return shadowOf(scanner).getScanCallbacks();
    }

    /** Lets the main thread run what is due within one second (scan results, the 500 ms before service discovery, GATT answers). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user logged in to a store of the stand-in server, as the login screens leave it (uploads need it). */
    public static void login() throws InterruptedException {
        Robolectric.buildActivity(HttpTestSupport.HostActivity.class).setup().get().requestShopAuthToken();
        await(() -> Hawk.get("Hawk_org_token") != null);
        Hawk.put("Haas_shop_id", "1002");
        AtomicBoolean done = new AtomicBoolean();
        ApiServerMall.login("zhangsan", "123456", "", new MallCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String body) {
                done.set(true);
            }
        });
        await(done::get);
    }

    /** On a Wi-Fi setup screen of a scale: picks the network in the Wi-Fi list, types the password and presses the button. */
    public static void configureWifi(Activity activity, String ssid, String password) {
        activity.findViewById(R.id.tv_wifi_name).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WiFiListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, 102, new Intent().putExtra("INTENT_VALUE", ssid));
        ((EditText) activity.findViewById(R.id.et_wifi_pwd)).setText(password);
        activity.findViewById(R.id.btn_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A BK frame (cmd 07) carrying text as its payload. */
    public static String bkFrame(String text) {
        String payload = HexUtils.ASCIIToHex(text);
        int n = payload.length() / 2;
        return "90eb010004000007000000000000000000" + String.format("%02x%02x", n & 0xff, n >> 8) + payload + "0000";
    }

    /** One BLE peripheral: advertises under its name, accepts the GATT connection, notifies and takes writes. */
    public static class Peripheral {
        public final String mac;
        public final BluetoothDevice device;
        public final BluetoothGattCharacteristic notifyChar;
        public final BluetoothGattCharacteristic writeChar;
        private final BluetoothGattService service;
        public BluetoothGatt gatt;

        public Peripheral(String mac, String name, String serviceUuid, String notifyUuid, String writeUuid) {
            this.mac = mac;
            device = ShadowBluetoothDevice.newInstance(mac);
            shadowOf(device).setName(name);
            service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            boolean shared = notifyUuid.equals(writeUuid);
            notifyChar = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | (shared ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifyChar);
            writeChar = shared ? notifyChar : new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (!shared) {
                service.addCharacteristic(writeChar);
            }
            shadowOf(device).setGattConnectionInterceptor(g -> {
                gatt = g;
                shadowOf(g).addDiscoverableService(service);
                shadowOf(g).allowCharacteristicNotification(notifyChar);
                shadowOf(g).notifyConnection(mac);
            });
        }

        /** One advertisement to every running scan. */
        public void advertise() {
            for (ScanCallback cb : new ArrayList<>(scans())) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
            }
            settle();
        }

        public void send(byte[] value) {
            notifyChar.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
            settle();
        }

        public void sendHex(String hex) {
            send(HexUtils.hexStringToBytes(hex));
        }

        /** The last bytes the app wrote to the device, as lowercase hex. */
        public String written() {
            return HexUtils.byteToHexString(shadowOf(gatt).getLatestWrittenBytes());
        }

        public boolean connected() {
            return gatt != null && shadowOf(gatt).isConnected();
        }
    }
}
