package com.qn.device.out;

/**
 * A user's slimming settings on a slim scale (QNBleApi.updateUserSlimConfig).
 */
public class QNSlimUserSlimConfig {
}
