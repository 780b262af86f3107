/*
 * Walks the user through putting a scale onto a Wi-Fi network over Bluetooth, then hands the
 * scale's serial number back to the calling screen. The chosen network name and typed password are
 * kept in fields. Pressing the start button shows the progress panel, starts a 30-second failure
 * timer and starts a Bluetooth search. The first CF-type device found stops the search and is
 * connected; once the link reports writable, the server domain is sent, and only after that
 * succeeds are the Wi-Fi name and password sent. A non-empty serial shows the success panel, while
 * a reported failure or the timer running out shows the failure panel.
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

import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.PPScaleDefine;
import com.lefu.ppbase.vo.PPUnitType;
import com.m2m.health.R;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.utils.LocationUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.utils.timer.MyTimerDown;
import com.m2m.health.widget.CommonDialog;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPSearchDeviceInfoInterface;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.device.PeripheralApple.PPBlutoothPeripheralAppleController;
import com.norveto.ppscale.search.PPSearchManager;
import com.norveto.ppscale.vo.PPWifiModel;

import java.util.List;

public class OrgAddLefuActivity extends ActionBarActivity {
    private LinearLayout ll_select_wifi;
    private TextView tv_wifi_name;
    private EditText et_wifi_pwd;
    private Button btn_wifi;
    private LinearLayout ll_config_wifi;
    private LinearLayout ll_result_success;
    private TextView tv_mac;
    private Button btn_result_success;
    private LinearLayout ll_result_failure;
    private Button btn_result_failure;
    /**
     * Created once in onCreate; startBleScan quietly does nothing while it is null.
     */
    private PPSearchManager ppScale;
    /**
     * Null until a CF device is found, and replaced by a new controller on each such find;
     * setServerDomain and startConfigWifi do nothing while it is null.
     */
    private PPBlutoothPeripheralAppleController ppBle;

    /**
     * Set when a name comes back from the list screen and again from the text view at each start
     * press, so the text view's content is what finally gets sent.
     */
    private String wifiName;
    private String wifiPwd;
    private PPDeviceModel ppDevice;
    private PPUnitType ppUnitType = PPUnitType.Unit_KG;

    /**
     * Each state maps to exactly one of the four panels in showUI; any other value leaves
     * visibility unchanged.
     */
    private static final int STATE_SELECT_WIFI = 1;//选择Wi-Fi
    private static final int STATE_CONFIG_WIFI = 2;//配网中界面
    private static final int STATE_RESULT_SUCCESS = 3;//配网成功
    private static final int STATE_RESULT_FAILURE = 4;//配网失败

    private static final String CONFIG_WIFI_URL = "http://health-api.example";
    /**
     * Equals 30000 and serves both as the failure countdown length and, cast to int, as the search
     * length; a value this size cannot overflow the cast.
     */
    private static final long TIME_OUT = 30 * 1000;
    private MyTimerDown myTimerDown;
    private static final String TAG = "OrgAddLefuActivity";
    /**
     * Filled only by monitorConfigSn with a non-empty serial, then shown in tv_mac and returned as
     * INTENT_VALUE; it stays null until then.
     */
    private String deviceSn;
    private CommonDialog dialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so delayed rescans run on the UI thread; onDestroy clears its
        // queue.
        handler = new Handler(Looper.getMainLooper());
        initView();
        setTopTitle(getString(R.string.add_device));
        //检查定位服务是否开启
        if(!LocationUtils.isLocationEnabled(OrgAddLefuActivity.this)){
            ToastUtil.show(getString(R.string.open_location));
        }
        // No search starts here; the first one waits for the start button.
        ppScale = new PPSearchManager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_add_lefu;
    }

    /**
     * 初始化view
     */
    private void initView(){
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
            public void onClick(View view) {
                //跳转到Wi-Fi列表，选择Wi-Fi名称
                Intent intent = new Intent(OrgAddLefuActivity.this, WiFiListActivity.class);
                // Request code 200 is matched in onActivityResult, where result 102 carries the
                // chosen name and result 101 closes this screen too.
                startActivityForResult(intent, 200);
            }
        });
        btn_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//wifiName 或 wifiPwd 为空时，不继续操作。
                wifiName = tv_wifi_name.getText().toString();
                wifiPwd = et_wifi_pwd.getText().toString();
                // Both must be non-empty, so a network without a password is refused here with a
                // toast.
                if (!TextUtils.isEmpty(wifiName) && !TextUtils.isEmpty(wifiPwd)) {
                    showUI(STATE_CONFIG_WIFI);
                    // showUI starts the timer before the search begins, so the one 30-second
                    // window covers search, connect, domain and Wi-Fi steps together.
                    startBleScan();
                } else {
                    ToastUtil.show(getString(R.string.wifi_info_un));
                }
            }
        });
        btn_result_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("intent_type", "lefu-electronic-scale");
                intent.putExtra("INTENT_VALUE", deviceSn);
                // Result code 100 carries the serial; deviceSn is non-empty here because this
                // panel is shown only from monitorConfigSn.
                setResult(100, intent);
                finish();
            }
        });
        btn_result_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry path: back to the input panel with the search stopped and any link
                // dropped; the timer has already fired or been stopped before the failure panel
                // appears.
                showUI(STATE_SELECT_WIFI);
                stopBleScan();
            }
        });
    }

    /**
     * Shows one of the four panels and ties the timer to the panel shown: entering the progress
     * panel restarts it and entering success stops it. The failure panel leaves the timer alone
     * because both of its callers have already ended it, the timer by finishing and
     * monitorConfigFail by calling stopTime.
     */
    private void showUI(int state){
        if(state == STATE_SELECT_WIFI){
            ll_select_wifi.setVisibility(View.VISIBLE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.GONE);
        } else if(state == STATE_CONFIG_WIFI){
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.VISIBLE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.GONE);
            //启动计时-30秒内未配网成功，则切换到配置失败界面
            startTime();
        } else if(state == STATE_RESULT_SUCCESS){
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.VISIBLE);
            ll_result_failure.setVisibility(View.GONE);
            tv_mac.setText(deviceSn);
            stopTime();
        } else if(state == STATE_RESULT_FAILURE){
            ll_select_wifi.setVisibility(View.GONE);
            ll_config_wifi.setVisibility(View.GONE);
            ll_result_success.setVisibility(View.GONE);
            ll_result_failure.setVisibility(View.VISIBLE);
        }
    }

    //启动计时，30秒内未配网成功，则切换到配置失败界面
    private void startTime(){
        // Cancels any earlier timer first, so pressing start again replaces the countdown instead
        // of running two that could both switch to failure.
        stopTime();
        myTimerDown = new MyTimerDown(TIME_OUT, new MyTimerDown.OnTimerFinish() {
            @Override
            public void onFinish() {//切换到配置失败界面
                showUI(STATE_RESULT_FAILURE);
            }
        });
        myTimerDown.startTimer();
    }
    /**
     * Does nothing when no timer exists, so success, failure and onDestroy can all call it in any
     * order.
     */
    private void stopTime(){
        if(myTimerDown != null){
            myTimerDown.cancelTimer();
            myTimerDown = null;
        }
    }

    /**
     * 开始搜索设备
     */
    private void startBleScan() {
        if(ppScale == null){
            return;
        }
        // Found devices go to searchDeviceInfoInterface, while search progress and Bluetooth
        // switch changes go to bleStateInterface.
        ppScale.startSearchDeviceList((int) TIME_OUT, searchDeviceInfoInterface, bleStateInterface);
    }

    private void delayScan() {
        // Waits 3000 ms before searching again; if the screen is destroyed first, onDestroy
        // removes the pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 3 * 1000);
    }

    //停止蓝牙扫描
    private void stopBleScan(){
        if(ppScale != null){
            ppScale.stopSearch();
        }
        // Also drops the link to a scale found earlier: a connected scale stops advertising, so a
        // retry would not find it.
        if (ppBle != null) {
            ppBle.disConnect();
        }
    }

    /**
     * Ignores every device that is not CF-type and lets the search keep running. On a match, the
     * search is stopped before connecting, and the same bleStateInterface then receives the
     * connection states.
     */
    PPSearchDeviceInfoInterface searchDeviceInfoInterface = new PPSearchDeviceInfoInterface() {
        @Override
        public void onSearchDevice(PPDeviceModel deviceModel, String extraInfo) {
            Logger.d(TAG, "onSearchDevice");
            if (deviceModel == null) {
                return;
            }
            if (deviceModel.deviceType == PPScaleDefine.PPDeviceType.PPDeviceTypeCF) {
                ppScale.stopSearch();
                ppDevice = deviceModel;
                //连接设备
                ppBle = new PPBlutoothPeripheralAppleController();
                ppBle.startConnect(deviceModel, bleStateInterface);
            }
        }
    };

    //蓝牙状态回调
    PPBleStateInterface bleStateInterface =  new PPBleStateInterface() {
        // Receives both search and connection states. Every state is only logged except Writable,
        // the one state that moves the flow forward by sending the server domain.
        @Override
        public void monitorBluetoothWorkState(PPBleWorkState state, PPDeviceModel deviceModel) {
            if(state == PPBleWorkState.PPBleWorkStateSearching){
                Logger.d(TAG, "monitorBluetoothWorkState--scanning");
            }else if(state == PPBleWorkState.PPBleWorkSearchTimeOut){
                Logger.d(TAG, "monitorBluetoothWorkState--scan_timeout");
            }else if(state == PPBleWorkState.PPBleWorkSearchFail){
                Logger.d(TAG, "monitorBluetoothWorkState--scan_fail");
            }else if(state == PPBleWorkState.PPBleStateSearchCanceled){
                Logger.d(TAG, "monitorBluetoothWorkState--scan_canceled");
            }

            if(state == PPBleWorkState.PPBleWorkStateConnecting){
                Logger.d(TAG, "monitorBluetoothWorkState--connecting");
            }else if(state == PPBleWorkState.PPBleWorkStateConnected){
                Logger.d(TAG, "monitorBluetoothWorkState--connected");
            }else if(state == PPBleWorkState.PPBleWorkStateConnectFailed){
                Logger.d(TAG, "monitorBluetoothWorkState--connectFailed");
            }else if(state == PPBleWorkState.PPBleWorkStateDisconnected){
                Logger.d(TAG, "monitorBluetoothWorkState--disconnected");
            }else if(state == PPBleWorkState.PPBleWorkStateCanBeConnected){
                Logger.d(TAG, "monitorBluetoothWorkState--canBeConnected");
            }else if(state == PPBleWorkState.PPBleWorkStateWritable){
                Logger.d(TAG, "monitorBluetoothWorkState--writable");
                //配置域名
                setServerDomain();
            }

        }

        @Override
        public void monitorBluetoothSwitchState(PPBleSwitchState state) {
            if(state == PPBleSwitchState.PPBleSwitchStateOff){
                Logger.d(TAG, "monitorBluetoothSwitchState--Off");
                ToastUtil.show("蓝牙开关：关闭");
            }else if(state == PPBleSwitchState.PPBleSwitchStateOn){
                Logger.d(TAG, "monitorBluetoothSwitchState--On");
                ToastUtil.show("蓝牙开关：开启");
                delayScan();
            }
        }
        @Override
        public void monitorMtuChange(PPDeviceModel deviceModel) {
            Logger.d(TAG, "monitorMtuChange");
        }
    };

    //配置域名
    private void setServerDomain() {
        Logger.i(TAG, "开始配置域名");
        if (ppBle != null){
            ppBle.sendModifyServerDomain(CONFIG_WIFI_URL, ppConfigWifiInfoInterface);
        }
    }

    /**
     * 开始配网
     */
    public void startConfigWifi() {
        Logger.i(TAG, "开始配网");
        Logger.i(TAG, wifiName);
        if (ppBle != null){
            // Sends the wifiName and wifiPwd captured at the start press; the same callback object
            // reports both the domain outcome and the Wi-Fi outcome.
            ppBle.configWifiData(wifiName, wifiPwd, ppConfigWifiInfoInterface);
        }
    }

    //配网回调
    PPConfigWifiInfoInterface ppConfigWifiInfoInterface = new PPConfigWifiInfoInterface() {
        // An empty serial counts as no result: nothing changes and the timer keeps running, so the
        // attempt can still end in the failure panel.
        @Override
        public void monitorConfigSn(String configSn, PPDeviceModel deviceModel) {
            if (!TextUtils.isEmpty(configSn)){
                Logger.i(TAG, "配网成功");
                deviceSn = configSn;
                showUI(STATE_RESULT_SUCCESS);
            }
        }
        @Override
        public void monitorConfigSsid(String configSsid, PPDeviceModel deviceModel) {
            Logger.i(TAG, "monitorConfigSsid:" + configSsid);
        }

        @Override
        public void monitorConfigPassword(String configPassword, PPDeviceModel deviceModel) {
            Logger.i(TAG, "monitorConfigPassword");
        }

        @Override
        public void monitorModifyServerDomainSuccess() {//域名配置成功
            Logger.i(TAG, "配置域名成功");
            Logger.i(TAG, "配置域名:" + CONFIG_WIFI_URL);
            startConfigWifi();//域名配置成功后，开始配置WIFI
        }

        @Override
        public void monitorModifyServerIpSuccess() {//IP配置成功
            Logger.i(TAG, "monitorModifyServerIpSuccess");
        }

        @Override
        public void monitorConfigFail(PPConfigWifiAppleStateMenu menu) {
            Logger.i(TAG, "monitorConfigFail");
            if (menu != null){
                switch (menu){
                    case CONFIG_STATE_LOW_BATTERY_LEVEL:
                        Logger.i(TAG, "monitorConfigFail:Low battery level");//电量低
                        break;
                    case CONFIG_STATE_REGIST_FAIL:
                        Logger.i(TAG, "monitorConfigFail:login has failed");//用户登录失败
                        break;
                    case CONFIG_STATE_GET_CONFIG_FAIL:
                        Logger.i(TAG, "monitorConfigFail:Failed to obtain configuration");//获取配置失败
                        break;
                    case CONFIG_STATE_ROUTER_FAIL:
                        Logger.i(TAG, "monitorConfigFail:Unable to find route");//无法搜索到路由
                        break;
                    case CONFIG_STATE_PASSWORD_ERR:
                        Logger.i(TAG, "monitorConfigFail:Password error");//密码错误
                        break;
                    case CONFIG_STATE_OTHER_FAIL:
                        Logger.i(TAG, "monitorConfigFail:Other errors (app can be ignored)");//其它错误（app可无视）
                        break;
                    default:
                        Logger.i(TAG, "monitorConfigFail:Config wifi fail");//配置wifi失败
                        break;
                }
            }
            stopTime();
            showUI(STATE_RESULT_FAILURE);
        }

        @Override
        public void monitorWiFiListSuccess(List<PPWifiModel> wifiModels) {
            Logger.i(TAG, "monitorWiFiListSuccess");
        }

        @Override
        public void monitorWiFiListFail(Integer errorType) {
            Logger.i(TAG, "monitorWiFiListFail");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Wi-Fi列表页返回
        if (requestCode == 200) {
            // Closes this screen as well, without setting a result for its caller.
            if (resultCode == 101) {
                finish();
            }
            if (resultCode == 102) {//获取wifi名称
                // Read only for result 102; an empty name leaves the earlier selection in place.
                String wifi_name = data.getStringExtra("INTENT_VALUE");
                if(!TextUtils.isEmpty(wifi_name)) {
                    tv_wifi_name.setText(wifi_name);
                    this.wifiName = wifi_name;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running search, the link, the failure timer and a pending rescan when the
        // screen goes away.
        stopBleScan();
        stopTime();
        // Passing null removes every pending runnable, including a rescan posted by delayScan.
        handler.removeCallbacksAndMessages(null);
    }

}
