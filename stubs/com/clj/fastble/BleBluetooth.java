// Part of the FastBLE stand-in (com.clj.fastble, served by no registry): one GATT link to one
// device over Android's BluetoothGatt, with its pending operations. Every BluetoothGattCallback
// event is handed to the main thread before the app's callbacks run.
package com.clj.fastble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.GattException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class BleBluetooth {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long OPERATE_TIMEOUT = 5000;
    private static final long DISCOVER_DELAY = 500;
    private static final int PACKET_SIZE = 20;
    private static final String CONNECT = "connect", MTU = "mtu", NOTIFY = "notify:", WRITE = "write:", READ = "read:";

    private final BleManager manager;
    private final BleDevice bleDevice;
    private final Handler handler;
    private BleGattCallback gattCallback;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean activeDisconnect;
    private BleMtuChangedCallback mtuCallback;
    /**
     * By characteristic UUID: BleNotifyCallback or BleIndicateCallback.
     */
    private final Map<String, Object> notifyCallbacks = new HashMap<>();
    private final Map<String, WriteJob> writeJobs = new HashMap<>();
    private final Map<String, BleReadCallback> readCallbacks = new HashMap<>();
    /**
     * Time-outs of the operations waiting for their answer, by operation key.
     */
    private final Map<String, Runnable> pending = new HashMap<>();

    private static class WriteJob {
        BluetoothGattCharacteristic characteristic;
        BleWriteCallback callback;
        byte[][] packets;
        int index;
    }

    BleBluetooth(BleManager manager, BleDevice bleDevice, Handler handler) {
        this.manager = manager;
        this.bleDevice = bleDevice;
        this.handler = handler;
    }

    BleDevice getDevice() {
        return bleDevice;
    }

    private void await(String key, Runnable onTimeout) {
        answered(key);
        Runnable timeout = () -> {
            pending.remove(key);
            onTimeout.run();
        };
        pending.put(key, timeout);
        handler.postDelayed(timeout, OPERATE_TIMEOUT);
    }

    /**
     * Ends the wait of an operation; false when it was not waiting (already answered or timed out).
     */
    private boolean answered(String key) {
        Runnable timeout = pending.remove(key);
        if (timeout == null) {
            return false;
        }
        handler.removeCallbacks(timeout);
        return true;
    }

    BluetoothGatt connect(Context context, BleGattCallback callback) {
        gattCallback = callback;
        callback.onStartConnect();
        // The connect wait here ends after the same 5-second limit as every other operation, and
        // nothing can change it. FastBLE's own connect time-out defaults to 10 seconds and can be
        // set through BleManager.
        await(CONNECT, () -> connectFailed(new TimeoutException()));
        gatt = bleDevice.getDevice().connectGatt(context, false, coreCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null && answered(CONNECT)) {
            connectFailed(new OtherException("GATT connect exception occurred!"));
        }
        return gatt;
    }

    private void connectFailed(BleException exception) {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gattCallback.onConnectFail(bleDevice, exception);
    }

    void disconnect() {
        activeDisconnect = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    private void closed(int status) {
        connected = false;
        for (Runnable timeout : pending.values()) {
            handler.removeCallbacks(timeout);
        }
        pending.clear();
        notifyCallbacks.clear();
        writeJobs.clear();
        readCallbacks.clear();
        gatt.close();
        manager.linkDown(this);
        gattCallback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
    }

    private BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    void setMtu(int mtu, BleMtuChangedCallback callback) {
        mtuCallback = callback;
        await(MTU, () -> callback.onSetMTUFailure(new TimeoutException()));
        if (!gatt.requestMtu(mtu) && answered(MTU)) {
            callback.onSetMTUFailure(new OtherException("gatt requestMtu fail"));
        }
    }

    /**
     * Turns on notifications (or indications) of one characteristic through its CCCD descriptor.
     */
    void enable(String uuidService, String uuidCharacteristic, Object callback, boolean indicate) {
        BluetoothGattCharacteristic ch = characteristic(uuidService, uuidCharacteristic);
        int property = indicate ? BluetoothGattCharacteristic.PROPERTY_INDICATE : BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if (ch == null || (ch.getProperties() & property) == 0) {
            subscribeFailed(callback, new OtherException("this characteristic not support " + (indicate ? "indicate!" : "notify!")));
            return;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (!gatt.setCharacteristicNotification(ch, true) || descriptor == null) {
            subscribeFailed(callback, new OtherException("gatt setCharacteristicNotification fail"));
            return;
        }
        String key = ch.getUuid().toString();
        // Notify and indicate callbacks share one map keyed by characteristic UUID here. Turning
        // on indications for a characteristic therefore replaces its notify callback, and the
        // reverse. FastBLE keeps notify and indicate callbacks in separate maps.
        notifyCallbacks.put(key, callback);
        descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        await(NOTIFY + key, () -> {
            notifyCallbacks.remove(key);
            subscribeFailed(callback, new TimeoutException());
        });
        if (!gatt.writeDescriptor(descriptor) && answered(NOTIFY + key)) {
            notifyCallbacks.remove(key);
            subscribeFailed(callback, new OtherException("gatt writeDescriptor fail"));
        }
    }

    private static void subscribeFailed(Object callback, BleException exception) {
        if (callback instanceof BleNotifyCallback) {
            ((BleNotifyCallback) callback).onNotifyFailure(exception);
        } else {
            ((BleIndicateCallback) callback).onIndicateFailure(exception);
        }
    }

    boolean disable(String uuidService, String uuidCharacteristic) {
        BluetoothGattCharacteristic ch = characteristic(uuidService, uuidCharacteristic);
        if (ch == null) {
            return false;
        }
        notifyCallbacks.remove(ch.getUuid().toString());
        answered(NOTIFY + ch.getUuid());
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (!gatt.setCharacteristicNotification(ch, false) || descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    void write(String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        BluetoothGattCharacteristic ch = characteristic(uuidService, uuidWrite);
        if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.onWriteFailure(new OtherException("this characteristic not support write!"));
            return;
        }
        WriteJob job = new WriteJob();
        job.characteristic = ch;
        job.callback = callback;
        job.packets = new byte[(data.length + PACKET_SIZE - 1) / PACKET_SIZE][];
        for (int i = 0; i < job.packets.length; i++) {
            job.packets[i] = Arrays.copyOfRange(data, i * PACKET_SIZE, Math.min(data.length, (i + 1) * PACKET_SIZE));
        }
        writeJobs.put(ch.getUuid().toString(), job);
        writePacket(job);
    }

    private void writePacket(WriteJob job) {
        String key = job.characteristic.getUuid().toString();
        await(WRITE + key, () -> {
            writeJobs.remove(key);
            job.callback.onWriteFailure(new TimeoutException());
        });
        job.characteristic.setValue(job.packets[job.index]);
        if (!gatt.writeCharacteristic(job.characteristic) && answered(WRITE + key)) {
            writeJobs.remove(key);
            job.callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail"));
        }
    }

    void removeWriteCallback(String uuidWrite) {
        writeJobs.remove(uuidWrite);
        answered(WRITE + uuidWrite);
    }

    void read(String uuidService, String uuidRead, BleReadCallback callback) {
        BluetoothGattCharacteristic ch = characteristic(uuidService, uuidRead);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            callback.onReadFailure(new OtherException("this characteristic not support read!"));
            return;
        }
        String key = ch.getUuid().toString();
        readCallbacks.put(key, callback);
        await(READ + key, () -> {
            readCallbacks.remove(key);
            callback.onReadFailure(new TimeoutException());
        });
        if (!gatt.readCharacteristic(ch) && answered(READ + key)) {
            readCallbacks.remove(key);
            callback.onReadFailure(new OtherException("gatt readCharacteristic fail"));
        }
    }

    void removeReadCallback(String uuidRead) {
        readCallbacks.remove(uuidRead);
        answered(READ + uuidRead);
    }

    private final BluetoothGattCallback coreCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                gatt = g;
                if (newState == BluetoothProfile.STATE_CONNECTED && pending.containsKey(CONNECT)) {
                    handler.postDelayed(() -> {
                        if (!g.discoverServices() && answered(CONNECT)) {
                            connectFailed(new OtherException("GATT discover services exception occurred!"));
                        }
                    }, DISCOVER_DELAY);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        closed(status);
                    } else if (answered(CONNECT)) {
                        connectFailed(new GattException(status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (!answered(CONNECT)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(new GattException(status));
                    return;
                }
                connected = true;
                manager.linkUp(BleBluetooth.this);
                gattCallback.onConnectSuccess(bleDevice, g, status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                if (!answered(MTU)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtuCallback.onMtuChanged(mtu);
                } else {
                    mtuCallback.onSetMTUFailure(new GattException(status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            String key = descriptor.getCharacteristic().getUuid().toString();
            handler.post(() -> {
                Object callback = notifyCallbacks.get(key);
                if (!answered(NOTIFY + key) || callback == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    notifyCallbacks.remove(key);
                    subscribeFailed(callback, new GattException(status));
                } else if (callback instanceof BleNotifyCallback) {
                    ((BleNotifyCallback) callback).onNotifySuccess();
                } else {
                    ((BleIndicateCallback) callback).onIndicateSuccess();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            String key = ch.getUuid().toString();
            byte[] value = ch.getValue() == null ? null : ch.getValue().clone();
            handler.post(() -> {
                Object callback = notifyCallbacks.get(key);
                if (callback instanceof BleNotifyCallback) {
                    ((BleNotifyCallback) callback).onCharacteristicChanged(value);
                } else if (callback instanceof BleIndicateCallback) {
                    ((BleIndicateCallback) callback).onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            String key = ch.getUuid().toString();
            handler.post(() -> {
                WriteJob job = writeJobs.get(key);
                if (job == null || !answered(WRITE + key)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeJobs.remove(key);
                    job.callback.onWriteFailure(new GattException(status));
                    return;
                }
                job.callback.onWriteSuccess(job.index + 1, job.packets.length, job.packets[job.index]);
                if (++job.index < job.packets.length) {
                    writePacket(job);
                } else {
                    writeJobs.remove(key);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            String key = ch.getUuid().toString();
            byte[] value = ch.getValue() == null ? null : ch.getValue().clone();
            handler.post(() -> {
                BleReadCallback callback = readCallbacks.remove(key);
                if (callback == null || !answered(READ + key)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReadSuccess(value);
                } else {
                    callback.onReadFailure(new GattException(status));
                }
            });
        }
    };
}
