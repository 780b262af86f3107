package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 连接监听接口
 */
public interface QNBleConnectionChangeListener {
    /** 正在连接 */
    default void onConnecting(QNBleDevice device) {

    }

    /** 服务发现完成 */
    default void onServiceSearchComplete(QNBleDevice device) {

    }

    /** 连接成功(包含服务发现完成回调) */
    void onConnected(QNBleDevice device);

    /** 正在断开连接 */
    default void onDisconnecting(QNBleDevice device) {

    }

    /** 断开了连接 */
    void onDisconnected(QNBleDevice device);

    /** 连接失败 */
    void onConnectError(QNBleDevice device, int errorCode);

    /** 开始交互:即可以读取用户信息或收发数据 */
    void onStartInteracting(QNBleDevice device);


}
