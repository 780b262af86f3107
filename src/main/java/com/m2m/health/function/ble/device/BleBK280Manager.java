/*
 * Finds a BLE device whose name contains BKHealth_280 and whose MAC matches a configured target,
 * then connects, requests a 512-byte MTU, enables notifications and turns notified result frames
 * into a JSON upload. The flow runs through callbacks. A scan hit calls connect, and connect
 * success sets the MTU. Either MTU outcome calls enableNotify, notify success writes the opening
 * command, and each notification either triggers another command or reaches handleData. The shared
 * singleton holds the state: mBleDevice, isConnectBle and mac.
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

public class BleBK280Manager {

    private static final String TAG = MyBleService.TAG + "_BleBK280Manager";
    public static volatile BleBK280Manager instance;

    /**
     * Lazily creates the one shared manager. The second null check inside the lock stops two
     * racing threads from each building one, and the volatile field makes the finished object
     * visible to other threads.
     */
    public static BleBK280Manager getIns() {
        if (null == instance) {
            synchronized (BleBK280Manager.class) {
                if (null == instance) {
                    instance = new BleBK280Manager();
                }
            }
        }
        return instance;
    }

    /**
     * The scanner lives from start to stop, and being non-null also marks that a scan is running.
     * The connect, write and notify helpers are replaced by a new object on each call.
     */
    private MyBleScan myBleScan;
    private MyBleConnect myBleConnect;
    private MyBleWrite myBleWrite;
    private MyBleNotify myBleNotify;

    /**
     * Set only on connect success and cleared on connect failure or disconnect. sendCmd and
     * enableNotify return without doing anything while it is null.
     */
    private BleDevice mBleDevice = null;
    /**
     * True from the moment a connect attempt starts until it fails or the link drops, so further
     * matching scan hits do not start a second connect.
     */
    private boolean isConnectBle = false;

    /**
     * Target MAC given to startScanAndConnect. handleData uploads every result under this value,
     * not under the device's radio address.
     */
    public String mac = "";

    /**
     * Only the first call starts a scan and sets the mac it matches and uploads under. Later calls
     * change nothing until stopScanAndConnect.
     */
    public void startScanAndConnect(Context context, String targetMac) {
        Logger.i(TAG, "startScanAndConnect");
        if (null != myBleScan) {
            return;
        }
        this.mac = targetMac;
        myBleScan = new MyBleScan();
        myBleScan.scan(new MyBleScan.MyBleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScan(BleDevice bleDevice) {
                // A null or empty name is skipped before contains is called on it.
                if (!TextUtils.isEmpty(bleDevice.getName()) && bleDevice.getName().contains("BKHealth_280")) {
                    //需要判断是否与配置的mac一致
                    String mac = bleDevice.getMac();
                    // When the name splits on underscores into exactly three parts, the third part
                    // replaces the radio MAC for matching. For example, BKHealth_280_AB12 is
                    // compared as AB12, and any other part count keeps bleDevice.getMac().
                    if (bleDevice.getName().contains("_")) {
                        String[] parts = bleDevice.getName().split("_");
                        if (parts.length == 3) {
                            mac = parts[2];
                        }
                    }

                    // The scan keeps running after a match, so repeated hits for the same device
                    // reach connect, which filters them.
                    if (TextUtils.equals(mac, targetMac)) {
                        Logger.d(TAG, "目标设备：" + bleDevice.getName() + "  Mac：" + bleDevice.getMac());
                        connect(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFail(String msg) {
                // Failure messages that are empty are dropped, so no blank toast appears.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                ToastUtil.show(msg);
            }

        });
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    private void connect(final BleDevice bleDevice) {
        // isConnectBle blocks a second attempt while one is in flight. The library's isConnected
        // check also catches a device that is already linked.
        if (isConnectBle) {
            return;
        }
        if (BleManager.getInstance().isConnected(bleDevice)) {
            Logger.d(TAG, "isConnected: " + 1);
            return;
        }
        myBleConnect = new MyBleConnect();
        myBleConnect.connect(bleDevice, new MyBleConnect.MyBleConnectCallback() {

            @Override
            public void onStartConnect() {
                isConnectBle = true;
            }

            @Override
            public void onConnectFail(String msg) {
                Logger.d(TAG, "onConnectFail: " + bleDevice.getName() + " exception:" + msg);
                isConnectBle = false;
                mBleDevice = null;
            }

            @Override
            public void onConnectSuccess(BleDevice connectedDevice, BluetoothGatt gatt, int status) {
                Logger.d(TAG, "onConnectSuccess: " + connectedDevice.getName());
                isConnectBle = true;
                // mBleDevice must be set before setMtu, because enableNotify returns early while
                // it is null.
                mBleDevice = connectedDevice;

                // Notifications are enabled once the MTU request is answered; if it fails, the
                // link goes on at the default MTU.
                BleManager.getInstance().setMtu(connectedDevice, 512, new BleMtuChangedCallback() {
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
                // Both fields are reset, so a later scan hit for the target can reconnect while
                // the scanner is still running.
                isConnectBle = false;
                mBleDevice = null;
            }

        });
    }

    /**
     * Returns false until a connect has been attempted. After that it asks the connect helper
     * about mBleDevice, which is null after a failure or a drop.
     */
    public boolean isConnected() {
        if (null == myBleConnect) {
            return false;
        }
        return myBleConnect.isConnected(mBleDevice);
    }

    /**
     * Disconnect runs before the scan stops. Nulling myBleScan lets the next startScanAndConnect
     * set a new mac and scan again, while isConnectBle and mBleDevice are reset only by the
     * connect callbacks.
     */
    public void stopScanAndConnect() {
        Logger.i(TAG, "stopScanAndConnect");
        if (null != myBleConnect) myBleConnect.disconnect(mBleDevice);
        if (null != myBleScan) {
            myBleScan.stopScan();
            myBleScan = null;
        }
    }

    /**
     * Writes a hex command string to the fff1 service and fff2 characteristic, the same pair the
     * notifications use. With no connected device it returns without writing.
     */
    private void sendCmd(String info) {
        if (mBleDevice == null) {
            return;
        }
        myBleWrite = new MyBleWrite();
        myBleWrite.write(mBleDevice, "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", info, new MyBleWrite.MyBleWriteCallback() {

            @Override
            public void onWriteSuccess(byte[] justWrite) {
                Logger.i(TAG, "onWriteSuccess");
            }

            @Override
            public void onWriteFailure(String msg) {
            }

        });
    }

    /**
     * Subscribes to notifications on the device's fff1/fff2 pair and writes the opening command
     * only once the subscription succeeds. This way replies can be received before any command is
     * sent.
     */
    private void enableNotify() {
        if (mBleDevice == null) {
            return;
        }
        myBleNotify = new MyBleNotify();
        myBleNotify.notify(mBleDevice, "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", new MyBleNotify.MyBleNotifyCallback() {

            @Override
            public void onNotifySuccess() {
                Logger.i(TAG, "onNotifySuccess");
                sendCmd("90eb01000100000000007b00");
            }

            @Override
            public void onNotifyFailure(String msg) {
                Logger.i(TAG, "onNotifyFailure: " + msg);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String hex = HexUtils.byteToHexString(data);
                // Two fixed frames are matched as whole hex strings. The first is only logged, and
                // the second is answered by writing another fixed command.
                if (TextUtils.equals(hex, "90eb0100040000000000017f00")) {
                    Logger.i(TAG, "通讯连接成功");
                } else if (TextUtils.equals(hex, "90eb0000080000080000017a00")) {
                    Logger.i(TAG, "有新检测结果，待获取");
                    sendCmd("90eb01000100000700007c00");
                } else {
                    Logger.i(TAG, "data-" + hex);
                    // Anything shorter than 24 hex characters, which is 12 bytes, is logged but
                    // not parsed.
                    if (hex.length() < 24) {
                        return;
                    }
                    handleData(hex);
                }
            }

        });
    }

    /**
     * Parses one result frame given as a hex string. The byte at characters 14-15 must be 07, and
     * a two-byte length at characters 34-37 gives the payload size in bytes. The payload from
     * character 38 is decoded to ASCII text whose fields are separated by pipes. Any short or
     * mismatched frame returns with nothing uploaded.
     */
    public void handleData(String data) {
        if (data == null || data.length() < 16) {
            return;
        }
        String type = data.substring(14, 16);
        if (!TextUtils.equals(type, "07")) {
            return;
        }
        if (data.length() < 38) {
            return;
        }
        // The two length bytes are swapped before hexToInt, so 1a00 at characters 34-37 is passed
        // as 001a.
        int contentLength = HexUtils.hexToInt(data.substring(36, 38) + data.substring(34, 36));
        // The length must fit in the hex text after the 38-character header. With 58 characters,
        // (58-38)/2 = 10 bytes is the most allowed, and a length of 10 takes characters 38 to 57.
        if (contentLength < 0 || contentLength > (data.length() - 38) / 2) {
            return;
        }
        String content = data.substring(38, contentLength * 2 + 38);
        String decoded = HexUtils.hexToASCII(content);
        // Limit -1 keeps trailing empty fields, so a record whose last fields are empty still
        // has its 29 parts. Part 0 is never read.
        String[] split = decoded.split("\\|", -1);
        // Fields 1 to 28 are read by fixed index, so fewer than 29 parts drops the whole record.
        if (split.length < 29) {
            return;
        }
        BK100Bean bk100Bean = new BK100Bean();
        bk100Bean.barCode = split[1];
        bk100Bean.resultId = split[2];
        bk100Bean.sampleNo = split[3];
        bk100Bean.reagentMainID = split[4];
        bk100Bean.reagentID = split[5];
        bk100Bean.productCode = split[6];
        bk100Bean.reagentLot = split[7];
        bk100Bean.reagentName = split[8];
        String itemIDs = split[9];
        String itemNames = split[10];
        String itemUnitss = split[11];
        String itemResultss = split[12];
        String itemRemarks = split[13];
        String itemRangeLss = split[14];
        String itemRangeHss = split[15];
        String itemReferRangess = split[16];
        String itemRefLists = split[17];
        String[] itemIDList = itemIDs.split("\\^", -1);
        String[] itemNameList = itemNames.split("\\^", -1);
        String[] itemUnitsList = itemUnitss.split("\\^", -1);
        String[] itemResultsList = itemResultss.split("\\^", -1);
        String[] itemRemarksList = itemRemarks.split("\\^", -1);
        String[] itemRangeLsList = itemRangeLss.split("\\^", -1);
        String[] itemRangeHsList = itemRangeHss.split("\\^", -1);
        String[] itemReferRangesList = itemReferRangess.split("\\^", -1);
        String[] itemRefListsList = itemRefLists.split("\\^", -1);

        // Fields 9..17 are parallel "^"-separated lists (limit -1 keeps an empty last entry). Only
        // as many items are built as the shortest list holds, so a short list truncates all of them.
        int itemCount = itemIDList.length;
        String[][] itemLists = {itemNameList, itemUnitsList, itemResultsList, itemRemarksList,
                itemRangeLsList, itemRangeHsList, itemReferRangesList, itemRefListsList};
        for (String[] list : itemLists) {
            itemCount = Math.min(itemCount, list.length);
        }

        for (int i = 0; i < itemCount; i++) {
            BK100Bean.ItemBean itemBean = new BK100Bean.ItemBean();
            itemBean.itemID = itemIDList[i];
            itemBean.itemNames = itemNameList[i];
            itemBean.itemUnits = itemUnitsList[i];
            itemBean.results = itemResultsList[i];
            itemBean.showResults = itemRemarksList[i];
            itemBean.rangeLs = itemRangeLsList[i];
            itemBean.rangeHs = itemRangeHsList[i];
            String refRange = itemReferRangesList[i];

            // Only the first two tilde-separated parts are used. 3.9~6.1 gives refLs 3.9 and refHs
            // 6.1, while 5~5 gives an empty refLs and refHs 5. A value with no tilde, such as <7,
            // goes wholly to refHs with refLs empty.
            if (refRange.contains("~")) {
                String[] bounds = refRange.split("~", -1);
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
            itemBean.refList = itemRefListsList[i];
            bk100Bean.itemBeans.add(itemBean);
        }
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
        JSONObject jsonObject = new JSONObject();
        // Each item is keyed by its entry in BK100Bean.keyMap, falling back to the item name
        // itself. Items with no usable key or with an empty result are skipped, and a repeated key
        // keeps the later item's value.
        for (BK100Bean.ItemBean itemBean : bk100Bean.itemBeans) {
            String key = BK100Bean.keyMap.get(itemBean.itemNames);
            if (key == null || TextUtils.isEmpty(key)) {
                key = itemBean.itemNames;
            }
            String value = itemBean.results;
            if (key == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.i(TAG, "jk-result-" + jsonObject.toString());
        // resultTime has 000 appended, so 1234 is sent as 1234000. On success a toast is shown.
        ApiServerMall.upDeviceData(mac, bk100Bean.resultTime + "000", jsonObject.toString(), new MallCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String response) throws Exception {
                ToastUtil.show("上传数据成功");
            }
        });
    }

    /**
     * XORs the first bufLen bytes into one value in 0..255, then packs it as two little-endian
     * bytes, so the high byte is always zero. For example, 0x12 and 0x34 give 0x26, returned as
     * {0x26, 0x00}. A null buffer or a bufLen outside 1..data.length throws
     * IllegalArgumentException.
     */
    private static byte[] check(byte[] data, int bufLen) {
        if (data == null) {
            throw new IllegalArgumentException("buf cannot be null");
        }
        if (bufLen <= 0 || bufLen > data.length) {
            throw new IllegalArgumentException("Invalid bufLen");
        }

        int checksum = 0;
        for (int i = 0; i < bufLen; i++) {
            checksum ^= (data[i] & 0xFF);  // Perform XOR operation
        }
        return intToTwoBytesUnsignedLittleEndian(checksum);
    }

    /**
     * Splits a 16-bit unsigned value low byte first, so 0x1234 becomes {0x34, 0x12}. Values
     * outside 0..65535 throw IllegalArgumentException.
     */
    private static byte[] intToTwoBytesUnsignedLittleEndian(int number) {
        if (number < 0 || number > 65535) {
            throw new IllegalArgumentException("Value must be between 0 and 65535");
        }

        byte[] bytes = new byte[2];
        // Least significant byte (LSB)
        bytes[0] = (byte) (number & 0xFF);
        // Most significant byte (MSB)
        bytes[1] = (byte) ((number >> 8) & 0xFF);
        return bytes;
    }

    /**
     * Splits an int into four bytes, lowest first, with no range check. 0x01020304 becomes {0x04,
     * 0x03, 0x02, 0x01}, and negative values keep their two's-complement bits.
     */
    private static byte[] intToFourBytesLittleEndian(int number) {
        byte[] bytes = new byte[4];
        // 最低有效字节（LSB）
        bytes[0] = (byte) (number & 0xFF);
        bytes[1] = (byte) ((number >> 8) & 0xFF);
        bytes[2] = (byte) ((number >> 16) & 0xFF);
        // 最高有效字节（MSB）
        bytes[3] = (byte) ((number >> 24) & 0xFF);
        return bytes;
    }


}
