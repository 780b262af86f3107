/*
 * Guides the user through putting a Bluetooth scale onto a Wi-Fi network. The user picks an SSID
 * and types a password, and the screen then scans, connects with those Wi-Fi settings attached,
 * and waits for the scale to report the outcome. Four panels act as steps switched by showUI. A
 * countdown started with the config panel moves the screen to the failure panel if no result
 * arrives first. Listeners registered on the shared QNBleApi in initBle drive the flow: discovery
 * stores the device and schedules the connect, and scale state codes end the flow in success or
 * failure. On success the device MAC goes back to the caller.
 */
package com.m2m.health.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.qn.device.out.QNUserScaleConfig;
import com.qn.device.out.QNWiFiConfig;

import java.util.List;

/**
 * Click handlers and SDK callbacks all share the fields wifiName, wifiPwd, mqnBleDevice and
 * deviceSn, so one step leaves in them the values the next step reads.
 */
public class OrgAddDravanexActivity extends ActionBarActivity {

    private static final String TAG = OrgAddDravanexActivity.class.getSimpleName();


    private LinearLayout ll_select_wifi;
    private TextView tv_wifi_name;
    private EditText et_wifi_pwd;
    private Button btn_wifi;

    private LinearLayout ll_config_wifi;

    private LinearLayout ll_result_success;
    private Button btn_result_success;

    private LinearLayout ll_result_failure;
    private Button btn_result_failure;


    /**
     * These values are accepted by showUI, and each one makes exactly one of the four panels
     * visible.
     */
    private static final int STATE_SELECT_WIFI = 1;
    private static final int STATE_CONFIG_WIFI = 2;
    private static final int STATE_RESULT_SUCCESS = 3;
    private static final int STATE_RESULT_FAILURE = 4;

    private MyTimerDown myTimerDown;
    /**
     * Passed to MyTimerDown as the countdown length, which is how long the config step gets before
     * the timer callback switches to the failure panel.
     */
    private static final long TIME_OUT = 30000;
    // 配网连接的服务器域名
    private static final String CONFIG_WIFI_URL = "https://scale-iot.example:443/yolanda/wsp?code=";

    /**
     * Handed to QNUserScaleConfig.setEncryption in startBleConnect.
     */
    private static final String SCALE_KEY = "YOUR_SCALE_KEY";

    private QNBleApi mQNBleApi;
    /**
     * Bound to the main looper in onCreate, so the delayed connect from discovery runs on the UI
     * thread; onDestroy removes anything still queued.
     */
    private Handler handler;

    /**
     * Holds the last device reported by discovery; startBleConnect, setBleStatus (for the MAC) and
     * doDisconnect all read it, and it stays set after a flow ends.
     */
    private QNBleDevice mqnBleDevice;

    private boolean isStartScan = false;

    private String wifiName;
    private String wifiPwd;

    /**
     * Set from the device MAC when the scale reports code 11, then shown on the success panel and
     * returned to the caller.
     */
    private String deviceSn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_add_lefu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        initView();

        setTopTitle(getString(R.string.add_device));
        // The location check only warns with a dialog; setup continues whether or not location is
        // on.
        if (!SystemUtil.isLocationEnabled(this)) {
            showLocationDialog();
        }
        // QNBleApi 是个单例对象
        mQNBleApi = QNBleApi.getInstance(OrgAddDravanexActivity.this);
        // Must come after mQNBleApi is assigned, since initBle registers every listener on it.
        initBle();
    }

    private void initView() {
        ll_select_wifi = findViewById(R.id.ll_select_wifi);
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        et_wifi_pwd = findViewById(R.id.et_wifi_pwd);
        btn_wifi = findViewById(R.id.btn_wifi);

        ll_config_wifi = findViewById(R.id.ll_config_wifi);

        ll_result_success = findViewById(R.id.ll_result_success);
        tv_mac = findViewById(R.id.tv_mac);
        btn_result_success = findViewById(R.id.btn_result_success);

        ll_result_failure = findViewById(R.id.ll_result_failure);
        btn_result_failure = findViewById(R.id.btn_result_failure);


        tv_wifi_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrgAddDravanexActivity.this, WiFiListActivity.class);
                // Request code 200 is the value onActivityResult matches to pick up the chosen
                // network name.
                startActivityForResult(intent, 200);
            }
        });


        btn_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at tap time; the name is whatever tv_wifi_name shows, which
                // onActivityResult sets from the Wi-Fi list.
                wifiName = tv_wifi_name.getText().toString();
                wifiPwd = et_wifi_pwd.getText().toString();
                // Both must be non-empty, so an empty password also stops here with a toast and no
                // scan starts.
                if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiPwd)) {
                    ToastUtil.show(getString(R.string.wifi_info_un));
                    return;
                }

                // 检查蓝牙是否开启
                if (!SystemUtil.isBleEnabled()) {
                    showBleDialog();
                    return;
                }

                // The panel switch comes before the scan, so the countdown it starts covers
                // scanning, connecting and the scale's own configuration.
                showUI(STATE_CONFIG_WIFI);
                startBleScan();
            }
        });

        btn_result_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_type", "dravanex-electronic-scale");
                intent.putExtra("INTENT_VALUE", deviceSn);
                // The caller receives result code 100 with a type tag and the MAC saved in
                // deviceSn under INTENT_VALUE.
                setResult(100, intent);
                finish();
            }
        });
        btn_result_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the input panel also halts any discovery still running, so the
                // next tap starts a fresh scan.
                showUI(STATE_SELECT_WIFI);
                stopBleScan();
            }
        });
    }

    /**
     * Any value other than the four states leaves the panels unchanged. The config state restarts
     * the countdown and the success state stops it, so the timer runs only while the config panel
     * is up.
     */
    private void showUI(int showState) {
        if (STATE_SELECT_WIFI == showState) {
            ll_select_wifi.setVisibility(View.VISIBLE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.GONE);
        } else if (STATE_CONFIG_WIFI == showState) {
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.VISIBLE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.GONE);

            startTime();
        } else if (STATE_RESULT_SUCCESS == showState) {
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.VISIBLE);
            ll_result_failure.setVisibility(View.GONE);

            tv_mac.setText(deviceSn);
            stopTime();
        } else if (STATE_RESULT_FAILURE == showState) {
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.VISIBLE);
        }
    }

    // 开始倒计时
    private void startTime() {
        // Cancelling first means a repeated tap on btn_wifi restarts the full timeout instead of
        // leaving an older timer to fire.
        stopTime();
        myTimerDown = new MyTimerDown(TIME_OUT, new MyTimerDown.OnTimerFinish() {
            @Override
            public void onFinish() {
                // The timeout only switches panels; discovery or a connection still in progress
                // keeps going until the user taps retry or leaves.
                showUI(STATE_RESULT_FAILURE);
            }
        });
        myTimerDown.startTimer();
    }

    private void stopTime() {
        // The null check lets this run when no timer exists, as it does from onDestroy or after a
        // failure already stopped it.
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
        // 蓝牙状态回调
        mQNBleApi.setBleStateListener(new QNBleStateListener() {
            @Override
            public void onBleSystemState(QNBLEState state) {
                // Bluetooth power changes only log and toast; they do not move the flow between
                // panels.
                if (state == QNBLEState.PoweredOff) {
                    // 蓝牙关闭
                    Logger.d(TAG, "蓝牙开关：关闭");
                    ToastUtil.show("蓝牙开关：关闭");
                } else if (state == QNBLEState.PoweredOn) {
                    Logger.d(TAG, "蓝牙开关：开启");
                    ToastUtil.show("蓝牙开关：开启");
                }
            }
        });
        // 扫描设备监听器
        mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onStartScan() {

            }

            @Override
            public void onStopScan() {

            }

            @Override
            public void onScanFail(int code) {

            }

            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                // A null device is ignored, and scanning carries on.
                if (device == null) {
                    return;
                }
                Logger.d(TAG, "扫描到蓝牙设备");
                // The first device found is taken with no filtering, and discovery stops at once
                // so later finds cannot overwrite mqnBleDevice.
                stopBleScan();
                mqnBleDevice = device;
                // The connect waits 500 after the stop request and runs through handler, so
                // onDestroy can cancel it if the screen closes in between.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 开启连接-配网流程
                        startBleConnect();
                    }
                }, 500);
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {

            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {

            }

        });

        // 设置连接监听
        mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice device) {
                Logger.d(TAG, "onConnecting");
            }

            @Override
            public void onConnected(QNBleDevice device) {
                Logger.d(TAG, "onConnected");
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
            public void onConnectError(QNBleDevice device, int errorCode) {
                Logger.d(TAG, "onDisconnected");
            }

            @Override
            public void onStartInteracting(QNBleDevice device) {

            }

        });

        // 配网相关监听
        mQNBleApi.setDataListener(new QNScaleDataListener() {
            @Override
            public void onScaleStateChange(QNBleDevice device, int scaleState) {
                // Scale state codes are the only data this screen acts on; they go to
                // setBleStatus, which decides success or failure.
                setBleStatus(scaleState);
            }

            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {

            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {

            }

            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDatas) {

            }

            @Override
            public void onGetElectric(QNBleDevice device, int electric) {

            }

            @Override
            public void onGetBatteryLevel(QNBleDevice device, int batteryLevel, boolean lowElectric) {

            }

            @Override
            public void onGetBleVer(QNBleDevice device, int bleVerCode) {

            }

            @Override
            public void onScaleEventChange(QNBleDevice device, int event) {

            }

            @Override
            public void readSnComplete(QNBleDevice device, String snCode) {

            }

        });
    }

    // 10: 开始配网, 11: 配网成功, 12: 配网失败, 15: 秤需要下发升级数据
    private void setBleStatus(int state) {
        // Codes 10 and 15 only log, and codes not listed fall through with no effect. For example,
        // 11 stores the MAC, shows the success panel (stopping the timer) and disconnects, while
        // 12 shows the failure panel and disconnects.
        switch (state) {
            case 10:
                Logger.i(TAG, "开始配网");
                break;
            case 15:
                Logger.i(TAG, "秤需要下发升级数据!");
                break;
            case 11:
                Logger.i(TAG, "配网成功");
                // mqnBleDevice is the device set by discovery just before the connect, so its MAC
                // identifies the configured scale.
                deviceSn = mqnBleDevice.getMac();
                Logger.i(TAG, deviceSn);
                showUI(STATE_RESULT_SUCCESS);
                doDisconnect();
                break;
            case 12:
                Logger.i(TAG, "配网失败");
                // The explicit stop is needed because showUI for the failure state does not stop
                // the countdown itself.
                stopTime();
                showUI(STATE_RESULT_FAILURE);
                doDisconnect();
                break;
        }
    }

    private void startBleScan() {
        // Without the API nothing is scanned, and the config panel just waits out the countdown.
        if (mQNBleApi == null) {
            return;
        }
        Logger.i(TAG, "开始扫描");
        mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Only a non-OK start code is logged; a failed start leaves the config panel
                // showing until the timeout moves it to failure.
                if (code != CheckStatus.OK.getCode()) {
                    Logger.i(TAG, "扫描失败：" + code + "-" + msg);
                }
            }
        });
    }

    private void delayScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 3000);
    }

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

    private void startBleConnect() {
        if (mQNBleApi == null) {
            return;
        }
        // With no discovered device nothing connects, and the running countdown alone decides the
        // outcome.
        if (mqnBleDevice == null) {
            return;
        }
        Logger.i(TAG, "开始连接和配网");
        Logger.i(TAG, wifiName);
        Logger.i(TAG, "配置域名:" + CONFIG_WIFI_URL);
        QNUserScaleConfig config = new QNUserScaleConfig();
        // The scale is joined as a visitor with no current user or user list. The Wi-Fi settings
        // travel inside this config, and progress comes back through onScaleStateChange, not
        // through this call's callback.
        config.setVisitor(true);
        config.setCurUser(null);
        config.setUserlist(null);
        config.setEncryption(SCALE_KEY);
        QNWiFiConfig wiFiConfig = new QNWiFiConfig();
        wiFiConfig.setSsid(wifiName);
        wiFiConfig.setPwd(wifiPwd);
        wiFiConfig.setServeUrl(CONFIG_WIFI_URL);
        config.setWifiConfig(wiFiConfig);
        // The callback result is only logged; success or failure of the Wi-Fi setup arrives later
        // as state codes 11 or 12.
        mQNBleApi.connectUserScaleDevice(mqnBleDevice, config, new QNResultCallback() {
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
        // Called after either outcome and from onDestroy; the SDK's reply is only logged.
        mQNBleApi.disconnectDevice(mqnBleDevice, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Logger.i(TAG, "断开连接设备返回：" + code + "-" + msg);
            }
        });
    }


    /**
     * Assigned in initView and written only when the success panel is shown.
     */
    private TextView tv_mac;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Result code 101 from the Wi-Fi list closes this screen as well.
            if (resultCode == 101) {
                finish();
            }
            if (resultCode == 102) {
                // The local name shadows the field, so this.wifiName is set explicitly; an empty
                // result keeps the earlier name shown and stored.
                String wifiName = data.getStringExtra("INTENT_VALUE");
                if (!TextUtils.isEmpty(wifiName)) {
                    tv_wifi_name.setText(wifiName);
                    this.wifiName = wifiName;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, a pending connect, discovery and a config connection still open,
        // and drops this screen's listeners on the shared API.
        stopTime();
        // Clearing all callbacks drops a pending delayed connect, so it cannot run after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        stopBleScan();
        doDisconnect();
        mQNBleApi.setBleStateListener(null);
        mQNBleApi.setBleDeviceDiscoveryListener(null);
        mQNBleApi.setDataListener(null);
    }
}
