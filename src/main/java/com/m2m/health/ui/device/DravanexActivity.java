/*
 * Finds one Bluetooth scale by the MAC address passed in the launching intent, connects to it with
 * a profile built from the logged-in user, shows live and final readings, and uploads the final
 * reading. onCreate reads the address and user and warns if location or Bluetooth is off. It then
 * calls startScanAndConnect, which gets the shared QNBleApi, registers the listeners and starts
 * discovery. A discovered device whose address matches stops the scan and is connected 500 ms
 * later; the connection switches the screen to the reading view. Unsteady weights update the
 * number as they arrive, and final data goes to handleData, which rates and lists each item and
 * sends them as JSON. onDestroy cancels pending posts, disconnects and clears the listeners.
 */
package com.m2m.health.ui.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.adapter.HealthItemAdapter;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.bean.HealthBean;
import com.m2m.health.bean.UserBean;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.utils.Format;
import com.m2m.health.utils.HealthUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.SystemUtil;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.utils.health.HealthDataRangUtils;
import com.m2m.health.utils.health.HealthDataRangVO;
import com.m2m.health.utils.timer.MyTimerDown;
import com.m2m.health.widget.CommonDialog;
import com.ql.util.express.DefaultContext;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DravanexActivity extends ActionBarActivity {
    private final static String TAG = "DravanexActivity";

    private static final String SCALE_KEY = "YOUR_SCALE_KEY";
    private static final String CONFIG_WIFI_URL = "https://scale-iot.example:443/yolanda/wsp?code=";

    private LinearLayout ll_scan;
    private TextView tv_device_state;
    private LinearLayout ll_connect;
    private TextView tv_value;
    private TextView tv_unit;
    private RecyclerView rv;
    private HealthItemAdapter adapter;
    private Button btn_ok;

    private Handler handler;
    private MyTimerDown myTimerDown;
    //扫描状态
    private final static int STATE_SCAN = 1;
    //连接设备
    private final static int STATE_CONNECT = 2;
    //扫描超时
    private final static long TIME_OUT = 60 * 1000;

    private boolean isStartScan = false;
    private UserBean userBean;

    private QNBleApi mQNBleApi;
    /**
     * Set only by the discovery listener when a device's address matches mac; startBleConnect and
     * doDisconnect return early while it is still null.
     */
    private QNBleDevice mqnBleDevice;
    //当前设备的序列号
    private String deviceSn;
    /**
     * Target scale address, taken from the INTENT_VALUE extra; if that extra is absent or empty,
     * no discovered device ever matches, so scanning continues without connecting.
     */
    public String mac = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dravanex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mac = getIntent().getStringExtra("INTENT_VALUE");
        userBean = MyApp.getIns().getUserBean();
        // A main-looper handler, so the delayed connect and the delayed rescan run on the UI
        // thread where they touch views, and onDestroy can drop both at once.
        handler = new Handler(Looper.getMainLooper());
        initView();
        // The location and Bluetooth dialogs only warn; scanning is started below whether or not
        // either switch is on.
        if (!SystemUtil.isLocationEnabled(this)) {
            showLocationDialog();
        }
        if (!SystemUtil.isBleEnabled()) {
            showBleDialog();
        }
        // A missing user only toasts here; scanning still runs, but createQNUser then returns
        // null, so startBleConnect refuses to connect after the scale is found.
        if (userBean == null){
            ToastUtil.show("用户信息为空");
        }
        startScanAndConnect(mac);
    }

    private void initView() {
        ll_scan = findViewById(R.id.ll_scan);
        tv_device_state = findViewById(R.id.tv_device_state);
        ll_connect = findViewById(R.id.ll_connect);
        tv_value = findViewById(R.id.tv_value);
        tv_unit = findViewById(R.id.tv_unit);
        rv = findViewById(R.id.rv);
        btn_ok = findViewById(R.id.btn_ok);

        // Health items are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(layoutManager);
        adapter = new HealthItemAdapter(this);
        rv.setAdapter(adapter);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * STATE_SCAN shows the scan panel with the scanning text. STATE_CONNECT swaps in the reading
     * panel and hides the OK button until a final reading arrives. Any other value changes
     * nothing.
     */
    private void showUI(int state) {
        if (state == STATE_SCAN) {
            ll_scan.setVisibility(View.VISIBLE);
            ll_connect.setVisibility(View.GONE);
            tv_device_state.setText(R.string.ble_device_scan);
        } else if (state == STATE_CONNECT) {
            ll_scan.setVisibility(View.GONE);
            ll_connect.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running countdown first so at most one timer is live; when TIME_OUT (60 × 1000
     * ms = 60 s) runs out, the screen falls back to the scan view.
     */
    private void startTime() {
        stopTime();
        myTimerDown = new MyTimerDown(TIME_OUT, new MyTimerDown.OnTimerFinish() {
            @Override
            public void onFinish() {
                showUI(STATE_SCAN);
            }
        });
        myTimerDown.startTimer();
    }

    private void stopTime() {
        if (myTimerDown != null) {
            myTimerDown.cancelTimer();
            myTimerDown = null;
        }
    }

    private void showLocationDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage("定位未开启，请打开定位开关！");
        dialog.setConfrimStr("知道了");
        dialog.show();
    }

    private void showBleDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage("蓝牙未开启，请打开蓝牙开关！");
        dialog.setConfrimStr("知道了");
        dialog.show();
    }

    /**
     * The API instance must be fetched before initBle, which registers listeners on it. It must
     * also be fetched before startBleScan, which returns without scanning while it is null.
     */
    public void startScanAndConnect(String mac) {
        Logger.i(TAG, "startScanAndConnect");
        this.mac = mac;
        mQNBleApi = QNBleApi.getInstance(this);
        initBle();
        showUI(STATE_SCAN);
        startBleScan();
    }

    /**
     * Disconnects the current scale, if any, and then stops discovery; onDestroy calls it after
     * removing pending posts.
     */
    public void stopScanAndConnect() {
        doDisconnect();
        stopBleScan();
    }

    private void initBle() {
        mQNBleApi.setBleStateListener(new QNBleStateListener() {
            @Override
            public void onBleSystemState(QNBLEState bleState) {
                // Turning Bluetooth off stops discovery. Turning it back on restarts discovery
                // through delayScan after 3 s. Any other state is ignored.
                if (bleState == QNBLEState.PoweredOff) {
                    Logger.d(TAG, "蓝牙开关：关闭");
                    ToastUtil.show("蓝牙开关：关闭");
                    stopBleScan();
                } else if (bleState == QNBLEState.PoweredOn) {
                    Logger.d(TAG, "蓝牙开关：开启");
                    ToastUtil.show("蓝牙开关：开启");
                    delayScan();
                }
            }
        });

        mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {

            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                //搜索蓝牙设备
                if (device == null) {
                    return;
                }
                // A device is accepted only when mac is non-empty and equal to the reported
                // address, compared as exact strings with no case folding.
                if (!TextUtils.isEmpty(mac) && TextUtils.equals(mac, device.getMac())) {
                    Logger.d(TAG, "扫描到蓝牙设备");
                    // Discovery is stopped before the device is stored, and the connect is posted
                    // 500 ms later rather than started inside the discovery callback.
                    stopBleScan();
                    mqnBleDevice = device;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startBleConnect();
                        }
                    }, 500);
                }
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {

            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice qnBleKitchenDevice) {

            }

            @Override
            public void onStartScan() {

            }

            @Override
            public void onStopScan() {

            }

            @Override
            public void onScanFail(int code) {

            }

        });


        mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice device) {
                Logger.d(TAG, "onConnecting");
                // Only the status text changes here; the scan panel stays visible until
                // onConnected.
                tv_device_state.setText(R.string.ble_device_connecting);
            }

            @Override
            public void onConnected(QNBleDevice device) {
                Logger.d(TAG, "onConnected");
                // A connection swaps the scan panel for the reading panel; a disconnect changes no
                // UI, so the last reading stays on screen.
                showUI(STATE_CONNECT);
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice device) {

            }

            @Override
            public void onDisconnecting(QNBleDevice device) {
                Logger.d(TAG, "onDisconnecting");
            }

            @Override
            public void onDisconnected(QNBleDevice device) {
                Logger.d(TAG, "onDisconnected");
            }

            @Override
            public void onStartInteracting(QNBleDevice device) {
            }

            @Override
            public void onConnectError(QNBleDevice device, int code) {
                Logger.d(TAG, "onDisconnected");
            }
        });

        mQNBleApi.setDataListener(new QNScaleDataListener() {


            @Override
            public void onScaleStateChange(QNBleDevice device, int state) {
            }

            @Override
            public void onScaleEventChange(QNBleDevice device, int event) {
            }

            //获取不稳定的体重
            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
                // Live weights are shown as received, unformatted; handleData later overwrites
                // this with the formatted final weight.
                tv_value.setText(String.valueOf(weight));
            }

            //获取测量数据
            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {
                // The OK button, hidden by showUI on connect, appears only once a final reading
                // has come in.
                btn_ok.setVisibility(View.VISIBLE);
                handleData(data);
            }

            //获取存储的测量数据
            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedScaleDataList) {
            }

            //获取电池电量
            @Override
            public void onGetBatteryLevel(QNBleDevice qnBleDevice, int batteryLevel, boolean lowElectric) {

            }

            @Override
            public void onGetElectric(QNBleDevice qnBleDevice, int electric) {

            }

            @Override
            public void readSnComplete(QNBleDevice device, String sn) {

            }


            @Override
            public void onGetBleVer(QNBleDevice qnBleDevice, int bleVerCode) {

            }
        });
    }


    //开始扫描
    private void startBleScan() {
        if (mQNBleApi == null) {
            return;
        }
        Logger.i(TAG, "开始扫描");
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // A failed start is only logged; no retry happens except the rescan that follows
                // Bluetooth being switched back on.
                if (code != CheckStatus.OK.getCode()) {
                    Logger.i(TAG, "扫描失败：" + code + "-" + msg);
                }
            }
        });
    }

    //延迟扫描
    private void delayScan() {
        // Rescans 3000 ms after Bluetooth reports powered on, rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 3000);
    }


    //停止扫描
    private void stopBleScan() {
        if (mQNBleApi != null) {
            mQNBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Logger.i(TAG, "停止扫描：" + code + "-" + msg);
                }
            });
        }
    }

    //开始连接
    private void startBleConnect() {
        if (mQNBleApi == null) {
            return;
        }
        if (mqnBleDevice == null) {
            return;
        }
        Logger.i(TAG, "开始连接");


        // The scale needs a user profile to connect; without a complete profile the connect is
        // skipped and only a toast is shown.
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


    private void doDisconnect() {
        if (mQNBleApi == null) {
            return;
        }
        if (mqnBleDevice == null) {
            return;
        }
        mQNBleApi.disconnectDevice(mqnBleDevice, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Logger.i(TAG, "断开连接设备返回：" + code + "-" + msg);
            }
        });
    }


    //构建用户
    private QNUser createQNUser() {
        // Returns null when there is no user, when the height is 0, or when any birthday part
        // cannot be read. Example: "1990-05-20" gives year 1990, month 5 and day 20 and builds a
        // user. "1990-05" throws on index 2 after year and month are set, so day stays 0 and null
        // is returned. A null birthday throws on split, leaving all three at 0.
        if (userBean == null) {
            return null;
        }
        String userId = "123456";
        int height = userBean.getHeight();
        int sex = userBean.getGender();
        int year = 0;
        int month = 0;
        int day = 0;
        try {
            //birthday格式为 年-月-日
            year = Integer.parseInt(userBean.getBirthday().split("-")[0]);
            month = Integer.parseInt(userBean.getBirthday().split("-")[1]);
            day = Integer.parseInt(userBean.getBirthday().split("-")[2]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (height != 0 && year != 0 && month != 0 && day != 0) {
            Calendar calendar = Calendar.getInstance();

            UserShape shape = UserShape.SHAPE_NORMAL;
            // Calendar months are zero-based, so May (5) is set as 4; hour, minute, second and
            // millisecond are zeroed so the birthday falls at local midnight.
            calendar.set(year, month - 1, day);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date birthday = calendar.getTime();
            // Gender code 0 maps to female and every other value maps to male.
            String gender = sex == 0 ? "female" : "male";

            return mQNBleApi.buildUser(userId, height, gender,
                    birthday, 0, shape, UserGoal.GOAL_STAY_HEALTH, 0.0, new QNResultCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            Logger.i(TAG, "创建用户信息返回:" + msg);
                        }
                    });
        }

        return null;
    }


    /**
     * Builds the item map in a fixed order, since LinkedHashMap keeps insertion order. It drops
     * zero values, rates each remaining item for the grid and uploads the same items as one JSON
     * object. It runs on every final reading, so repeated weighings upload repeatedly.
     */
    public void handleData(QNScaleData scaleData) {
        //电子秤明细
        Map<String, String> jkValueMap = new LinkedHashMap<>();
        double weightValue = scaleData.getItemValue(1);
        tv_value.setText(Format.format(1, weightValue));

        jkValueMap.put("bodyScore", Format.format(0, scaleData.getItemValue(15)));  //身体评分
        jkValueMap.put("weight", Format.format(1, weightValue));                   //体重
        jkValueMap.put("bmi", Format.format(1, scaleData.getItemValue(2)));         //BMI
        jkValueMap.put("bm", Format.format(1, scaleData.getItemValue(9)));
        jkValueMap.put("fat", Format.format(1, scaleData.getItemValue(3)));         //体脂率
        jkValueMap.put("boneMass", Format.format(1, scaleData.getItemValue(8)));    //骨量
        jkValueMap.put("dw", Format.format(1, scaleData.getItemValue(12)));
        jkValueMap.put("smr", Format.format(1, scaleData.getItemValue(7)));
        jkValueMap.put("proteinRatio", Format.format(1, scaleData.getItemValue(11))); //蛋白质
        jkValueMap.put("pulse", Format.format(0, scaleData.getItemValue(16)));      //脉率
        jkValueMap.put("mw", Format.format(1, scaleData.getItemValue(13)));
        jkValueMap.put("vfr", Format.format(0, scaleData.getItemValue(5)));
        jkValueMap.put("pbw", Format.format(1, scaleData.getItemValue(6)));

        JSONObject jsonObject = new JSONObject();
        List<HealthBean> itemResult = new ArrayList<>();
        for (Map.Entry<String, String> entry : jkValueMap.entrySet()) {
            String key = entry.getKey();
            try {
                String value = entry.getValue();
                // Items whose formatted text parses to zero are left out of both the JSON and the
                // grid; text that does not parse throws, is caught and skips only that item.
                if (Double.parseDouble(value) != 0) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                    itemResult.add(getHealthItem(key, HealthUtils.getPropertyName(key), value, HealthUtils.getUnit(key)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The grid is replaced wholesale, so items from an earlier reading that are now zero
        // disappear.
        adapter.replaceData(itemResult);
        Logger.i(TAG, "jk-result-" + jsonObject.toString());
        // The upload sends the scale address, the current epoch milliseconds as text and the JSON
        // string; only success is handled here, with a toast.
        ApiServerMall.upDeviceData(mac,
                String.valueOf(System.currentTimeMillis()),
                jsonObject.toString(), new MallCallBack(MyApp.app) {
                    @Override
                    public void onSuccessResult(String result) throws Exception {
                        ToastUtil.show("上传数据成功");
                    }
                });
    }

    /**
     * The rating context uses the stored profile's age, gender, height and weight, not the weight
     * just measured. Ranges are looked up only on Android N (API 24) or later. On older versions,
     * or when no range matches, the item shows "--" in black.
     */
    private HealthBean getHealthItem(String key, String title, String value, String unit) {
        if (userBean == null) {
            return new HealthBean(title, value, unit, "--", "#000000");
        }
        DefaultContext<String, Object> context = new DefaultContext<>();
        context.put("age", userBean.getAge());
        context.put("gender", userBean.getGender());
        context.put("height", userBean.getHeight());
        context.put("weight", userBean.getWeight());
        HealthDataRangVO.HealthDataRangState state = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The value must parse as a float; the caller's catch covers a failure here and skips
            // the item.
            state = HealthDataRangUtils.getHealthDataRangState(key, context, Float.parseFloat(value));
        }
        if (state == null) {
            return new HealthBean(title, value, unit, "--", "#000000");
        } else {
            return new HealthBean(title, value, unit, state.getStateName(), state.getStateColor());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen only when request code 200 comes back with result code 101; every
        // other result is ignored.
        if (requestCode == 200 && resultCode == 101) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects and stops discovery when the screen goes away, so the SDK does not keep the
        // scale connected; drops the pending connect or rescan and this screen's listeners on the
        // shared API.
        handler.removeCallbacksAndMessages(null);
        stopScanAndConnect();
        mQNBleApi.setBleStateListener(null);
        mQNBleApi.setBleDeviceDiscoveryListener(null);
        mQNBleApi.setDataListener(null);
    }
}
