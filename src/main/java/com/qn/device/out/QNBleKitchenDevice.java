/*
 * Models one kitchen scale found by a scan. buildData copies its identity from a ScanResult: MAC,
 * model id, model name and signal strength. The weighing state (the negative, overload, peel,
 * stable and bluetooth flags, the unit and the weight) is written through separate setters, so the
 * identity and the weighing are filled at different times.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

import qn.scale.helper.DeviceConfig;

/**
 * A kitchen scale: who it is (from its advertisement) and its last weighing.
 */
public class QNBleKitchenDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private boolean bluetooth;
    /**
     * The weighing flags start false and the unit and weight start at 0 until a setter writes
     * them; buildData never touches them.
     */
    private boolean negative;
    private boolean overload;
    private boolean peel;
    private boolean stable;
    private int unit;
    private double weight;

    /**
     * Takes MAC, model, name and signal from the advertisement. Both protocol generations (type 123
     * old, 101 new) advertise the same identity.
     */
    public void buildData(ScanResult scanResult, boolean newProtocol) {
        this.mac = scanResult.getMac();
        // The model id is decoded from the advertisement first because the name lookup on the next
        // line is keyed by it.
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        // The name kept here is the model name from the device-info entry for that model id, not
        // the Bluetooth name the scale advertises.
        this.name = DeviceConfig.getDeviceInfo(modeId).getModel();
        this.rssi = scanResult.getRssi();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public void setOverload(boolean overload) {
        this.overload = overload;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
