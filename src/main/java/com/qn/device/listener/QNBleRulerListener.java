package com.qn.device.listener;

import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

/**
 * 围度尺连接及数据监听
 */
public interface QNBleRulerListener {
    /**
     * 发现围度尺
     *
     * @param device 围度尺
     */
    void onRulerDeviceDiscover(QNBleRulerDevice device);

    /**
     * 围度尺连接中
     *
     * @param device 围度尺
     */
    default void onRulerConnecting(QNBleRulerDevice device) {

    }

    /**
     * 围度尺连接成功
     *
     * @param device 围度尺
     */
    void onRulerConnected(QNBleRulerDevice device);

    /**
     * 围度尺断开连接
     *
     * @param device 围度尺
     */
    void onRulerDisconnected(QNBleRulerDevice device);

    /**
     * 围度尺连接失败
     *
     * @param device 围度尺
     */
    void onRulerConnectFail(QNBleRulerDevice device);

    /**
     * 收到实时测量数据
     *
     * @param data   峰值数据
     * @param device 围度尺
     */
    void onGetReceiveRealTimeData(QNBleRulerData data, QNBleRulerDevice device);

    /**
     * 收到测量数据
     *
     * @param data   数据（所有:01、03、04，其他:00）
     * @param device 围度尺
     */
    void onGetReceiveResultData(QNBleRulerData data, QNBleRulerDevice device);


}
