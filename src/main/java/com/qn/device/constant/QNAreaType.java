package com.qn.device.constant;

/**
 * The region whose reference ranges a measurement is graded by.
 */
public enum QNAreaType {
    AreaTypeAsia(0);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
