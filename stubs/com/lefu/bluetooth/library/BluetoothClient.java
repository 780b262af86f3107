// Stand-in for com.lefu.bluetooth.library.BluetoothClient (the scale SDK's copy of a BLE client
// library), not served by any registry. Works over Android's Bluetooth LE API: an LE scan, one GATT
// link per MAC that runs one request at a time, and the phone's Bluetooth switch. Every callback
// comes on the main looper. Only the members the SDK calls.
package com.lefu.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lefu.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.lefu.bluetooth.library.connect.listener.BluetoothStateListener;
import com.lefu.bluetooth.library.connect.response.BleConnectResponse;
import com.lefu.bluetooth.library.connect.response.BleNotifyResponse;
import com.lefu.bluetooth.library.connect.response.BleReadResponse;
import com.lefu.bluetooth.library.connect.response.BleWriteResponse;
import com.lefu.bluetooth.library.model.BleGattProfile;
import com.lefu.bluetooth.library.search.SearchResult;
import com.lefu.bluetooth.library.search.response.SearchResponse;
import com.lefu.bluetooth.library.utils.BluetoothLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Keeps one Link per MAC in links, and connect puts a fresh one there. Each GATT callback first
 * checks that its Link is still the mapped one, so late events from a dropped link are ignored.
 * Reads, writes and notify setups fail with REQUEST_FAILED until service discovery has set the
 * link's profile. After that they queue on the Link, and next starts them one at a time; finish
 * passes each GATT status to its caller, then starts the next. disconnect removes the Link, closes
 * its GATT, and fails its queued requests and any connect still unanswered.
 */
public class BluetoothClient {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, BleConnectStatusListener> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private SearchResponse searchResponse;
    private ScanCallback scanCallback;
    private final Runnable searchEnd = () -> {
        SearchResponse response = searchResponse;
        if (endSearch()) {
            response.onSearchStopped();
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                for (BluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- search ----

    /** LE scan for duration ms; a new search ends the one running. */
    public void search(int duration, SearchResponse response) {
        stopSearch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            handler.post(() -> response.onSearchFailed(REQUEST_FAILED));
            return;
        }
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                SearchResult found = new SearchResult(result.getDevice(), name, result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                handler.post(() -> {
                    if (searchResponse == response) {
                        response.onDeviceFounded(found);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> {
                    if (searchResponse == response && endSearch()) {
                        response.onSearchFailed(errorCode);
                    }
                });
            }
        };
        response.onSearchStarted();
        scanner.startScan(new ArrayList<>(),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        handler.postDelayed(searchEnd, duration);
    }

    public void stopSearch() {
        SearchResponse response = searchResponse;
        if (endSearch()) {
            response.onSearchCanceled();
        }
    }

    private boolean endSearch() {
        if (searchResponse == null) {
            return false;
        }
        handler.removeCallbacks(searchEnd);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        searchResponse = null;
        scanCallback = null;
        return true;
    }

    // ---- Bluetooth switch ----

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.isEmpty()) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.remove(listener) && stateListeners.isEmpty()) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    // ---- links ----

    /** One listener per MAC; a new one replaces the last. */
    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    /** Connects (dropping an earlier link to mac) and discovers the services. */
    public void connect(String mac, BleConnectResponse response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            handler.post(() -> response.onResponse(REQUEST_FAILED, null));
            return;
        }
        disconnect(mac);
        BluetoothLog.v("connect " + mac);
        Link link = new Link(mac, response);
        links.put(mac, link);
        link.gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect(String mac) {
        Link link = mac == null ? null : links.remove(mac);
        if (link == null) {
            return;
        }
        BluetoothLog.v("disconnect " + mac);
        link.gatt.disconnect();
        link.gatt.close();
        failAll(link);
        if (link.connectResponse != null) {
            BleConnectResponse response = link.connectResponse;
            handler.post(() -> response.onResponse(REQUEST_FAILED, null));
        }
        BleConnectStatusListener listener = statusListeners.get(mac);
        if (listener != null) {
            handler.post(() -> listener.onConnectStatusChanged(mac, STATUS_DISCONNECTED));
        }
    }

    /** Drops the phone's cached services of the device, so the next connect discovers them anew. */
    public void refreshCache(String mac) {
        Link link = mac == null ? null : links.get(mac);
        if (link == null) {
            return;
        }
        try {
            // BluetoothGatt.refresh() is not public API
            BluetoothGatt.class.getMethod("refresh").invoke(link.gatt);
        } catch (ReflectiveOperationException | RuntimeException e) {
            BluetoothLog.v("refreshCache " + e);
        }
    }

    /** Drops the requests still waiting on the link; they answer REQUEST_FAILED. */
    public void clearRequest(String mac, int type) {
        // type is ignored in this stub: the queued requests and the one in flight all fail. In the
        // library, clearRequest clears only the requests of the given type, and 0 clears them all.
        Link link = mac == null ? null : links.get(mac);
        if (link != null) {
            failAll(link);
        }
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        enqueue(mac, gatt -> {
            BluetoothGattCharacteristic c = find(gatt, service, character);
            return c != null && gatt.readCharacteristic(c);
        }, response::onResponse);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, gatt -> {
            BluetoothGattCharacteristic c = find(gatt, service, character);
            if (c == null) {
                return false;
            }
            c.setValue(value);
            return gatt.writeCharacteristic(c);
        }, (code, data) -> response.onResponse(code));
    }

    /** Turns notifications on (client configuration descriptor) and hands each value to response. */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link link = mac == null ? null : links.get(mac);
        enqueue(mac, gatt -> {
            BluetoothGattCharacteristic c = find(gatt, service, character);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
            if (d == null || !gatt.setCharacteristicNotification(c, true)) {
                return false;
            }
            link.notifies.put(service + "/" + character, response);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(d);
        }, (code, data) -> response.onResponse(code));
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattService s = service == null ? null : gatt.getService(service);
        return s == null || character == null ? null : s.getCharacteristic(character);
    }

    private void enqueue(String mac, Function<BluetoothGatt, Boolean> start, BiConsumer<Integer, byte[]> done) {
        Link link = mac == null ? null : links.get(mac);
        if (link == null || link.profile == null) {
            handler.post(() -> done.accept(REQUEST_FAILED, null));
            return;
        }
        link.requests.add(new Request(start, done));
        link.next();
    }

    private void failAll(Link link) {
        List<Request> pending = new ArrayList<>(link.requests);
        if (link.current != null) {
            pending.add(0, link.current);
        }
        link.requests.clear();
        link.current = null;
        for (Request r : pending) {
            handler.post(() -> r.done.accept(REQUEST_FAILED, null));
        }
    }

    private static final class Request {
        final Function<BluetoothGatt, Boolean> start;
        final BiConsumer<Integer, byte[]> done;

        Request(Function<BluetoothGatt, Boolean> start, BiConsumer<Integer, byte[]> done) {
            this.start = start;
            this.done = done;
        }
    }

    /** One GATT link; the stack's callbacks come on its threads and are handed to the main looper. */
    private final class Link extends BluetoothGattCallback {
        final String mac;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        BleGattProfile profile;
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();
        final ArrayDeque<Request> requests = new ArrayDeque<>();
        Request current;

        Link(String mac, BleConnectResponse connectResponse) {
            this.mac = mac;
            this.connectResponse = connectResponse;
        }

        void next() {
            while (current == null && !requests.isEmpty()) {
                Request r = current = requests.poll();
                if (!r.start.apply(gatt)) {
                    current = null;
                    handler.post(() -> r.done.accept(REQUEST_FAILED, null));
                }
            }
        }

        void finish(int status, byte[] value) {
            if (links.get(mac) != this || current == null) {
                return;
            }
            Request r = current;
            current = null;
            r.done.accept(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED, value);
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (links.get(mac) != this) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    BleConnectStatusListener listener = statusListeners.get(mac);
                    if (listener != null) {
                        listener.onConnectStatusChanged(mac, STATUS_CONNECTED);
                    }
                    if (!g.discoverServices()) {
                        disconnect(mac);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnect(mac);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (links.get(mac) != this || connectResponse == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(mac);
                    return;
                }
                BleConnectResponse response = connectResponse;
                connectResponse = null;
                profile = new BleGattProfile(g.getServices());
                response.onResponse(REQUEST_SUCCESS, profile);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            UUID service = c.getService().getUuid();
            handler.post(() -> {
                BleNotifyResponse response = links.get(mac) == this ? notifies.get(service + "/" + c.getUuid()) : null;
                if (response != null) {
                    response.onNotify(service, c.getUuid(), value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            handler.post(() -> finish(status, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> finish(status, null));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> finish(status, null));
        }
    }
}
