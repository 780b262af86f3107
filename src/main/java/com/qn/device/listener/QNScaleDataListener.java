package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNHeightDeviceFunction;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

/**
 * 称重监听
 */
public interface QNScaleDataListener {
    /**
     * 获取蓝牙版本号
     *
     * @param device     蓝牙设备
     * @param bleVerCode 版本号
     */
    default void onGetBleVer(QNBleDevice device, int bleVerCode) {

    }

    /**
     * 获取秤同步的测量数据
     *
     * @param qnBleDevice 蓝牙称
     * @param qnScaleData 测量数据
     */
    default void onGetScaleData(QNBleDevice qnBleDevice, QNScaleData qnScaleData) {

    }

    /**
     * 已存储数据
     *
     * @param qnBleDevice     蓝牙称
     * @param storedScaleList 存储数据
     */
    default void onGetStoredScale(QNBleDevice qnBleDevice, List<QNScaleStoreData> storedScaleList) {

    }

    /**
     * 秤上电量变化监听
     *
     * @param device    蓝牙称
     * @param batteryLevel 当前电量剩余量
     * @param lowElectric  是否低电量报警 true:是  false:否
     */
    default void onGetBatteryLevel(QNBleDevice device, int batteryLevel, boolean lowElectric) {

    }


    /**
     * 秤上重量
     *
     * @param bleDevice     蓝牙称
     * @param weight_g      体重 单位g
     */
    default void onGetUnsteadyWeight(QNBleDevice bleDevice, double weight_g) {

    }

    /**
     * 网络微信配置结果返回
     * @param ssid
     * @param state 0成功，1:超时，2：失败
     */
    default void onScanHeightScaleWifiSsidResult(QNBleDevice bleDevice,String ssid, int state){

    }

    /**
     * 网络微信配置扫描完成
     * @param errorCode 0成功，1:超时，2：失败
     */
    default void onScanHeightScaleWifiSsidFinish(QNBleDevice bleDevice, int errorCode){

    }

    /**
     * 获取网络微信配置
     * @param qnBleDevice
     * @param state true：成功，false：失败
     * @param configResult
     */
    default void onGetHeightScaleWifiConfig(QNBleDevice qnBleDevice, boolean state, String configResult){

    }

    /**
     * 清除网络微信配置
     * @param deviceScale
     * @param state 状态成功或者失败
     */
    default void onClearHeightScaleWifiConfigState(QNBleDevice deviceScale, boolean state){

    }


    /**
     * 设置网络微信配置
     * @param qnBleDevice
     * @param isWifi true：WiFi，false：蓝牙
     * @param isTest true：测试，false：正式环境
     * @param isShowData true：展示数据，false：不展示数据
     * @param state 状态成功或者失败
     */
    default void onSetHeightScaleConfigState(QNBleDevice qnBleDevice, boolean isWifi, boolean isTest, boolean isShowData, boolean state){

    }

    /**
     *  获取网络微信配置
     * @param qnBleDevice
     */
    default void onGetHeightScaleConfig(QNBleDevice qnBleDevice, QNHeightDeviceFunction config){

    }

    /**
     * 电量变化监听
     *
     * @param electric 电量
     */
    default void onGetElectric(QNBleDevice bleDevice, int electric) {

    }

    /**
     * 扫码枪状态改变回调
     *
     * @param code 扫到的二维码
     * @param isOn 是否打开
     */
    default void onGetBarCodeGunState(String code, boolean isOn) {

    }

    /**
     * 扫码枪扫码回调
     *
     * @param code       扫到的二维码
     * @param codeFormat 二维码格式
     */
    default void onGetBarCode(String code, String codeFormat) {

    }

    /**
     * 扫码枪扫码失败回调
     *
     * @param errorCode 错误枚举
     */
    default void onGetBarCodeFail(String errorCode) {

    }

    /**
     * 秤的开始、结束测量回调
     *
     * @param qnBleDevice            蓝牙称
     * @param qnScaleMeasurementState 秤测量状态
     */
    default void onScaleStateChange(QNBleDevice qnBleDevice, int qnScaleMeasurementState) {

    }

    /**
     * 电子秤相关事件监听
     * @param qnBleDevice
     * @param qnScaleEvent
     */
    default void onScaleEventChange(QNBleDevice qnBleDevice, int qnScaleEvent) {

    }

    /**
     * 获取对应蓝牙设备唯一标识码 SN
     * @param qnBleDevice 操作的蓝牙设备
     * @param snCode 蓝牙设备 SN 码
     */
    default void readSnComplete(QNBleDevice qnBleDevice, String snCode) {

    }

    /**
     * 恢复出厂设置返回
     *
     * @param result
     */
    default void deviceRestoreFactorySettings(QNBleDevice device, int result) {

    }

    /**
     * 修改用户曲线算法数据
     * @param state
     */
    default void updateUserCurveDataResult(QNBleDevice bleDevice, int state) {

    }

    /**
     * 修改用户体型体态算法数据
     * @param state
     */
    default void updateSlimDeviceConfigResult(QNBleDevice bleDevice,int state){

    }

    /**
     * 修改体型体态下机开关
     * @param state
     */
    default void updateUserSlimConfigResult(QNBleDevice bleDevice,int state){

    }
}
