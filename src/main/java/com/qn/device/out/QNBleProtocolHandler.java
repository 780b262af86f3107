package com.qn.device.out;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * 协议处理器
 * <p>
 * Built by QNBleApi.buildProtocolHandler for an app that runs the Bluetooth link itself: it keeps
 * the scale, user, device and delegate the protocol exchange works with. Nothing in this SDK calls
 * it further.
 */
public class QNBleProtocolHandler {

    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }
}
