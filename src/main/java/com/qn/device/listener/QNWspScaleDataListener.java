package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

/**
 * 单/双编码解析的蓝牙称重监听
 *
 */
public interface QNWspScaleDataListener extends  QNScaleDataListener{

    /**
     * 获取对应蓝牙设备唯一标识码 SN
     * @param qnBleDevice 操作的蓝牙设备
     * @param snCode 蓝牙设备 SN 码
     */
    default void wspReadSnComplete(QNBleDevice qnBleDevice, String snCode) {

    }

    /**
     * 恢复出厂设置返回
     *
     * @param result
     */
    default void wspRestoreFactorySettings(QNBleDevice device, boolean result) {

    }

    /**
     * 获取对应蓝牙设备时钟同步状态
     * @param qnBleDevice 操作的蓝牙设备
     * @param syncState 时钟同步状态 以 true、false 表示,true 时钟同步成功、false 时钟同步失败
     */
    default void wspLocationSyncStatus(QNBleDevice qnBleDevice, boolean syncState) {

    }

    /**
     * 用户注册完成
     *
     * @param qnBleDevice   蓝牙称
     * @param qnUser      用户
     */
    default void wspRegisterUserComplete(QNBleDevice qnBleDevice, QNUser qnUser) {

    }

    /**
     * 获取指定用户最后一次测量数据的hmac
     *
     * @param qnBleDevice 蓝牙称
     * @param qnUser 用户
     * @return 最后一次测量数据hmac
     */
    default String wspGetLastDataHmac(QNBleDevice qnBleDevice, QNUser qnUser) {
        // Returns null unless an implementation overrides it, so by default no hmac of an earlier
        // measurement is supplied for the user on this scale.
        return null;
    }


}
