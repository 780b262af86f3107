// Stand-in for FastBLE 2.x's com.clj.fastble.BleManager (FastBLE is served by no registry): scan,
// connect and GATT operations over Android's Bluetooth LE API (BluetoothLeScanner, BluetoothGatt).
// Only the members this app calls, written from its callers. One scan at a time; results and
// callbacks come on the main thread; each GATT operation fails after 5 s without an answer.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton that runs one Bluetooth LE scan at a time and keeps the connected links by MAC; init
 * must come first, since it sets the adapter, the application context and the main-thread handler.
 * scan starts a platform scan and posts each result to the main thread, where onLeScan drops
 * results from any scan but the current one, reports every advertisement and reports each new MAC
 * once. The time-out or cancelScan stops the scan, returns it to idle and posts onScanFinished
 * with a copy of the devices found. connect creates a BleBluetooth, which enters and leaves the
 * map through linkUp and linkDown. The operations that take a callback throw on a null one, report
 * a missing link through the callback, and otherwise hand over to that device's link.
 */
public class BleManager {
    private static final int MAX_MTU = 512;
    private static final int MIN_MTU = 23;

    private static final BleManager instance = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private ScanCallback leScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;
    /**
     * Connected links by MAC.
     */
    private final Map<String, BleBluetooth> links = new HashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Once when the application starts; a new application starts with no scan and no link.
     */
    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        handler = new Handler(Looper.getMainLooper());
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        leScanCallback = null;
        links.clear();
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanState != BleScanState.STATE_IDLE) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice());
                handler.post(() -> onLeScan(this, device));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> {
                    if (leScanCallback == this) {
                        cancelScan();
                    }
                });
            }
        };
        scanner.startScan(null, new ScanSettings.Builder().build(), leScanCallback);
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        }
    }

    private void onLeScan(ScanCallback from, BleDevice device) {
        BleScanCallback callback = scanCallback;
        if (from != leScanCallback || callback == null) {
            return;
        }
        callback.onLeScan(device);
        for (BleDevice known : scanResults) {
            if (known.getMac().equals(device.getMac())) {
                return;
            }
        }
        scanResults.add(device);
        callback.onScanning(device);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        scanState = BleScanState.STATE_IDLE;
        leScanCallback = null;
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> found = new ArrayList<>(scanResults);
        scanCallback = null;
        handler.post(() -> callback.onScanFinished(found));
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new OtherException("Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new OtherException("Not Found Device Exception Occurred!"));
            return null;
        }
        return new BleBluetooth(this, bleDevice, handler).connect(context, callback);
    }

    void linkUp(BleBluetooth link) {
        links.put(link.getDevice().getMac(), link);
    }

    void linkDown(BleBluetooth link) {
        if (links.get(link.getDevice().getMac()) == link) {
            links.remove(link.getDevice().getMac());
        }
    }

    private BleBluetooth link(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    public boolean isConnected(BleDevice bleDevice) {
        return link(bleDevice) != null;
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth link = link(bleDevice);
        if (link != null) {
            link.disconnect();
        }
    }

    public void setMtu(BleDevice bleDevice, int requiredMtu, BleMtuChangedCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        BleBluetooth link = link(bleDevice);
        if (requiredMtu > MAX_MTU) {
            callback.onSetMTUFailure(new OtherException("requiredMtu should lower than 512 !"));
        } else if (requiredMtu < MIN_MTU) {
            callback.onSetMTUFailure(new OtherException("requiredMtu should higher than 23 !"));
        } else if (link == null) {
            callback.onSetMTUFailure(new OtherException("This device not connect!"));
        } else {
            link.setMtu(requiredMtu, callback);
        }
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        BleBluetooth link = link(bleDevice);
        if (link == null) {
            callback.onNotifyFailure(new OtherException("This device not connect!"));
        } else {
            link.enable(uuid_service, uuid_notify, callback, false);
        }
    }

    public void indicate(BleDevice bleDevice, String uuid_service, String uuid_indicate, BleIndicateCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleIndicateCallback can not be Null!");
        }
        BleBluetooth link = link(bleDevice);
        if (link == null) {
            callback.onIndicateFailure(new OtherException("This device not connect!"));
        } else {
            link.enable(uuid_service, uuid_indicate, callback, true);
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        BleBluetooth link = link(bleDevice);
        return link != null && link.disable(uuid_service, uuid_notify);
    }

    public boolean stopIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        return stopNotify(bleDevice, uuid_service, uuid_indicate);
    }

    /**
     * Data over 20 bytes goes out in 20-byte packets, one after the other.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        BleBluetooth link = link(bleDevice);
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new OtherException("the data to be written is empty"));
        } else if (link == null) {
            callback.onWriteFailure(new OtherException("This device not connect!"));
        } else {
            link.write(uuid_service, uuid_write, data, callback);
        }
    }

    public void read(BleDevice bleDevice, String uuid_service, String uuid_read, BleReadCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleReadCallback can not be Null!");
        }
        BleBluetooth link = link(bleDevice);
        if (link == null) {
            callback.onReadFailure(new OtherException("This device not connect!"));
        } else {
            link.read(uuid_service, uuid_read, callback);
        }
    }

    /**
     * uuid_write: the characteristic the write went to.
     */
    public void removeWriteCallback(BleDevice bleDevice, String uuid_write) {
        BleBluetooth link = link(bleDevice);
        if (link != null) {
            link.removeWriteCallback(uuid_write);
        }
    }

    public void removeReadCallback(BleDevice bleDevice, String uuid_read) {
        BleBluetooth link = link(bleDevice);
        if (link != null) {
            link.removeReadCallback(uuid_read);
        }
    }
}
