// Stand-in for the scale SDK's device-link layer (broadcast-scale decoder; Bluetooth hardware and
// the vendor's device library can't be had): the weighing a broadcast scale (types 120, 121, 124)
// puts in its advertisement, bytes 10-16 of the stand-in frame (layout in ScaleBleUtils).
package com.dravanex.scale.model;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.scale.utils.ScaleBleUtils;

public class BaseBroadcastData {
    private int unitType;
    private boolean steady;
    private double weight;
    private int resistanceValue;
    private int measureCode;

    /** Null when the type is no broadcast scale or the advertisement carries no frame. */
    public static BaseBroadcastData buildData(byte[] scanRecord, int type) {
        if (type != 120 && type != 121 && type != 124) {
            return null;
        }
        byte[] frame = ScaleBleUtils.frame(ScanRecord.parseFromBytes(scanRecord));
        if (frame == null) {
            return null;
        }
        BaseBroadcastData data = new BaseBroadcastData();
        data.unitType = frame[10] & 0xFF;
        data.steady = (frame[11] & 1) != 0;
        data.weight = ((frame[12] & 0xFF) << 8 | frame[13] & 0xFF) / 100.0;
        data.resistanceValue = (frame[14] & 0xFF) << 8 | frame[15] & 0xFF;
        data.measureCode = frame[16] & 0xFF;
        return data;
    }

    public int getUnitType() {
        return unitType;
    }

    public boolean isSteady() {
        return steady;
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    public int getResistanceValue() {
        return resistanceValue;
    }

    public int getMeasureCode() {
        return measureCode;
    }
}
