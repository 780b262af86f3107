/*
 * Turns local broadcasts from a scale service into callbacks on a QNScaleDataListener, for the
 * devices (keyed by MAC) and the single user bound to this receiver. After register() is called,
 * onReceive picks the extras for each action and looks up the sending device by its MAC. Real-time
 * results pass through buildScaleData and QNScaleData.convertData, while stored results are
 * checked and filtered, then each is turned into a QNScaleStoreData. Connection-state codes are
 * mapped to the listener's state codes. The devices map, user and listener are shared with the
 * adjustor objects that the constructor installs.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.EightVisitorAdjustManager;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.scale.resistance.EightScaleResistanceAdjust;
import app.scale.resistance.VisitorDataAdjust;
import helper.QNLogger;

/**
 * 通过本地广播接收秤的连接状态、实时数据、存储数据和电量
 */
public class ScaleEventReceiver extends BroadcastReceiver {

    /**
     * Keyed by device MAC, which is the same key every broadcast carries in its device-address
     * extra; adding a device whose MAC is already present replaces the earlier one.
     */
    private Map<String, QNBleDevice> devices = new HashMap();
    private QNUser user;
    private final Context context;
    private QNScaleDataListener dataListener;

    /**
     * A null device leaves the map empty, and onReceive then drops every broadcast until addDevice
     * supplies one.
     */
    public ScaleEventReceiver(Context context, QNBleDevice device, QNUser user, QNScaleDataListener dataListener) {
        this.context = context;
        if (device != null) {
            this.devices.put(device.getMac(), device);
        }
        this.user = user;
        this.dataListener = dataListener;
        // Passes this receiver into adjustors installed on two singleton managers, so this step
        // runs each time a receiver is built, not only once.
        EightVisitorAdjustManager.getInstance().setEightVisitorAdjustor(new VisitorDataAdjust(this));
        ResistanceAdjustManager.getInstance().setResistanceAdapter(new EightScaleResistanceAdjust(this));

    }

    public Map<String, QNBleDevice> getDevices() {
        return devices;
    }

    public QNUser getUser() {
        return user;
    }

    public QNScaleDataListener getDataListener() {
        return dataListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Nothing reaches onReceive until this runs; it registers with the LocalBroadcastManager of
     * the given context, not the stored one, for the six actions handled below.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void addDevice(QNBleDevice device) {
        if (device != null) {
            this.devices.put(device.getMac(), device);
        }
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped, after a log, while no device is bound or no user is set. This
        // includes connection-state changes.
        if (intent == null) {
            return;
        }
        if (devices.isEmpty()) {
            QNLogger.error("DataEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (user == null) {
            QNLogger.error("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        String action = intent.getAction();

        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA": {  //接收到测量的数据
                ScaleMeasuredBean scaleMeasuredBean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                BleScaleData data = scaleMeasuredBean == null ? null : scaleMeasuredBean.getData();
                String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // A broadcast missing either the measured data or the MAC is ignored without a
                // log.
                if (data == null || mac == null) {
                    return;
                }
                QNBleDevice device = devices.get(mac);
                if (device == null) {
                    QNLogger.error("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + mac + ";mCurDevice:" + device);
                    return;
                }
                // buildScaleData may change the bean's own data in place, so it must run before
                // convertData and before the protocol type and bar code are read from the bean.
                BleScaleData bleData = buildScaleData(device, scaleMeasuredBean);
                QNScaleData scaleData = new QNScaleData().convertData(device, bleData, this.user);
                scaleData.setScaleProtocolType(scaleMeasuredBean.getScaleProtocolType());
                QNLogger.info("DataEventReceiver", "获取到实时数据");
                if (!TextUtils.isEmpty(scaleMeasuredBean.barCode)) {
                    scaleData.setBarCode(scaleMeasuredBean.barCode);
                }
                if (dataListener != null) {
                    QNLogger.info("DataEventReceiver", "准备发送数据 mac: " + mac);
                    dataListener.onGetScaleData(device, scaleData);
                }
                // This loop only logs; it leaves out the two resistance items by name.
                List<QNScaleItemData> allItem = scaleData.getAllItem();
                for (QNScaleItemData datum : allItem) {
                    if (datum.getName().equals("resistance 50khz") || datum.getName().equals("resistance 500khz")) {
                        continue;
                    }
                    QNLogger.info("DataEventReceiver", "获取到测量完成数据 " + datum.getName() + "  " + datum.getValue());
                }
                break;
            }
            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA": {
                List<ScaleMeasuredBean> storeDatas = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                String storeMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // A null or unknown MAC gives a null device here; a HashMap accepts a null key, so
                // this logs and returns.
                QNBleDevice storeDevice = devices.get(storeMac);
                if (storeDevice == null) {
                    QNLogger.error("DataEventReceiver", "获取存储数据的当前设备和传递绑定的设备不同:" + storeMac + ";mCurDevice:" + devices.get(storeMac));
                    return;
                }
                if (storeDatas == null || storeDatas.isEmpty()) {
                    return;
                }
                try {
                    String deviceModeId = this.devices.get(storeMac).getModeId();
                    int bleScaleVersion = storeDatas.get(0).getBleScaleVersion();
                    List<String> whiteModeIds = new ArrayList<String>() {
                        {
                            add("04E4");
                            add("04B9");
                            add("0509");
                        }
                    };
                    List<Integer> matchVersion = new ArrayList<Integer>() {
                        {
                            add(12);
                            add(13);
                            add(30);
                        }
                    };
                    // The extra checks apply only when the device's mode id is in the first list
                    // and the first record's scale version is in the second. Both must match.
                    if (whiteModeIds.contains(deviceModeId) && matchVersion.contains(bleScaleVersion)) {
                        // 存储数据须按测量时间严格递减，否则不处理
                        boolean isAfterTime = true;
                        // Record 0 has nothing to compare with and passes. Times 300, 200, 100
                        // pass, while 300, 300 or 200, 300 end onReceive, so the listener gets no
                        // stored data at all.
                        for (int i = 0; i < storeDatas.size(); i++) {
                            if (i - 1 >= 0) {
                                isAfterTime = storeDatas.get(i - 1).getData().getMeasureTime().getTime() >
                                        storeDatas.get(i).getData().getMeasureTime().getTime();
                            }
                            if (!isAfterTime) return;
                        }
                        // 20 days is 20 × 24 × 3600 × 1000 = 1,728,000,000 ms, which still fits in
                        // an int. A record measured 21 days ago is removed; one from 19 days ago
                        // stays.
                        Long currentMs = System.currentTimeMillis();
                        Iterator<ScaleMeasuredBean> iterator = storeDatas.iterator();
                        while (iterator.hasNext()) {
                            Long deviationMs = currentMs - iterator.next().getData().getMeasureTime().getTime();
                            if (deviationMs > 20 * 24 * 3600 * 1000) { // 移除与当前时间相差超过20天的数据
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from these checks is only logged. Processing then goes on with
                    // the list in whatever state it reached.
                    QNLogger.error("DataEventReceiver", "兼容处理出错: " + e);
                }
                // Works over a copy of the list, so the list taken from the intent is not iterated
                // directly.
                CopyOnWriteArrayList<ScaleMeasuredBean> dataList = new CopyOnWriteArrayList<>();
                dataList.addAll(storeDatas);
                CopyOnWriteArrayList<QNScaleStoreData> storeDataList = new CopyOnWriteArrayList<>();
                // Null records, and records with no data, are skipped and do not count toward the
                // list passed to the listener.
                for (ScaleMeasuredBean scaleData : dataList) {
                    if (scaleData == null || scaleData.getData() == null) {
                        continue;
                    }
                    double bmi = scaleData.getData().getBmi();
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    // Only protocol types 1, 2 and 4 can carry a scale-side user. The index that
                    // means "all users" is 255 for type 1 and 240 for types 2 and 4.
                    if (scaleData.getScaleProtocolType() == 1 || scaleData.getScaleProtocolType() == 2 || scaleData.getScaleProtocolType() == 4) {
                        // 用户序号不是“全部用户”时才关联秤端用户
                        int allUsersIndex = 255;
                        if (scaleData.getScaleProtocolType() == 2) {
                            allUsersIndex = 240;
                        }
                        if (scaleData.getScaleProtocolType() == 4) {
                            allUsersIndex = 240;
                        }
                        BleUser scaleUser = scaleData.getUser();
                        // Example: type 2 with index 240 or 0 leaves the record without a user.
                        // Type 2 with index 3 attaches a QNUser built from the scale user and
                        // marks the record complete.
                        if (scaleUser.getUserIndex() > 0 && scaleUser.getUserIndex() != allUsersIndex) {
                            QNUser qnUser = new QNUser().fromBleUser(scaleUser);
                            storeData.setUser(qnUser);
                            storeData.setDataComplete(true);
                        }
                    }
                    // This is the same device as storeDevice, which was already checked to be
                    // non-null.
                    QNBleDevice curDevice = devices.get(storeMac);
                    BleScaleData bleScaleData;
                    // Weight-only devices get a fresh object holding just weight, time, MAC,
                    // method and BMI, so every other measure keeps the new object's defaults. The
                    // real-time path follows the same rule in buildScaleData.
                    if (curDevice != null && curDevice.isWeightAlgorithm()) {
                        bleScaleData = new BleScaleData();
                        bleScaleData.setWeight(scaleData.getData().getWeight());
                        bleScaleData.setMeasureTime(scaleData.getData().getMeasureTime());
                        bleScaleData.setMac(scaleData.getData().getMac());
                        bleScaleData.setMethod(scaleData.getData().getMethod());
                        bleScaleData.setBmi(scaleData.getData().getBmi());
                        QNLogger.info("DataEventReceiver", "体重秤，存储其他指标均为0");
                    } else {
                        bleScaleData = scaleData.getData();
                    }
                    // For height scales, the BMI that the scale reported is set back onto the data
                    // before conversion, whichever branch built it.
                    if (storeDevice.isHeightScale()) {
                        QNLogger.info("DataEventReceiver", "身高秤存储数据 秤端bmi " + bmi);
                        bleScaleData.setBmi(bmi);
                    }
                    // loadFromScaleData returns the object used from here on, so the user set
                    // above only survives if it returns the same instance.
                    storeData = storeData.loadFromScaleData(bleScaleData, curDevice);
                    storeData.setScaleProtocolType(scaleData.getScaleProtocolType());
                    if (!TextUtils.isEmpty(scaleData.barCode)) {
                        storeData.setBarCode(scaleData.barCode);
                    }
                    storeDataList.add(storeData);
                }
                // Even if every record was skipped, the listener still gets a call, with an empty
                // list.
                if (dataListener != null) {
                    dataListener.onGetStoredScale(devices.get(storeMac), storeDataList);
                }
                QNLogger.info("DataEventReceiver", "获取到存储数据");
                break;
            }
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT": {
                // If the weight extra is missing, 0 is reported as the weight.
                double weight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0D);
                String weightMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Both checks are needed: a MAC that is not bound, or no listener, means no
                // callback.
                if (dataListener != null && devices.get(weightMac) != null) {
                    dataListener.onGetUnsteadyWeight(devices.get(weightMac), weight);
                }
                break;
            }
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA": {
                int battery = intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", 0);
                String electricMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // A battery value of 0, which is also the default when the extra is missing, is
                // neither reported nor logged.
                if (battery != 0) {
                    if (dataListener != null && devices.get(electricMac) != null) {
                        dataListener.onGetElectric(devices.get(electricMac), battery);
                    }
                    QNLogger.info("DataEventReceiver", "获取到电量：" + battery);
                }
                break;
            }

            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE": { //蓝牙秤状态变化广播
                int connectionState = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE"
                        , 0);
                String stateMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Incoming codes are passed on as is for 5 to 9. 20 becomes 10, 22 and 34 become
                // 11, and 21 and 35 become 12. Any other code, including the default 0, is ignored
                // without a log.
                switch (connectionState) {
                    case 5:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 5);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤开始测量数据");
                        break;
                    case 20:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 10);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 21:
                    case 35:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 12);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    case 22:
                    case 34:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 11);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    case 6:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 6);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤正在测试实时体重");
                        break;
                    case 8:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 8);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤正在测试心率");
                        break;
                    case 7:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 7);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤正在测试生物阻抗");
                        break;
                    case 9:
                        if (dataListener != null && devices.get(stateMac) != null) {
                            dataListener.onScaleStateChange(devices.get(stateMac), 9);
                        }
                        QNLogger.info("DataEventReceiver", "蓝牙秤测量完成");
                }
                break;
            }
            // A height measurement failure is reported as state 14.
            case "com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL": {
                String failMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (dataListener != null && devices.get(failMac) != null) {
                    dataListener.onScaleStateChange(devices.get(failMac), 14);
                }
                QNLogger.info("DataEventReceiver", "身高一体机测量失败");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the data for a real-time result. Weight-only devices get a stripped copy. Otherwise,
     * if the user's selfhood is not valid, the calculation method is set to 8 for V1 devices or 1
     * for V2 devices. generate(false) is then called on the bean itself, so the data returned from
     * the bean carries that method.
     */
    private BleScaleData buildScaleData(QNBleDevice device, ScaleMeasuredBean scaleMeasuredBean) {
        if (device.isWeightAlgorithm()) {
            BleScaleData data = new BleScaleData();
            data.setWeight(scaleMeasuredBean.getData().getWeight());
            data.setMeasureTime(scaleMeasuredBean.getData().getMeasureTime());
            data.setMac(scaleMeasuredBean.getData().getMac());
            data.setMethod(scaleMeasuredBean.getData().getMethod());
            data.setBmi(scaleMeasuredBean.getData().getBmi());
            QNLogger.info("DataEventReceiver", "体重秤，存储其他指标均为0");
            return data;
        } else if (!user.isSelfhoodValid()) {
            if (device.isWeightCalculateV1()) {
                scaleMeasuredBean.getData().setMethod(8);
                scaleMeasuredBean.generate(false);
            } else if (device.isWeightCalculateV2()) {
                scaleMeasuredBean.getData().setMethod(1);
                scaleMeasuredBean.generate(false);
            }
        }
        // When neither V1 nor V2 applies, or the user's selfhood is valid, the bean's data is
        // returned unchanged.
        return scaleMeasuredBean.getData();
    }
}
