// Stand-in for the scale itself (Bluetooth hardware can't be had): builds the advertisement a
// scale of the stand-in layout (see ScaleBleUtils) sends, for tests and tries to feed through
// Robolectric's ShadowBluetoothLeScanner:
//   StandInScale scale = new StandInScale("C4:00:00:00:00:01", "QN-Scale", "04E4", 130);
//   shadowOf(adapter.getBluetoothLeScanner()).addScanResult(scale.toScanResult(-60));
// (results added before the scan starts are delivered when it starts), or hand
// scale.advertisement() to QNBleApi.buildDevice and its siblings.
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.dravanex.scale.utils.ScaleBleUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class StandInScale {
    public final String mac;
    public final String name;
    private final byte[] frame = new byte[ScaleBleUtils.FRAME_LENGTH];

    /** model: 4 hex digits; scaleType: the decoder type (frame byte 2). */
    public StandInScale(String mac, String name, String model, int scaleType) {
        this.mac = mac;
        this.name = name;
        int modelId = Integer.parseInt(model, 16);
        frame[0] = (byte) (modelId >> 8);
        frame[1] = (byte) modelId;
        frame[2] = (byte) scaleType;
    }

    /** screen: 0 on, 1 off, 2 new-mode on, 3 new-mode off. */
    public StandInScale screen(int screen) {
        frame[3] = (byte) screen;
        return this;
    }

    /** ScaleBleUtils.FLAG_* values or-ed together. */
    public StandInScale flags(int flags) {
        frame[4] = (byte) flags;
        frame[5] = (byte) (flags >> 8);
        return this;
    }

    public StandInScale users(int total, int registered) {
        frame[6] = (byte) (total << 4 | registered & 0x0F);
        return this;
    }

    public StandInScale versions(int firmware, int hardware, int scale) {
        frame[7] = (byte) firmware;
        frame[8] = (byte) hardware;
        frame[9] = (byte) scale;
        return this;
    }

    /** A broadcast scale's weighing: unit in BLE form, weight in kg, impedance in ohm. */
    public StandInScale weighing(int bleUnit, double weightKg, boolean steady, int impedance, int measureCode) {
        int weight = (int) Math.round(weightKg * 100);
        frame[10] = (byte) bleUnit;
        frame[11] = (byte) (steady ? 1 : 0);
        frame[12] = (byte) (weight >> 8);
        frame[13] = (byte) weight;
        frame[14] = (byte) (impedance >> 8);
        frame[15] = (byte) impedance;
        frame[16] = (byte) measureCode;
        return this;
    }

    /** The raw advertisement: flags, complete local name (when named), manufacturer data. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (name != null) {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            out.write(nameBytes.length + 1);
            out.write(0x09);
            out.write(nameBytes, 0, nameBytes.length);
        }
        out.write(frame.length + 3);
        out.write(0xFF);
        out.write(ScaleBleUtils.COMPANY_ID & 0xFF);
        out.write(ScaleBleUtils.COMPANY_ID >> 8);
        out.write(frame, 0, frame.length);
        return out.toByteArray();
    }

    /** The advertisement as Android's scanner reports it. */
    public android.bluetooth.le.ScanResult toScanResult(int rssi) {
        return new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                android.bluetooth.le.ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos());
    }
}
