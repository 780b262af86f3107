package com.norveto.ppscale.business.state;

/**
 * The phone's Bluetooth switch.
 */
public enum PPBleSwitchState {
    PPBleSwitchStateOff,
    PPBleSwitchStateOn
}
