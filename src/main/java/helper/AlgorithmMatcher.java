package helper;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the body-composition algorithm for a user. -1 means no algorithm fits; 0 (like 10) leaves
 * the choice to the scale's own method.
 */
public final class AlgorithmMatcher {

    private AlgorithmMatcher() {
    }

    /**
     * Every shape and goal the SDK knows (none or normal, none or staying healthy) is served by the
     * standard algorithm, the scale's own: 0. A missing shape or goal fits none.
     */
    public static int match(UserShape shape, UserGoal goal) {
        return shape == null || goal == null ? -1 : 0;
    }

    /**
     * The algorithm for the athlete type. The calculation (BleScaleData) uses the same formulas
     * for athletes and others, so the algorithm stays as it is.
     */
    public static int convertAlgorithm(int athleteType, int algorithm) {
        return algorithm;
    }
}
