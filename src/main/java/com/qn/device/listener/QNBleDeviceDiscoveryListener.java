package com.qn.device.listener;

import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

/**
 * 发现设备的监听接口
 */
public interface QNBleDeviceDiscoveryListener {
    /** 开始扫描 */
    void onStartScan();

    /** 发现秤(过滤型号后返回) */
    void onDeviceDiscover(QNBleDevice device);

    /** 发现广播设备 */
    default void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {

    }

    /** 发现厨房设备 */
    default void onKitchenDeviceDiscover(QNBleKitchenDevice device) {

    }

    /** 扫描停止 */
    void onStopScan();

    /** 扫描失败 */
    void onScanFail(int errorCode);
}
