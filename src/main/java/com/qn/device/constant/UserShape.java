package com.qn.device.constant;

/**
 * The user's body shape; with UserGoal it picks the calculation algorithm (helper.AlgorithmMatcher).
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_NORMAL(1);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
