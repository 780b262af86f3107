// Stand-in for FastBLE's com.clj.fastble.exception.OtherException (FastBLE is served by no registry).
package com.clj.fastble.exception;

public class OtherException extends BleException {
    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }
}
