package com.qn.device.constant;

/**
 * The user's goal; with UserShape it picks the calculation algorithm (helper.AlgorithmMatcher).
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_STAY_HEALTH(1);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
