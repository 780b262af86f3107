package com.qn.device.out;

/**
 * Settings for kitchen scales (QNBleApi.setBleKitchenDeviceConfig).
 */
public class QNBleKitchenConfig {
}
