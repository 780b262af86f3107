/*
 * Scans for a device whose name contains the AnNiao name and whose mac equals the requested one,
 * then connects, requests a 512-byte MTU, enables notifications and writes the connect JSON as
 * hex. Each notification is turned from hex back into ASCII. An echo of the connect text marks the
 * handshake, and any other text goes to handleData. handleData parses JSON and, for type "4" with
 * mode "105", uploads one item/result pair under the stored mac with the current time. mBleDevice
 * is set on a successful connect and cleared on failure or disconnect, and the send and notify
 * steps do nothing while it is null.
 */
package com.m2m.health.function.ble.device;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.JsonSyntaxException;
import com.m2m.health.MyApp;
import com.m2m.health.bean.AnNiaoBean;
import com.m2m.health.function.ble.MyBleService;
import com.m2m.health.function.ble.constants.BleConstants;
import com.m2m.health.function.ble.operate.MyBleConnect;
import com.m2m.health.function.ble.operate.MyBleNotify;
import com.m2m.health.function.ble.operate.MyBleScan;
import com.m2m.health.function.ble.operate.MyBleWrite;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.utils.HexUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BleAnNiaoManager {
    private final static String TAG = MyBleService.TAG + "_BleAnNiaoManager";

    /**
     * Published by the double-checked lock in getIns. The field is volatile so other threads see a
     * fully built object.
     */
    public volatile static BleAnNiaoManager instance = null;

    public static BleAnNiaoManager getIns() {
        if (instance == null) {
            synchronized (BleAnNiaoManager.class) {
                if (instance == null) {
                    instance = new BleAnNiaoManager();
                }
            }
        }
        return instance;
    }


    private MyBleScan myBleScan;
    private MyBleConnect myBleConnect;
    private MyBleNotify myBleNotify;
    private MyBleWrite myBleWrite;
    private BleDevice mBleDevice = null;

    /**
     * Set as soon as a connect starts, not only when it succeeds. This makes further scan hits for
     * the same device stop in connect instead of opening a second link. It is cleared on failure
     * or disconnect.
     */
    private boolean isConnectBle = false;
    /**
     * The target mac. startScanAndConnect stores it, and it is sent as the device id with every
     * upload.
     */
    public String mac = "";

    /**
     * Only one scan runs at a time. While a scan object exists, further calls change nothing; the
     * mac the scan matches is the one sent with uploads.
     */
    public void startScanAndConnect(Context ctx, String mac) {
        Logger.i(TAG, "startScanAndConnect");
        if (myBleScan != null)
            return;
        this.mac = mac;
        myBleScan = new MyBleScan();
        myBleScan.scan(new MyBleScan.MyBleScanCallback() {
            @Override
            public void onScan(BleDevice bleDevice) {
                // Nameless devices are skipped before contains() so getName() is never
                // dereferenced as null.
                if (TextUtils.isEmpty(bleDevice.getName()))
                    return;
                if (bleDevice.getName().contains(BleConstants.Ble_Niao_An)) {
                    // The device must also match the mac passed to this call. A name match alone
                    // does not start a connection.
                    if (!TextUtils.equals(bleDevice.getMac(), mac)) {
                        return;
                    }
                    Logger.d(TAG, "目标设备：" + bleDevice.getName()+"  Mac："+bleDevice.getMac());
                    // The scan keeps running after a match, so repeated hits for this device reach
                    // connect and stop at its guards.
                    connect(bleDevice);
                }
            }

            @Override
            public void onScanFail(String message) {
                // A toast appears only when the failure carries a message.
                if (TextUtils.isEmpty(message))
                    return;
                ToastUtil.show(message);
            }

            @Override
            public void onScanStarted(boolean success) {
            }
        });
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    private void connect(BleDevice bleDevice) {
        if (isConnectBle)
            return;
        // This also skips a device the BLE library already reports as connected, without creating
        // a new MyBleConnect.
        if (BleManager.getInstance().isConnected(bleDevice)) {
            Logger.d(TAG, "isConnected: 1");
            return;
        }
        myBleConnect = new MyBleConnect();
        myBleConnect.connect(bleDevice, new MyBleConnect.MyBleConnectCallback() {
            @Override
            public void onStartConnect() {
                // The flag is raised before the link is up, so a connect in progress blocks
                // further attempts.
                isConnectBle = true;
            }

            @Override
            public void onConnectFail(String message) {
                Logger.d(TAG, "onConnectFail: " + bleDevice.getName()
                        + " exception:" + message);
                isConnectBle = false;
                // Clearing the device turns sendCmd and enableNotify into no-ops until the next
                // successful connect.
                mBleDevice = null;
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.d(TAG, "onConnectSuccess: " + bleDevice.getName());
                isConnectBle = true;
                // The device from the success callback becomes the one every later write and
                // subscription uses.
                mBleDevice = bleDevice;

                // Notifications are enabled once the MTU request is answered; if the change fails,
                // the link goes on at the default MTU.
                BleManager.getInstance().setMtu(bleDevice, 512, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        Logger.d(TAG, "onSetMTUFailure: " + exception.getDescription());
                        enableNotify();
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        Logger.d(TAG, "onMtuChanged: " + mtu);
                        enableNotify();
                    }
                });
            }

            @Override
            public void onDisConnected() {
                Logger.d(TAG, "onDisConnected: " + bleDevice.getName());
                isConnectBle = false;
                // After a disconnect, a later scan hit may connect again because both guards in
                // connect are released.
                mBleDevice = null;
            }
        });
    }

    /**
     * Writes hex text to the AnNiao write characteristic. The call returns without writing when no
     * device is held, and only a successful write is logged.
     */
    private void sendCmd(String data) {
        if (mBleDevice == null)
            return;
        myBleWrite = new MyBleWrite();
        myBleWrite.write(mBleDevice, BleConstants.UUID_service_AnNiao, BleConstants.UUID_write_AnNiao, data, new MyBleWrite.MyBleWriteCallback() {
            @Override
            public void onWriteSuccess(byte[] data) {
                Logger.i(TAG, "onWriteSuccess");
            }

            @Override
            public void onWriteFailure(String exception) {

            }
        });
    }


    /**
     * Subscribes to the notify characteristic and writes the handshake only after the subscription
     * succeeds, so the device's echo arrives on an active subscription.
     */
    private void enableNotify() {
        if (mBleDevice == null)
            return;
        myBleNotify = new MyBleNotify();
        myBleNotify.notify(mBleDevice, BleConstants.UUID_service_AnNiao, BleConstants.UUID_notify_AnNiao, new MyBleNotify.MyBleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.i(TAG, "onNotifySuccess");
                sendCmd(HexUtils.ASCIIToHex(BleConstants.Cmd_AnNiao_Connect));
            }

            @Override
            public void onNotifyFailure(String exception) {
                Logger.i(TAG, "onNotifyFailure: "+exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Incoming bytes become hex text and then ASCII, which reverses the ASCIIToHex
                // step used for the handshake write.
                String connectData = HexUtils.byteToHexString(data);
                if (connectData != null && !TextUtils.isEmpty(connectData)) {
                    String result = HexUtils.hexToASCII(connectData);
                    // Newlines are stripped so an echoed handshake compares equal to
                    // Cmd_AnNiao_Connect. replace removes every newline, including any inside a
                    // data record.
                    if (result.contains("\n"))
                        result = result.replace("\n", "");
                    if (TextUtils.equals(result, BleConstants.Cmd_AnNiao_Connect)) {
                        Logger.i(TAG,"握手成功");
                    } else {
                        Logger.i(TAG,"data-"+result);
                        handleData(result);
                    }
                }
            }
        });
    }


    /**
     * Only text containing both "Type" and "mode" is parsed into AnNiaoBean. Type must be "4".
     * Modes "1" to "5" raise an error toast, mode "105" uploads a result, and any other mode is
     * ignored.
     */
    public void handleData(String result) {
        if (result.contains("Type") && result.contains("mode")) {
            AnNiaoBean anNiaoBean;
            try {
                anNiaoBean = MyApp.getIns().getGson().fromJson(result,AnNiaoBean.class);
            } catch (JsonSyntaxException e) {
                // Text that is not one JSON object (e.g. a record split over two notifications)
                return;
            }
            // Returns when the type is null. An empty type is then rejected by the "4" check
            // below.
            if (anNiaoBean.getType() == null && TextUtils.isEmpty(anNiaoBean.getType()))
                return;
            if (!TextUtils.equals(anNiaoBean.getType(), "4"))
                return;
            if (anNiaoBean.getMode() == null && TextUtils.isEmpty(anNiaoBean.getMode()))
                return;
            if (TextUtils.equals(anNiaoBean.getMode(), "1")||
                    TextUtils.equals(anNiaoBean.getMode(), "2")||
                    TextUtils.equals(anNiaoBean.getMode(), "3")||
                    TextUtils.equals(anNiaoBean.getMode(), "4")||
                    TextUtils.equals(anNiaoBean.getMode(), "5")
            ) {
                ToastUtil.show("检测异常："+anNiaoBean.getMode());
                return;
            }else if (TextUtils.equals(anNiaoBean.getMode(), "105")) {
                // The object gets at most one key. For example, item "A" with result "2" uploads
                // {"A":"2"}, and if either is missing an empty "{}" is still uploaded.
                JSONObject jsonObject = new JSONObject();
                String item = anNiaoBean.getItem();
                String resultData = anNiaoBean.getResult();
                if(item != null && !TextUtils.isEmpty(item) && resultData != null && !TextUtils.isEmpty(resultData)){
                    try {
                        jsonObject.put(item,resultData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.i(TAG,"jk-result-"+jsonObject.toString());

                // The upload carries the mac stored by startScanAndConnect and the current time in
                // milliseconds as text. Only success is acted on here, with a toast.
                ApiServerMall.upDeviceData(mac,String.valueOf(System.currentTimeMillis()),jsonObject.toString(), new MallCallBack(MyApp.app) {
                    @Override
                    public void onSuccessResult(String response) throws Exception {
                        ToastUtil.show("上传数据成功");
                    }

                });
            }
        }
    }

    /**
     * Returns false before any connect attempt. Otherwise it asks MyBleConnect about mBleDevice,
     * which is null after a failure or disconnect.
     */
    public boolean isConnected(){
        if(myBleConnect == null)
            return false;
        return myBleConnect.isConnected(mBleDevice);
    }


    /**
     * Disconnects through the last MyBleConnect and drops the scan object, so the next
     * startScanAndConnect starts a fresh scan instead of returning early. myBleConnect itself is
     * kept.
     */
    public void stopScanAndConnect() {
        Logger.i(TAG, "stopScanAndConnect");
        if(myBleConnect != null)
            myBleConnect.disconnect(mBleDevice);
        if (myBleScan != null) {
            myBleScan.stopScan();
            myBleScan = null;
        }
    }
}
