/*
 * Holds four identifying strings of a tape device, filled by setters. Of these, only mac can be
 * read back here.
 */
package com.dravanex.tape.model;

/**
 * The ruler (tape) a measurement service connects to.
 */
public class TapeUser {
    private String userId;
    private String mac;
    private String internalModel;
    private String bluetoothName;

    public void setUserId(String userId) { this.userId = userId; }
    public void setMac(String mac) { this.mac = mac; }
    public void setInternalModel(String internalModel) { this.internalModel = internalModel; }
    public void setBluetoothName(String bluetoothName) { this.bluetoothName = bluetoothName; }
    public String getMac() { return mac; }
}
