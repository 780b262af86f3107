// Stand-in for the scale itself (Bluetooth hardware can't be had): builds the advertisement a
// scale of the stand-in layout (see ScaleBleUtils) sends, for tests and tries to feed through
// Robolectric's ShadowBluetoothLeScanner:
//   StandInScale scale = new StandInScale("C4:00:00:00:00:01", "QN-Scale", "04E4", 130);
//   shadowOf(adapter.getBluetoothLeScanner()).addScanResult(scale.toScanResult(-60));
// (results added before the scan starts are delivered when it starts), or hand
// scale.advertisement() to QNBleApi.buildDevice and its siblings.
// Switched on (on()), a scale can be linked to by the connection services (ScaleBleService) by
// its MAC; linked, it reports what a test does on it: weigh() the changing weights, measure() the
// settled measurement; records kept with store() are handed over when a link opens. A broadcast
// scale (types 120, 121, 124) is never linked: its weighing() goes out in its advertisement.
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.dravanex.scale.utils.ScaleBleUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInScale {
    public final String mac;
    public final String name;
    private final byte[] frame = new byte[ScaleBleUtils.FRAME_LENGTH];
    private static final Map<String, StandInScale> SWITCHED_ON = new ConcurrentHashMap<>();
    private final List<Record> memory = new ArrayList<>();
    private volatile Link link;

    /** One measurement: weight in kg, impedances at 50 and 500 kHz in ohm, heart rate (0: none). */
    public static final class Record {
        public final double kg;
        public final int r50, r500, heartRate;
        public final Date time;

        public Record(double kg, int r50, int r500, int heartRate, Date time) {
            this.kg = kg;
            this.r50 = r50;
            this.r500 = r500;
            this.heartRate = heartRate;
            this.time = time;
        }
    }

    /** The connection service's side of a link: what the scale tells it. */
    public interface Link {
        void weight(double kg);

        void measured(Record record);
    }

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

    /** Switches the scale on: a connection service can link to it by its MAC. */
    public StandInScale on() {
        SWITCHED_ON.put(mac, this);
        return this;
    }

    /** The switched-on scale with that MAC, null when none is. */
    public static StandInScale reach(String mac) {
        return mac == null ? null : SWITCHED_ON.get(mac);
    }

    /** Opens (or with null closes) the link; an opening link takes the stored records. */
    public synchronized List<Record> link(Link link) {
        this.link = link;
        List<Record> records = new ArrayList<>();
        if (link != null) {
            records.addAll(memory);
            memory.clear();
        }
        return records;
    }

    public boolean isLinked() {
        return link != null;
    }

    /** A measurement kept in the scale's memory until the next link opens. */
    public synchronized StandInScale store(double kg, int r50, int r500, int heartRate, Date time) {
        memory.add(new Record(kg, r50, r500, heartRate, time));
        return this;
    }

    /** Someone on the scale: the changing weights in kg, over the link. */
    public void weigh(double... kg) {
        for (double w : kg) {
            link.weight(w);
        }
    }

    /** The weighing settles: the measurement over the link, taken now. */
    public void measure(double kg, int r50, int r500, int heartRate) {
        link.measured(new Record(kg, r50, r500, heartRate, new Date()));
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
