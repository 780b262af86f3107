/*
 * Three buzzer states; VaScaleConfig starts from NO_SET until a setter changes it.
 */
package com.dravanex.scale.model.vaconfig;

public enum Buzzer {
    DISABLE, ENABLE, NO_SET
}
