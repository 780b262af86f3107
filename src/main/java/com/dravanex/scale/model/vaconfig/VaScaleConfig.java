/*
 * Holds one buzzer setting for a VA scale, starting at Buzzer.NO_SET. It is Serializable so it can
 * travel inside a serialized BleUser.
 */
package com.dravanex.scale.model.vaconfig;

import java.io.Serializable;

/**
 * Device settings written to a VA scale.
 */
public class VaScaleConfig implements Serializable {
    private Buzzer buzzerSetting = Buzzer.NO_SET;

    public Buzzer getBuzzerSetting() {
        return buzzerSetting;
    }

    public void setBuzzerSetting(Buzzer buzzerSetting) {
        this.buzzerSetting = buzzerSetting;
    }
}
