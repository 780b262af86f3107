// Stand-in for the Wi-Fi body scale itself (a BLE + Wi-Fi device), which can't be had here. It
// advertises its name and last weighing, offers Device Information (180A), Battery (180F) and its
// own service (FFF0: answers notified on FFF1, commands written to FFF2), and keeps and answers
// what the SDK's frames tell it (head A5, command, length, payload, checksum of command + length +
// payload) as the scale would. It uses Android's Bluetooth classes only: a test hands its advert
// to the phone's scanner and its services and answers to the phone's GATT link through
// Robolectric's Bluetooth shadows (link() wraps the link's callback).
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays a scale for tests. advert() builds a scan result whose manufacturer data carries the MAC
 * and a settled weighing frame. link() wraps the phone's GATT callback so that each successful
 * write to the command characteristic is fed into receive(). receive() buffers packets, skips
 * bytes until the A5 head and waits until a whole frame (length + 4 bytes) is there. It drops
 * frames with a wrong checksum and hands the rest to obey(), which sets the public fields or
 * queues answers. Every notification is posted to the main looper and goes out only while linked
 * and after the app wrote the enable value to that characteristic's CCCD; it is split into 20-byte
 * packets, and a null value goes out as one null packet. Joining Wi-Fi answers a failure code
 * unless a domain was set and the SSID and password match an entry in networks.
 */
public class WifiBodyScale {

    public static final UUID SERVICE = uuid(0xFFF0);
    private static final UUID CCCD = uuid(0x2902);
    private static final int HEAD = 0xA5;

    public final String mac;
    public final String name;
    public final String serialNumber;
    /** Networks the scale reaches: SSID to password. */
    public final Map<String, String> networks = new HashMap<>();
    /** Stored weighings: {weight in 10 g, UTC seconds}. */
    public final List<long[]> history = new ArrayList<>();
    /** Weight in 10 g of the last weighing, sent in the advert. */
    public int weight;

    // what the app set
    public String domain;
    public String serverIp;
    public String ssid;
    public String password;
    /** The network joined, null when off Wi-Fi. */
    public String joinedSsid;
    public long utcSeconds;
    /** year, month, day, hour, minute, second */
    public int[] localTime;
    /** unit, height, age, sex */
    public int[] unitAndUser;
    public boolean resetDone;
    public boolean byeReceived;

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic answers;
    private final BluetoothGattCharacteristic commands;
    private final BluetoothGattCharacteristic battery;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean linked;

    public WifiBodyScale(String mac, String name, String serialNumber, String modelNumber, int batteryLevel) {
        this.mac = mac;
        this.name = name;
        this.serialNumber = serialNumber;
        BluetoothGattService info = new BluetoothGattService(uuid(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(0x2A24, modelNumber.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(0x2A28, "V1.0.2".getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(0x2A25, serialNumber.getBytes(StandardCharsets.UTF_8)));
        BluetoothGattService power = new BluetoothGattService(uuid(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        power.addCharacteristic(battery = notifying(0x2A19, BluetoothGattCharacteristic.PROPERTY_READ));
        battery.setValue(new byte[]{(byte) batteryLevel});
        BluetoothGattService own = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        own.addCharacteristic(answers = notifying(0xFFF1, 0));
        own.addCharacteristic(commands = new BluetoothGattCharacteristic(uuid(0xFFF2),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        services.addAll(Arrays.asList(info, power, own));
    }

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic readable(int id, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    private static BluetoothGattCharacteristic notifying(int id, int moreProperties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | moreProperties, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    public List<BluetoothGattService> services() {
        return services;
    }

    /** A scale on a link doesn't advertise. */
    public boolean isLinked() {
        return linked;
    }

    /** Flags, name, and manufacturer data: company id 0x0A0A, MAC, last weighing frame (locked). */
    public ScanResult advert() {
        byte[] weighing = weighing(true);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        record.write(n.length + 1);
        record.write(0x09);
        record.write(n, 0, n.length);
        record.write(1 + 2 + 6 + weighing.length);
        record.write(0xFF);
        record.write(0x0A);
        record.write(0x0A);
        for (String part : mac.split(":")) {
            record.write(Integer.parseInt(part, 16));
        }
        record.write(weighing, 0, weighing.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** Wraps the phone's callback of a GATT link to this scale: the scale reads what is written to it. */
    public BluetoothGattCallback link(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                linked = newState == BluetoothProfile.STATE_CONNECTED;
                received.reset();
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c == commands && status == BluetoothGatt.GATT_SUCCESS) {
                    receive(c.getValue());
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
        };
    }

    /** A weighing: first still changing, then settled. */
    public void stepOn(int weight) {
        this.weight = weight;
        notify(answers, weighing(false));
        notify(answers, weighing(true));
    }

    /** Weight (10 g), settled flag, UTC seconds. */
    private byte[] weighing(boolean lock) {
        long now = System.currentTimeMillis() / 1000;
        return frame(0x90, (byte) (weight >> 8), (byte) weight, (byte) (lock ? 1 : 0),
                (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now);
    }

    /** The battery level characteristic notifies value (may be anything the scale's firmware sends). */
    public void notifyBattery(byte[] value) {
        notify(battery, value);
    }

    private void notify(BluetoothGattCharacteristic c, byte[] data) {
        handler.post(() -> {
            if (!linked || !Arrays.equals(c.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            for (int i = 0; data == null || i < data.length; i += 20) {
                byte[] packet = data == null ? null : Arrays.copyOfRange(data, i, Math.min(data.length, i + 20));
                c.setValue(packet);
                app.onCharacteristicChanged(gatt, c, packet);
                if (data == null) {
                    break;
                }
            }
        });
    }

    private static byte[] frame(int cmd, byte... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) HEAD;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[f.length - 1] = (byte) sum(f);
        return f;
    }

    private static int sum(byte[] f) {
        int s = 0;
        for (int i = 1; i < f.length - 1; i++) {
            s += f[i] & 0xFF;
        }
        return s & 0xFF;
    }

    private void answer(int cmd, String text) {
        notify(answers, frame(cmd, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Packets of the command stream; each whole frame with a right checksum is obeyed. */
    private void receive(byte[] packet) {
        received.write(packet, 0, packet.length);
        byte[] b = received.toByteArray();
        int i = 0;
        while (i < b.length) {
            if ((b[i] & 0xFF) != HEAD) {
                i++;
                continue;
            }
            if (b.length - i < 3 || b.length - i < (b[i + 2] & 0xFF) + 4) {
                break;
            }
            byte[] f = Arrays.copyOfRange(b, i, i + (b[i + 2] & 0xFF) + 4);
            i += f.length;
            if (sum(f) == (f[f.length - 1] & 0xFF)) {
                obey(f[1] & 0xFF, Arrays.copyOfRange(f, 3, f.length - 1));
            }
        }
        received.reset();
        received.write(b, i, b.length - i);
    }

    private void obey(int cmd, byte[] p) {
        String text = new String(p, StandardCharsets.UTF_8);
        switch (cmd) {
            case 0x01:
                localTime = new int[]{((p[0] & 0xFF) << 8) | (p[1] & 0xFF), p[2], p[3], p[4], p[5], p[6]};
                break;
            case 0x02:
                utcSeconds = ((long) (p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                break;
            case 0x03:
                unitAndUser = new int[]{p[0], p[1] & 0xFF, p[2], p[3]};
                break;
            case 0x04:
                for (long[] h : history) {
                    long t = h[1];
                    notify(answers, frame(0x84, (byte) (h[0] >> 8), (byte) h[0],
                            (byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t));
                }
                notify(answers, frame(0x84));
                break;
            case 0x05:
                history.clear();
                break;
            case 0x06:
                resetDone = true;
                domain = serverIp = ssid = password = joinedSsid = null;
                history.clear();
                break;
            case 0x07:
                byeReceived = true;
                break;
            case 0x20:
                answer(0xA0, ssid);
                answer(0xA1, password);
                break;
            case 0x21:
                ssid = text;
                break;
            case 0x22:
                password = text;
                join();
                break;
            case 0x23:
                ssid = password = joinedSsid = null;
                answer(0xA0, null);
                break;
            case 0x24:
                joinedSsid = null;
                break;
            case 0x25:
                serverIp = text;
                answer(0xA5, null);
                break;
            case 0x26:
                domain = text;
                answer(0xA6, null);
                break;
            default:
                break;
        }
    }

    /** Joins ssid with password; the serial number on success, else a failure reason (ordinal). */
    private void join() {
        int reason = domain == null ? 1 : !networks.containsKey(ssid) ? 3 : !networks.get(ssid).equals(password) ? 4 : -1;
        if (reason >= 0) {
            notify(answers, frame(0xAF, (byte) reason));
        } else {
            joinedSsid = ssid;
            answer(0xA2, serialNumber);
        }
    }
}
