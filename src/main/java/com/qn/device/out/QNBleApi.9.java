package com.qn.device.out;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.bean.FileData;
import com.qn.device.bean.HmacData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.out.slim.SlimScaleManager;
import com.qn.device.out.receiver.DeviceEventReceiver;
import com.qn.device.out.receiver.DiscoveryReceiver;
import com.qn.device.out.receiver.RulerListener;
import com.yl.pack.YLPacker;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qn.scale.helper.DeviceConfig;
import qn.scale.helper.HmacCodec;
import helper.QNLog;

/**
 * Public SDK entry point. The init flag and the last status are static, so every instance shares
 * them, while the device, user and receivers are kept per instance.
 */
public class QNBleApi implements QNUnit {
    static boolean sdkInitialized = false;
    private String appId;
    private final Context context;
    private final ApiHandler handler;

    private DeviceEventReceiver bleDeviceReceiver;
    private DiscoveryReceiver discoveryReceiver;
    private QNBleDevice device;
    private QNUser currentUser;
    /**
     * Several methods overwrite this shared status on failure or success, so it only reflects the
     * most recent call that set it.
     */
    static CheckStatus currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    // MACs of devices that have already been registered
    private final List<String> pendingPackages = new ArrayList<>();

    private QNBleDeviceDiscoveryListener discoveryListener;

    private RulerListener rulerListener;


    /**
     * 离线计算体质
     *
     * @param qnUser   用户信息
     * @param qnAreaTypeCode  对应的区域代码
     * @param weightKg 体重  单位kg
     * @param measureTime 测量时间
     * @return 身体指标
     */
    public QNScaleData  physiqueCalculation( QNUser qnUser,  int qnAreaTypeCode, double weightKg,Date measureTime){
        // Returns null without calling anything when the config disables physique calculation, so
        // callers must handle a null result.
        if(!DeviceConfig.isPhysiqueSupported()){
            QNLog.e("QNBleApi-qnsdkX-2.29.1","当前配置不支持体质推算");
            return null;
        }
        // qnUser must be non-null; it is dereferenced before any check.
        BleUser user=qnUser.toBleUser(qnUser,false);
        BleScaleData bleScaleData=new BleScaleData();
        bleScaleData.setWeight(weightKg);
        bleScaleData.setMeasureTime(measureTime);
        // Only AreaTypeAsia maps to 8. Every other code, including unknown ones, maps to 1.
        int code=qnAreaTypeCode==QNAreaType.AreaTypeAsia.getCode()?8:1;
        bleScaleData.initWithSecAthlete(code,
                user.getHeight(),
                user.calcAge(),
                user.getGender(),
                user.getAthleteType(),BleScaleData.getAdjustProtein());

        return new QNScaleData().convertDataWithPhysiqueCalculation(bleScaleData);
    }


    /**
     * 获取认证设备Info 列表
     *
     */

    public Map<String, String> readAuthDeviceInfoList( QNResultCallback callback) {
        // The callback must be non-null here. When not initialized, the result is null, not an
        // empty map.
        if(!sdkInitialized){
            currentStatus=CheckStatus.ERROR_NOT_INIT_SDK;
            QNLog.e("QNBleApi-qnsdkX-2.29.1","readAuthDeviceInfoList "+"还未初始化就调用了此方法");
            callback.onResult(currentStatus.getCode(),currentStatus.getMsg());
            return null;
        }


        // The timestamp entry and the model entries share one map. If two models have the same
        // internal model, the later one in the list overwrites the earlier.
        Map<String,String > map=new HashMap<>();
        map.put("update_time_stamp",String.valueOf(DeviceConfig.updateTimeStamp));

        for(int i=0;i<DeviceConfig.models.size();i++){
            FileData.ModelsBean modelsBean=DeviceConfig.models.get(i);
            map.put(modelsBean.getInternalModel(), modelsBean.getModel());
        }

        CheckStatus status=CheckStatus.OK;
        // OK is reported through the callback before the map is returned.
        callback.onResult(status.getCode(),status.getMsg());

        return map;
    }

    /**
     *  阻抗加密时 重新计算体脂率数据
     *
     * @param qnUser   用户信息
     * @param lowFushemu 用于校验50阻抗的值
     * @param highFushemu 用于校验500阻抗的值
     * @param hmac  hmac数据
     * @param callback 结果回调
     * @return 身体指标
     */

    public QNScaleData recalculateScaleData(QNUser qnUser,
                            int lowFushemu,
                            int highFushemu,
                            String hmac,
                            QNResultCallback callback){
        CheckStatus status;
        // This method is only usable when resistance encryption is enabled in the config.
        // Otherwise it reports SHOULD_ENABLE_RES_ENCRYPT and returns null.
        if(!DeviceConfig.isResistanceEncrypt()){
            QNLog.e("QNBleApi-qnsdkX-2.29.1","未启用阻抗加密时不能使用此方法!");
            status=CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            callback.onResult(status.getCode(),status.getMsg());
            return null;
        }

        //hmac必须是合法的
        QNScaleStoreData qnScaleStoreData=new QNScaleStoreData();

        // A null unpack result means the hmac format is rejected. Field parsing happens separately
        // below.
        if(YLPacker.unpack(hmac)!=null){

            try {
                HmacData hmacData=HmacCodec.parseHmacData(hmac);
                String modelId=hmacData.getModelId();
                double weightKg=hmacData.getWeight();
                long measureTime=hmacData.getMeasureTime();
                int inner50=hmacData.getResistance50();
                int inner500=hmacData.getResistance500();
                int heartRate=hmacData.getHeartRate();
                String mac=hmacData.getMac();
                int category=hmacData.getCategory();
                int userScale=hmacData.getUserScaleFlag();
                // measureTime is in seconds and Date expects milliseconds, e.g. 1700000000 becomes
                // 1700000000000 ms.
                Date dt = new Date((long)measureTime * 1000);

                if(TextUtils.isEmpty(modelId)){
                    QNLog.e("QNBleApi-qnsdkX-2.29.1","设备型号为空");
                    status=CheckStatus.INVALIDATE_HMAC;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                BleScaleData bleScaleData1=new BleScaleData();
                // A zero result means the low value failed calibration. The high value is checked
                // the same way next, and either failure stops with DATA_VALIDATION_FAILED.
                double resVal=bleScaleData1.calcCalibrationPublicResistance(weightKg,lowFushemu);
                if(resVal==0){
                    QNLog.e("QNBleApi-qnsdkX-2.29.1","校验失败");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }
                resVal=bleScaleData1.calcCalibrationPublicResistance(weightKg, highFushemu);
                if(resVal==0){
                    QNLog.e("QNBleApi-qnsdkX-2.29.1","校验失败");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                //比较 高低频阻抗是否一样
                double inner1= bleScaleData1.calcDecryptPublicResistance(weightKg,lowFushemu);
                double inner2= bleScaleData1.calcDecryptPublicResistance(weightKg, highFushemu);
                // Both decrypted resistances must match the hmac values within 0.5. For example,
                // 500.4 against 500 passes, while 500.6 against 500 fails.
                if(Math.abs(inner1-inner50)>0.5||Math.abs(inner2-inner500)>0.5){
                    QNLog.e("QNBleApi-qnsdkX-2.29.1","阻抗不一致");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }


                // The device is rebuilt from the model id and MAC inside the hmac, not taken from
                // the connected device.
                QNBleDevice qnBleDevice=new QNBleDevice().initWithModeIdAndMac(modelId,mac);

                qnScaleStoreData.setUser(qnUser);
                qnScaleStoreData.setWeight(weightKg);
                qnScaleStoreData.setInnerResistance50(inner50);
                qnScaleStoreData.setInnerResistance500(inner500);
                qnScaleStoreData.setHeartRate(heartRate);
                qnScaleStoreData.setCategory(category);
                qnScaleStoreData.setMeasureTime(dt);
                qnScaleStoreData.setUserScaleFlag(userScale);
                qnScaleStoreData.setBleDevice( qnBleDevice);

                // OK is reported before the recalculation below runs.
                status=CheckStatus.OK;
                callback.onResult(status.getCode(),status.getMsg());

                //进行重算
                return qnScaleStoreData.generateScaleData();

            }catch (Exception e){
                e.printStackTrace();
                QNLog.e("QNBleApi-qnsdkX-2.29.1","解析hmac出错");
                status=CheckStatus.INVALIDATE_HMAC;//数据不正确
                callback.onResult(status.getCode(),status.getMsg());
                return null;
            }
        }else {
            QNLog.e("QNBleApi-qnsdkX-2.29.1","hmac 不合法，无法进行解析");
            status=CheckStatus.INVALIDATE_HMAC;
            callback.onResult(status.getCode(),status.getMsg());
            return null;
        }

    }


    /**
     * 注册WiFi设备
     *
     * @param bleDevice 蓝牙设备
     * @param callback  结果回调
     *                  注意！！！！！！必须是双模秤才可以注册，如果是wifi专用秤是不可以注册的。请注意
     */

    public void registerWiFiBleDevice(QNBleDevice bleDevice, QNResultCallback callback) {
        // Type 140 is rejected first. Only type 100 with WiFi support can register, and every
        // other type ends in the last branch.
        if (bleDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
        } else if (bleDevice.getDeviceType() == 100 && bleDevice.isSupportWifi()) {
            // A MAC already in the list reports OK straight away without starting a new
            // RegisterTask. The same list instance is handed to RegisterTask.
            if (pendingPackages.size() > 0 && pendingPackages.contains(bleDevice.getMac())) {
                currentStatus = CheckStatus.OK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                return;
            }
            try {
                // Only exceptions thrown while starting the task are caught here. Results after
                // that come through RegisterTask.
                new RegisterTask(this, callback, pendingPackages).execute(appId,
                        bleDevice.getMac(),
                        bleDevice.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLog.e("QNBleApi-qnsdkX-2.29.1", "registerWiFiBleDevice--注册请求异常：" + e);
                currentStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
            }

        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }
    }

    /**
     * 重置身高体重一体机
     *
     */
    public void resetHeightScale(QNResultCallback callback) {
        // With a null callback the call is only logged and nothing else happens.
        if (callback == null) {
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLog.e("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--" + "还未初始化就调用了此方法");
                return;
            } else {
                // device must already be set once the SDK is initialized, since it is dereferenced
                // without a null check. Only type 160 is accepted.
                if (device.getDeviceType() != 160) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLog.e("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
                    return;
                }
            }
        }

        // The result arrives through the lambda. A false result maps to
        // ERROR_DEVICE_NOSUPPORT_FUNCTION.
        HeightScaleBleService.resetHeightScale(context, aBoolean -> {
            CheckStatus status = aBoolean ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
        });

    }


    /**
     * 重置 快称
     */
    public void restoreFactorySettings(QNResultCallback callback) {
        if (callback == null) {
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "restoreFactorySettings--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLog.e("QNBleApi-qnsdkX-2.29.1", "restoreFactorySettings--" + "还未初始化就调用了此方法");
                return;
            } else {
                // device must be non-null here. Only slim scales pass this check.
                if (!device.isSlimScale()) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLog.e("QNBleApi-qnsdkX-2.29.1", "restoreFactorySettings--设备不支持该功能：" + status.getMsg());
                    return;
                }
            }

        }

        // This call gives no result, so OK is reported as soon as it returns.
        SlimScaleManager.restoreFactorySettings();
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());

    }


    /**
     *  恢复出厂设置，
     *  此方法没有过滤操作，需要调用者自己过滤必须wifi体脂秤
     */

    public void restoreFactorySettingsCallback(QNResultCallback callback) {

        // This method has no init, device or null-callback checks. A false result maps to
        // ERROR_DEVICE_TYPE.
        boolean succeed = ScaleWspBleService.reset(context);
        CheckStatus status = succeed ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 扫描身高秤wifi列表
     */

    public void scanHeightScaleWifiSsid(QNResultCallback callback) {
        if (callback == null) {
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "scanHeightScaleWifiSsid--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(currentStatus.getCode(), currentStatus.getMsg());
                QNLog.e("QNBleApi-qnsdkX-2.29.1", "scanHeightScaleWifiSsid--" + "还未初始化就调用了此方法");
                return;
            } else {
                if (device.getDeviceType() != 160) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLog.e("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
                    return;
                } else {
                    // The WiFi check runs only after the type-160 check has passed.
                    if (!device.isSupportWifi()) {
                        CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
                        callback.onResult(status.getCode(), status.getMsg());
                        QNLog.e("QNBleApi-qnsdkX-2.29.1", "startPairHeightScaleWifi--设备不支持wifi功能：" + status.getMsg());
                        return;
                    }

                }
            }
        }

        HeightScaleBleService.scanWifi(context, aBoolean -> {
            CheckStatus status = aBoolean ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
        });
    }


    /**
     * 设置是否开启抱娃模式
     *
     * @param isOpen true:开启 false:关闭
     */

    public void setBabyCarryingModelSwitch(boolean isOpen, QNResultCallback callback) {
        boolean succeed = false;
        // Both a current user and a device are required. If either is missing, or the device is
        // not a VA scale, ERROR_DEVICE_TYPE is reported.
        if (currentUser != null && device != null) {

            if (device.isVaScale()) {
                succeed = ScaleVAManagerService.getInstance(context).setBabyCarryingModelSwitch(isOpen);
            }
        }

        CheckStatus status = succeed ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置连接状态监听
     *
     * @param changeListener 连接状态监听
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener changeListener) {
        //如果手机设备不支持蓝牙BLE,则退出
        if (!BleUtils.isSupportBLE(context)) {
            // Each early return here only logs. The listener is not stored and no callback fires.
            QNLog.e("QNBleApi-qnsdkX-2.29.1", "setBleConnectionChangeListener--" + "手机设备不支持蓝牙BLE");
            return;
        } else {
            if (!sdkInitialized) {
                QNLog.e("QNBleApi-qnsdkX-2.29.1", "setBleConnectionChangeListener--" + "还未初始化就调用了此方法");
                return;
            } else {
                if (changeListener == null) {
                    QNLog.e("QNBleApi-qnsdkX-2.29.1", "setBleConnectionChangeListener--" + "listener==null");
                    return;
                }
            }
        }

        QNLog.i("QNBleApi-qnsdkX-2.29.1", "setBleConnectionChangeListener--设置连接状态监听");

        // Without an existing receiver the listener is dropped. The receiver is also given the
        // device this instance holds at the time of the call.
        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setConnectionChangeListener(changeListener);
            bleDeviceReceiver.setBleDevice(device);
        }


    }



    /**
     * 设置设备发现监听
     * @param listener 扫描设备回调监听
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener ) {
        // Passing null releases and unregisters the current receiver. Calling it again with null
        // is harmless because of the inner null check.
        if(listener == null){
            if(discoveryReceiver != null){
                discoveryReceiver.release();
                try {
                    // Unregister failures are only printed so the receiver reference is still
                    // cleared.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                }catch (Exception e){
                    e.printStackTrace();
                }
                discoveryReceiver= null;
            }
            QNLog.i("QNBleApi-qnsdkX-2.29.1","setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        }else{
            // The old receiver is unregistered before a new one is created, so discovery events
            // are not delivered to both.
            if(discoveryReceiver != null){
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            discoveryListener=listener;
            discoveryReceiver= new DiscoveryReceiver(discoveryListener,handler,context);
            IntentFilter filter = new IntentFilter();
            // The receiver only gets these four local broadcast actions.
            filter.addAction("action_device_appear");
            filter.addAction("action_start_scan");
            filter.addAction("action_stop_scan");
            filter.addAction("action_scan_fail");
            LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver,filter);
            QNLog.i("QNBleApi-qnsdkX-2.29.1","setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }

    }

    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config){

        KitchenConfigManager.getInstance().setConfig(config);

    }


    public void setBleRulerListener(QNBleRulerListener rulerListener1){


        // Passing null detaches the listener first, then unregisters the receiver and drops it.
        if(rulerListener1 == null){
            if(rulerListener != null){
                rulerListener.setRulerListener((QNBleRulerListener) null);
                rulerListener.unregister(context);
                rulerListener = null;
            }
        }else{

            // Only the first non-null listener is installed. A later non-null listener is ignored
            // until null is passed to remove the current one.
            if (null==rulerListener){
                rulerListener=new RulerListener();
                rulerListener.setRulerListener(rulerListener1);
                rulerListener.register(context);

            }
        }


    }



}
