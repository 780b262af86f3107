package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

/**
 * 指定用户测量数据的蓝牙称重监听
 */
public interface QNUserScaleDataListener extends QNScaleDataListener {

    /**
     * 用户注册完成
     *
     * @param bleDevice   蓝牙称
     * @param qnUser      用户
     */
    default void registerUserComplete(QNBleDevice bleDevice, QNUser qnUser) {

    }

    /**
     * 获取指定用户最后一次测量数据的hmac
     *
     * @param device 蓝牙称
     * @param qnUser 用户
     * @return 最后一次测量数据hmac
     */
    default String getLastDataHmac(QNBleDevice device, QNUser qnUser) {
        // Returns null unless an implementation overrides it, so by default no hmac of an earlier
        // measurement is offered.
        return null;
    }

}
