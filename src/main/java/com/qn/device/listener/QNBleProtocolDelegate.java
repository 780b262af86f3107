package com.qn.device.listener;

/**
 * Supplied by an app that runs the Bluetooth link itself (QNBleApi.buildProtocolHandler).
 */
public interface QNBleProtocolDelegate {
}
