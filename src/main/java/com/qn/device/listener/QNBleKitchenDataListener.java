package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * 厨房秤设备连接及称重监听
 */
public interface QNBleKitchenDataListener {
    /**
     * 称重连接中
     *
     * @param device 精密厨房秤
     */
    default void onBleKitchenConnecting(QNBleKitchenDevice device) {

    }

    /**
     * 称重连接成功
     *
     * @param device 精密厨房秤
     */
    void onBleKitchenConnected(QNBleKitchenDevice device);

    /**
     * 称重连接断开
     *
     * @param device 精密厨房秤
     */
    void onBleKitchenDisconnected(QNBleKitchenDevice device);

    /**
     * 称上数据
     *
     * @param device 精密厨房秤
     * @param weight 重量
     */
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    /**
     * 称重服务发现错误
     *
     * @param device    精密厨房秤
     * @param errorCode errorCode
     */
    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);


}
