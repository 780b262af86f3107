/*
 * Holds a ruler's identity, filled from a scan result by buildData and read back through getters;
 * with no setters, buildData is the only way to fill it.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A tape-measure (ruler) device.
 */
public class QNBleRulerDevice {
    private String mac;
    private String modeId;
    private String bluetoothName;

    /**
     * Takes MAC, model and Bluetooth name from the ruler's advertisement.
     */
    public void buildData(ScanResult scanResult) {
        this.mac = scanResult.getMac();
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        // Unlike the kitchen scale, the name kept here is the advertised local name from the scan
        // result, not a model name looked up by id.
        this.bluetoothName = scanResult.getLocalName();
    }

    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }
}
