package com.qn.device.out;

/**
 * Which indicators a scale shows for a user; handed to QNBleApi.buildUser and kept with the user.
 */
public class QNIndicateConfig {
}
