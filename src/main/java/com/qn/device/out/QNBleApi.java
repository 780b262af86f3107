/*
 * Public facade of an Android BLE scale SDK: one shared instance checks caller input, keeps the
 * current device, user and broadcast receivers, and starts or stops the connection service that
 * suits each device type. initSdk decodes a packed config file with YLPacker and FileDataParser,
 * then checks its app id and package list. That check sets the static sdkInitialized and
 * lastStatus, which many later calls test first. Listener setters create and register receivers.
 * The connect methods then hand the device and user to those receivers, write units into
 * ScaleConfigManager, pick an algorithm from the user's shape, goal and selfhood, and start a
 * service. Results reach callers as QNResultCallback codes, builders return null on failure, and
 * the offline methods rebuild body data from hmac strings without any connection.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.heightscale.model.HeightDeviceInfo;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.qnble.scanner.BleScanManager;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.ota.jieli.JieLiOtaStep;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.dravanex.scale.ota.jieli.OtaListener;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.struct.blecenter.base.BaseDevice;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.bean.HmacData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNSlimAlarmOperation;
import com.qn.device.constant.QNSlimAlarmWeekDays;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import helper.AlgorithmMatcher;
import helper.AsyncTaskBase;
import helper.CoordinateUtil;
import helper.FileDataParser;
import helper.HttpUtils;
import helper.PrefStore;
import helper.QNLogger;
import qn.scale.helper.BleScanFilter;
import qn.scale.helper.DateUtils;
import qn.scale.helper.DeviceConfig;
import qn.scale.helper.FileUtils;
import qn.scale.helper.HmacCodec;
import qn.scale.helper.ValueRounder;
import receiver.BleStateReceiver;
import receiver.DeviceEventReceiver;
import receiver.DiscoveryReceiver;
import receiver.RulerListener;
import slim.SlimScaleManager;
import unit.UnitConverter;

/**
 * 蓝牙API
 * <p>
 * Public entry point that validates caller input and builds users, protocol handlers and scale
 * results. Each failure path stores its status in lastStatus, reports it through the callback,
 * and returns null.
 * <p>
 * SDK entry point for one app. It holds the current device, user, scan listener and receivers. The
 * status fields below are static, so every instance shares them.
 */
public class QNBleApi implements QNUnit {

    /**
     * Scan identifier that startBleDeviceDiscovery hands to BleScanService.startScan. Any code
     * that later stops or filters that scan by id has to use this same string.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Log tag for most messages here. Several init and config methods pass the same text as a
     * literal instead of this constant, so renaming it means changing both.
     */
    private static final String TAG = "QNBleApi-qnsdkX-2.29.1";

    /**
     * Holds the one QNBleApi. createInstance builds it only while the field is still null, so the
     * context given to the first getInstance call is the one every later caller shares, and
     * contexts passed later are ignored.
     */
    private static class InstanceHolder{
        private static QNBleApi instance;

        private static void createInstance(Context context){
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Preference store used only by updateFileDataFromNet. It keeps the time of the last accepted
     * download under the string that method was given, which is what the 30-minute throttle reads
     * back.
     */
    private final PrefStore prefStore;

    /**
     * Becomes true only when verifyPackageName sees OK from checkAppId, and checkAppId clears it
     * at its start. Many builders, connect methods and configuration methods test it first and
     * report ERROR_NOT_INIT_SDK while it is false. Being static, it is shared by every instance.
     */
    static boolean sdkInitialized = false;
    /**
     * Stays ERROR_NOT_INIT_SDK until checkAppId runs. It is static, so every reader sees the
     * result of the latest check.
     * Only the checks that assign it update this value; the device-type, secret, index and Wi-Fi
     * checks report a status without changing it.
     * Starts as "not initialised". Methods that report lastStatus without setting it pass on
     * whatever status the last call left behind.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * 上下文
     */
    private final Context context;
    /**
     * Created in the constructor on the thread that first calls getInstance, so its runnables run
     * on that thread's looper. disconnectByMac posts its delayed completions here, and
     * setBleDeviceDiscoveryListener hands it to each DiscoveryReceiver.
     */
    private final ContextHandler handler;

    /**
     * Package names allowed by the config file, split from its comma-separated list by
     * applyFileData and decodeFileData. checkAppId accepts any package while this list is empty,
     * and otherwise needs an exact match of context.getPackageName().
     */
    private final List<String> packageNames = new ArrayList<>();
    /**
     * App id given to initSdk. The file-data checks compare it with the file's id ignoring case,
     * while checkAppId compares it exactly with DeviceConfig.appId.
     */
    private String appId;

    /**
     * Handler that keeps its context only through a WeakReference, so queued messages do not keep
     * the context alive. Its work in this class comes from posted Runnables.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
        }
    }

    /**
     * OTA 广播接收器
     */
    private OtaEventReceiver otaEventReceiver;
    /**
     * Wi-Fi provisioning data last built by connectUserScaleDevice or connectWspDevice when their
     * config carries a Wi-Fi config. connectDevice builds its own local WSPWiFIInfo and does not
     * use this field.
     */
    private WSPWiFIInfo wifiInfo;

    /**
     * 厨房秤数据广播接收器
     */
    private KitchenEventReceiver kitchenEventReceiver;
    /**
     * Created once by registerReceivers. Besides connection events, it carries the Wi-Fi config
     * stored by connectDeviceSetWiFi, which connectDevice reads back for type 140 scales, and the
     * device set by each connect method.
     */
    private DeviceEventReceiver bleDeviceReceiver; //设备状态变化监听事件
    /**
     * 蓝牙状态广播接收器
     */
    private BleStateReceiver bleStateReceiver;
    /**
     * 扫描结果广播接收器
     */
    private DiscoveryReceiver discoveryReceiver;
    /**
     * 蓝牙数据广播接收器
     */
    private ScaleEventReceiver scaleEventReceiver;
    /**
     * 秤事件广播接收器
     */
    private ScaleAlertReceiver alertReceiver;
    /**
     * Created by setBleRulerListener. connectRulerDevice refuses with ERROR_MISS_DATA_LISTENER
     * while this is null.
     */
    private RulerListener rulerListener;

    /**
     * Scale description last started on the VA service by connectDevice or connectUserScaleDevice.
     * onOtaFail uses its MAC when handed a null scale, and getOtaBackUpBleScale returns it.
     */
    private BleScale currentScale;  //来自qnsdk的秤对象

    /**
     * ota监听
     */
    private final OtaListener otaListener = new OtaListener() {
        // The enclosing listener is the one applyOta gives to the VA service. onOtaStart forwards
        // only when the scale's MAC equals the current device's MAC, so a start event for another
        // scale is dropped. A null device or scale returns at once.
        @Override
        public void onOtaStart(BleScale scale) {
            if (device == null || scale == null) {
                return;
            }
            if (device.getMac().equals(scale.getMac())
                    && otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTAStart(device);
            }
        }

        @Override
        public void onOtaFail(BleScale scale,int failCode) {
            // A null scale, which disconnectByMac causes through OtaEventUtil.onOtaFail(null),
            // falls back to currentScale. With neither available the empty MAC is compared. The
            // failure is forwarded only when the MAC matches the current device and an OTA
            // listener is set.
            String mac;
            if (scale == null) {
                if (currentScale == null) {
                    mac = "";
                } else {
                    scale = currentScale;
                    mac = scale.getMac();
                }
            } else {
                mac = scale.getMac();
            }
            if (device != null && device.getMac().equals(mac)
                    && otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTAFailed(device,failCode);
            }
        }

        // Progress events are forwarded without the MAC check used for start and failure, and pass
        // the current device even when it is null. At 100 percent it first logs which of device,
        // receiver and listener are null.
        @Override
        public void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step) {
            if (progress == 100) {
                QNLogger.error(TAG, "onOtaProgress 100 mCurDevice是否为空 " + (device == null));
                QNLogger.error(TAG, "onOtaProgress 100 mQNBleOTAEventReceiver是否为空 " + (otaEventReceiver == null));
                if (otaEventReceiver != null) {
                    QNLogger.error(TAG, "onOtaProgress 100 getQnBleOTAListener是否为空 "
                            + (otaEventReceiver.getListener() == null));
                }
            }
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                // Step FIRST is reported to the app as 1, and any other step, null included, as 2.
                otaEventReceiver.getListener().onOTAProgress(device, progress, step == JieLiOtaStep.FIRST ? 1 : 2);
            }
        }

        // Completion reaches onOTACompleted with whatever device is current, null included. The
        // logs before it record which references were missing when it could not be forwarded.
        @Override
        public void onOtaEnd(BleScale scale) {
            QNLogger.error(TAG, "onOtaEnd mCurDevice是否为空 " + (device == null));
            QNLogger.error(TAG, "onOtaEnd mQNBleOTAEventReceiver是否为空 " + (otaEventReceiver == null));
            if (otaEventReceiver != null) {
                QNLogger.error(TAG, "onOtaEnd getQnBleOTAListener是否为空 "
                        + (otaEventReceiver.getListener() == null));
            }
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTACompleted(device);
            }
        }

        // Upgrading events go straight to the listener with no MAC filter, the same as progress
        // and completion.
        @Override
        public void onOtaUpgrading(BleScale scale) {
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTAUpgrading(device);
            }
        }
    };

    /**
     * BleUser last handed to the VA service together with currentScale. getOtaBackUpUser returns
     * it, and nothing here clears it on disconnect.
     */
    private BleUser bleUser;  //来自qnsdk的用户对象
    /**
     * 当前蓝牙设备
     */
    private QNBleDevice device;
    /**
     * Ruler last passed to connectRulerDevice. disconnectByMac matches a MAC against it before the
     * main device, and clears it 200 ms after stopping TapeBleService.
     */
    private QNBleRulerDevice rulerDevice;
    /**
     * 扫描结果监听器
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Kitchen scale last connected. disconnectByMac checks it before every other device and clears
     * it 200 ms after stopping ScaleFoodietManager; setKitchenDataListener hands it to each new
     * receiver.
     */
    private QNBleKitchenDevice kitchenDevice;
    /**
     * 当前用户
     */
    private QNUser currentUser;
    /**
     * Callback of the file-based initSdk that is still pending. FileLoadTask reads it in
     * doInBackground and clears it in onPostExecute, so a second file-based init started before
     * the first ends replaces it.
     */
    private QNResultCallback resultCallback;

    private String pendingFile = "";
    /**
     * 由 setNotificationInfo() 设置
     */
    private String accessKey = "";
    /**
     * 由 setNotificationInfo() 设置
     */
    private String dataKey = "";
    // MACs of devices that have already been registered
    private final List<String> registeredMacs = new ArrayList<>();

    /**
     * 构建
     */
    private QNBleApi(Context context) {
        // The application context is kept, so this long-lived singleton never holds on to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
        // The handler binds to the calling thread, which therefore needs a Looper, as the
        // no-argument Handler constructor requires.
        this.handler = new ContextHandler(this.context);
        this.prefStore = PrefStore.getInstance(this.context);
        // The constructor runs once, so this default QNConfig is installed only on first use.
        // getConfig and the unit lookups later read whatever the manager holds.
        QNConfigManager.getInstance().setQNConfig(new QNConfig());
        // Initialises the lower BLE library once, with the application context.
        BleOperator.initLib(this.context);
    }

    /**
     * 停止广播
     */
    private void stopBroadcast(){
        // Advertising needs API 21 (LOLLIPOP); below that nothing is stopped. Both status
        // callbacks are empty because stopping needs no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).stop(context);
        }
    }

    /**
     * 校验包名
     * @param callback
     */
    private void verifyPackageName(QNResultCallback callback){
        // Turns checkAppId's result into sdkInitialized and a callback report. On OK the default
        // ScanConfig is installed before sdkInitialized becomes true, so a scan started after
        // initialisation finds a config. A null callback, which applyFileData passes, only skips
        // the report.
        checkAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            final ScanConfig scanConfig = ScanConfig.builder().build();
            ScanConfigManager.getInstance().setConfig(scanConfig);
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogger.info("QNBleApi-qnsdkX-2.29.1", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "包名校验失败：" + lastStatus.getMsg());
        }
    }


    /**
     * Reloads the stored config after a network refresh or inside the throttle window. A missing
     * file, null content or empty text returns with no status change and no callback, unlike
     * initFromFile, which reports each of these cases.
     */
    private void loadFileDataFromPath(String path) {
        if (!FileUtils.existsAnywhere(context,path)){
            return;
        }
        String fileData = FileUtils.readContent(context,path);
        if (fileData == null) {
            return;
        }
        // The regex removes every line break anywhere in the text, not only at the ends, so packed
        // text wrapped over several lines decodes as one string. For example "ab\ncd\n" becomes
        // "abcd"; trim then drops surrounding spaces.
        fileData = fileData.replaceAll("\\n", "").trim();
        if (fileData.isEmpty()) {
            return;
        }
        applyFileData(fileData);
    }

    /**
     *
     * @param dataFilePath 配置文件路径
     * @param localFirst 是否为本地配置
     */
    private void initFromFile(String dataFilePath, boolean localFirst, QNResultCallback callback){
        // Every read failure reports ERROR_FIRST_DATA_FILE_URI, and the callback is used
        // unchecked. FileLoadTask, its caller, calls it only when a callback is pending.
        // localFirst becomes decodeFileData's needNetCheck, and FileLoadTask passes false.
        if (!FileUtils.existsAnywhere(context,dataFilePath)) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件地址错误,firstDataFilePath:" + dataFilePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(),
                    lastStatus.getMsg());
            return;
        }
        String firstData = FileUtils.readContent(context,dataFilePath);
        QNLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件读取数据:" + firstData + "；isLocal：" + localFirst);
        if (firstData == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(),
                    lastStatus.getMsg());
            return;
        }
        // Line breaks are removed the same way as in loadFileDataFromPath before the emptiness
        // test, so a file holding only newlines counts as empty.
        firstData = firstData.replaceAll("\\n", "").trim();
        if (firstData.isEmpty()) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(),
                    lastStatus.getMsg());
            return;
        }
        // Decoding, checking and the final report all happen in decodeFileData on this same
        // thread.
        decodeFileData(firstData, localFirst, callback);

    }


    /**
     * 校验appId及包名
     *
     * @param appId app的id
     */
    private void checkAppId(String appId) {
        // Clears sdkInitialized before checking, so a failing re-check leaves the SDK
        // uninitialised even if it was ready before. A null appId, or one that differs from
        // DeviceConfig.appId, gives ERROR_INVALIDATE_APP_ID. A matching id gives OK with an empty
        // package list, and otherwise OK only if the context package is listed. Example: with list
        // ["a.b", "c.d"], package "c.d" gives OK and "e.f" gives ERROR_PACKAGE_NAME.
        sdkInitialized=false;
        CheckStatus checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        if (appId != null && appId.equals(DeviceConfig.appId)) {
            if (!packageNames.isEmpty()) {
                String packageName = context.getPackageName();
                checkStatus = CheckStatus.ERROR_PACKAGE_NAME;
                for (String content : packageNames) {
                    if (content.equals(packageName)) {
                        checkStatus = CheckStatus.OK;
                        break;
                    }
                }
            } else {
                checkStatus = CheckStatus.OK;
            }
        }
        // Only this assignment stores the result. sdkInitialized follows it in verifyPackageName,
        // the sole caller.
        QNBleApi.lastStatus = checkStatus;
    }

    /**
     * 获取单例
     */
    public static QNBleApi getInstance(Context context) {
        // Only the first call's context builds the instance. Its application context is taken, so
        // callers may pass an Activity.
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * 从服务器更新配置文件，距上次更新不足30分钟时直接读取本地文件
     *
     * @param urlUpdateFileData 更新配置文件的地址
     */
    private void updateFileDataFromNet(String urlUpdateFileData) {
        // The argument is both the request target for HttpUtils.request and the preference key for
        // the last accepted time; decodeFileData passes appId. Every path ends either in
        // loadFileDataFromPath or in an early return on a rejected server code.
        long currentTime = System.currentTimeMillis();
        long lastRequestTime = prefStore.getLong(urlUpdateFileData, 0L);
        long timeInterval = currentTime - lastRequestTime;
        // 30 * 60 * 1000 is 1,800,000 ms. A key never saved reads 0, so the interval equals the
        // current epoch time and the request goes ahead. A clock set backwards gives a negative
        // interval, which also counts as too recent.
        if (timeInterval < 30 * 60 * 1000) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "距离上次更新不足 30min");
            loadFileDataFromPath(FileUtils.getSdkFilePath(context));
            return;
        }

        try {
            String data = HttpUtils.request(urlUpdateFileData);
            String unpacked = YLPacker.unpack(data);
            QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "请求结果:", unpacked);
            JSONObject resultObj = new JSONObject(unpacked);
            // getString throws JSONException when "code" is missing, and the catch below turns
            // that into a local reload.
            String codeStr = resultObj.getString("code");
            // "50000" marks the app id as rejected: lastStatus changes, but sdkInitialized, the
            // saved time and the local file stay as they are, and no reload follows. "20001"
            // likewise returns without reloading or saving the time, so the next call tries the
            // server again.
            if (codeStr.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            } else if (codeStr.equalsIgnoreCase("20001")) {
                QNLogger.error("QNBleApi-qnsdkX-2.29.1", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is saved only after both rejection codes are ruled out. So only an accepted
            // response starts the 30-minute window, even if writing the file then fails.
            prefStore.putLong(urlUpdateFileData, System.currentTimeMillis());

            // The packed response is written as received. loadFileDataFromPath unpacks it again,
            // so the stored file keeps the same packed form that initSdk reads.
            if (FileUtils.writeSdkFile(context, data)) {
                loadFileDataFromPath(FileUtils.getSdkFilePath(context));
                return;
            }
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "写文件到本地时出错");
            // Thrown into this method's own catch, so a write failure also ends in a reload of
            // whatever local file already exists.
            throw new Exception("写文件到本地时出错");
        } catch (Exception e) {
            // Network, unpack, JSON and write failures all fall back to the previously stored
            // file. Nothing is reported to any caller.
            loadFileDataFromPath(FileUtils.getSdkFilePath(context));
        }
    }

    /**
     * Registers one in-process receiver for connection events and one system receiver for adapter
     * on and off. The file and URI forms of initSdk call it right after starting the load, before
     * the file has been checked.
     */
    private void registerReceivers() {
        // A repeated initSdk keeps the receivers of the first one, so no event arrives twice.
        if (bleDeviceReceiver != null) {
            return;
        }
        bleDeviceReceiver = new DeviceEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        filter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        filter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        filter.addAction("com.dravanex.ble.DEVICE_READY");
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        // LocalBroadcastManager delivers only broadcasts sent through the same manager inside this
        // process, so these actions must be published that way.
        LocalBroadcastManager.getInstance(context).registerReceiver(bleDeviceReceiver, filter);

        bleStateReceiver = new BleStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Adapter state changes are system broadcasts, so this receiver is registered through
        // Context.registerReceiver. setBleStateListener later gives the app's listener to this
        // same receiver, or unregisters it when given null.
        context.registerReceiver(bleStateReceiver, stateFilter);
    }

    /**
     * The device's base device must be a SlimScaleDevice, or the cast throws ClassCastException.
     * connectUserScaleDevice calls this only after isSlimScale, and SlimScaleManager.init runs
     * before each measurement start.
     */
    private static void startSlimScaleMeasure(Context context, QNBleDevice device, BleUser bleUser, int bleUnit, QNSlimDeviceConfig config) {
        SlimScaleDevice slimScaleDevice = (SlimScaleDevice) device.getBaseDevice();
        SlimScaleManager.init(context);
        SlimScaleManager.startMeasure(slimScaleDevice, bleUser, bleUnit, config);
    }

    /**
     * Sends the enhanced advertisement on API 21 and above, carrying the configured unit converted
     * by UnitTransform.bleToBroadcast. connectDevice and startBleDeviceDiscovery call it when
     * isEnhanceBleBroadcast is set, and start success or failure is ignored.
     */
    private void advertiseBroadcast(QNConfig config){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogger.info(
                    TAG,
                    "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).advertise(context, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * 解析配置数据
     * @param fileData
     */
    private void applyFileData(String fileData) {
        // Applies a config file fetched by updateFileDataFromNet, with no callback. A parse
        // failure, or an app id that differs from the initSdk one (case ignored), leaves every
        // state as it was. A package list that is empty or contains this package replaces the
        // stored config and re-runs verification.
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileDataNet");
        String decoded = YLPacker.unpack(fileData);
        FileData fileDataObj = FileDataParser.parse(decoded);

        if (fileDataObj == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.29.1", "decodeFileData--解析出来的数据异常：" + decoded);
            return;
        }

        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileData--fileData：" + fileDataObj);

        if (!appId.equalsIgnoreCase(fileDataObj.getAppId())) {
            return;
        }
        if (TextUtils.isEmpty(fileDataObj.getPackageNameArray())
                || fileDataObj.getPackageNameArray().contains(context.getPackageName())) {
            // Saved before packageNames is rebuilt, so checkAppId below reads the new DeviceConfig
            // values and the new list together.
            DeviceConfig.saveFileData(fileDataObj);
            packageNames.clear();
            if (!TextUtils.isEmpty(fileDataObj.getPackageNameArray())) {
                // The split does not trim, so list entries must be written without spaces around
                // the commas, since checkAppId needs an exact match. For example "a.b, c.d" yields
                // " c.d".
                packageNames.addAll(Arrays.asList(fileDataObj.getPackageNameArray().split(",")));
            }
            // No callback is passed, so the outcome shows only in sdkInitialized, lastStatus
            // and the log.
            verifyPackageName((QNResultCallback) null);

        }
    }


    /**
     * 断开蓝牙连接
     *
     * @param macAddress bluetooth mac address
     * @param callback   result callback
     */
    private void disconnectByMac(final String macAddress, final QNResultCallback callback) {

        // Matches the MAC against the kitchen scale, then the ruler, then the main device, so a
        // MAC that belongs to the kitchen scale never stops the main device. The callback is used
        // unchecked; both public disconnectDevice methods reject a null one first. Each match
        // stops its service at once and reports OK 200 ms later.
        if (kitchenDevice != null && macAddress.equals(kitchenDevice.getMac())) {
            QNLogger.info(TAG, "disconnectDevice--\u65ad\u5f00\u84dd\u7259\u53a8\u623f\u79e4\u7684\u8fde\u63a5");
            ScaleFoodietManager.getInstance(context).stopConnect();
            // The field is cleared inside the delayed runnable. For those 200 ms it still matches,
            // so a repeated call stops the service again and reports a second time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
            return;
        }

        if (rulerDevice != null && macAddress.equals(rulerDevice.getMac())) {
            QNLogger.info(TAG, "disconnectDevice--\u65ad\u5f00\u56f4\u5ea6\u5c3a\u7684\u8fde\u63a5");
            TapeBleService.stop(context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rulerDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
            return;
        }

        // With no main device there is nothing to stop, so the call counts as done.
        if (device == null) {
            QNLogger.warn(TAG, "disconnectDevice--\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u8fde\u63a5\u8bbe\u5907\u5c31\u8c03\u7528\u65ad\u5f00\u8fde\u63a5");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // A MAC that matches none of the kitchen scale, the ruler or the main device is refused.
        if (!macAddress.equals(device.getMac())) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "disconnectDevice--\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907\u4e0d\u662f\u5f53\u524d\u8fde\u63a5\u7684\u8bbe\u5907");
            return;
        }

        // A type 120 device that is not one-to-one used only ScaleBroadcastService in
        // connectDevice. A one-to-one device of any type also used that service, and here it falls
        // to the final branch, which stops three services, that one included.
        if (device.getDeviceType() == 120
                && !device.getOneToOne()) {
            ScaleBroadcastService.stop(context);
        } else {
            if (device.getDeviceType() == 140) {
                if (device.isVaScale()) {
                    // An OTA still running is reported as failed before the VA connection stops,
                    // so the OTA listener hears an end. The null scale makes onOtaFail fall back
                    // to currentScale.
                    if (OtaEventUtil.isInOta){
                        OtaEventUtil.onOtaFail(null);
                    }
                    ScaleVAManagerService.getInstance(context).stopConnect();
                } else {
                    if (device.isOldWspScale()) {
                        ScaleWspBleService.stop(context);
                    } else if (device.isNewWspScale()) {
                        ScaleNewWspService.stop(context);
                    } else {
                        // A type 140 scale that is neither VA nor old or new WSP is disconnected
                        // through its base device only when that is a SlimScaleDevice; any other
                        // base device gets no call.
                        if (device.getBaseDevice() != null) {
                            BaseDevice baseDevice = device.getBaseDevice();
                            if (baseDevice instanceof SlimScaleDevice) {
                                SlimScaleManager.INSTANCE.disconnect((SlimScaleDevice) baseDevice);
                            }
                        }
                    }
                }
            } else if (device.getDeviceType() == 160) {
                HeightScaleBleService.stop(context);
            } else {
                // The remaining types stop all three generic services, because which of them
                // served this device is not recorded here.
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
            }
        }
        QNLogger.info(TAG, "disconnectDevice\u65b9\u6cd5\u8c03\u7528");
        // device is cleared only when this runnable runs, 200 ms later. A device stored by a
        // connect call made before the callback arrives is cleared by it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                device = null;
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * Decodes, checks and saves an init file, then verifies it, reporting every failure through
     * the callback. With needNetCheck true, a file older than the stored config, or one for
     * another stored app id, is not saved, and only the stored config is verified. Otherwise a
     * server type of 0 also triggers a network refresh after verification.
     */
    private void decodeFileData(final String fileData, boolean needNetCheck,
                                QNResultCallback callback) {
        String text = YLPacker.unpack(fileData);
        FileData data = FileDataParser.parse(text);
        if (data == null) {
            QNLogger.warn("QNBleApi-qnsdkX-2.29.1", "decodeFileData--\u89e3\u6790\u51fa\u6765\u7684\u6570\u636e\u5f02\u5e38\uff1a" + text);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileData--fileData\uff1a" + data);
        // Example: a stored localTimeStamp of 200 with a file stamped 100 takes this branch, while
        // equal stamps do not.
        if (needNetCheck && (DeviceConfig.localTimeStamp > data.getUpdateTimeStamp()
                || !DeviceConfig.appId.equals(data.getAppId()))) {
            verifyPackageName(callback);
            return;
        }
        // Case is ignored here, while checkAppId later compares exactly with DeviceConfig.appId.
        if (!appId.equalsIgnoreCase(data.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // An empty package list skips this test. The substring test on the raw list runs here,
        // before the exact per-name test in checkAppId.
        if (!TextUtils.isEmpty(data.getPackageNameArray()) &&
                !data.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        DeviceConfig.saveFileData(data);
        // True only for server type 0 when the caller did not ask for the stored-config check.
        // FileLoadTask passes needNetCheck false, so its files follow the server type alone.
        boolean isNetCheck = data.getServerType() == 0 && !needNetCheck;
        packageNames.clear();

        if (!TextUtils.isEmpty(data.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(data.getPackageNameArray().split(",")));
        }
        if (isNetCheck) {
            QNLogger.info("decodeFileData--\u8054\u7f51\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6\u5408\u6cd5\u6027");
            verifyPackageName(callback);
            // Verification reports first, so the caller hears the result before the network call.
            // updateFileDataFromNet runs on this same thread, which for FileLoadTask is its
            // background step. Its reload goes through applyFileData, which may change
            // sdkInitialized again with no callback.
            updateFileDataFromNet(appId);
        } else {
            verifyPackageName(callback);
            QNLogger.info("decodeFileData--\u79bb\u7ebf\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6\u5408\u6cd5\u6027");
        }
    }

    /**
     * Runs the checks that a scan or connection needs, in order: BLE hardware, adapter on, then
     * location permission, unless the phone runs in Android 12 mode or QNConfig turns the GPS
     * check off. Each failure sets lastStatus, reports it and returns false, so the callback must
     * not be null.
     */
    private boolean checkBle(QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "checkBle--\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return false;
        }
        if (!BleUtils.isEnable(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "checkBle--\u6ca1\u6709\u5f00\u542f\u84dd\u7259");
            return false;
        }
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        // A missing QNConfig counts as keeping the GPS check.
        boolean isNotCheckGPS = config != null ? config.isNotCheckGPS() : false;
        if (!BleUtils.isRunOnAndroid12Mode(context) && !isNotCheckGPS) {
            if (!BleUtils.hasLocationPermission(context)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.warn(TAG, "checkBle--\u6ca1\u6709\u5b9a\u4f4d\u6743\u9650");
                return false;
            }
            // Location services being off is only logged; it never fails the check.
            if (!BleUtils.isLocationOpen(context)) {
                QNLogger.info(TAG, "checkBle--\u6ca1\u6709\u5f00\u542f\u5b9a\u4f4d\u529f\u80fd\uff0c\u53ef\u80fd\u5bfc\u81f4\u626b\u63cf\u4e0d\u5230\u8bbe\u5907");
            }
        }
        return true;
    }

    /**
     * 进行OTA
     *
     * @param bytes    ota 升级文件
     * @param callback 结果回调
     */
    public void applyOta(byte[] bytes, QNResultCallback callback) {
        // Only VA scales can take an OTA, and only with both user and device set. Every other case
        // reports ERROR_DEVICE_TYPE. The static lastStatus is not updated here.
        CheckStatus status;
        // device and currentUser are set together by connectDevice, connectHeightScaleDevice,
        // connectUserScaleDevice, connectWspDevice and buildProtocolHandler. So this test passes
        // after any of them, and the VA test below decides.
        if (currentUser != null && device != null) {
            QNLogger.warn(TAG, "\u8c03\u7528applyData \u5206\u652f1");
            boolean isSuccess = false;
            if (device.isVaScale()) {
                ScaleVAManagerService scaleVAManagerService = ScaleVAManagerService.getInstance(context);
                // The VA service receives this class's otaListener, so its start, progress,
                // failure and completion events reach the listener set by setQNBleOTAListener
                // through otaEventReceiver.
                isSuccess = scaleVAManagerService.applyOta(bytes,otaListener);
            }
            status = isSuccess ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        } else {
            QNLogger.warn(TAG, "\u8c03\u7528applyData \u5206\u652f2");
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * build broadcast scale
     */
    public QNBleBroadcastDevice buildBroadcastDevice(BluetoothDevice device, int rssi,
                                                     byte[] scanRecord, QNResultCallback callback) {
        // The callback must not be null, since unlike buildDevice it is not checked, and the SDK
        // must be initialised.
        if (!sdkInitialized) {
            QNLogger.warn(TAG, "buildDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
        // The last ScanResult argument is null; only the device, the parsed record and the RSSI
        // feed the type checks.
        ScanResult scanResult = new ScanResult(device, parsedRecord, rssi, null);
        // The type is read before validation but is used only after the scan passes both filters.
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);

        // ScaleBleUtils.isQNScale and BleScanFilter.isConnectableScale must both accept the scan,
        // or the arguments count as illegal.
        if (!ScaleBleUtils.isQNScale(scanResult) || !BleScanFilter.isConnectableScale(scanResult)) {
            QNLogger.warn(TAG, "buildBroadcastDevice--\u53c2\u6570\u5f02\u5e38");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Only types 121 and 120 become broadcast devices; any other accepted scale gets
        // ERROR_DEVICE_TYPE.
        if (scaleType == 121
                || scaleType == 120) {
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, scanResult);

            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return broadcastDevice;
        }

        QNLogger.warn(TAG, "buildBroadcastDevice--\u4e0d\u662f\u5e7f\u64ad\u79e4");
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

    /**
     * build device
     */
    public QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord,
                                   QNResultCallback callback) {
        // A null callback yields null with nothing reported and lastStatus left as it was.
        if (callback == null) {
            QNLogger.warn(TAG, "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogger.warn(TAG, "buildDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogger.warn(TAG, "buildDevice--\u53c2\u6570\u4e3anull");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A non-null device is returned at once without calling the callback, and lastStatus keeps
        // its earlier value, so only failures are reported. A null result means QNBleDevice did
        // not accept the scan data.
        QNBleDevice bleDevice = new QNBleDevice().buildDevice(device, rssi, scanRecord);
        if (bleDevice != null) {
            return bleDevice;
        }
        // The warning is skipped when BleScanManager's app-id check returns true; the error status
        // is reported either way.
        if (!BleScanManager.isRenphoAppId()) {
            QNLogger.warn(TAG, "buildDevice--\u5e7f\u64ad\u6570\u636e\u5f02\u5e38");
        }
        lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

    @Deprecated
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        // Builds a device from model id and MAC alone, with no scan data, through the same
        // initWithModeIdAndMac that the hmac methods use.
        return new QNBleDevice().initWithModeIdAndMac(modeId, mac);
    }

    /**
     * 构建厨房秤对象
     *
     * @param device     ble device
     * @param rssi       ble rssi
     * @param scanRecord ble device record
     * @param callback   result callback
     */
    public QNBleKitchenDevice buildKitchenDevice(BluetoothDevice device, int rssi,
                                                 byte[] scanRecord, QNResultCallback callback) {
        // The callback must not be null. Type 123 builds a kitchen device on the older protocol
        // and type 101 one on the newer; buildData receives that flag together with the parsed
        // scan.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "buildKitchenDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return null;
        }
        ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, parsedRecord, rssi, null);

        int type = ScaleBleUtils.checkScaleType(scanResult);

        if (!ScaleBleUtils.isQNScale(scanResult) || !BleScanFilter.isConnectableScale(scanResult)) {
            QNLogger.warn(TAG, "buildKitchenDevice--\u53c2\u6570\u5f02\u5e38");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleKitchenDevice kitchenDevice;
        boolean isNewProtocol = false;
        // Both kitchen types use the same class; only the protocol flag passed to buildData
        // differs.
        if (type == 123) {
            kitchenDevice = new QNBleKitchenDevice();
        } else if (type == 101) {
            kitchenDevice = new QNBleKitchenDevice();
            isNewProtocol = true;
        } else {
            QNLogger.warn(TAG, "buildKitchenDevice--\u4e0d\u662f\u53a8\u623f\u79e4");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        kitchenDevice.buildData(scanResult, isNewProtocol);
        // Unlike buildDevice, success here is both stored in lastStatus and reported.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return kitchenDevice;
    }


    /**
     * Builds a handler for a caller-driven protocol instead of starting a connection service.
     * Checks run in order: initialised, device with a MAC, user, delegate, both data receivers
     * from setDataListener, then a usable gender. After that the device and user are stored and
     * the receivers updated before the algorithm check, so an algorithm failure still leaves them
     * replaced.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser user, QNBleProtocolDelegate protocolDelegate, QNResultCallback callback) {
        QNLogger.info(TAG, "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.warn(TAG, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (user == null) {
            QNLogger.warn(TAG, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (protocolDelegate == null) {
            QNLogger.warn(TAG, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (scaleEventReceiver == null) {
            QNLogger.warn(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (alertReceiver == null) {
            QNLogger.warn(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // toBleUser returns null when the user's gender cannot be converted, which is reported as
        // ERROR_USER_GENDER.
        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            QNLogger.warn(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        this.device = device;
        currentUser = user;
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(user);
        }

        if (alertReceiver != null) {
            alertReceiver.setDevice(device);
            alertReceiver.setUser(user);
        }
        // 设置单位
        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        // A missing QNConfig counts as unit 0. UnitConverter maps the SDK unit to the scale's unit
        // code.
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());

        // 设置身高单位
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        // The config is read from ScaleConfigManager, changed and set back, so the unit change is
        // not tied to this handler alone.
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            // Height unit 0 becomes scale value 1 and 1 becomes 2; any other value leaves the
            // earlier height unit in place.
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleDevice = new BleScale();

        // AlgorithmMatcher maps shape and goal, with -1 meaning no match. 0 or 10 defer to the
        // device's own method, and a valid selfhood overrides both. Example: match 0, device
        // method 4 and no selfhood give 4; with a valid selfhood of 6 the result is 6. Unlike the
        // connect methods, device method 1 does not force 1 here.
        int method = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (method == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.warn(TAG, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        // 0 或 10 时使用设备自身的算法
        if (method == 0 || method == 10) {
            method = device.getCalculateMethod();
        }

        if (user.isSelfhoodValid()) {
            method = user.getSelfhood();
        }

        bleDevice.setAlgorithm(method);
        bleDevice.setMac(device.getMac());
        // The handler decodes by the device's decoder type, not by its device type.
        bleDevice.setScaleCategory(device.getDecoderDeviceType());
        bleDevice.setModelId(device.getModeId());
        // Only this path records OK in lastStatus.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        // The handler receives the scale description, the converted user, the device and the
        // caller's delegate.
        return new QNBleProtocolHandler(bleDevice, bleUser, device, protocolDelegate, context);
    }

    /**
     * 用户信息构造器
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, QNResultCallback callback) {
        // Passes a null indicateConfig on to the full overload.
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * Without a callback there is nowhere to report, so null is returned and lastStatus is
     * left unchanged. Height is not range-checked. indicateConfig may be null, as the shorter
     * overload passes.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, QNResultCallback callback) {
        // Checks run in order: callback, initialisation, shape, goal, gender, id, birthday,
        // athlete type, algorithm match, clothes weight, index, secret. The first failure is
        // reported and ends the call.
        if (callback == null) {
            QNLogger.warn(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogger.warn(TAG, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (userShape == null) {
            QNLogger.warn(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (userGoal == null) {
            QNLogger.warn(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Gender must be exactly "male" or "female" and case matters, so "Male" is refused.
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogger.warn(TAG, "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Only a null id is refused; no length or content check is made.
        if (userId == null) {
            QNLogger.warn(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (birthDay == null) {
            QNLogger.warn(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // DateUtils.toDateCode gives a negative code for a birthday it cannot encode, and such a
        // birthday is refused.
        int birthDayIntVal = DateUtils.toDateCode(birthDay);
        if (birthDayIntVal < 0) {
            QNLogger.warn(TAG, "buildUser--设置birthDay异常;birthDay:" + DateUtils.formatDate(birthDay));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Athlete type must be 0 or 1.
        if (athleteType != 0 && athleteType != 1) {
            QNLogger.warn(TAG, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Shape and goal are matched here so that a pair with no algorithm is refused before any
        // connection; the connect methods match again.
        int method = AlgorithmMatcher.match(userShape, userGoal);
        if (method == -1) {
            QNLogger.warn(TAG, "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (clothesWeight < 0) {
            QNLogger.warn(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // An index or secret of 0 passes here. connectUserScaleDevice and connectWspDevice apply
        // their own ranges, index 1 to 8 and secret 1 to 9999, in the cases where those values are
        // used.
        if (index < 0) {
            QNLogger.warn(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogger.warn(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNUser qnUser = new QNUser().init(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, indicateConfig);

        // The OK result is reported but, unlike the failures, not stored in lastStatus.
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return qnUser;
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal, double weight, QNResultCallback callback)
    {
        // The double argument is the clothes weight; index and secret default to 0.
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, weight, 0, 0,callback);
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape, UserGoal userGoal,  QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0, 0, 0,callback);
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, int athleteType,  QNResultCallback callback)
    {
        // Athlete type is given, and shape and goal are NONE, which must match in AlgorithmMatcher
        // for this to succeed.
        return buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0,callback);
    }



    public QNUser buildUser(String userId, int height, String gender, Date birthDay, UserShape userShape, UserGoal userGoal, QNResultCallback callback) {
        // Athlete type 0 with the caller's shape and goal, and no clothes weight, index or secret.
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0, 0, 0,callback);
    }

    public QNUser buildUser(String userId, int height, String gender, Date birthDay, QNResultCallback callback)
    {
        // The shortest form: athlete type 0, shape and goal NONE, with clothes weight, index and
        // secret all 0.
        return buildUser(userId, height, gender, birthDay, 0,UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0,callback);
    }

    /**
     * Recomputes body data from a stored hmac string without any connection. The branch follows
     * flags in the hmac: the eight-electrode flag is tested first, then the newer eight-electrode
     * form, else the four-electrode path. Any exception, a parse error included, is logged and
     * yields null, as do the checks on lastEightHmac.
     */
    public QNScaleData calculateScaleDataByHmac(QNUser user, String hmac, String lastEightHmac) {
        try {

            QNLogger.warn(TAG, "culateScaleDataByHmac   传入user " + user);
            QNLogger.warn(TAG, "culateScaleDataByHmac   传入hmac " + hmac);
            QNLogger.warn(TAG, "culateScaleDataByHmac   传入lastHmac " + lastEightHmac);
            // The device, the user conversion and the algorithm all come from CalcHelper using the
            // hmac, so no connected device is needed.
            QNBleDevice device = CalcHelper.createDeviceFromHmac(hmac);
            BleUser bleUser = CalcHelper.toBleUser(user, device.isUserScale());
            int method = CalcHelper.resolveAlgorithm(user, device);
            HmacData hmacData = HmacCodec.parseHmacData(hmac);

            //当前是否为八电极秤
            boolean isCurrentEightScale = hmacData.isEightScale();
            boolean isCurrentNewEightScaleV2 = hmacData.isNewEightScale();
            double weight = hmacData.getWeight();
            // The hmac time is in seconds: 1000 becomes 1,000,000 ms.
            Date measureDate = new Date(hmacData.getMeasureTime() * 1000L);

            int resistance50 = hmacData.getResistance50();
            int resistance500 = hmacData.getResistance500();
            int hr = hmacData.getHeartRate();

            double height = hmacData.getStature();


            BleScaleData scaleData = new BleScaleData();
            scaleData.setWeight(weight);
            scaleData.setResistance50(resistance50);
            scaleData.setResistance500(resistance500);
            // The raw resistances are also stored as the true ones, since this path applies no
            // correction.
            scaleData.setTrueResistance50(resistance50);
            scaleData.setTrueResistance500(resistance500);
            scaleData.setHeartRate(hr);
            scaleData.setMethod(method);
            scaleData.setHeight(height);
            scaleData.setMac(device.getMac());
            scaleData.setMeasureTime(measureDate);

            //八电极
            if (isCurrentEightScale) {
                //传入之前的hmac
                if (!TextUtils.isEmpty(lastEightHmac)) {
                    // A previous hmac is optional. When given, it must carry eight flag 1 and a
                    // method above 0, that is, come from an actual eight-electrode measurement.
                    HmacData lastHmacData = HmacCodec.parseHmacData(lastEightHmac);
                    boolean isLastEightScale = (lastHmacData.getEightFlag() == 1);
                    if (!isLastEightScale) {
                        QNLogger.warn(TAG, "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须也是八电极的!");
                        return null;
                    }
                    //必须是测量数据
                    if (lastHmacData.getMethod() <= 0) {
                        QNLogger.warn(TAG, "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须是测量数据!");
                        return null;
                    }
                }

                //设置算法
                scaleData.setMethod(7);
                // Scales without Wi-Fi pass 1 as the first calc argument, and others pass 0.
                boolean useAvgWeight = !device.isSupportWifi();

                // CalcHelper pairs the current resistance set with the previous one; with no
                // lastEightHmac it decides what the second element holds.
                Pair<EightResistanceData, EightResistanceData> pair = CalcHelper.buildResistancePair(hmac, lastEightHmac);

                EightResistanceData curData = pair.first;
                EightResistanceData lastData = pair.second;

                //计算八电极
                scaleData.calcSpecialtyBodyDataFit(useAvgWeight ? 1 : 0,
                        bleUser.getHeight(), bleUser.getGender(), bleUser.calcAge(),
                        curData.getWeight(), curData.getResistanceRH20(), curData.getResistanceLH20(),
                        curData.getResistanceT20(), curData.getResistanceRF20(), curData.getResistanceLF20(),
                        curData.getResistanceRH100(), curData.getResistanceLH100(), curData.getResistanceT100(),
                        curData.getResistanceRF100(), curData.getResistanceLF100(),
                        lastData.getWeight(),
                        //八电极
                        lastData.getResistanceRH20(), lastData.getResistanceLH20(),
                        lastData.getResistanceT20(), lastData.getResistanceRF20(),
                        lastData.getResistanceLF20(), lastData.getResistanceRH100(),
                        lastData.getResistanceLH100(), lastData.getResistanceT100(),
                        lastData.getResistanceRF100(), lastData.getResistanceLF100(),
                        0,

                        curData.getTimestamp(),
                        lastData.getTimestamp()
                );


                // The calc call above takes the current and previous sets in the order RH, LH, T,
                // RF, LF at 20 and then at 100, followed by a 0 and both timestamps.
                QNScaleData qnScaleData = new QNScaleData();
                String curHmacOriginResitance = hmacData.getOriginResistances();

                // Resistances stored in the hmac take precedence. Otherwise the string lists
                // eleven current values: LH, RH, LF, RF, T at 20, the same five at 100, then
                // weight. This order differs from the one the calc call uses.
                if (!TextUtils.isEmpty(curHmacOriginResitance)) {
                    qnScaleData.setCur_origin_resistances(curHmacOriginResitance);
                } else {
                    qnScaleData.setCur_origin_resistances
                            (

                                    curData.getResistanceLH20() + "," + curData.getResistanceRH20()
                                            + "," + curData.getResistanceLF20() + "," + curData.getResistanceRF20()
                                            + "," + curData.getResistanceT20() + "," + curData.getResistanceLH100()
                                            + "," + curData.getResistanceRH100() + "," + curData.getResistanceLF100()
                                            + "," + curData.getResistanceRF100() + "," + curData.getResistanceT100()
                                            + "," + curData.getWeight()
                            );
                }
                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }
            //新八电极
            else if (isCurrentNewEightScaleV2) {
                // The newer eight-electrode form also uses method 7, but with a Kalman-based
                // calculation; gender is 1 for male and 0 otherwise.
                scaleData.setMethod(7);
                int gender = user.isMale() ? 1 : 0;
                HmacCodec.parseHmacData(hmac);
                // A previous hmac adds its Kalman state only when it is of the newer form.
                // Otherwise the empty state goes in, and a previous hmac of the older form does
                // not stop the calculation.
                String lastKalman = "";
                if (!TextUtils.isEmpty(lastEightHmac)) {
                    HmacData lastV2HmacData = HmacCodec.parseHmacData(lastEightHmac);
                    if (lastV2HmacData.isNewEightScale()) {
                        lastKalman = lastV2HmacData.getKalman();
                    }
                }

                // The birthday goes in as DateUtils' date code rather than as an age, and the
                // original resistances come from the current hmac.
                scaleData.calcKalmanSpecialtyV2BodyData(0, 0, 0, user.getHeight(), gender, DateUtils.toDateCode(user.getBirthDay()), hmacData.getWeight(),
                        hmacData.getOriginResistanceRH20(), hmacData.getOriginResistanceLH20(), hmacData.getOriginResistanceT20(), hmacData.getOriginResistanceRF20(),
                        hmacData.getOriginResistanceLF20(), hmacData.getOriginResistanceRH100(), hmacData.getOriginResistanceLH100(), hmacData.getOriginResistanceT100(),
                        hmacData.getOriginResistanceRF100(), hmacData.getOriginResistanceLF100(), 1, lastKalman
                );
                QNScaleData qnScaleData = new QNScaleData();
                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }
            //普通四电极
            else {

                //上次数据必须为空的(八电极除外); "" counts as absent, as in the eight-electrode path
                if (!TextUtils.isEmpty(lastEightHmac)) {
                    QNLogger.warn(TAG, "culateScaleDataByHmac 四电极数据计算 不允许传入lastEightHmac !");
                    return null;
                }

                // A height recorded in the hmac replaces the user's height for this one
                // calculation. Example: a user of 170 with an hmac height of 165.7 computes with
                // 165, because the cast truncates. The user then goes back to 170, and the hmac's
                // BMI replaces the computed one.
                if (height > 0) {

                    //设置当前测量的
                    int savedHeight = bleUser.getHeight();
                    bleUser.setHeight((int) height);

                    scaleData.init(method, bleUser, 0);

                    //计算完后还原原来的
                    bleUser.setHeight(savedHeight);
                    scaleData.setBmi(hmacData.getBmi());
                } else {
                    // With no recorded height, the user's own height is used and the BMI stays as
                    // computed.
                    scaleData.init(method, bleUser, 0);
                }


                QNScaleData qnScaleData = new QNScaleData();

                qnScaleData.convertData(device, scaleData, user);
                return qnScaleData;
            }

        } catch (Exception e) {
            e.printStackTrace();

            QNLogger.warn(TAG, "culateScaleDataByHmac出错" + e);
        }
        return null;
    }



    /**
     * 清除智能身高仪wifi配置信息
     */
    public void clearHeightScaleWifiConfig(QNResultCallback callback) {
        // A null callback only logs; the log text names the pairing method although this one
        // clears the Wi-Fi config.
        if (callback == null) {
            QNLogger.error(TAG, "startPairHeightScaleWifi--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "startPairHeightScaleWifi--" + "还未初始化就调用了此方法");
            return;
        }

        // Reads the device stored by the last connectDevice call that got past validation, not a
        // device passed in. The checks for type 160 and wifi support report through a local
        // status, so lastStatus keeps its earlier value. No device yet counts as the wrong type
        // (it was dereferenced unchecked and threw).
        if (device == null || device.getDeviceType() != 160) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "startPairHeightScaleWifi--" + "设备异常，该方法只支持身高体重一体机：" + status.getMsg());
            return;
        }

        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "startPairHeightScaleWifi--" + "设备不支持wifi功能：" + status.getMsg());
            return;
        }

        // The outcome arrives later from the service: true reports OK and false
        // ERROR_DEVICE_NOSUPPORT_FUNCTION, and neither touches lastStatus.
        HeightScaleBleService.clearHeightScaleWifiConfig(context,(isSuccess)->{
            callback.onResult((isSuccess ? CheckStatus.OK: CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION).getCode()
                    ,(isSuccess ? CheckStatus.OK: CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION).getMsg());
        });
    }

    /**
     * 开启厨房秤蓝牙扫描连接
     */
    public void connectBleKitchenDevice(QNBleKitchenDevice device, final QNResultCallback callback) {
        // Checks run in order: callback, initialisation, device with a MAC, the kitchen receiver
        // from setKitchenDataListener, then checkBle. Only after all of them is the device stored
        // and handed to the receiver.
        if (callback == null) {
            QNLogger.error(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenEventReceiver == null) {
            QNLogger.error(TAG, "connectBleKitchenDevice--" + "mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBle(callback)) {
            return;
        }
        this.kitchenDevice = device;

        kitchenEventReceiver.setDevice(device);

        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        // Category 101 is set for every kitchen scale, a type 123 one built on the older protocol
        // included.
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);
        lastStatus = CheckStatus.OK;
        // OK means the connection was started; connection and data events arrive later through the
        // kitchen receiver.
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.info(TAG, "connectBleKitchenDevice--" + "蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接秤
     *
     * @param user 可以为null,此时构建默认用户
     */
    public void connectDevice(QNBleDevice device, QNUser user, final QNResultCallback callback) {
        // Checks run in order: callback, initialisation, device with a MAC, default user, both
        // data receivers, checkBle, gender. It then starts one service chosen in this order: the
        // broadcast service for type 120 or one-to-one devices, then type 140 (VA, old WSP, new
        // WSP), then an isLefuScale branch that starts nothing, then type 160, then the generic
        // service.
        if (callback == null) {
            QNLogger.info(TAG, "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {//未初始化
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "connectDevice" + "还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // With no user a default one is built: id "123456789", height 170, male, born 30 years
        // before now, with no shape, goal, clothes weight, index or secret. Because the calendar
        // is moved back 30 years, the age works out to 30.
        if (user == null) {//构建默认的user
            QNLogger.error(TAG, "connectDevice--" + "qnUser==null,构建默认user");
            user = new QNUser();
            //设置日期前移30年
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            user = user.init("123456789",
                    170,
                    "male",
                    calendar.getTime(),
                    0,
                    UserShape.SHAPE_NONE,
                    UserGoal.GOAL_NONE,
                    0.0,
                    0,
                    0,
                    null);
            QNLogger.error(TAG, "构建用户:" + user);
        }
        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectDevice--" + "mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (alertReceiver == null) {
            QNLogger.error(TAG, "connectDevice--" + "mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBle(callback)) {
            return;
        }

        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            QNLogger.error("QNUser", "connectDevice--" + "qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The device and user are stored and the receivers updated before the algorithm check, so
        // an algorithm failure still leaves them replaced.
        this.device = device;
        this.currentUser = user;
        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(device);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(user);

        }
        if (alertReceiver != null) {
            alertReceiver.setDevice(device);
            alertReceiver.setUser(user);
        }

        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        // Same unit mapping as buildProtocolHandler, read from ScaleConfigManager and set back.
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }

        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();

        // Algorithm rules as in buildProtocolHandler, after which device method 1 forces 1 over
        // everything. Example: match 3, valid selfhood 5 and device method 1 give 1, while device
        // method 2 gives 5.
        int algorithmId = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (algorithmId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algorithmId == 0 || algorithmId == 10) {
            algorithmId = device.getCalculateMethod();
        }

        if (user.isSelfhoodValid()) {//如果设置了有效的selfhood
            algorithmId = user.getSelfhood();
        }

        if (device.getCalculateMethod() == 1) {
            algorithmId = 1;
        }

        QNLogger.debug(TAG, "传入的用户信息 " + user);
        QNLogger.debug(TAG, "fmf: " + DeviceConfig.fmf);

        QNLogger.debug(TAG, "connectDevice--使用算法:" + algorithmId);
        //算法类型设置
        bleDevice.setAlgorithm(algorithmId);
        bleDevice.setMac(device.getMac());
        bleDevice.setModelId(device.getModeId());
        QNLogger.debug(TAG, "connectDevice--秤类型:" + device.getDeviceType());
        QNLogger.debug(TAG, "connectDevice--DecoderDeviceType:" + device.getDecoderDeviceType());

        //配置秤设备类型
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {//如果仅传入了秤的广播类型
            if (!device.isBroadcastWithHeight()) {
                bleDevice.setScaleCategory(120);
            } else {
                bleDevice.setScaleCategory(121);
            }
        } else {
            bleDevice.setScaleCategory(
                    device.getOneToOne() ? 124
                            : device.isSupportWifi() ? 130
                            : 100);
        }

        // One-to-one devices use the broadcast service whatever their type, the same as type 120.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {
            QNConfig config = QNConfigManager.getInstance().getQNConfig();
            boolean notCheckGps=false;
            if(config!=null){
                notCheckGps=config.isNotCheckGPS();
                if(config.isEnhanceBleBroadcast()){
                    advertiseBroadcast(config);
                }
                // setDuration(0) is applied to the QNConfig the manager returns before the
                // broadcast service starts.
                config.setDuration(0);
            }
            // In Android 12 mode the GPS check is skipped whatever the config says.
            if(BleUtils.isRunOnAndroid12Mode(context)){
                notCheckGps=true;
            }
            ScaleBroadcastService.start(context, bleDevice, bleUser,notCheckGps);
            QNLogger.info(TAG, "connectDevice--" + "开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {//wifi
            DeviceEventReceiver deviceEventReceiver = this.bleDeviceReceiver;
            if (deviceEventReceiver != null) {
                // The Wi-Fi config comes from connectDeviceSetWiFi. The firmware URL and
                // encryption key come from a fresh QNUserScaleConfig, so only its defaults are
                // sent.
                QNWiFiConfig wifiConfig = deviceEventReceiver.getWiFiConfig();
                if (wifiConfig != null) {
                    QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
                    wifiInfo.setWifiName(wifiConfig.getSsid());
                    wifiInfo.setWifiPassword(wifiConfig.getPwd());
                    wifiInfo.setServerUrl(wifiConfig.getServeUrl());
                    wifiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                    wifiInfo.setEncryptionKey(userScaleConfig.getEncryption());
                    bleDevice.setWspWiFIInfo(wifiInfo);
                }
            }
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            bleDevice.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // convertAlgorithm maps the athlete type and the algorithm to the value this scale
            // family takes; an eight-electrode scale then overrides it with 7.
            bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithmId));

            // These two flags send the user to the scale in visitor mode with its user info
            // synced.
            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);
            bleDevice.setUseResistanceEncrypt(device.isSupportEncryptRes());
            if (device.isSupportEightElectrodes()) {
                bleDevice.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }
            if (device.isVaScale()) {
                bleDevice.setSupportVisitorResistanceAdjust(true);
                bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
                bleDevice.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                bleDevice.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                bleDevice.setVaSupportBuzzer(device.isSupportBuzzer());
                ScaleVAManagerService.getInstance(context).startConnect(context, bleDevice, bleUser);
                // Kept for the OTA backup getters, because applyOta serves VA scales only.
                currentScale = bleDevice;
                this.bleUser = bleUser;
                QNLogger.info(TAG, "connectDevice--" + "开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {

                bleDevice.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                bleDevice.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());

                ScaleWspBleService.start(context, bleDevice, bleUser);
                QNLogger.info(TAG, "connectDevice--" + "开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                bleDevice.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                bleDevice.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, bleDevice, bleUser);
                QNLogger.info(TAG, "connectDevice--" + "开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error(TAG, "connectDevice--连接不支持的设备!");
                // Reported without changing lastStatus.
                CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }


        } else if (device.isLefuScale()) {//该版本已屏蔽的设备,只记录日志
            try {
                QNLogger.error(TAG, "connectDevice--" + "开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogger.error(TAG, "connectDevice--" + "乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            HeightScaleBleService.start(context, bleDevice, bleUser);
            QNLogger.info(TAG, "connectDevice--" + "开启身高一体机连接服务");
        } else { //其他秤 统一设置默认
            //将所有秤的类型都赋值
            bleDevice.setScaleCategory(device.getDecoderDeviceType());
            // Decoder type 127 forces algorithm 7 on both the scale description and the user.
            if (device.getDecoderDeviceType() == 127) {
                bleDevice.setAlgorithm(7);
                bleUser.setAlgorithm(7);
            }
            ScaleBleService.start(context, bleDevice, bleUser);
            QNLogger.info(TAG, "connectDevice--" + "开启蓝牙体脂秤连接服务");
        }
        // OK means a service was started; connection and measurement results come later through
        // the receivers set above.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.info(TAG, "connectDevice--" + "蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接设置wifi的体脂秤
     */
    public void connectDeviceSetWiFi(QNBleDevice qnBleDevice, QNUser user, QNWiFiConfig qnWspWifi,
                                     QNResultCallback callback) {
        // A Wi-Fi scale (type 140) is refused when its server URL is not valid.
        if (qnBleDevice.getDeviceType() == 140 && !qnWspWifi.checkServerVail()) {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + qnWspWifi.getServeUrl());
            return;
        }

        // This test comes after the server URL test, so a type 140 device without Wi-Fi support
        // and with an invalid URL reports ERROR_WIFI_PARAMS rather than ERROR_DEVICE_TYPE.
        if (!qnBleDevice.isSupportWifi()) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        // Password and SSID each go through QNWiFiConfig's own checks; this method checks no
        // encryption key.
        if (!qnWspWifi.checkPWDVail() || !qnWspWifi.checkSSIDVail()) {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            return;
        }
        // The Wi-Fi config is handed to the receiver before the connection is started. Before
        // initSdk there is no receiver, and connectDevice reports ERROR_NOT_INIT_SDK.
        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setWiFiConfig(qnWspWifi);
        }
        // The remaining checks and the connection come from connectDevice, which reads the stored
        // Wi-Fi config back only in its type 140 branch.
        connectDevice(qnBleDevice, user, callback);
    }


    /**
     * 连接身高体重的体脂称
     */
    public void connectHeightScaleDevice(QNBleDevice qnBleDevice, QNHeightDeviceConfig heightDeviceConfig,
                                         QNResultCallback callback) {
        // Serves type 160 devices only. Checks run in order: callback, initialisation, config,
        // device type, both data receivers, checkBle. The device, user and receivers change before
        // the algorithm and Wi-Fi checks, so a failure there still leaves them replaced.
        if (callback == null) {
            QNLogger.error(TAG, "connectHeightScaleDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectHeightScaleDevice--还未初始化就调用了此方法");
            return;
        }
        if (heightDeviceConfig == null) {
            QNLogger.error(TAG, "connectHeightScaleDevice--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // 160: height and weight scale
        if (qnBleDevice == null || qnBleDevice.getDeviceType() != 160) {
            CheckStatus checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogger.error(TAG, "connectHeightScaleDevice--设备异常，该方法只支持身高体重一体机：" + checkStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectHeightScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (alertReceiver == null) {
            QNLogger.error(TAG, "connectHeightScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBle(callback)) return;

        BleUser bleUser;
        QNUser user = heightDeviceConfig.getUser();
        // Without a user, a visitor BleUser is built with index and key -1, today's birthday and
        // no sync, and wrapped in an otherwise empty QNUser.
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(true);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.setBleUser(bleUser);
            QNLogger.info(TAG, "connectHeightScaleDevice--未设置用户信息");
        } else {
            bleUser = user.toBleUser(user, qnBleDevice.isUserScale());
        }

        device = qnBleDevice;
        currentUser = user;

        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(qnBleDevice);
        }

        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(qnBleDevice);
            scaleEventReceiver.setUser(user);
        }

        if (alertReceiver != null) {
            alertReceiver.setDevice(qnBleDevice);
            alertReceiver.setUser(user);
        }

        BleScale bleScale = new BleScale();
        // Same algorithm rules as connectDevice, with device method 1 forcing 1.
        int algorithm = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectHeightScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnBleDevice.getCalculateMethod();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (qnBleDevice.getCalculateMethod() == 1) {
            algorithm = 1;
        }
        QNLogger.debug(TAG, "传入的用户信息 " + user);
        QNLogger.debug(TAG, "fmf: " + DeviceConfig.fmf);
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnBleDevice.getMac());
        bleScale.setModelId(qnBleDevice.getModeId());
        bleScale.setScaleCategory(qnBleDevice.getDecoderDeviceType());
        bleScale.setUseResistanceEncrypt(qnBleDevice.isSupportEncryptRes());

        QNWiFiConfig wiFiConfig = heightDeviceConfig.getWiFiConfig();
        // A Wi-Fi config must carry an SSID, server URL, firmware URL and encryption key, while
        // the password may be empty. These failures are reported without touching lastStatus.
        if (wiFiConfig != null) {
            if (TextUtils.isEmpty(wiFiConfig.getSsid())) {
                QNLogger.error(TAG, "connectHeightScaleDevice-wifi 配置名称为null");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getServeUrl())) {
                QNLogger.error(TAG, "connectHeightScaleDevice-dataUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getFotaUrl())) {
                QNLogger.error(TAG, "connectHeightScaleDevice-otaUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wiFiConfig.getEncryptionKey())) {
                QNLogger.error(TAG, "connectHeightScaleDevice-encryption 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            HeightScaleWiFIInfo heightScaleWiFIInfo = new HeightScaleWiFIInfo();
            heightScaleWiFIInfo.setEncryptionKey(wiFiConfig.getEncryptionKey());
            heightScaleWiFIInfo.setFotaUrl(wiFiConfig.getFotaUrl());
            heightScaleWiFIInfo.setServerUrl(wiFiConfig.getServeUrl());
            heightScaleWiFIInfo.setWifiPassword(wiFiConfig.getPwd());
            heightScaleWiFIInfo.setWifiName(wiFiConfig.getSsid());
            QNLogger.debug(TAG, "connectHeightScaleDevice-设置的WiFi信息为：" + heightScaleWiFIInfo);
            bleScale.setHeightScaleWiFIInfo(heightScaleWiFIInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogger.info(TAG, "connectHeightScaleDevice-配网信息为空");
        }
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();

        // map the SDK's unit and voice values to the scale's config values
        if (heightDeviceConfig.getWeightUnit() == 0) {
            scaleConfig.setScaleUnit(1);
        } else if (heightDeviceConfig.getWeightUnit() == 1) {
            scaleConfig.setScaleUnit(2);
        } else if (heightDeviceConfig.getWeightUnit() == 2) {
            scaleConfig.setScaleUnit(4);
        } else if (heightDeviceConfig.getWeightUnit() == 3) {
            scaleConfig.setScaleUnit(8);
        }
        // Height units 0 and 1 become 1 and 2, and voice languages 1 to 3 pass through unchanged;
        // other values keep the earlier setting.
        if (heightDeviceConfig.getHeightUnit() == 0) {
            scaleConfig.setHeightUnit(1);
        } else if (heightDeviceConfig.getHeightUnit() == 1) {
            scaleConfig.setHeightUnit(2);
        }
        if (heightDeviceConfig.getVoiceLanguage() == 1) {
            scaleConfig.setVoiceSet(1);
        } else if (heightDeviceConfig.getVoiceLanguage() == 2) {
            scaleConfig.setVoiceSet(2);
        } else if (heightDeviceConfig.getVoiceLanguage() == 3) {
            scaleConfig.setVoiceSet(3);
        }
        // The changed config is set back into ScaleConfigManager before the service starts.
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        if (qnBleDevice.getDeviceType() == 160) {
            HeightScaleBleService.start(context, bleScale, bleUser);
            QNLogger.info(TAG, "connectHeightScaleDevice--开启身高一体机连接服务");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            QNLogger.error(TAG, "connectHeightScaleDevice--连接不支持的设备!");
            CheckStatus checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
    }

    /**
     * 连接卷尺
     *
     * @param qnBleRulerDevice 卷尺的基本信息
     * @param result           返回开启蓝牙的结果
     */
    public void connectRulerDevice(QNBleRulerDevice qnBleRulerDevice, QNResultCallback result) {
        // No initialisation or BLE check runs here. The only precondition is the ruler listener,
        // and qnBleRulerDevice must not be null.
        if (rulerListener == null) {
            QNLogger.error(TAG, "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        this.rulerDevice = qnBleRulerDevice;
        rulerListener.setDevice(qnBleRulerDevice);
        // The tape user carries the ruler's MAC, model id and Bluetooth name for TapeBleService.
        TapeUser tapeUser = new TapeUser();
        tapeUser.setUserId("");
        tapeUser.setMac(qnBleRulerDevice.getMac());
        tapeUser.setInternalModel(qnBleRulerDevice.getModeId());
        tapeUser.setBluetoothName(qnBleRulerDevice.getBluetoothName());
        TapeBleService.start(context, tapeUser);
        lastStatus = CheckStatus.OK;
        result.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.info(TAG, "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 连接用户管理秤
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback callback) {
        // Serves type 140 devices only. Checks run in order: callback, initialisation, device,
        // config, type, the change-versus-register conflict, both data receivers, the OTA receiver
        // when an OTA config is given, then checkBle. The secret, index and Wi-Fi checks run
        // later, after the device, user and receivers have been stored.
        if (callback == null) {
            QNLogger.error(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            QNLogger.error(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        // Changing and registering together are refused unless the config is in visitor mode,
        // where the visitor branch below ignores both flags.
        if(!config.isVisitor()  &&  config.isChange()&&config.isRegist()){
            QNLogger.error(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogger.error(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (alertReceiver == null) {
            QNLogger.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }


        QNBleOTAConfig qnbleOTAConfig = config.getOtaConfig();
        if (qnbleOTAConfig != null) {
            if (otaEventReceiver == null) { //OTA服务事件监听不能为空
                QNLogger.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        if (!checkBle(callback)) {
            return;
        }
        QNUser user = config.getCurUser();


        BleUser bleUser = null;
        // Without a user the call only provisions Wi-Fi: the BleUser is a visitor with index and
        // key -1, no sync and today's birthday.
        if (user == null) { //配网的情况，未传用户信息
            bleUser = new BleUser();
            bleUser.setVisitorMode(true);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.setBleUser(bleUser);
            QNLogger.debug(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");

        } else {
            bleUser = user.toBleUser(user, device.isUserScale());
        }

        this.device = device;
        this.currentUser = user;

        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setDevice(device);
        }

        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(user);
        }

        if (alertReceiver != null) {
            alertReceiver.setDevice(device);
            alertReceiver.setUser(user);
        }

        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(device);
        }
        // The unit comes from QNConfig, 0 when there is none, and after conversion it also goes to
        // startSlimScaleMeasure.
        int unit = 0;
        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);

        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);


        BleScale scale = new BleScale();
        // Same algorithm rules as connectDevice, with device method 1 forcing 1.
        int alg = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (alg == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (alg == 0 || alg == 10) {  //用户未设置算法，用算法驱动
            alg = device.getCalculateMethod();
        }

        if (user.isSelfhoodValid()) {
            alg = user.getSelfhood();//优先使用用户设置的算法
        }

        if (device.getCalculateMethod() == 1) {
            alg = 1;
        }
        QNLogger.info(TAG, "传入的用户信息 " + user.toString());
        QNLogger.info(TAG, "fmf: " + DeviceConfig.fmf);
        scale.setAlgorithm(alg);

        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        String bname = device.getBluetoothName();
        // One exact Bluetooth name turns on a separate flag on the scale description.
        if ("QardioBase X".equals(bname)) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        if (qnbleOTAConfig != null) { //设置OTA属性
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnbleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnbleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        QNLogger.info(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        QNLogger.info(TAG, "connectUserScaleDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());

        // convertAlgorithm applies the athlete type; an eight-electrode scale then overrides the
        // result with 7.
        int algorithmModel = AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), alg);
        bleUser.setAlgorithm(algorithmModel);

        QNLogger.info(TAG, "connectUserScaleDevice--使用算法:" + alg +
                ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());

        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        /**
         * 支持秤端同步用户列表实现用户增删减
         */
        if (config.getUserlist() != null) {          //获取当前传入的用户信息

            // 初始化存储数字的List
            List<Integer> value = new ArrayList<>();
            // 遍历所有已注册的就是现有的数据，然后放入VALUE内
            List<QNUser> userlist = config.getUserlist();
            // Registered slots are collected from the user list, and every slot from 1 to 8 that
            // is not listed is queued for deletion. Example: users in slots 1 and 3 queue 2, 4, 5,
            // 6, 7 and 8, and an empty list queues all eight.
            for (QNUser item : userlist) {
                value.add(item.getIndex());
                QNLogger.info(TAG, "传入当前已注册用户坑位" + item.getIndex());
            }
            //秤类型支持用户数量
            List<Integer> allDigits = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            // 查找所有数字中未在VALUE内表示的数字
            List<Integer> unusedDigits = new ArrayList<>();
            for (Integer digit : allDigits) {
                if (!value.contains(digit)) {
                    unusedDigits.add(digit);
                }
            }
            List<VisitUser> deleteUsers = new ArrayList<>();
            for (Integer d : unusedDigits) {
                VisitUser vu = new VisitUser();
                vu.setUserIndex(d);
                deleteUsers.add(vu);
                QNLogger.info(TAG, "传入当前需删除的用户坑位" + d);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUsers);
        }

        //接收额外删除用户列表
        if (!config.getDeleteUsers().isEmpty()) {
            // An explicit delete list is handed to WspUserDeleteConfig after the one built from
            // getUserlist, so when both exist this one is set last.
            List<VisitUser> deleteUsers = new ArrayList<>();
            for (Integer d : config.getDeleteUsers()) {
                VisitUser vu = new VisitUser();
                vu.setUserIndex(d);
                deleteUsers.add(vu);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUsers);
        }


        // For visitors, visitor mode and sync are set. Registration needs a secret from 1 to 9999
        // and sets the user index to -1. Otherwise a non-visitor needs an index from 1 to 8, and
        // isChange turns on syncing of the user info.
        if (config.getCurUser() != null) { //传入当前需要配网的用户，这里需要判断用户信息是否合法
            if (config.isVisitor()) { //游客模式
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                int secret = config.getCurUser().getSecret();
                // Example: a secret of 0 or 10000 is refused, while 1 and 9999 pass. The status is
                // reported without lastStatus.
                if (secret < 1 || secret > 9999) {
                    QNLogger.error(TAG, "connectUserScaleDevice--传入的用户secret错误：" + secret);
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                if (!bleUser.isVisitorMode()) {
                    int index = config.getCurUser().getIndex();
                    if (index < 1 || index > 8) {
                        QNLogger.error(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + index);
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if(config.isChange()){
                        bleUser.setNeedSyncUserInfo(true);
                    }

                }
            }
        }

        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogger.error(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The encryption key must be exactly 16 characters long; its content is not checked.
            if (config.getEncryption().length() != 16) {
                QNLogger.error(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // Stored in the field as well as on the scale, replacing any earlier provisioning
            // data.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            // 日志中不输出WiFi密码和加密密钥
            QNLogger.info(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + config.getWifiConfig().getSsid()
                    + ", " + config.getWifiConfig().getServeUrl() + ", " + config.getOtaUrl());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogger.debug(TAG, "connectUserScaleDevice-配网信息为空");
        }
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

        //设置蜂鸣器
        if (device.isSupportBuzzer()) {
            QNLogger.debug(TAG, "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            // DEFAULT leaves the VA config unset. CLOSE maps to DISABLE, OPEN to ENABLE, and any
            // other mode to NO_SET.
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                vaScaleConfig.setBuzzerSetting(
                        config.getBuzzerMode() == QNBuzzerMode.CLOSE ? Buzzer.DISABLE :
                        config.getBuzzerMode() == QNBuzzerMode.OPEN ? Buzzer.ENABLE
                                : Buzzer.NO_SET
                );
                bleUser.setVaScaleConfig(vaScaleConfig);
            }
        }
        //设置区域 ：亚洲 其他地区
        if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
            bleUser.setFatGrade(2);
        } else {
            bleUser.setFatGrade(1);
        }

        // Dispatch by device family: slim first, then VA, then old and new WSP. A slim scale gets
        // the converted unit and the slim config from QNUserScaleConfig through
        // startSlimScaleMeasure.
        if (device.isSlimScale()) {
            startSlimScaleMeasure(context, device, bleUser, unit, config.getSlimDeviceConfig());
        } else if (device.isVaScale()) {
            // VA scales get a custom config for fat measurement, lasting effect and baby mode, and
            // this path turns visitor resistance adjustment on for every VA scale.
            VaCustomConfig vaConfig = new VaCustomConfig();
            vaConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaConfig.setEffectDurable(config.isLongTimeValid());
            vaConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaConfig);
            bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            // Kept for the OTA backup getters.
            currentScale = scale;
            this.bleUser = bleUser;
            QNLogger.debug(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspConfig = new WspCustomConfig();
            wspConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspConfig);
            if (device.isOldWspScale()) { //老系列设备
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                scale.setSupportOverwriteResistance(device.isSupportOverwriteResistance());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogger.debug(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                scale.setSupportOverwriteResistance(device.isSupportOverwriteResistance());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogger.debug(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error(TAG, "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }

        // OK means a service was started; results arrive later through the receivers.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.debug(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * WSP设备连接接口(Wifi+蓝牙)
     *
     * @param device   待绑定的设备对象
     * @param config   配置对象
     * @param callback 连接结果回调
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        // Works like connectUserScaleDevice, but without the registered-user list, and with its
        // own status codes for bad secrets and indexes. Without a current user the BleUser built
        // here is not in visitor mode. The (lastStatus = ...) form stores and reports a status in
        // one step.
        if (callback == null) {
            QNLogger.error(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_NOT_INIT_SDK).getCode(),
                    lastStatus.getMsg()
            );
            QNLogger.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error(TAG, "connectWspDevice--device==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        if (config == null) {
            QNLogger.error(TAG, "QNWspConfig--config==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogger.error(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (null == this.scaleEventReceiver) {
            QNLogger.error(TAG, "connectWspDevice--mDataEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        if (null == this.alertReceiver) {
            QNLogger.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (null != otaConfig && null == this.otaEventReceiver) {
            QNLogger.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER).getCode(),
                    lastStatus.getMsg()
            );
            return;
        }

        if (!this.checkBle(callback)) {
            return;
        }

        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);// 是否为游客模式
            bleUser.setNeedSyncUserInfo(false);// 是否需要同步用户信息
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.setBleUser(bleUser);
            QNLogger.warn(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        // The user's flags are negated: measuring fat turned off sets close-fat on, and indicator
        // display turned off sets hide-indicator on.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());//  是否不测量体脂
        bleUser.setHideIndicator(!qnUser.isIndicateDis());// 是否隐藏指示灯
        bleUser.setHideWeight(config.isHideWeight());// 是否隐藏体重
        bleUser.setCloseHeartRate(config.isCloseHeartRate());// 是否关闭心率测试
        bleUser.setBleTransfer(config.isBleTransfer()); // 是否开启蓝牙透传

        //如果是巴星秤
        if (device.isSupportBow()) {
            // For scales with isSupportBow, valid coordinates given together are converted and
            // written back into the caller's config, and an invalid one fails the call. A missing
            // coordinate only logs, and the raw values pass on.
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                //格式检查
                if (CoordinateUtil.isValid(longitude) && CoordinateUtil.isValid(latitude)) {
                    //转换经纬度格式
                    config.setLongitude(CoordinateUtil.convert(longitude));
                    config.setLatitude(CoordinateUtil.convert(latitude));
                } else {
                    QNLogger.error(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    callback.onResult(
                            (lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(),
                            lastStatus.getMsg()
                    );
                    return;
                }
            } else {
                QNLogger.warn(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }

        // The device and user are stored only after the coordinate check, but before the
        // algorithm, secret, index and Wi-Fi checks.
        this.device = device;
        this.currentUser = qnUser;

        if (this.bleDeviceReceiver != null) {
            this.bleDeviceReceiver.setDevice(device);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(device);
            this.scaleEventReceiver.setUser(qnUser);
        }

        if (this.alertReceiver != null) {
            this.alertReceiver.setDevice(device);
            this.alertReceiver.setUser(qnUser);
        }

        if (this.otaEventReceiver != null) {
            this.otaEventReceiver.setDevice(device);
        }
        // 全局单位设置 下发
        QNConfig globalConfig = QNConfigManager.getInstance().getQNConfig();
        int scaleUnit = globalConfig == null ? 0 : globalConfig.getUnit();
        scaleUnit = UnitConverter.toScaleUnit(scaleUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // Same algorithm rules as connectDevice, with device method 1 forcing 1.
        int algorithm = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            callback.onResult(
                    (lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE).getCode(),
                    lastStatus.getMsg()
            );
            QNLogger.error(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getCalculateMethod();
        }

        //外部传入了selfhood并且范围合法，则优先使用
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (device.getCalculateMethod() == 1) {
            algorithm = 1;
        }

        QNLogger.info(TAG, "selfhood:" + qnUser.getSelfhood() +
                " fmf: " + DeviceConfig.fmf);
        scale.setAlgorithm(algorithm); // 设置算法
        scale.setMac(device.getMac()); // 设置mac地址
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());

        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }

        //透传经纬度
        scale.setLongitude(config.getLongitude());
        scale.setLatitude(config.getLatitude());

        scale.setReadSN(config.isReadSN());
        scale.setDelayScreenOff(config.isDelayScreenOff());


        scale.setSupportWSPReadSN(device.isSupportReadSN());

        // ota 设置
        if (null != otaConfig) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        // 设置可读取设备信息
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogger.info(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());
        QNLogger.info(TAG, "connectWspDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());

        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogger.info(TAG, "connectWspDevice--使用算法:" + algorithm
                + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {//wsp八电极
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // No deletions are derived from a user list here. Only the explicit list is sent, and an
        // empty list leaves WspUserDeleteConfig as it was.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> list = new ArrayList<>();
            for (Integer integer : config.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(integer);
                list.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(list);
        }

        //配置用户条件
        if (null != config.getCurUser()) {
            if (config.isVisitor()) {
                //游客
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                //注册/其他
                if (config.isRegist()) {
                    //注册
                    bleUser.setUserIndex(-1);
                    // Example: a secret of 0 or 10000 gives ERROR_WSP_USER_SECRET, while 1 to 9999
                    // pass.
                    if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                        QNLogger.error(TAG, "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else {
                    // 更新或匹配
                    if (!bleUser.isVisitorMode()) {
                        // 普通用户模式
                        if (config.getCurUser().getIndex() < 1 ||
                                config.getCurUser().getIndex() > 8) {
                            QNLogger.error(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" +
                                    config.getCurUser().getIndex());
                            CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                            callback.onResult(status.getCode(), status.getMsg());
                            return;
                        }
                        // 是否需要同步用户信息
                        if (config.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }
        if (null != config.getWifiConfig()) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The server URL may come from either of two places: an empty Wi-Fi server URL is
            // replaced by dataUrl, which is written into the caller's Wi-Fi config. The call fails
            // only when both are empty.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                QNLogger.error(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                QNLogger.warn(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The encryption key must be exactly 16 characters long; its content is not checked.
            if (config.getEncryption().length() != 16) {
                QNLogger.error(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // 配网数据
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            // 只记录WiFi名称，不记录密码和密钥
            QNLogger.info(TAG, "connectWspDevice-设置的WiFi信息为：" + config.getWifiConfig().getSsid());


            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // 设置连接wifi信息
            scale.setWspWiFIInfo(null);
            QNLogger.info(TAG, "connectWspDevice-配网信息为空");
        }

        // Only the old and new WSP services are started here; any other type 140 device reports
        // ERROR_DEVICE_TYPE without touching lastStatus.
        if (device.isOldWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(context, scale, bleUser);
            QNLogger.warn(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (device.isNewWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(context, scale, bleUser);
            QNLogger.warn(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            QNLogger.error(TAG, "connectWspDevice--连接不支持的设备!");
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        callback.onResult(
                (lastStatus = CheckStatus.OK).getCode(),
                lastStatus.getMsg()
        );
        QNLogger.warn(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    public double convertWeight(double value, int unit) {
        // The SDK unit is mapped to the scale's unit code, then ValueRounder rounds the weight for
        // that unit.
        return ValueRounder.roundWeight(value, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 根据传入的单位，转为字符串表示
     *
     * @param value 待转换的重量
     * @param unit  选择单位的类型
     * @return 字符串
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double value, int unit) {
        // Same unit mapping, with the weight formatted as text.
        return ValueRounder.formatWeight(value, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 此方法是将json字符串解析HmacData对象
     *
     * @param data json格式的字符串
     * @return HmacData整理后的数据对象
     */
    public HmacData data(String data) throws JSONException {
        // Parses an hmac string, throwing JSONException for malformed data, as the signature
        // declares.
        return HmacCodec.parseHmacData(data);
    }

    /**
     * 删除蓝牙秤的指定用户
     *
     * @param users    需要删除的用户index
     * @param callback 删除结果的回调
     */
    public void deleteScaleUsers(List<Integer> users, QNResultCallback callback) {
        // Without a device, or with a decoder type not listed below, the result stays false and
        // ERROR_DEVICE_TYPE is reported. Slim scales go to SlimScaleManager, which is also handed
        // the callback.
        boolean result = false;
        if (null != this.device) {
            if (this.device.isSlimScale()) {
                result = SlimScaleManager.deleteUsers(users, callback);
            } else {
                int decoderDeviceType = this.device.getDecoderDeviceType();
                switch (decoderDeviceType) {
                    // Decoder types 128, 129, 134 and 143 are served by the VA service, 131 by the
                    // old WSP service and 132 by the new one.
                    case 128:
                    case 129:
                    case 134:
                    case 143:
                        result = ScaleVAManagerService.getInstance(context).deleteUser(users);
                        break;
                    case 131:
                        result = ScaleWspBleService.deleteUser(context, users);
                        break;
                    case 132:
                        result = ScaleNewWspService.deleteUser(context, users);
                        break;
                }
            }
        }
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }


    public void disconnectDevice( QNBleDevice device, QNResultCallback callback )
    {
        // A null callback only logs; every other path reports.
        if ( callback == null )
        {
            QNLogger.info( TAG, "disconnectDevice--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.info( TAG, "disconnectDevice--未初始化就调用了此方法" );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // A non-null device is disconnected by its MAC through disconnectByMac, which itself
        // refuses a MAC that matches nothing connected.
        if ( device != null )
        {
            disconnectByMac( device.getMac(), callback );
        } else
        {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( TAG, "disconnectDevice--设置断开的设备为Null" );
        }
    }

    //断开设备
    public void disconnectDevice( String mac, QNResultCallback callback )
    {
        if ( callback == null )
        {
            QNLogger.info( TAG, "disconnectDevice--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( TAG, "disconnectDevice--还未初始化就调用了此方法" );
            return;
        }

        // TextUtils.isEmpty catches both a null and an empty MAC before disconnectByMac compares
        // it.
        if ( TextUtils.isEmpty( mac ) )
        {
            // 设置参数为null的情况
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( TAG, "设置断开的设备mac为Null" );
            return;
        }

        disconnectByMac( mac, callback );
    }

    public void disconnectRulerDevice(QNBleRulerDevice device, QNResultCallback callback) {
        // device must not be null. The call goes through the MAC path, where disconnectByMac
        // matches it against the ruler before the main device.
        disconnectDevice( device.getMac(), callback);
    }

    public QNScaleData generateScaleData( QNUser user, String modelId, double weight, int impedance, int imp50,
            int hr,
            String hmac, Date measureDate )
    {
        // Rebuilds scale data from caller values after checking each one against the hmac; any
        // mismatch logs and returns null, with no callback. It is refused while resistance
        // encryption is on, where recalculateScaleData applies.
        if ( DeviceConfig.isEncryptResistanceEnabled() )
        {
            QNLogger.info( TAG, "启用阻抗加密时不能使用此方法!" );
            return null;
        }

        QNScaleStoreData storeData = new QNScaleStoreData();

        String unpack = YLPacker.unpack( hmac );
        if ( unpack == null )
        {
            QNLogger.info( TAG, "hmac 不合法，无法进行解析" );
            return null;
        }

        HmacData hmacData;
        String hMac;
        int hCategory;
        int userScaleFlag;
        try
        {
            hmacData = HmacCodec.parseHmacData( hmac );
            String hModelId = hmacData.getModelId();
            Double hWeight = hmacData.getWeight();
            int hResistance50 = hmacData.getResistance50();
            int hResistance500 = hmacData.getResistance500();
            int hHeartRate = hmacData.getHeartRate();
            hMac = hmacData.getMac();
            hCategory = hmacData.getCategory();
            userScaleFlag = hmacData.getUserScaleFlag();

            // Weight tolerance is 0.5: a caller weight of 60.0 passes against an hmac weight of
            // 60.4 and fails against 60.6.
            if ( Math.abs( hWeight - weight ) > 0.5 )
            {
                QNLogger.info( TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight );
                return null;
            }

            // 验证测量时间
            long hmacTime = hmacData.getMeasureTime();
            // The hmac time is in seconds and is turned into milliseconds before formatting.
            hmacTime = hmacTime * 1000L;
            Date hmacDate = new Date( hmacTime );
            String hmacDateStr = DateUtils.formatDate( hmacDate );
            String paramDateStr = DateUtils.formatDate( measureDate );
            // Dates are compared as DateUtils.formatDate text, so only the precision of that
            // format matters. When formatDate gives no text for the caller's date, the check is
            // skipped.
            if ( !TextUtils.isEmpty( paramDateStr ) )
            {
                if ( !paramDateStr.equalsIgnoreCase( hmacDateStr ) )
                {
                    QNLogger.info( TAG, "上传时间不一致,paramDateStr=" + paramDateStr + ",hmacDateStr=" + hmacDateStr );
                    return null;
                }
            }


            //设备型号
            if ( TextUtils.isEmpty( hModelId ) || !hModelId.equals( modelId ) )
            {
                QNLogger.info( TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modelId );
                return null;
            }

            // Heart rate must match exactly. The resistance test below compares ints, so its 0.5
            // tolerance also means exact equality, with impedance checked against resistance50 and
            // imp50 against resistance500.
            if ( hHeartRate != hr )
            {
                QNLogger.info( TAG, "心率不一致,heartRate=" + hr + ",hHeartRate=" + hHeartRate );
                return null;
            }
            if ( ( Math.abs( impedance - hResistance50 ) > 0.5 ) || ( Math.abs( imp50 - hResistance500 ) > 0.5 ) )
            {
                QNLogger.info( TAG, "阻抗不一致,resistance=" + impedance + ",hResistance_50=" + hResistance50 );
                QNLogger.info( TAG, "阻抗不一致,secResistance=" + imp50 + ",hResistance_500=" + hResistance500 );
                return null;
            }

        } catch ( JSONException e )
        {
            e.printStackTrace();
            QNLogger.info( TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage() );
            return null;
        }

        QNBleDevice bleDevice = new QNBleDevice().initWithModeIdAndMac( modelId, hMac );

        storeData.setUser( user );
        storeData.setWeight( weight );
        //阻抗
        double inner50 = ( imp50 * 3 ) - ( impedance * 1.5 );
        // inner50 is imp50 * 3 - impedance * 1.5. Example: impedance 400 and imp50 500 give 1500 -
        // 600 = 900, and impedance 401 gives 898.5.
        String inner50Text = String.valueOf( inner50 );

        // Going through String.valueOf into BigDecimal keeps the double's printed digits, and
        // HALF_UP rounds halves away from zero, so 898.5 becomes 899.
        storeData.setInnerResistance50( new BigDecimal( inner50Text ).setScale( 0, RoundingMode.HALF_UP ).intValue() );

        double inner500 = ( impedance * 1.5 ) - imp50;
        String inner500Text = String.valueOf( inner500 );

        // inner500 is impedance * 1.5 - imp50, rounded the same way: 400 and 500 give 600 - 500 =
        // 100.
        storeData.setInnerResistance500( new BigDecimal( inner500Text ).setScale( 0, RoundingMode.HALF_UP ).intValue() );

        //心率
        storeData.setHeartRate( hr );
        //类别
        storeData.setCategory( hCategory );
        //测量时间
        storeData.setMeasureTime( measureDate );
        //userScaleFlag
        storeData.setUserScaleFlag( userScaleFlag );
        //bleDevice
        storeData.setBleDevice( bleDevice );

        // The measure time stored is the caller's date, which matched the hmac above, and the
        // device is rebuilt from model id and hmac MAC.
        return storeData.generateScaleData();
    }

    public QNConfig getConfig()
    {
        // Never returns null: without a stored config a fresh default comes back, and this method
        // does not install it in the manager.
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        if ( config == null )
        {
            config = new QNConfig();
        }

        return config;
    }

    //获取手机蓝牙状态
    public int getCurSystemBleState()
    {
        // Returns an enum ordinal, so the numbers callers see depend on QNBLEState's declaration
        // order. Checks run in order: support, permission, adapter state; an exception while
        // reading the adapter gives Unknown.
        if ( !BleUtils.isSupportBLE( context ) )
        {
            return QNBLEState.Unsupported.ordinal();
        }

        if ( !BleUtils.hasBlePermission( context ) )
        {
            return QNBLEState.Unauthiorized.ordinal();
        }

        try
        {
            if ( BleUtils.getBluetoothAdapter( context ).isEnabled() )
            {
                return QNBLEState.PoweredOn.ordinal();
            } else
            {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch ( Exception e )
        {
            return QNBLEState.Unknown.ordinal();
        }
    }

    public void getHeightScaleConfig( final QNResultCallback callback )
    {
        String method = "startPairHeightScaleWifi";

        // A null callback only logs. The tests below report device-type failures without touching
        // lastStatus.
        if ( callback == null )
        {
            QNLogger.info( TAG, method + "--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( TAG, method + "--还未初始化就调用了此方法" );
            return;
        }

        // 160: 身高体重一体机; no device yet counts as the wrong type (it was dereferenced
        // unchecked and threw)
        if ( device == null || device.getDeviceType() != 160 )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.info( TAG, method + "--设备异常，该方法只支持身高体重一体机：" + status.getMsg() );
            return;
        }

        // The result arrives later from the service: true reports OK and false
        // ERROR_DEVICE_NOSUPPORT_FUNCTION.
        HeightScaleBleService.getHeightScaleConfig( context, isSucceed ->
        {
            CheckStatus status = isSucceed ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
        } );
    }

    public void getHeightScaleWifiConfig( final QNResultCallback callback )
    {
        String method = "startPairHeightScaleWifi";

        if ( callback == null )
        {
            QNLogger.info( TAG, method + "--callback==null" );
            return;
        }

        if ( !sdkInitialized )
        {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( TAG, method + "--还未初始化就调用了此方法" );
            return;
        }

        // 160: 身高体重一体机; no device yet counts as the wrong type (it was dereferenced
        // unchecked and threw)
        if ( device == null || device.getDeviceType() != 160 )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.info( TAG, method + "--设备异常，该方法只支持身高体重一体机：" + status.getMsg() );
            return;
        }

        // Reading the Wi-Fi config also needs a height scale with Wi-Fi support.
        if ( !device.isSupportWifi() )
        {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
            QNLogger.info( TAG, method + "--设备不支持wifi功能：" + status.getMsg() );
            return;
        }

        HeightScaleBleService.getHeightScaleWifiConfig( context, isSucceed ->
        {
            CheckStatus status = isSucceed ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult( status.getCode(), status.getMsg() );
        } );
    }

    public BleScale getOtaBackUpBleScale()
    {
        // The VA scale description last connected, or null. Disconnecting does not clear it.
        return currentScale;
    }

    public BleUser getOtaBackUpUser()
    {
        // The BleUser last given to the VA service, or null.
        return bleUser;
    }

    public void initSdk( String appId, String fileName, QNResultCallback callback )
    {
        String method = "initSdk";

        // Checks run in order: callback, app id, file name, BLE support. The app id is then stored
        // here and in BleScanManager.NOW_APP_ID, and the file is loaded by FileLoadTask, which
        // later calls the callback through initFromFile.
        if ( callback == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( fileName == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--" + "firstDataFile为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        // Stored before the load, because decodeFileData compares the file's id with it.
        this.appId = appId;
        BleScanManager.NOW_APP_ID = appId;

        try
        {

            resultCallback = callback;
            // execute returns at once; reading, decoding and verifying the file happen in the
            // task.
            new FileLoadTask( this ).execute( fileName );

        } catch ( Exception e )
        {
            e.printStackTrace();
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "读取文件数据异常：" + e );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
        }

        // Runs right after the task starts, before the file is checked, and also when starting the
        // task threw.
        registerReceivers();
    }

    public void initSdk( String appId, String fileContent, boolean b, QNResultCallback callback )
    {
        String method = "initSdk";

        // Decodes the given content synchronously on the calling thread and reports before
        // returning. Unlike the file form, BleScanManager.NOW_APP_ID is not set here.
        if ( callback == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( TextUtils.isEmpty( fileContent ) )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--" + "fileContent为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        this.appId = appId;

        this.resultCallback = callback;
        // Line breaks are removed anywhere in the text before unpacking, as in the file-based
        // path.
        String fileData = fileContent.replaceAll( "\\n", "" ).trim();
        String decodeFileData = YLPacker.unpack( fileData );
        QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "decodeFileData：" + decodeFileData );

        FileData data = FileDataParser.parse( decodeFileData );

        if ( data == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--解析出来的数据异常：" + decodeFileData );
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // Case is ignored here, while checkAppId later compares exactly with DeviceConfig.appId.
        if ( !this.appId.equalsIgnoreCase( data.getAppId() ) )
        {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--APPID异常：" + data.getAppId() );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // 包名列表为空时不校验包名
        if ( !TextUtils.isEmpty( data.getPackageNameArray() )
                && !data.getPackageNameArray().contains( context.getPackageName() ) )
        {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "decodeFileData--包名异常：" );
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        // Saved before verifyPackageName. packageNames is not refilled here, so checkAppId's list
        // test uses whatever an earlier init left, empty on a first init; the file's own list was
        // already checked above.
        DeviceConfig.saveFileData( data );

        verifyPackageName( callback );

        // Reached, and receivers registered, only when every check above passed.
        registerReceivers();
    }

    public void initSdk( String appId, URI uri, QNResultCallback callback )
    {
        String method = "initSdk";

        // Works like the file-name form, except that the path comes from new File(uri), which
        // throws IllegalArgumentException for a URI that is not an absolute file URI. That is
        // caught and reported as ERROR_ILLEGAL_ARGUMENT. BleScanManager.NOW_APP_ID is not set
        // here.
        if ( callback == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--callback为null" );
            return;
        }

        if ( appId == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--appId为null" );
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( uri == null )
        {
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--uri为null" );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            return;
        }

        if ( !BleUtils.isSupportBLE( context ) )
        {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", method + "--手机设备不支持蓝牙BLE" );
            return;
        }

        this.appId = appId;

        try
        {
            File file = new File( uri );
            String path = file.getAbsolutePath();

            resultCallback = callback;
            new FileLoadTask( this ).execute( path );

        } catch ( Exception e )
        {
            e.printStackTrace();
            QNLogger.info( "QNBleApi-qnsdkX-2.29.1", "uri异常：" + e );
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult( lastStatus.getCode(), lastStatus.getMsg() );
        }

        registerReceivers();
    }

    private static class FileLoadTask extends AsyncTaskBase<String, Integer, Void, QNBleApi>
    {
        /**
         * Runs initFromFile off the calling thread for both file-based initSdk forms, with
         * AsyncTaskBase handing the host to each step.
         */
        public FileLoadTask( QNBleApi host )
        {
            super( host );
        }

        @Override
        protected void onPreExecute( QNBleApi host )
        {

        }

        @Override
        protected Void doInBackground( QNBleApi host, String... strings )
        {
            String fileName = strings[0];
            // An empty name, or a callback already cleared, only logs, so the caller then gets no
            // result at all.
            if ( !TextUtils.isEmpty( fileName ) && host.resultCallback != null )
            {
                // localFirst is false, so decodeFileData saves a valid file and lets its server
                // type decide whether a network refresh follows.
                host.initFromFile( strings[0], false, host.resultCallback );
            } else
            {
                QNLogger.info( "QNAsyncTask", "doInBackground中数据异常:" + fileName );
            }

            return null;
        }

        @Override
        protected void onPostExecute( QNBleApi host, Void aVoid )
        {
            // Cleared after the run, so the next init starts with no pending callback.
            host.resultCallback = null;
        }

    }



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
        // Estimates body data from weight alone. It is gated by DeviceConfig, and qnUser must not
        // be null.
        if(!DeviceConfig.isPhysiqueSupported()){
            QNLogger.error(TAG,"当前配置不支持体质推算");
            return null;
        }
        BleUser user=qnUser.toBleUser(qnUser,false);
        BleScaleData bleScaleData=new BleScaleData();
        bleScaleData.setWeight(weightKg);
        bleScaleData.setMeasureTime(measureTime);
        // Asia passes code 8 to initWithSecAthlete and every other area passes 1.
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
        // The callback must not be null. The map holds the local update time under
        // "update_time_stamp", plus internal model to model for each stored model. A repeated
        // internal model keeps the last one: entries (A1, X) then (A1, Y) give A1 to Y.
        if(!sdkInitialized){
            lastStatus=CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error("QNBleApi-qnsdkX-2.29.1","readAuthDeviceInfoList "+"还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(),lastStatus.getMsg());
            return null;
        }


        Map<String,String > map=new HashMap<>();
        map.put("update_time_stamp",String.valueOf(DeviceConfig.localTimeStamp));

        for(int i=0;i<DeviceConfig.models.size();i++){
            FileData.ModelsBean modelsBean=DeviceConfig.models.get(i);
            map.put(modelsBean.getInternalModel(), modelsBean.getModel());
        }

        CheckStatus status=CheckStatus.OK;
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
        // Works only with resistance encryption on. The hmac's model id, weight, time and
        // resistances are checked against the two caller values and, when consistent, rebuilt into
        // scale data. Each failure reports its own status and returns null.
        if(!DeviceConfig.isEncryptResistanceEnabled()){
            QNLogger.error(TAG,"未启用阻抗加密时不能使用此方法!");
            status=CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            callback.onResult(status.getCode(),status.getMsg());
            return null;
        }

        //hmac必须是合法的
        QNScaleStoreData qnScaleStoreData=new QNScaleStoreData();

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
                // measureTime is a long, so multiplying by 1000 is done in long arithmetic: 1000 s
                // becomes 1,000,000 ms.
                Date dt = new Date(measureTime * 1000);

                if(TextUtils.isEmpty(modelId)){
                    QNLogger.error(TAG,"设备型号为空");
                    status=CheckStatus.INVALIDATE_HMAC;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                BleScaleData bleScaleData=new BleScaleData();
                // A calibration result of exactly 0 fails validation; the low and high values are
                // checked separately.
                double resVal=bleScaleData.calcCalibrationPublicResistance(weightKg,lowFushemu);
                if(resVal==0){
                    QNLogger.error(TAG,"校验失败");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }
                resVal=bleScaleData.calcCalibrationPublicResistance(weightKg, highFushemu);
                if(resVal==0){
                    QNLogger.error(TAG,"校验失败");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                //比较 高低频阻抗是否一样
                double inner1= bleScaleData.calcDecryptPublicResistance(weightKg,lowFushemu);
                double inner2= bleScaleData.calcDecryptPublicResistance(weightKg, highFushemu);
                // The decrypted low and high values must each lie within 0.5 of the hmac's
                // resistance50 and resistance500: 900.4 against 900 passes and 900.6 fails.
                if(Math.abs(inner1-inner50)>0.5||Math.abs(inner2-inner500)>0.5){
                    QNLogger.error(TAG,"阻抗不一致");
                    status= CheckStatus.DATA_VALIDATION_FAILED;//数据不正确
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }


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

                // OK is reported before generateScaleData runs, and the returned object carries
                // the result.
                status=CheckStatus.OK;
                callback.onResult(status.getCode(),status.getMsg());

                //进行重算
                return qnScaleStoreData.generateScaleData();

            }catch (Exception e){
                e.printStackTrace();
                QNLogger.error(TAG,"解析hmac出错");
                status=CheckStatus.INVALIDATE_HMAC;//数据不正确
                callback.onResult(status.getCode(),status.getMsg());
                return null;
            }
        }else {
            QNLogger.error(TAG,"hmac 不合法，无法进行解析");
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
        // Type 140 is refused, and only type 100 with Wi-Fi support goes on. A MAC already in
        // registeredMacs reports OK at once; otherwise RegisterTask reports later.
        if (bleDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
        } else if (bleDevice.getDeviceType() == 100 && bleDevice.isSupportWifi()) {
            if (registeredMacs.size() > 0 && registeredMacs.contains(bleDevice.getMac())) {
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            try {
                // The parameters are app id, MAC and model id, in that order; the task logs
                // params[1], the MAC.
                new RegisterTask(this, callback, registeredMacs).execute(appId,
                        bleDevice.getMac(),
                        bleDevice.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLogger.error(TAG, "registerWiFiBleDevice--注册请求异常：" + e);
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }
    }

    /**
     * Registers a dual-mode scale (appId, mac, modeId) with the vendor's registration server. That
     * server can't be had, so no request is made: every run reports ERROR_REGISTER_DEVICE and no MAC
     * joins the registered list.
     */
    private static class RegisterTask extends AsyncTaskBase<String, Integer, CheckStatus, QNBleApi> {
        private final QNResultCallback callback;

        RegisterTask(QNBleApi host, QNResultCallback callback, List<String> registeredMacs) {
            super(host);
            this.callback = callback;
        }

        @Override
        protected void onPreExecute(QNBleApi host) {

        }

        @Override
        protected CheckStatus doInBackground(QNBleApi host, String... params) {
            QNLogger.error(TAG, "registerWiFiBleDevice--注册服务器不可用:" + params[1]);
            return CheckStatus.ERROR_REGISTER_DEVICE;
        }

        @Override
        protected void onPostExecute(QNBleApi host, CheckStatus status) {
            // The task's status is stored in lastStatus before it is reported.
            lastStatus = status;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * 重置身高体重一体机
     *
     */
    public void resetHeightScale(QNResultCallback callback) {
        // Serves type 160 only. A null callback only logs, and the reset result arrives later from
        // the service.
        if (callback == null) {
            QNLogger.error(TAG, "startPairHeightScaleWifi--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.error(TAG, "startPairHeightScaleWifi--" + "还未初始化就调用了此方法");
                return;
            } else {
                // Only type 160 is accepted; no device yet counts as the wrong type (it was
                // dereferenced unchecked and threw).
                if (device == null || device.getDeviceType() != 160) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLogger.error(TAG, "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
                    return;
                }
            }
        }

        // True reports OK and false ERROR_DEVICE_NOSUPPORT_FUNCTION, without touching lastStatus.
        HeightScaleBleService.resetHeightScale(context, aBoolean -> {
            CheckStatus status = aBoolean ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
        });

    }


    /**
     * 重置 快称
     */
    public void restoreFactorySettings(QNResultCallback callback) {
        // Serves slim scales only. OK is reported right after SlimScaleManager is called, not
        // after the scale confirms.
        if (callback == null) {
            QNLogger.error(TAG, "restoreFactorySettings--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.error(TAG, "restoreFactorySettings--" + "还未初始化就调用了此方法");
                return;
            } else {
                // Only slim scales pass this check; no device yet does not support it either (it
                // was dereferenced unchecked and threw).
                if (device == null || !device.isSlimScale()) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLogger.error(TAG, "restoreFactorySettings--设备不支持该功能：" + status.getMsg());
                    return;
                }
            }

        }

        SlimScaleManager.restoreFactorySettings();
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());

    }


    /**
     *  恢复出厂设置，
     *  此方法没有过滤操作，需要调用者自己过滤必须wifi体脂秤
     */

    public void restoreFactorySettingsCallback(QNResultCallback callback) {

        // No initialisation or device check runs. The old WSP service's reset result decides: true
        // gives OK and false ERROR_DEVICE_TYPE.
        boolean succeed = ScaleWspBleService.reset(context);
        CheckStatus status = succeed ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 扫描身高秤wifi列表
     */

    public void scanHeightScaleWifiSsid(QNResultCallback callback) {
        // Serves type 160 scales with Wi-Fi only. The scan result arrives later through the
        // service callback.
        if (callback == null) {
            QNLogger.error(TAG, "scanHeightScaleWifiSsid--callback==null");
            return;
        } else {
            if (!sdkInitialized) {
                lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.error(TAG, "scanHeightScaleWifiSsid--" + "还未初始化就调用了此方法");
                return;
            } else {
                // No device yet counts as the wrong type (it was dereferenced unchecked and threw).
                if (device == null || device.getDeviceType() != 160) {
                    CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(status.getCode(), status.getMsg());
                    QNLogger.error(TAG, "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
                    return;
                } else {
                    if (!device.isSupportWifi()) {
                        CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
                        callback.onResult(status.getCode(), status.getMsg());
                        QNLogger.error(TAG, "startPairHeightScaleWifi--设备不支持wifi功能：" + status.getMsg());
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
        // Needs a device and a user, and acts only on VA scales; anything else, or a false from
        // the service, reports ERROR_DEVICE_TYPE. No initialisation check runs.
        boolean succeed = false;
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
            // Returns silently, with no callback to report to, when BLE is unsupported, the SDK is
            // not initialised or the listener is null.
            QNLogger.error(TAG, "setBleConnectionChangeListener--" + "手机设备不支持蓝牙BLE");
            return;
        } else {
            if (!sdkInitialized) {
                QNLogger.error(TAG, "setBleConnectionChangeListener--" + "还未初始化就调用了此方法");
                return;
            } else {
                if (changeListener == null) {
                    QNLogger.error(TAG, "setBleConnectionChangeListener--" + "listener==null");
                    return;
                }
            }
        }

        QNLogger.info(TAG, "setBleConnectionChangeListener--设置连接状态监听");

        // The receiver exists once an initSdk form has registered it. Its device is refreshed to
        // the current one, null included.
        if (bleDeviceReceiver != null) {
            bleDeviceReceiver.setConnectionChangeListener(changeListener);
            bleDeviceReceiver.setDevice(device);
        }


    }



    /**
     * 设置设备发现监听
     * @param listener 扫描设备回调监听
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener ) {
        // A null listener releases and unregisters the receiver, but discoveryListener keeps the
        // old listener; startBleDeviceDiscovery checks both, so the missing receiver blocks
        // scanning. A new listener replaces any earlier receiver with a fresh one. Unregister
        // errors are only printed.
        if(listener == null){
            if(discoveryReceiver != null){
                discoveryReceiver.release();
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                }catch (Exception e){
                    e.printStackTrace();
                }
                discoveryReceiver= null;
            }
            QNLogger.info(TAG,"setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        }else{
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
            filter.addAction("action_device_appear");
            filter.addAction("action_start_scan");
            filter.addAction("action_stop_scan");
            filter.addAction("action_scan_fail");
            LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver,filter);
            QNLogger.info(TAG,"setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }

    }

    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config){

        // Stores the kitchen config in KitchenConfigManager without any checks.
        KitchenConfigManager.getInstance().setConfig(config);

    }


    public void setBleRulerListener(QNBleRulerListener listener){


        // A null listener removes and unregisters the ruler receiver. A non-null listener installs
        // one only when none exists, so while one is registered a new listener is not applied
        // until a null call removes the old one.
        if(listener == null){
            if(rulerListener != null){
                rulerListener.setRulerListener(null);
                rulerListener.unregister(context);
                rulerListener = null;
            }
        }else{

            if (null==rulerListener){
                rulerListener=new RulerListener();
                rulerListener.setRulerListener(listener);
                rulerListener.register(context);

            }
        }


    }




    /**
     * 设置蓝牙状态监听器
     * <p>
     * 示例：
     * <pre>
     * qNBleApi.setBleStateListener(new QNBleStateListener() {
     *      &#064;Override
     *      public void onBleSystemState(QNBLEState state) {
     *          Log.d("QNBleStateListener", "setBleStateListener:   " + state.toString());
     *       }
     *  });
     *  </pre>
     *
     * @param listener QNBleStateListener，传入 null 为注销监听器。
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // Without BLE support or permission the state goes straight to the listener, and the
        // receiver is left untouched.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }

            return;
        }

        if (!BleUtils.hasBlePermission(context)) {
            QNLogger.error(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }

            return;
        }

        // A null listener unregisters the system receiver, and a later non-null listener registers
        // a new one.
        if (listener == null) {
            QNLogger.error(TAG, "setBleStateListener--listener==null");
            if (bleStateReceiver != null) {
                context.unregisterReceiver(bleStateReceiver);
                bleStateReceiver = null;
            }
        } else {
            // A non-null listener is swapped onto the receiver, which is created and registered
            // first when initSdk never ran or a null listener removed it.
            if (bleStateReceiver == null) {
                bleStateReceiver = new BleStateReceiver();
                context.registerReceiver(bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
            bleStateReceiver.setListener(listener);
        }
    }


    /**
     * 设置数据监听器
     *
     * @param listener 监听器，传入null为注销监听器。
     */
    public void setDataListener(QNScaleDataListener listener) {
        // Both receivers are torn down first, so at most one pair is ever registered. A new pair
        // takes the current device and user, which the connect methods refresh later, and those
        // methods need both receivers.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (alertReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(alertReceiver);
            alertReceiver = null;
        }

        if (listener == null) {
            QNLogger.info(TAG, "setDataListener--listener==null");
            return;
        }
        QNLogger.info(TAG, "setDataListener--设置蓝牙数据监听");
        scaleEventReceiver = new ScaleEventReceiver(context, device, currentUser, listener);
        scaleEventReceiver.register(context);

        QNLogger.info(TAG, "setDataListener--设置秤事件监听");
        alertReceiver = new ScaleAlertReceiver(device, currentUser, listener);
        alertReceiver.register(context);
    }


    /**
     * 设置测脂开关的方法，
     *
     * @param fatMeasurement  true为开 false为关
     * @param waterBackLight  第二个开关，仅 VA 秤和旧版 WSP 秤使用
     * @param resultCallback  结果回调
     */
    public void setFatMeasurementSwitch(boolean fatMeasurement, boolean waterBackLight, QNResultCallback resultCallback) {
        // VA and old WSP scales take both switches. New WSP scales are not handled and report
        // ERROR_DEVICE_TYPE. Other scales act only when isNormalPregnantScale, using
        // fatMeasurement alone. No initialisation check runs.
        CheckStatus status;

        if (null != currentUser && null != device) {
            boolean success = false;

            if (device.isVaScale()) {
                success = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(fatMeasurement, waterBackLight);
            } else {
                if (device.isOldWspScale()) {
                    success = ScaleWspBleService.setFatMeasurementSwitch(context, fatMeasurement, waterBackLight);
                } else if (device.isNewWspScale()) {
                    // 新版 WSP 秤不处理
                } else {
                    if (device.isNormalPregnantScale()) {
                        success = ScaleBleService.setMeasureFatMode(context, fatMeasurement);
                    }
                }
            }

            status = success ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }

        resultCallback.onResult(status.getCode(), status.getMsg());
    }


    /**
     * 设置身高体重一体机配置的方法
     *
     * @param binFunction    配置
     * @param resultCallback 结果回调
     */
    public void setHeightScaleConfig(QNHeightDeviceFunction binFunction, QNResultCallback resultCallback) {
        // Serves type 160 only. OK is reported right after the info goes to the service, not after
        // the scale confirms, and -1 in any field means leave it unchanged.
        if (resultCallback == null) {
            QNLogger.error(TAG, "setHeightScaleConfig--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "setHeightScaleConfig--还未初始化就调用了此方法");
            return;
        }

        if (binFunction == null) {
            QNLogger.error(TAG, "setHeightScaleConfig--function==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());

            return;
        }

        boolean isHeightScale = device != null && device.getDeviceType() == 160;
        if (!isHeightScale) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCallback.onResult(status.getCode(), status.getMsg());

            QNLogger.error(TAG, "setHeightScaleConfig--设备异常，该方法只支持身高体重一体机：" + status.getMsg());

            return;
        }

        QNLogger.debug(TAG, "setHeightScaleConfig--function:" + binFunction.toString());

        // 组装配置对象
        HeightDeviceInfo info = new HeightDeviceInfo();
        // Languages 1 to 3 pass through, and any other value becomes -1.
        if (binFunction.getLanguage() == 1) {
            info.setLanguage(1);
        } else if (binFunction.getLanguage() == 2) {
            info.setLanguage(2);
        } else if (binFunction.getLanguage() == 3) {
            info.setLanguage(3);
        } else {
            // 不修改
            QNLogger.error(TAG, "setHeightScaleConfig--Language NO_CHANGE");
            info.setLanguage(-1);
        }

        // Weight units 0 to 4 become 1, 2, 4, 8 and 16, that is 1 shifted left by the unit; for
        // example 3 becomes 8.
        if (binFunction.getWeightUnit() == 0) {
            info.setWeightUnit(1);
        } else if (binFunction.getWeightUnit() == 1) {
            info.setWeightUnit(2);
        } else if (binFunction.getWeightUnit() == 2) {
            info.setWeightUnit(4);
        } else if (binFunction.getWeightUnit() == 3) {
            info.setWeightUnit(8);
        } else if (binFunction.getWeightUnit() == 4) {
            info.setWeightUnit(16);
        } else {
            // 不修改 (the weight unit, not the language: setLanguage(-1) here dropped a valid
            // language choice)
            QNLogger.error(TAG, "setHeightScaleConfig--WeightUnit NO_CHANGE");
            info.setWeightUnit(-1);
        }

        if (binFunction.getHeightUnit() == 0) {
            info.setHeightUnit(1);
        } else if (binFunction.getHeightUnit() == 1) {
            info.setHeightUnit(2);
        } else {
            // 不修改 (the height unit, not the language, as above)
            QNLogger.error(TAG, "setHeightScaleConfig--getHeightUnit NO_CHANGE");
            info.setHeightUnit(-1);
        }

        // Volume is passed on raw, with no range check.
        info.setVolumeSet(binFunction.getVolume());

        HeightScaleBleService.setHeightScaleConfig(context, info);

        CheckStatus status = CheckStatus.OK;
        resultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置是否忽略蓝牙扫描广播数据
     *
     * @param ignore 是否忽略广播数据
     */
    public void setIgnoreAdvertise(boolean ignore) {
        // A static setting in BleUtils, shared by the whole process.
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * 设置厨房秤数据监听器
     *
     * @param kitchenDataListener QNBleKitchenDataListener 监听器，传入 null 为注销监听器。
     */
    public void setKitchenDataListener(QNBleKitchenDataListener kitchenDataListener) {
        // A null listener unregisters the kitchen receiver. Besides food-scale data, the receiver
        // also takes connection-state and error broadcasts.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (kitchenDataListener == null) {
            QNLogger.info(TAG, "setKitchenDataListener--listener==null");
            if (kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenEventReceiver);
                kitchenEventReceiver = null;
            }
            return;
        }
        QNLogger.info(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        // The receiver of an earlier listener goes, so no event arrives twice; the new one takes
        // the kitchen scale held now.
        if (kitchenEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenEventReceiver);
        }
        kitchenEventReceiver = new KitchenEventReceiver(kitchenDataListener);
        kitchenEventReceiver.setDevice(kitchenDevice);
        IntentFilter intentFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenEventReceiver, intentFilter);
    }

    /**
     * 设置日志监听器
     *
     * @param logListener QNLogListener
     */
    public void setLogListener(QNLogListener logListener) {
        // SDK 日志
        QNExternalLogManager.getInstance().setQnExternalLogListener(log -> {
            // Both wrappers capture logListener, so passing null installs wrappers that drop every
            // log rather than removing them. The SDK's own logs and the lower library's logs reach
            // the same listener.
            if (logListener != null) {
                logListener.onLog(log);
            }
        });

        // 底层库日志
        BleOperator.setLibLogListener(log -> {
            if (logListener != null) {
                logListener.onLog(log);
            }
        });
    }

    /**
     * 设置通知信息
     *
     * @param access_key access_key
     * @param data_key   data_key
     * @param callback   QNResultCallback
     */
    public void setNotificationInfo(String access_key, String data_key,
                                    QNResultCallback callback) {

        // A null callback only logs. Before initialisation, lastStatus is reported as it stands.
        if (callback == null) {
            QNLogger.error(TAG, "setNotificationInfo--callback==null");
            return;
        }

        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }

        // The keys replace earlier values, and null is stored as given.
        accessKey = access_key;
        dataKey = data_key;

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 设置OTA升级监听器
     *
     * @param otaListener QNBleOTAListener，传入 null 为注销监听器。
     */
    public void setQNBleOTAListener(QNBleOTAListener otaListener) {
        // A null listener unregisters the OTA receiver, and a new listener replaces any earlier
        // one with a fresh receiver.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (otaListener == null) {
            QNLogger.info(TAG, "setQNBleOTAListener--listener==null");
            if (null != otaEventReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }
        QNLogger.info(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        // The receiver of an earlier listener goes, so no event arrives twice; the new one takes
        // the device held now.
        if (otaEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
        }
        otaEventReceiver = new OtaEventReceiver(otaListener);
        otaEventReceiver.setDevice(device);
        IntentFilter intentFilter = new IntentFilter("action_ota_start");
        intentFilter.addAction("action_ota_upgrading");
        intentFilter.addAction("action_ota_completed");
        intentFilter.addAction("action_ota_failed");
        intentFilter.addAction("action_ota_progress");
        // The OTA receiver also takes the generic error broadcast.
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(otaEventReceiver, intentFilter);
    }

    /**
     * 开始扫描蓝牙设备
     *
     * @param callback 结果回调
     */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        // Checks run in order: callback, initialisation, discovery listener and receiver, then
        // checkBle. A null listener set after a real one removes the receiver, which blocks
        // scanning here.
        if (callback == null) {
            QNLogger.error(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogger.error(TAG, "startBleDeviceDiscovery" + "还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        if (!checkBle(callback)) {
            QNLogger.error(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // 是否不检测GPS
        boolean notCheckGPS = false;

        QNConfig qnConfig = QNConfigManager.getInstance().getQNConfig();
        if (null != qnConfig) {
            notCheckGPS = qnConfig.isNotCheckGPS();

            // 增强蓝牙广播
            if (qnConfig.isEnhanceBleBroadcast()) {
                advertiseBroadcast(qnConfig);
            }
        }

        // Android 12 模式下不检测 GPS
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            notCheckGPS = true;
        }

        // The scan runs under SCAN_ID, and notCheckGPS is true when the config says so or when the
        // phone runs in Android 12 mode.
        BleScanService.startScan(context, SCAN_ID, notCheckGPS);

        QNLogger.info(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 发送配网指令（仅身高体重一体机支持）
     *
     * @param wifiConfig     配网信息
     * @param resultCallback 结果回调
     */
    public void startPairHeightScaleWifi(QNWiFiConfig wifiConfig, QNResultCallback resultCallback) {
        // Serves type 160 scales with Wi-Fi only. An SSID, server URL, firmware URL and encryption
        // key are required, and the password may be empty; argument failures do not touch
        // lastStatus.
        CheckStatus status;

        if (resultCallback == null) {
            QNLogger.error(TAG, "startPairHeightScaleWifi--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "startPairHeightScaleWifi--还未初始化就调用了此方法");
            return;
        }


        if (device == null || device.getDeviceType() != 160) {
            status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCallback.onResult(status.getCode(), status.getMsg());

            QNLogger.error(TAG, "startPairHeightScaleWifi--设备异常，该方法只支持身高体重一体机：" + status.getMsg());
            return;
        }

        if (!device.isSupportWifi()) {
            status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            resultCallback.onResult(status.getCode(), status.getMsg());

            QNLogger.error(TAG, "startPairHeightScaleWifi--设备不支持wifi功能：" + status.getMsg());
            return;
        }

        if (wifiConfig == null) {
            QNLogger.error(TAG, "startPairHeightScaleWifi-wifi wifiConfig为null");

            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }


        if (TextUtils.isEmpty(wifiConfig.getSsid())) {
            QNLogger.error(TAG, "startPairHeightScaleWifi-wifi 配置名称为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getServeUrl())) {
            QNLogger.error(TAG, "startPairHeightScaleWifi-dataUrl 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getFotaUrl())) {
            QNLogger.error(TAG, "startPairHeightScaleWifi-otaUrl 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (TextUtils.isEmpty(wifiConfig.getEncryptionKey())) {
            QNLogger.error(TAG, "startPairHeightScaleWifi-encryption 为空");
            status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }


        HeightScaleWiFIInfo wiFIInfo = new HeightScaleWiFIInfo();
        wiFIInfo.setWifiName(wifiConfig.getSsid());
        wiFIInfo.setWifiPassword(wifiConfig.getPwd());
        wiFIInfo.setServerUrl(wifiConfig.getServeUrl());
        wiFIInfo.setFotaUrl(wifiConfig.getFotaUrl());
        wiFIInfo.setEncryptionKey(wifiConfig.getEncryptionKey());

        // 设置配网信息
        HeightScaleBleService.startPairHeightScaleWifi(context, wiFIInfo, isSucceed -> {
            // The pairing outcome arrives later from the service: true reports OK and false
            // ERROR_DEVICE_NOSUPPORT_FUNCTION.
            CheckStatus pairStatus = isSucceed ? CheckStatus.OK
                    : CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            resultCallback.onResult(pairStatus.getCode(), pairStatus.getMsg());
        });
    }


    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNLogger.info(TAG, "进入stopBleDeviceDiscovery");
        // Stops the enhanced advertisement first when the config enables it.
        QNConfig config = QNConfigManager.getInstance().getQNConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopBroadcast();
        }

        // For current device types 124, 121, 120 and 123 only the discovery listener hears that
        // scanning stopped, and the call returns without discoveryReceiver.stopScan.
        if (device != null && discoveryListener != null && (
                device.getDeviceType() == 124 || device.getDeviceType() == 121
                || device.getDeviceType() == 120 || device.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            if (callback != null) callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.info(TAG, "是广播秤 return");
            return;
        }

        DiscoveryReceiver discoveryReceiver = this.discoveryReceiver;
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            QNLogger.info(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        // The callback may be null here. The status reported is lastStatus as it stands.
        if (callback == null) {
            QNLogger.info(TAG, "stopBleDeviceDiscovery--callback==null");
            return;
        }

        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * A null callback only logs. A user, a birthday and a non-empty gender are required.
     * currentUser and the receivers are updated before the user goes to the service, converted
     * with user-scale false, and no device type is checked.
     */
    public void switchHeightScaleUser(QNUser user, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "switchHeightScaleUser--callback==null");
            return;
        }
        if (sdkInitialized) {
            if (user == null) {
                QNLogger.error(TAG, "switchHeightScaleUser--user==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (user.getBirthDay() == null) {
                QNLogger.error(TAG, "switchHeightScaleUser--BirthDay==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (TextUtils.isEmpty(user.getGender())) {
                QNLogger.error(TAG, "switchHeightScaleUser--Gender is empty");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            this.currentUser = user;
            if (scaleEventReceiver != null) {
                scaleEventReceiver.setUser(user);
            }
            if (alertReceiver != null) {
                alertReceiver.setUser(user);
            }
            BleUser newUser = user.toBleUser(user, false);

            HeightScaleBleService.switchHeightScaleUser(context, newUser);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "switchHeightScaleUser--还未初始化就调用了此方法");
        }
    }

    /**
     * No initialisation check runs, and user must not be null. Same algorithm rules as
     * connectDevice. Slim scales report through SlimScaleManager; any other device goes to the VA
     * service, whose false gives ERROR_DEVICE_TYPE. currentUser is not updated.
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback callback) {
        boolean result;
        if (device != null) {
            BleUser newUser = user.toBleUser(user, device.isUserScale());
            int algorithm = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());

            if (algorithm != -1) {

                if (algorithm == 0 || algorithm == 10) {
                    algorithm = device.getCalculateMethod();
                }

                if (user.isSelfhoodValid()) {
                    algorithm = user.getSelfhood();
                }
                if (device.getCalculateMethod() == 1) {
                    algorithm = 1;
                }
                QNLogger.debug(TAG, "切换到用户 " + user);
                QNLogger.debug(TAG, "fmf: " + DeviceConfig.fmf);
                QNLogger.debug(TAG, "switchUserScaleUser--秤类型:" + device.getDeviceType());
                QNLogger.debug(TAG, "switchUserScaleUser--DecoderDeviceType:" + device.getDecoderDeviceType());

                newUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(newUser.getAthleteType(), algorithm));
                QNLogger.debug(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + newUser.getAlgorithm());

                if (device.isSupportEightElectrodes()) {
                    newUser.setAlgorithm(7);
                }

                if (device.isSlimScale()) {
                    SlimScaleManager.switchUser(newUser, callback);
                } else {
                    result = ScaleVAManagerService.getInstance(context).switchUser(newUser);

                    CheckStatus status;
                    if (result) {
                        status = CheckStatus.OK;
                    } else {
                        status = CheckStatus.ERROR_DEVICE_TYPE;
                    }
                    callback.onResult(status.getCode(), status.getMsg());
                }
            } else {
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogger.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * A null callback or config returns without any report. The set-days operation needs a
     * non-empty list of week days and a valid hour and minute; other results come from
     * SlimScaleManager.
     */
    public void updateSlimDeviceConfig(QNSlimDeviceConfig slimConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateSlimDeviceConfig--callback==null");
            return;
        }
        if (slimConfig == null) {
            QNLogger.error(TAG, "updateSlimDeviceConfig--config==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateSlimDeviceConfig--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateSlimDeviceConfig--设备不支持该功能：" + status.getMsg());
            return;
        }
        if (slimConfig.getAlarmOperation() == QNSlimAlarmOperation.QNSlimAlarmOperationSetDays) {
            List<QNSlimAlarmWeekDays> alarmWeekDays = slimConfig.getAlarmWeekDays();
            if (alarmWeekDays == null || alarmWeekDays.isEmpty()) {
                QNLogger.error(TAG, "updateSlimDeviceConfig-AlarmWeekDays null or empty");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (!slimConfig.checkHourAndMinute()) {
                QNLogger.error(TAG, "updateSlimDeviceConfig-Hour or Minute wrong");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
        }
        SlimScaleManager.updateDeviceConfig(slimConfig, callback);

    }

    /**
     * A null callback or curve returns without any report. Slim scales only; a userIndex from 0 to
     * 8 inclusive passes.
     */
    public void updateUserCurveData(int userIndex, QNSlimUserCurveData curveData, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateUserCurveData--callback==null");
            return;
        }
        if (curveData == null) {
            QNLogger.error(TAG, "updateUserCurveData--curveData==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateUserCurveData--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateUserCurveData--设备不支持该功能：" + status.getMsg());
            return;
        }

        if (userIndex < 0 || userIndex > 8) {
            QNLogger.error(TAG, "updateUserCurveData-userindex not in 1 to 8");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        SlimScaleManager.updateUserCurveData(userIndex, curveData, callback);

    }

    /**
     * Needs a device and a user, then dispatches by family: slim, VA, old WSP, new WSP. Any other
     * device, or a false result, reports ERROR_DEVICE_TYPE, and no initialisation check runs.
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        boolean result;
        CheckStatus status;

        if (currentUser != null && device != null) {
            if (device.isSlimScale()) {
                result = SlimScaleManager.identifyWeight(weight, callback);
            } else if (device.isVaScale()) {
                result = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (device.isOldWspScale()) {
                result = ScaleWspBleService.identifyWeight(context, weight);
            } else if (device.isNewWspScale()) {
                result = ScaleNewWspService.identifyWeight(context, weight);
            } else {
                result = false;
            }
            if (result) {
                status = CheckStatus.OK;
            } else {
                status = CheckStatus.ERROR_DEVICE_TYPE;
            }
        } else {
            status = CheckStatus.ERROR_DEVICE_TYPE;
        }
        callback.onResult(status.getCode(), status.getMsg());
    }


    /**
     * A null callback or config returns without any report. Slim scales only; a userIndex from 0
     * to 8 inclusive passes, and the result comes from SlimScaleManager.
     */
    public void updateUserSlimConfig(int userIndex, QNSlimUserSlimConfig userSlimConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "updateUserSlimConfig--callback==null");
            return;
        }
        if (userSlimConfig == null) {
            QNLogger.error(TAG, "updateUserSlimConfig--config==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "updateUserSlimConfig--还未初始化就调用了此方法");
            return;
        }
        if (device == null || !device.isSlimScale()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_NOSUPPORT_FUNCTION;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogger.error(TAG, "updateUserSlimConfig--设备不支持该功能：" + status.getMsg());
            return;
        }
        if (userIndex < 0 || userIndex > 8) {
            QNLogger.error(TAG, "updateUserSlimConfig-userindex not in 1 to 8");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        SlimScaleManager.updateUserSlimConfig(userIndex, userSlimConfig, callback);
    }
}
