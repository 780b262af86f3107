/*
 * Shares two QLExpress runners: one with default settings, and one with precise decimal arithmetic
 * turned on.
 */
package com.m2m.health.utils.health;

import com.ql.util.express.ExpressRunner;

public class ExpressRunnerUtils {

    public static final ExpressRunner EXPRESS_RUNNER_COMMON = new ExpressRunner();
    public static final ExpressRunner EXPRESS_RUNNER_PRECISE = new ExpressRunner(true, false);

}
