// Stand-in for FastBLE's com.clj.fastble.exception.TimeoutException (FastBLE is served by no registry).
package com.clj.fastble.exception;

public class TimeoutException extends BleException {
    public TimeoutException() {
        super(ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }
}
