package com.m2m.health.function.ble.operate;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.m2m.health.MyApp;
import com.m2m.health.utils.LocationUtils;
import com.m2m.health.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描
 */
public class MyBleScan {

    private static final String TAG = "MyBleScan";

    /**
     * The callers sharing the running scan; each gets its advertisements until its stopScan.
     */
    private static final List<MyBleScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private MyBleScanCallback myCallback;

    /**
     * 扫描
     *
     * @param callback 回调
     */
    public void scan(MyBleScanCallback callback) {
        // Passes a scanTimeout of 0 unchanged into the scan rule.
        scan(0, callback);
    }

    /**
     * 扫描指定时间
     *
     * @param scanTimeout 扫描时间milliseconds
     * @param callback    回调
     */
    public void scan(long scanTimeout, final MyBleScanCallback callback) {
        // With Bluetooth off, the call reports through onScanFail and stops here.
        if (!BleManager.getInstance().isBlueEnable()) {
            Logger.d(TAG, "未打开蓝牙");
            if (callback != null) {
                callback.onScanFail("未打开蓝牙");
            }
            return;
        }

        if (!LocationUtils.isLocationEnabled(MyApp.app)) {
            Logger.d(TAG, "未打开定位");
            if (callback != null) {
                callback.onScanFail("未打开定位");
            }
            return;
        }

        // A scan already in progress is shared: this caller joins it instead of restarting it.
        callbacks.add(myCallback = callback);
        if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
            Logger.d(TAG, "正在扫描中，不需要重复开启扫描");
            if (callback != null) {
                callback.onScanStarted(true);
            }
            return;
        }

        // 配置扫描规则
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(scanTimeout)        // 扫描超时时间
                .build();

        // 应用扫描配置
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // initScanRule above must run before this call so that the new timeout applies to this
        // scan.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (callback != null) {
                    callback.onScanStarted(success);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                // Devices reach the callers only through onLeScan. onScanning and onScanFinished
                // forward nothing, so callers never receive the final result list.
                super.onLeScan(bleDevice);
                for (MyBleScanCallback c : callbacks) {
                    if (c != null) {
                        c.onScan(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    public boolean isScanning(BleDevice bleDevice) {
        return BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE;
    }

    /**
     * Leaves the shared scan; the scan is cancelled when its last caller has left.
     */
    public void stopScan() {
        Logger.d(TAG, "stopScan");
        callbacks.remove(myCallback);
        if (callbacks.isEmpty() && BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * 扫描回调
     */
    public interface MyBleScanCallback {

        void onScanStarted(boolean success);

        void onScanFail(String message);

        void onScan(BleDevice bleDevice);

    }

}
