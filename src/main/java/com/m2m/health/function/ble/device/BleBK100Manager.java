/*
 * Finds a device whose name contains the BK100 name and matches the requested mac, taking the id
 * from the third underscore-separated part of the name or else from the BLE mac. It then connects,
 * requests a 512-byte MTU, enables notifications and writes Cmd_BK100_Connect. Notifications are
 * compared as hex text: the connect-success frame is logged, the has-data frame is answered with
 * GetData, and any other frame of at least 24 hex chars goes to handleData. handleData parses a
 * result frame into BK100Bean and uploads item results keyed through BK100Bean.keyMap, stamped
 * with the device's result time. The static helpers at the end compute an XOR checksum and
 * little-endian byte arrays.
 */
package com.m2m.health.function.ble.device;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.m2m.health.MyApp;
import com.m2m.health.bean.BK100Bean;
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

public class BleBK100Manager {
    private final static String TAG = MyBleService.TAG + "_BleBK100Manager";

    /**
     * Published by the double-checked lock in getIns. The field is volatile so other threads see a
     * fully built object.
     */
    public volatile static BleBK100Manager instance = null;

    public static BleBK100Manager getIns() {
        if (instance == null) {
            synchronized (BleBK100Manager.class) {
                if (instance == null) {
                    instance = new BleBK100Manager();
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
     * Set when a connect starts and cleared on failure or disconnect, so only one connect attempt
     * runs at a time.
     */
    private boolean isConnectBle = false;
    /**
     * The target id compared during the scan and sent with each upload.
     */
    public String mac = "";

    /**
     * Only one scan runs at a time: while a scan object exists, further calls return without
     * changing mac.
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
                // Nameless devices are skipped before the name is examined.
                if (TextUtils.isEmpty(bleDevice.getName()))
                    return;
                if (bleDevice.getName().contains(BleConstants.Ble_BK100)) {
                    String tempMac = bleDevice.getMac();
                    // For example, "BKHealth_100_AB12" splits into ["BKHealth","100","AB12"], so
                    // "AB12" is compared with mac. The plain name "BKHealth_100" gives two parts,
                    // so it falls back to the BLE mac.
                    if (bleDevice.getName().contains("_")) {
                        String[] split = bleDevice.getName().split("_");
                        if (split.length == 3) {
                            tempMac = split[2];
                        }
                    }
                    // A mismatch ignores the device, and the scan continues.
                    if (!TextUtils.equals(tempMac, mac)) {
                        return;
                    }
                    Logger.d(TAG, "目标设备：" + bleDevice.getName() + "  Mac：" + bleDevice.getMac());
                    connect(bleDevice);
                }
            }

            @Override
            public void onScanFail(String message) {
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

    /**
     * Skips the attempt when a connect is already under way or the BLE library reports the device
     * as connected.
     */
    private void connect(BleDevice bleDevice) {
        if (isConnectBle)
            return;
        if (BleManager.getInstance().isConnected(bleDevice)) {
            Logger.d(TAG, "isConnected: 1");
            return;
        }
        // A new MyBleConnect is kept for isConnected and stopScanAndConnect.
        myBleConnect = new MyBleConnect();
        myBleConnect.connect(bleDevice, new MyBleConnect.MyBleConnectCallback() {
            @Override
            public void onStartConnect() {
                isConnectBle = true;
            }

            @Override
            public void onConnectFail(String message) {
                Logger.d(TAG, "onConnectFail: " + bleDevice.getName()
                        + " exception:" + message);
                isConnectBle = false;
                mBleDevice = null;
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.d(TAG, "onConnectSuccess: " + bleDevice.getName());
                isConnectBle = true;
                // The success callback's device becomes the target for every later write and
                // subscription.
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
                // Clearing the device makes sendCmd and enableNotify no-ops, and a later scan hit
                // can reconnect.
                mBleDevice = null;
            }
        });
    }

    /**
     * Writes hex text to the BK100 write characteristic, or does nothing when no device is held.
     */
    private void sendCmd(String data) {
        if (mBleDevice == null)
            return;
        myBleWrite = new MyBleWrite();
        myBleWrite.write(mBleDevice, BleConstants.UUID_service_BK100, BleConstants.UUID_write_BK100, data, new MyBleWrite.MyBleWriteCallback() {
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
     * Subscribes first, and the connect command is written only once the subscription succeeds.
     */
    private void enableNotify() {
        if (mBleDevice == null)
            return;
        myBleNotify = new MyBleNotify();
        myBleNotify.notify(mBleDevice, BleConstants.UUID_service_BK100, BleConstants.UUID_notify_BK100, new MyBleNotify.MyBleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.i(TAG, "onNotifySuccess");
                // This handshake write is what lets the device answer with Cmd_BK100_Connect_Suc.
                sendCmd(BleConstants.Cmd_BK100_Connect);
            }

            @Override
            public void onNotifyFailure(String exception) {
                Logger.i(TAG, "onNotifyFailure: " + exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String connectData = HexUtils.byteToHexString(data);
                // Control frames are recognised only when a whole notification equals the constant
                // exactly.
                if (TextUtils.equals(connectData, BleConstants.Cmd_BK100_Connect_Suc)) {
                    Logger.i(TAG, "通讯连接成功");
                } else if (TextUtils.equals(connectData, BleConstants.Cmd_BK100_HasData)) {
                    Logger.i(TAG, "有新检测结果，待获取");
                    // A has-data notice is answered with a data request. The reply then comes back
                    // through this same callback.
                    sendCmd(BleConstants.Cmd_BK100_GetData);
                } else {
                    Logger.i(TAG, "data-" + connectData);
                    // Frames shorter than 24 hex chars (12 bytes) are dropped. handleData then
                    // requires 38.
                    if (connectData.length() < 24)
                        return;
                    handleData(connectData);
                }
            }
        });
    }

    // Payload length is little-endian at hex chars 34-37; the '|'-separated ASCII result starts at char 38
    public void handleData(String connectData) {
        // At least 38 hex chars are needed to hold the header through the length field.
        if (connectData.length() < 38)
            return;
        // Hex chars 14-15 hold byte 7, which must be "07". This is the same value
        // Cmd_BK100_GetData carries at that position.
        if (!TextUtils.equals(connectData.substring(14, 16), "07"))
            return;
        // For example, chars 34-37 of "1200" are swapped to "0012", which gives 18 bytes and
        // dataEnd = 38 + 36 = 74. Any bytes after the payload are ignored.
        int dataEnd = 38 + HexUtils.hexToInt(connectData.substring(36, 38) + connectData.substring(34, 36)) * 2;
        // Rejects a length that runs past the received text. The dataEnd < 38 check only catches a
        // negative count.
        if (dataEnd < 38 || dataEnd > connectData.length())
            return;
        String payload = connectData.substring(38, dataEnd);
        // The payload bytes are read as ASCII text before being split into fields.
        String decoded = HexUtils.hexToASCII(payload);
        // Field 0 is never read. Limit -1 keeps trailing empty fields, e.g. an empty name, sex
        // and age.
        String[] split = decoded.split("\\|", -1);
        // Indexes 0 to 28 are read below, so fewer fields abort the parse and any extra fields are
        // ignored.
        if (split.length < 29)
            return;
        BK100Bean bk100Bean = new BK100Bean();
        bk100Bean.barCode = split[1];
        bk100Bean.resultId = split[2];
        bk100Bean.sampleNo = split[3];
        bk100Bean.reagentMainID = split[4];
        bk100Bean.reagentID = split[5];
        bk100Bean.productCode = split[6];
        bk100Bean.reagentLot = split[7];
        bk100Bean.reagentName = split[8];
        // Fields 9 to 17 are parallel '^'-separated lists with one entry per test item, matched by
        // position; limit -1 keeps an empty last entry, e.g. an item without a unit.
        String[] itemIDSplit = split[9].split("\\^", -1);
        String[] itemNameSplit = split[10].split("\\^", -1);
        String[] unitSplit = split[11].split("\\^", -1);
        String[] resultSplit = split[12].split("\\^", -1);
        String[] showResultSplit = split[13].split("\\^", -1);
        String[] lsSplit = split[14].split("\\^", -1);
        String[] hsSplit = split[15].split("\\^", -1);
        String[] refRangeSplit = split[16].split("\\^", -1);
        String[] refListSplit = split[17].split("\\^", -1);
        // The item-ID list sets the item count. Every other list must be at least that long so
        // indexing by i stays in range, and extra entries in longer lists are dropped.
        int itemCount = itemIDSplit.length;
        if (itemNameSplit.length < itemCount || unitSplit.length < itemCount
                || resultSplit.length < itemCount || showResultSplit.length < itemCount
                || lsSplit.length < itemCount || hsSplit.length < itemCount
                || refRangeSplit.length < itemCount || refListSplit.length < itemCount)
            return;
        for (int i = 0; i < itemIDSplit.length; i++) {
            BK100Bean.ItemBean itemBean = new BK100Bean.ItemBean();
            itemBean.itemID = itemIDSplit[i];
            itemBean.itemNames = itemNameSplit[i];
            itemBean.itemUnits = unitSplit[i];
            itemBean.results = resultSplit[i];
            itemBean.showResults = showResultSplit[i];
            itemBean.rangeLs = lsSplit[i];
            itemBean.rangeHs = hsSplit[i];
            String refRange = refRangeSplit[i];
            // For example, "3~7" gives refLs "3" and refHs "7", while a range without "~", such as
            // "5", gives an empty refLs and refHs "5".
            if (refRange.contains("~")) {
                // Limit -1 keeps empty sides, so "~5" gives ["", "5"], and bounds[1] always exists
                // after the contains check.
                String[] bounds = refRange.split("~", -1);
                // When both sides are equal, as in "5~5", only the upper bound is kept.
                if (TextUtils.equals(bounds[0], bounds[1])) {
                    itemBean.refLs = "";
                    itemBean.refHs = bounds[1];
                } else {
                    itemBean.refLs = bounds[0];
                    itemBean.refHs = bounds[1];
                }
            } else {
                itemBean.refLs = "";
                itemBean.refHs = refRange;
            }
            itemBean.refList = refListSplit[i];
            bk100Bean.itemBeans.add(itemBean);
        }
        // The fields after the item lists are copied by fixed position.
        bk100Bean.gluTime = split[18];
        bk100Bean.sampleType = split[19];
        bk100Bean.mode = split[20];
        bk100Bean.resultTime = split[21];
        bk100Bean.channel = split[22];
        bk100Bean.position = split[23];
        bk100Bean.reportType = split[24];
        bk100Bean.appVersion = split[25];
        bk100Bean.name = split[26];
        bk100Bean.sex = split[27];
        bk100Bean.age = split[28];
        // Builds the upload body from the items, one key per item.
        JSONObject jsonObject = new JSONObject();
        for (BK100Bean.ItemBean itemBean : bk100Bean.itemBeans) {
            // A name found in keyMap becomes the upload key, and an unmapped name is used as it
            // stands. Items with an empty name or result are left out. Because put replaces, a
            // later item with the same key overwrites an earlier one.
            String item = BK100Bean.keyMap.get(itemBean.itemNames);
            if (item == null || TextUtils.isEmpty(item))
                item = itemBean.itemNames;
            String resultData = itemBean.results;
            if (item != null && !TextUtils.isEmpty(item) && resultData != null && !TextUtils.isEmpty(resultData)) {
                try {
                    jsonObject.put(item, resultData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.i(TAG, "jk-result-" + jsonObject.toString());

        // Appending "000" multiplies the device's numeric resultTime text by 1000, so "123" is
        // sent as "123000". Only success is acted on here, with a toast.
        ApiServerMall.upDeviceData(mac, bk100Bean.resultTime + "000", jsonObject.toString(), new MallCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String response) throws Exception {
                ToastUtil.show("上传数据成功");
            }

        });

    }

    /**
     * Returns false before any connect attempt. Otherwise it asks MyBleConnect about mBleDevice.
     */
    public boolean isConnected() {
        if (myBleConnect == null)
            return false;
        return myBleConnect.isConnected(mBleDevice);
    }


    /**
     * Disconnects through the last MyBleConnect and drops the scan object, so the next
     * startScanAndConnect scans again.
     */
    public void stopScanAndConnect() {
        Logger.i(TAG, "stopScanAndConnect");
        if (myBleConnect != null)
            myBleConnect.disconnect(mBleDevice);
        if (myBleScan != null) {
            myBleScan.stopScan();
            myBleScan = null;
        }
    }

    //  xor Check Sum, two byte Little Endian type output
    private static byte[] check(byte[] buf, int buflen) {
        // Rejects null input and lengths outside 1..buf.length before reading.
        if (buf == null) {
            throw new IllegalArgumentException("buf cannot be null");
        }
        if (buflen <= 0 || buflen > buf.length) {
            throw new IllegalArgumentException("Invalid bufLen");
        }
        int xorSum = 0;
        // Each byte is masked to 0..255, so the XOR never exceeds 255 and the high output byte is
        // always 0. For example, 0x12 and 0x34 give 0x26, returned as {0x26, 0x00}.
        for (int i = 0; i < buflen; i++) {
            xorSum ^= buf[i] & 0xFF;
        }
        return intToTwoBytesUnsignedLittleEndian(xorSum);
    }

    // Unsigned Short to Little Endian Byte Array
    private static byte[] intToTwoBytesUnsignedLittleEndian(int value) {
        // Values outside the unsigned 16-bit range are rejected rather than truncated.
        if (value < 0 || value > 65535) {
            throw new IllegalArgumentException("Value must be between 0 and 65535");
        }
        byte[] byteArray = new byte[2];
        // Store the lower 8 bits in the first byte (little endian)
        byteArray[0] = (byte) (value & 0xFF);
        // Store the next 8 bits in the second byte (little endian)
        byteArray[1] = (byte) ((value >> 8) & 0xFF);
        return byteArray;
    }

    // Unsigned Int to Little Endian Byte Array
    private static byte[] intToFourBytesLittleEndian(int value) {
        // There is no range check, so a negative value is emitted in two's complement: -1 gives
        // four 0xFF bytes, and 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) (value & 0xFF),         // Least significant byte (LSB)
                (byte) ((value >> 8) & 0xFF),     // Second least significant byte
                (byte) ((value >> 16) & 0xFF),    // Second most significant byte
                (byte) ((value >> 24) & 0xFF)     // Most significant byte (MSB)
        };
    }

}
