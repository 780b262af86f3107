/*
 * Adds a Bluetooth scale through the vendor BLE SDK: it scans, accepts the first device the SDK
 * reports, shows its MAC, and on confirmation returns that MAC with a fixed product id and result
 * code 100. onCreate warns if location or Bluetooth is off, registers the state and discovery
 * listeners, then shows the waiting panel and starts scanning. showUI switches between the
 * waiting, success and failure panels and starts or stops a 60 second countdown that ends the scan
 * in failure. The retry button restarts the same wait, and onDestroy cancels the timer, pending
 * scans and listeners.
 */
package com.m2m.health.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m2m.health.R;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.SystemUtil;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.utils.timer.MyTimerDown;
import com.m2m.health.widget.CommonDialog;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

/**
 * 轻牛蓝牙设备添加页面
 */
public class AddDravanexBleActivity extends ActionBarActivity {
    private static final String TAG = "AddDravanexBleActivity";
    private static final String SCALE_KEY = "YOUR_SCALE_KEY";
    private static final String CONFIG_WIFI_URL = "https://dravanex-iot.duoduiduo.com:443/yolanda/wsp?code=";
    /**
     * 60,000 ms, that is 60 seconds of scanning before the attempt is shown as failed.
     */
    private static final long TIME_OUT = 1000 * 60;
    /**
     * Panel states accepted by showUI; any other value changes nothing.
     */
    private static final int STATE_CONFIG_WIFI = 2;
    //配网成功
    private static final int STATE_RESULT_SUCCESS = 3;
    //配网失败
    private static final int STATE_RESULT_FAILURE = 4;

    private LinearLayout ll_config_wifi;
    private LinearLayout ll_result_success;
    private TextView tv_mac;
    private Button btn_result_success;
    private LinearLayout ll_result_failure;
    private Button btn_result_failure;

    //正在扫描标志
    private boolean isStartScan = false;
    //倒计时控件
    private MyTimerDown myTimerDown;

    /**
     * 轻牛蓝牙SDK
     */
    private QNBleApi mQNBleApi;
    private String wifiName;
    private String wifiPwd;
    //轻牛蓝牙设备
    private QNBleDevice mqnBleDevice;
    private Handler handler;
    private String deviceSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        initView();
        setTopTitle(getString(R.string.add_device));
        // These dialogs only inform the user; scanning below starts whether or not location and
        // Bluetooth are on.
        if (!SystemUtil.isLocationEnabled(this)) {
            showLocationDialog();
        }
        if (!SystemUtil.isBleEnabled()) {
            showBleDialog();
        }
        // The SDK instance must exist before initBle registers listeners on it and before
        // startBleScan, which returns early while it is null.
        mQNBleApi = QNBleApi.getInstance(this);
        initBle();
        showUI(STATE_CONFIG_WIFI);
        startBleScan();
    }

    private void initView() {
        ll_config_wifi = findViewById(R.id.ll_config_wifi);
        ll_result_success = findViewById(R.id.ll_result_success);
        tv_mac = findViewById(R.id.tv_mac);
        btn_result_success = findViewById(R.id.btn_result_success);
        ll_result_failure = findViewById(R.id.ll_result_failure);
        btn_result_failure = findViewById(R.id.btn_result_failure);
        btn_result_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the discovered MAC under INTENT_VALUE, with the scale's fixed product id
                // under intent_type.
                Intent intent = new Intent();
                intent.putExtra("intent_type", "dravanex-electronic-scale-cs20e");
                intent.putExtra("INTENT_VALUE", deviceSn);
                setResult(100, intent);
                finish();
            }
        });
        btn_result_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets to the waiting panel, which starts a new 60 second countdown, then
                // scans again.
                showUI(STATE_CONFIG_WIFI);
                startBleScan();
            }
        });
    }

    /**
     * 控制显示
     *
     * @param state 状态
     */
    private void showUI(int state) {
        if (state == STATE_CONFIG_WIFI) {
            ll_config_wifi.setVisibility(View.VISIBLE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.GONE);
            // Entering the waiting state always starts a new countdown, while success cancels it.
            // Failure leaves the timer alone because it is only reached from the countdown's own
            // finish.
            startTime();
        } else if (state == STATE_RESULT_SUCCESS) {
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.VISIBLE);
            ll_result_failure.setVisibility(View.GONE);
            tv_mac.setText(deviceSn);
            stopTime();
        } else if (state == STATE_RESULT_FAILURE) {
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.VISIBLE);
        }
    }

    // 启动倒计时
    private void startTime() {
        // Cancelling any earlier countdown first keeps at most one timer running, so a retry
        // cannot be cut short by an older timeout.
        stopTime();
        myTimerDown = new MyTimerDown(TIME_OUT, new MyTimerDown.OnTimerFinish() {
            @Override
            public void onFinish() {
                //显示用户绑定失败
                stopBleScan();
                showUI(STATE_RESULT_FAILURE);
            }
        });
        myTimerDown.startTimer();
    }

    /**
     * 停止倒计时
     */
    private void stopTime() {
        if (myTimerDown != null) {
            myTimerDown.cancelTimer();
            myTimerDown = null;
        }
    }

    private void showLocationDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage("定位未开启，请打开定位开关！");
        commonDialog.setConfrimStr("知道了");
        commonDialog.show();
    }

    private void showBleDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage("蓝牙未开启，请打开蓝牙开关！");
        commonDialog.setConfrimStr("知道了");
        commonDialog.show();
    }

    private void initBle() {
        mQNBleApi.setBleStateListener(new QNBleStateListener() {
            @Override
            public void onBleSystemState(QNBLEState state) {
                // Turning Bluetooth off stops the scan; turning it on restarts the scan after 3
                // seconds through delayScan. Other states are ignored.
                if (state == QNBLEState.PoweredOff) {
                    Logger.d(TAG, "蓝牙开关：关闭");
                    ToastUtil.show("蓝牙开关：关闭");
                    stopBleScan();
                } else if (state == QNBLEState.PoweredOn) {
                    Logger.d(TAG, "蓝牙开关：开启");
                    ToastUtil.show("蓝牙开关：开启");
                    delayScan();
                }
            }
        });

        mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onStartScan() {

            }

            @Override
            public void onDeviceDiscover(QNBleDevice qnDevice) {
                // The first non-null device ends the search: scanning stops, its MAC becomes
                // deviceSn, and the success panel shows it and cancels the countdown.
                if (qnDevice == null) {
                    return;
                }
                Logger.d(TAG, "扫描到蓝牙设备");
                stopBleScan();
                mqnBleDevice = qnDevice;
                deviceSn = mqnBleDevice.getMac();
                Logger.i(TAG, deviceSn);
                showUI(STATE_RESULT_SUCCESS);
            }

            // Broadcast and kitchen devices are ignored; only onDeviceDiscover leads to success.
            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice qnBroadcastDevice) {

            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice qnBleKitchenDevice) {

            }

            @Override
            public void onScanFail(int reason) {

            }

            @Override
            public void onStopScan() {

            }
        });
    }

    /**
     * 开始扫描蓝牙设备
     */
    private void startBleScan() {
        if (mQNBleApi == null) {
            return;
        }
        Logger.i(TAG, "开始扫描");
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // A failed start is only logged; the countdown still runs and ends on the failure
                // panel.
                if (code != CheckStatus.OK.getCode()) {
                    Logger.i(TAG, "扫描失败：" + code + "-" + msg);
                }
            }
        });
    }

    /**
     * 3秒后开启扫描
     */
    private void delayScan() {
        // Runs on the main-looper handler; onDestroy removes it if it has not fired yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 3000);
    }

    /**
     * 停止扫描蓝牙
     */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a screen started with request code 200 returns result code 101.
        if (requestCode == 200 && resultCode == 101) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTime();
        // Removing pending callbacks keeps a delayed scan from starting after destroy. The
        // listeners are cleared afterwards so the SDK no longer calls back into this activity.
        handler.removeCallbacksAndMessages(null);
        stopBleScan();
        mQNBleApi.setBleStateListener(null);
        mQNBleApi.setBleDeviceDiscoveryListener(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_lefu_ble;
    }
}
