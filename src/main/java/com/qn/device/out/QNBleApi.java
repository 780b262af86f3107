package com.qn.device.out;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.ota.jieli.JieLiOtaStep;
import com.dravanex.scale.ota.jieli.OtaListener;
import com.dravanex.struct.blecenter.opera.BleOperator;
import com.dravanex.struct.slimscale.model.SlimScaleDevice;
import com.qn.device.bean.FileData;
import com.qn.device.config.QNConfigManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import receiver.BleStateReceiver;
import receiver.DeviceEventReceiver;
import receiver.DiscoveryReceiver;
import receiver.RulerListener;
import org.json.JSONObject;

import qn.scale.helper.DeviceConfig;
import helper.FileDataParser;
import qn.scale.helper.FileUtils2;
import helper.HttpUtils;
import helper.PrefStore;
import helper.SdkLogger;
import slim.SlimScaleManager;

/**
 * 蓝牙API
 */
public class QNBleApi implements QNUnit {

    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Lazily creates the single instance on the first call. Later calls keep the first instance,
     * even when a different context is passed.
     */
    private static class InstanceHolder{
        private static QNBleApi instance;

        private static void createInstance(Context context){
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    private final PrefStore prefStore;

    static boolean packageNameValid = false;
    /**
     * Stays ERROR_NOT_INIT_SDK until checkAppId runs. It is static, so every reader sees the
     * result of the latest check.
     */
    static CheckStatus checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    private final Context context;
    private final ContextHandler handler;

    private final List<String> packageNames = new ArrayList<>();
    private String appId;

    private static class ContextHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the context alive.
         */
        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
        }
    }

    private OtaEventReceiver otaEventReceiver;
    private WSPWiFIInfo wifiInfo;
    private BleScanner scanner;

    private KitchenEventReceiver deviceSession;
    private DeviceEventReceiver bleDeviceReceiver;
    private BleStateReceiver bleStateReceiver;
    private DiscoveryReceiver discoveryReceiver;
    private ScaleEventReceiver scaleReceiver;
    private RulerListener rulerListener;

    private BleScale currentScale;

    /**
     * ota监听
     */
    private final OtaListener otaListener = new OtaListener() {
        @Override
        public void onOtaStart(BleScale scale) {
            if (device == null || scale == null) {
                return;
            }
            // Starts are forwarded only for the scale whose mac matches the current device.
            // Progress, end and upgrading events are forwarded without this match.
            if (device.getMac().equals(scale.getMac())
                    && otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTAStart(device);
            }
        }

        @Override
        public void onOtaFail(BleScale scale,int failCode) {
            String mac;
            // Some failures arrive without a scale. The last known currentScale then supplies the
            // mac to match against the current device.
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

        @Override
        public void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step) {
            if (progress == 100) {
                SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaProgress 100 mCurDevice是否为空 " + (device == null));
                SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaProgress 100 mQNBleOTAEventReceiver是否为空 " + (otaEventReceiver == null));
                if (otaEventReceiver != null) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaProgress 100 getQnBleOTAListener是否为空 "
                            + (otaEventReceiver.getListener() == null));
                }
            }
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                // The listener receives 1 for JieLiOtaStep.FIRST and 2 for any other step.
                otaEventReceiver.getListener().onOTAProgress(device, progress, step == JieLiOtaStep.FIRST ? 1 : 2);
            }
        }

        @Override
        public void onOtaEnd(BleScale scale) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaEnd mCurDevice是否为空 " + (device == null));
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaEnd mQNBleOTAEventReceiver是否为空 " + (otaEventReceiver == null));
            if (otaEventReceiver != null) {
                SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "onOtaEnd getQnBleOTAListener是否为空 "
                        + (otaEventReceiver.getListener() == null));
            }
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTACompleted(device);
            }
        }

        @Override
        public void onOtaUpgrading(BleScale scale) {
            if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                otaEventReceiver.getListener().onOTAUpgrading(device);
            }
        }
    };

    private BleUser bleUser;
    private QNBleDevice device;
    private QNBleRulerDevice rulerDevice;
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNBleKitchenDevice kitchenDevice;
    private QNUser qnUser;
    private QNResultCallback resultCallback;

    private String pendingFile = "";
    private String dataKey = "";
    private final List<String> pendingPackages = new ArrayList<>();

    /**
     * 构建
     */
    private QNBleApi(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
        this.handler = new ContextHandler(this.context);
        this.prefStore = PrefStore.getInstance(this.context);
        QNConfigManager.getInstance().setQNConfig(new QNConfig());
        BleOperator.initLib(this.context);
    }

    /**
     * 停止广播
     */
    private void stopBroadcast(){
        // The BLE advertising API exists only from Lollipop (API 21). On older systems this does
        // nothing.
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
        checkAppId(appId);
        // Both branches pass the same status code and message to the callback. Only the success
        // branch installs a default scan config and marks the package as valid.
        if (checkStatus.equals(CheckStatus.OK)) {
            final ScanConfig scanConfig = ScanConfig.builder().build();
            ScanConfigManager.getInstance().setConfig(scanConfig);
            packageNameValid = true;
            if (callback != null) {
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
            SdkLogger.info("QNBleApi-qnsdkX-2.29.1", "包名校验成功");
        } else {
            packageNameValid = false;
            if (callback != null) {
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "包名校验失败：" + checkStatus.getMsg());
        }
    }


    private void loadFileDataFromPath(String path) {
        if (!FileUtils2.existsAnywhere(context,path)){
            return;
        }
        String fileData = FileUtils2.readContent(context,path);
        fileData = fileData.replaceAll("\\n", "").trim();
        if (fileData == null) {
            return;
        }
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
        // The callback must be non-null here. Every failure path reports
        // ERROR_FIRST_DATA_FILE_URI.
        if (!FileUtils2.existsAnywhere(context,dataFilePath)) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件地址错误,firstDataFilePath:" + dataFilePath);
            checkStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(checkStatus.getCode(),
                    checkStatus.getMsg());
            return;
        }
        String firstData = FileUtils2.readContent(context,dataFilePath);
        firstData = firstData.replaceAll("\\n", "").trim();
        SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件读取数据:" + firstData + "；isLocal：" + localFirst);
        if (firstData == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件地址错误");
            checkStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(checkStatus.getCode(),
                    checkStatus.getMsg());
            return;
        }
        if (firstData.isEmpty()) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "initSdk--初始化文件读取数据异常,数据为空");
            checkStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(checkStatus.getCode(),
                    checkStatus.getMsg());
            return;
        }
        decodeFileData(firstData, localFirst, callback);

    }


    /**
     * 校验appId及包名
     *
     * @param appId app的id
     */
    private void checkAppId(String appId) {
        // The flag is cleared first, so a failed check never leaves an earlier success in place.
        packageNameValid=false;
        CheckStatus checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        if (appId != null && appId.equals(DeviceConfig.appId)) {
            // An empty package list accepts any package. Otherwise the app's own package must
            // match one entry exactly.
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
        // Writes the local result to the shared static status.
        QNBleApi.checkStatus = checkStatus;
    }

    /**
     * 获取单例
     */
    public static QNBleApi getInstance(Context context) {
        // The application context is passed here too, so the singleton never receives an activity.
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * 从服务器更新配置文件，距上次更新不足30分钟时直接读取本地文件
     *
     * @param urlUpdateFileData 更新配置文件的地址
     */
    private void updateFileDataFromNet(String urlUpdateFileData) {
        long currentTime = System.currentTimeMillis();
        // Throttle timestamps are stored per URL. When none is stored yet, the default 0 makes the
        // first call go to the network.
        long lastRequestTime = prefStore.getLong(urlUpdateFileData, 0L);
        long timeInterval = currentTime - lastRequestTime;
        // 30 * 60 * 1000 = 1,800,000 ms. Within that window, the file saved on disk is used
        // instead of a request.
        if (timeInterval < 30 * 60 * 1000) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "距离上次更新不足 30min");
            loadFileDataFromPath(FileUtils2.getSdkFilePath(context));
            return;
        }

        try {
            String data = HttpUtils.request(urlUpdateFileData);
            String unpacked = YLPacker.unpack(data);
            SdkLogger.debug("QNBleApi-qnsdkX-2.29.1", "请求结果:", unpacked);
            JSONObject resultObj = new JSONObject(unpacked);
            String codeStr = resultObj.getString("code");
            // Neither of these responses records the request time or loads the local file. The
            // next call will request again.
            if (codeStr.equalsIgnoreCase("50000")) {
                checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            } else if (codeStr.equalsIgnoreCase("20001")) {
                SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is stored before the write. If the write fails, the next 30 minutes still
            // use the local file.
            prefStore.putLong(urlUpdateFileData, System.currentTimeMillis());

            // The packed response is stored as is. applyFileData unpacks it when the file is
            // loaded.
            if (FileUtils2.writeSdkFile(context, data)) {
                loadFileDataFromPath(FileUtils2.getSdkFilePath(context));
                return;
            }
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "写文件到本地时出错");
            // Thrown so that write failures take the same local-file fallback as network and parse
            // errors.
            throw new Exception("写文件到本地时出错");
        } catch (Exception e) {
            loadFileDataFromPath(FileUtils2.getSdkFilePath(context));
        }
    }

    private void registerReceivers() {
        bleDeviceReceiver = new DeviceEventReceiver();
        IntentFilter filter = new IntentFilter();
        // These SDK events are received through LocalBroadcastManager, so they stay inside the app
        // process.
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        filter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        filter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        filter.addAction("com.dravanex.ble.DEVICE_READY");
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(context).registerReceiver(bleDeviceReceiver, filter);

        bleStateReceiver = new BleStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        // The Bluetooth on/off broadcast comes from the system, so it needs a context-registered
        // receiver.
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bleStateReceiver, stateFilter);
    }

    private static void startSlimScaleMeasure(Context context, QNBleDevice device, BleUser bleUser, int bleUnit, QNSlimDeviceConfig config) {
        // The device must wrap a SlimScaleDevice, or this cast throws ClassCastException.
        SlimScaleDevice slimScaleDevice = (SlimScaleDevice) device.getBaseDevice();
        // init runs before every startMeasure call.
        SlimScaleManager.init(context);
        SlimScaleManager.startMeasure(slimScaleDevice, bleUser, bleUnit, config);
    }

    private void advertiseBroadcast(QNConfig config){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SdkLogger.info(
                    "QNBleApi-qnsdkX-2.29.1",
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
        SdkLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileDataNet");
        String decoded = YLPacker.unpack(fileData);
        FileData fileDataObj = FileDataParser.parse(decoded);

        if (fileDataObj == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.29.1", "decodeFileData--解析出来的数据异常：" + decoded);
            return;
        }

        SdkLogger.debug("QNBleApi-qnsdkX-2.29.1", "decodeFileData--fileData：" + fileDataObj);

        // appId must be set before this runs. File data issued for another appId is ignored
        // without a log entry.
        if (!appId.equalsIgnoreCase(fileDataObj.getAppId())) {
            return;
        }
        // The package test runs on the raw comma-joined string before it is split into the list.
        if (TextUtils.isEmpty(fileDataObj.getPackageNameArray())
                || fileDataObj.getPackageNameArray().contains(context.getPackageName())) {
            DeviceConfig.update(fileDataObj);
            packageNames.clear();
            if (!TextUtils.isEmpty(fileDataObj.getPackageNameArray())) {
                packageNames.addAll(Arrays.asList(fileDataObj.getPackageNameArray().split(",")));
            }
            // No callback is passed, so the outcome shows only in packageNameValid, checkStatus
            // and the log.
            verifyPackageName((QNResultCallback) null);

        }
    }
}
