/*
 * Drives a QN scale through QNBleApi and uploads each finished measurement as JSON. It registers
 * state, discovery, connection and data listeners, then scans for the one device whose MAC equals
 * the configured mac. It connects with a user profile built from the supplied UserBean.
 * startScanAndConnect must run first: it stores the handler, mac and user and obtains the API
 * object that the scan, connect and disconnect methods check for. A discovery hit stops the scan
 * and posts the connect 500 ms later on the caller's handler, tagged with this manager as token so
 * stopScanAndConnect can cancel it.
 */
package com.m2m.health.function.ble.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.os.HandlerCompat;

import com.m2m.health.MyApp;
import com.m2m.health.bean.DeviceBean;
import com.m2m.health.function.ble.MyBleService;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.utils.Format;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BleQNManager {

    private static final String TAG = MyBleService.TAG + "_BleQNManager";
    public static volatile BleQNManager instance;

    /**
     * Lazily creates the one shared manager. The re-check under the lock keeps racing callers from
     * building two, and the volatile field publishes the finished instance to other threads.
     */
    public static BleQNManager getIns() {
        if (null == instance) {
            synchronized (BleQNManager.class) {
                if (null == instance) {
                    instance = new BleQNManager();
                }
            }
        }
        return instance;
    }

    private QNBleApi mQNBleApi;
    /**
     * The last discovered device whose MAC matched mac, used by both startBleConnect and
     * doDisconnect. It is not cleared on stop.
     */
    private QNBleDevice mqnBleDevice;
    /**
     * Caller-supplied handler that runs the delayed connect and any delayed scan. It must be
     * non-null by the time a matching device is discovered.
     */
    private Handler handler;
    /**
     * Profile source for createQNUser. If it is null, the connect step stops and shows a user-info
     * error toast.
     */
    private DeviceBean.UserBean userBean;

    private static final String SCALE_KEY = "YOUR_SCALE_KEY";

    /**
     * The MAC the discovery filter compares against, and the device id every upload is sent under.
     */
    public String mac = "";

    /**
     * Each call overwrites handler, mac and user, fetches the API for the context, registers all
     * listeners again and starts a new discovery.
     */
    public void startScanAndConnect(Context context, Handler handler, String mac, DeviceBean.UserBean userBean) {
        Logger.i(TAG, "startScanAndConnect");
        this.handler = handler;
        this.mac = mac;
        this.userBean = userBean;
        mQNBleApi = QNBleApi.getInstance(context);
        initBle();
        startBleScan();
    }

    public void stopScanAndConnect() {
        // Drops a connect still waiting its 500 ms, so nothing connects after the stop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
        doDisconnect();
        stopBleScan();
    }

    private void initBle() {
        mQNBleApi.setBleStateListener(new QNBleStateListener() {

            @Override
            public void onBleSystemState(QNBLEState qnbleState) {
                // Only power on and power off are reported; other states are ignored.
                if (qnbleState == QNBLEState.PoweredOff) {
                    Logger.d(TAG, "蓝牙开关：关闭");
                    ToastUtil.show("蓝牙开关：关闭");
                } else if (qnbleState == QNBLEState.PoweredOn) {
                    Logger.d(TAG, "蓝牙开关：开启");
                    ToastUtil.show("蓝牙开关：开启");
                }
            }

        });
        mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {

            @Override
            public void onStartScan() {
            }

            @Override
            public void onStopScan() {
            }

            @Override
            public void onScanFail(int errorCode) {
            }

            @Override
            public void onDeviceDiscover(QNBleDevice bleDevice) {
                // Only the scale whose MAC the page configured is taken; readings upload under that mac.
                if (bleDevice == null || !TextUtils.equals(mac, bleDevice.getMac())) return;
                stopBleScan();
                //扫描到设备
                Logger.d(TAG, "扫描到蓝牙设备：" + bleDevice.getMac());
                mqnBleDevice = bleDevice;
                // The connect is posted with this manager as the token, which is what lets
                // stopScanAndConnect remove it before it runs. A null handler here would throw.
                HandlerCompat.postDelayed(handler, new Runnable() {
                    @Override
                    public void run() {
                        startBleConnect();
                    }
                }, BleQNManager.this, 500);
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice qnDevice) {
            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice qnBleKitchenDevice) {

            }

        });

        // Connection events are only logged; a disconnect or an error does not trigger a rescan or
        // a reconnect.
        mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {

            @Override
            public void onConnecting(QNBleDevice bleDevice) {
                Logger.d(TAG, "onConnecting");
            }

            @Override
            public void onConnected(QNBleDevice bleDevice) {
                Logger.d(TAG, "onConnected");
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice qnBleDevice) {
            }

            @Override
            public void onStartInteracting(QNBleDevice qnBleDevice) {

            }

            @Override
            public void onDisconnecting(QNBleDevice bleDevice) {
                Logger.d(TAG, "onDisconnecting");
            }

            @Override
            public void onDisconnected(QNBleDevice bleDevice) {
                Logger.d(TAG, "onDisconnected");
            }

            @Override
            public void onConnectError(QNBleDevice bleDevice, int errorCode) {
                Logger.d(TAG, "onDisconnected");
            }

        });

        mQNBleApi.setDataListener(new QNScaleDataListener() {

            @Override
            public void onGetUnsteadyWeight(QNBleDevice qnBleDevice, double weight) {
            }

            @Override
            public void onGetStoredScale(QNBleDevice qnBleDevice, List<QNScaleStoreData> list) {
            }

            @Override
            public void onGetScaleData(QNBleDevice bleDevice, QNScaleData data) {
                // Each completed measurement shows a toast and is uploaded at once, while unsteady
                // weights and stored records are ignored.
                ToastUtil.show("测量成功");
                handleData(data);
            }

            @Override
            public void onScaleStateChange(QNBleDevice qnBleDevice, int state) {

            }

            @Override
            public void onScaleEventChange(QNBleDevice qnBleDevice, int event) {

            }

            @Override
            public void readSnComplete(QNBleDevice qnBleDevice, String snCode) {

            }

            @Override
            public void onGetElectric(QNBleDevice qnBleDevice, int electric) {

            }

            @Override
            public void onGetBatteryLevel(QNBleDevice qnBleDevice, int batteryLevel, boolean lowElectric) {

            }

            @Override
            public void onGetBleVer(QNBleDevice qnBleDevice, int bleVerCode) {

            }

        });
    }

    /**
     * Starts SDK discovery only once the API has been obtained. A result code that is not OK is
     * only logged, and matches arrive through onDeviceDiscover.
     */
    private void startBleScan() {
        if (mQNBleApi == null) {
            return;
        }

        Logger.i(TAG, "开始扫描");
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code != CheckStatus.OK.getCode()) {
                    Logger.i(TAG, "扫描失败：" + code + "-" + msg);
                }
            }

        });
    }

    /**
     * Posts a new scan 3000 ms later without a token, so stopScanAndConnect's
     * removeCallbacksAndMessages(this) does not cancel it. handler must already be set.
     */
    private void delayScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 3000);
    }

    /**
     * Returns early until startScanAndConnect has obtained the API; the stop result is only
     * logged.
     */
    private void stopBleScan() {
        if (null == mQNBleApi) {
            return;
        }
        mQNBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Logger.i(TAG, "停止扫描：" + code + "-" + msg);
            }

        });
    }

    /**
     * Needs both the API and a matched device. The user profile is rebuilt on every connect, and a
     * null profile shows a toast instead of connecting.
     */
    private void startBleConnect() {
        if (mQNBleApi == null) {
            return;
        }
        if (mqnBleDevice == null) {
            return;
        }

        Logger.i(TAG, "开始连接");
        QNUser user = createQNUser();
        if (user == null) {
            ToastUtil.show("用户信息错误");
            return;
        }
        mQNBleApi.connectDevice(mqnBleDevice, user, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Logger.i(TAG, "连接设备返回：" + code + "-" + msg);
            }

        });
    }

    /**
     * Disconnects the last matched device if there is one. It leaves mqnBleDevice set, so a later
     * call targets the same device.
     */
    private void doDisconnect() {
        if (null == mQNBleApi) {
            return;
        }
        if (null == mqnBleDevice) {
            return;
        }
        mQNBleApi.disconnectDevice(mqnBleDevice, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Logger.i(TAG, "断开连接设备返回：" + code + "-" + msg);
            }

        });
    }

    /**
     * Builds the SDK user from height, gender and a birthday string split on hyphens into year,
     * month and day. Any parse failure, such as a null birthday or a missing part, is caught and
     * leaves the values not yet parsed at zero. A zero height, year, month or day then returns
     * null.
     */
    private QNUser createQNUser() {
        if (userBean == null) {
            return null;
        }
        int user_height = userBean.getHeight();
        int user_gender = userBean.getGender();

        int dataYear = 0, dataMonth = 0, dataDay = 0;
        try {
            dataYear = Integer.parseInt(userBean.getBirthday().split("-")[0]);
            dataMonth = Integer.parseInt(userBean.getBirthday().split("-")[1]);
            dataDay = Integer.parseInt(userBean.getBirthday().split("-")[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gender 0 maps to female and every other value to male. Calendar months start at 0, so a
        // month field of 5 is set as 4. The time is cleared to midnight so only the date reaches
        // the SDK.
        if (!(user_height == 0 || dataYear == 0 || dataMonth == 0 || dataDay == 0)) {//避免出现空值
            String gender = "";
            if (user_gender == 0) {
                gender = "female";//女
            } else {
                gender = "male";//男
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(dataYear, dataMonth - 1, dataDay);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date birthday = calendar.getTime();
            return mQNBleApi.buildUser("123456", user_height, gender, birthday, 0, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, 0, new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Logger.i(TAG, "创建用户信息返回:" + msg);
                }

            });
        }
        return null;
    }

    /*
    * bodyScore 人体评分
    * weight 体重(kg)
    * bmi bmi
    * bm 基础代谢
    * fat 脂肪率
    * boneMass 骨量
    * dw 去脂体重
    * smr 肌肉量
    * proteinRatio 蛋白质百分比
    * pulse 心率
    * mw 水含量
    * vfr 内脏脂肪等级
    * pbw 蛋白质
    * */
    public void handleData(QNScaleData data) {
        // The first argument to Format.format is 0 for bodyScore, pulse and vfr and 1 for the
        // other metrics. The map keeps insertion order, so entries are copied into the JSON object
        // in this sequence.
        Map<String, String> result = new LinkedHashMap<>(); // 使用 LinkedHashMap

        double weight = data.getWeight();
        result.put("bodyScore", Format.format(0, data.getItemValue(15)));//人体评分
        result.put("weight", Format.format(1, weight)); // 体重(kg)
        result.put("bmi", Format.format(1, data.getItemValue(2)));//bmi
        result.put("bm", Format.format(1, data.getItemValue(9)));//基础代谢
        result.put("fat", Format.format(1, data.getItemValue(3))); // 脂肪率
        result.put("boneMass", Format.format(1, data.getItemValue(8)));//骨量
        result.put("dw", Format.format(1, data.getItemValue(12)));//去脂体重
        result.put("smr", Format.format(1, data.getItemValue(7)));//肌肉量
        result.put("proteinRatio", Format.format(1, data.getItemValue(11)));//蛋白质百分比
        result.put("pulse", Format.format(0, data.getItemValue(16)));//心率
        result.put("mw", Format.format(1, data.getItemValue(13)));//水含量
        result.put("vfr", Format.format(0, data.getItemValue(5)));//内脏脂肪等级
        result.put("pbw", Format.format(1, data.getItemValue(6)));//蛋白质

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            try {
                // Metrics whose formatted text parses to zero are left out, so a weight of 0.0 is
                // not uploaded. Text that does not parse as a number throws, is caught, and is
                // also left out.
                if (Double.parseDouble(entry.getValue()) != 0) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.i(TAG, "jk-result-" + jsonObject.toString());
        // The upload time is the phone's clock in milliseconds when handleData runs, not a time
        // read from the scale.
        ApiServerMall.upDeviceData(mac, System.currentTimeMillis() + "", jsonObject.toString(), new MallCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String result) throws Exception {
                ToastUtil.show("上传数据成功");
            }
        });
    }

    /**
     * Type 1 truncates toward zero, so 72.9 gives 72 and -0.5 gives 0. Any other type gives the
     * double's text, such as 72.9.
     */
    private String getValue(int type, double value) {
        if (type == 1) {
            return (int) value + "";
        }
        return value + "";
    }

}
