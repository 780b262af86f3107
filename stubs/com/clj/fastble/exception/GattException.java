// Stand-in for FastBLE's com.clj.fastble.exception.GattException (FastBLE is served by no registry).
package com.clj.fastble.exception;

public class GattException extends BleException {
    public GattException(int gattStatus) {
        super(ERROR_CODE_GATT, "Gatt Exception Occurred! status " + gattStatus);
    }
}
