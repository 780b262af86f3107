/*
 * Runs a Bluetooth LE blood-lipid meter from one screen. A button press starts a scan, and the
 * first device whose name contains the configured name and whose MAC equals the intent's id is
 * kept. Connect, notification subscription and a write of the ASCII bytes of "connect" then follow
 * in that order, each queued on SafeHandler 100 ms after the previous step's success callback.
 * Status text also goes through the handler. Notification chunks are gathered in a shared 44-byte
 * buffer, and each complete record is parsed and shown as five list rows.
 */
package com.m2m.health.ui.device;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.clj.fastble.data.BleDevice;
import com.m2m.health.R;
import com.m2m.health.adapter.DeviceDataItemAdapter;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.bean.BlueToothData;
import com.m2m.health.bean.DeviceDataBean;
import com.m2m.health.function.ble.constants.BleConstants;
import com.m2m.health.function.ble.operate.MyBleConnect;
import com.m2m.health.function.ble.operate.MyBleNotify;
import com.m2m.health.function.ble.operate.MyBleScan;
import com.m2m.health.function.ble.operate.MyBleWrite;
import com.m2m.health.utils.HexUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LepuBloodLipidActivity extends ActionBarActivity {
    private static final String TAG = "LepuBloodLipidActivity";
    /**
     * Substring looked up for this meter type; a scanned name must contain it, so a null or empty
     * value means no device is ever chosen.
     */
    private String bleName;
    /**
     * MAC address taken from the "INTENT_VALUE" extra; the scan requires exact equality with the
     * device's MAC, so a missing extra blocks every match.
     */
    private String hardwareId;
    private SafeHandler mHandler;
    /**
     * Message codes dispatched by SafeHandler; only HANDLE_HINT carries a payload, the status
     * string in obj.
     */
    private static final int HANDLE_SCAN = 0,
            HANDLE_CONNECT = 1,
            HANDLE_NOTIFY = 2,
            HANDLE_WRITE = 3,
            HANDLE_HINT=300;
    /**
     * Null until a scan result matches; while it is set, onScan ignores further results so only
     * one connect is queued per selection.
     */
    private BleDevice mBleDevice;
    private MyBleConnect myBleConnect;
    private MyBleWrite myBleWrite;
    private MyBleScan myBleScan;
    private MyBleNotify myBleNotify;
    private DeviceDataItemAdapter adapter;

    @BindView(R.id.tv_ble_state)
    TextView tv_ble_state;
    @BindView(R.id.btn_scan)
    Button btn_scan;
    @BindView(R.id.rv_data)
    RecyclerView rv_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hardwareId=getIntent().getStringExtra("INTENT_VALUE");
        bleName=DeviceManager.getIns().getBleName("Lepu-Blood-lipid");
        mHandler=new SafeHandler(this);

        setTopTitle("乐普血脂仪");
        initView();
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data.setLayoutManager(linearLayoutManager);
        adapter=new DeviceDataItemAdapter(this);
        rv_data.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lepu_blood_lipid;
    }

    /**
     * Only a press while the button still shows the scan label queues a scan and relabels the
     * button. Later presses clear the chosen device and reset the status text to the scanning
     * message without starting a new scan.
     */
    @OnClick(R.id.btn_scan)
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_scan) {
            mBleDevice = null;
            if (TextUtils.equals(btn_scan.getText().toString(), getString(R.string.page_lepublood_btn_scan))) {
                mHandler.sendEmptyMessage(HANDLE_SCAN);
                btn_scan.setText(R.string.page_lepublood_btn_rescan);
            } else {
                tv_ble_state.setText(getString(R.string.ble_scanning));
            }
        }
    }

    /**
     * Status updates from BLE callbacks are posted here rather than set directly, so the TextView
     * is only touched from the handler's thread.
     */
    private void sendMsg(String msg){
        Message message=Message.obtain();
        message.what=HANDLE_HINT;
        message.obj=msg;
        mHandler.sendMessage(message);
    }

    private void startScan() {
        myBleScan = new MyBleScan();
        myBleScan.scan(new MyBleScan.MyBleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                sendMsg(getString(R.string.ble_scanning));
            }

            @Override
            public void onScan(BleDevice bleDevice) {
                if (mBleDevice != null) {
                    return;
                }
                if (!TextUtils.isEmpty(bleDevice.getName()) && !TextUtils.isEmpty(bleName) && bleDevice.getName().contains(bleName)) {
                    // Both checks must pass; a device whose name contains bleName but whose MAC
                    // differs from hardwareId is skipped.
                    if (!TextUtils.isEmpty(bleDevice.getMac()) && !TextUtils.isEmpty(hardwareId) && TextUtils.equals(bleDevice.getMac(), hardwareId)) {
                        mBleDevice = bleDevice;
                        // The connect step runs through the handler after 100 ms instead of inside
                        // the scan callback.
                        mHandler.sendEmptyMessageDelayed(HANDLE_CONNECT, 100);
                    }
                }
            }

            @Override
            public void onScanFail(String msg) {
                // A null or empty failure message shows no toast.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                ToastUtil.show(msg);
            }
        });
    }

    private void stopScan() {
        if (myBleScan != null) {
            myBleScan.stopScan();
        }
    }

    private void bleConnect() {
        myBleConnect = new MyBleConnect();
        myBleConnect.connect(mBleDevice, new MyBleConnect.MyBleConnectCallback() {
            @Override
            public void onStartConnect() {
                sendMsg(getString(R.string.ble_connecting));
            }

            @Override
            public void onConnectFail(String msg) {
                sendMsg(getString(R.string.ble_connect_fail));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                sendMsg(getString(R.string.ble_connect_success));
                // Replaces the scanned device with the connected one, which the notify, write and
                // disconnect steps all use.
                mBleDevice = bleDevice;
                mHandler.sendEmptyMessageDelayed(HANDLE_NOTIFY, 100);
            }

            @Override
            public void onDisConnected() {
                Logger.i(TAG, "onDisConnected");
                sendMsg(getString(R.string.ble_disconnect));
            }
        });
    }

    /**
     * Number of bytes of the current record already copied into blood_fat_data, from 0 to 44;
     * reset after each complete record or a discarded chunk.
     */
    int receivedLength=0;
    /**
     * A single buffer is reused for every record and overwritten in place, so handleData must
     * finish reading it before the next chunk arrives.
     */
    private byte [] blood_fat_data=new byte[44];

    private void bleNotify() {
        myBleNotify = new MyBleNotify();
        myBleNotify.notify(mBleDevice, BleConstants.UUID_service_lepu_BloodLipid, BleConstants.UUID_notify_lepu_BloodLipid, new MyBleNotify.MyBleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.i(TAG, "onNotifySuccess");
                // The write is queued only after the subscription succeeds; a notify failure is
                // only logged and ends the chain.
                mHandler.sendEmptyMessageDelayed(HANDLE_WRITE, 100);
            }

            @Override
            public void onNotifyFailure(String msg) {
                Logger.i(TAG, "onNotifyFailure:" + msg);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Logger.i(TAG, "onCharacteristicChanged:" + HexUtils.byteToHexString(data));
                // Notifications arrive in chunks; a complete record is 44 bytes
                if (data == null || data.length > blood_fat_data.length) {
                    // A null chunk, or one longer than the whole record, discards any partial
                    // record.
                    receivedLength = 0;
                    return;
                }
                // A chunk that would overflow restarts the record, dropping the partial data; e.g.
                // receivedLength=40 with a 20-byte chunk gives receivedLength=20.
                if (receivedLength + data.length > blood_fat_data.length) {
                    receivedLength = 0;
                }
                System.arraycopy(data, 0, blood_fat_data, receivedLength, data.length);
                receivedLength+=data.length;
                // A record completes only when the count reaches exactly 44, e.g. chunks of 20, 20
                // and 4 bytes. The buffer is parsed before the count resets, so the next chunk
                // starts a new record.
                if(receivedLength==44) {
                    Logger.i(TAG,"data:"+HexUtils.byteToHexString(blood_fat_data));
                    handleData();
                    receivedLength=0;
                }
            }
        });
    }

    private void bleWrite() {
        myBleWrite = new MyBleWrite();
        // The payload is the ASCII bytes of the word "connect".
        myBleWrite.write(mBleDevice, BleConstants.UUID_service_lepu_BloodLipid, BleConstants.UUID_write_lepu_BloodLipid, "connect".getBytes(), new MyBleWrite.MyBleWriteCallback() {
            @Override
            public void onWriteSuccess(byte[] data) {
                Logger.i(TAG, "onWriteSuccess");
            }

            @Override
            public void onWriteFailure(String msg) {
                Logger.i(TAG, "onWriteFailure:" + msg);
                // Retries every 100 ms while the page is open and the meter connected.
                if (!isDestroyed() && myBleConnect.isConnected(mBleDevice)) {
                    mHandler.sendEmptyMessageDelayed(HANDLE_WRITE, 100);
                }
            }
        });
    }

    /**
     * Holds the activity through a weak reference so pending delayed messages do not keep it in
     * memory. Messages arriving after it is collected are dropped.
     */
    private static class SafeHandler extends Handler {
        private WeakReference<LepuBloodLipidActivity> ref;

        public SafeHandler(LepuBloodLipidActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LepuBloodLipidActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_SCAN:
                    activity.startScan();
                    break;
                case HANDLE_CONNECT:
                    activity.bleConnect();
                    break;
                case HANDLE_NOTIFY:
                    activity.bleNotify();
                    break;
                case HANDLE_WRITE:
                    activity.bleWrite();
                    break;
                case HANDLE_HINT:
                    // Relies on obj being non-null; sendMsg always supplies a string.
                    activity.tv_ble_state.setText(msg.obj.toString());
                    break;
            }
        }
    }

    private void handleData() {
        // BlueToothData parses the 44-byte buffer. Each row gets an id, a localized label, a short
        // code, the value and its unit, and replaceData swaps the whole list for the new record.
        BlueToothData data = new BlueToothData(blood_fat_data);
        List<DeviceDataBean> list=new ArrayList<>();
        list.add(new DeviceDataBean("cho",getString(R.string.property_name_cho),"CHOL",data.getChol(),data.getChol_unit()));
        list.add(new DeviceDataBean("Hdl",getString(R.string.property_name_Hdl),"HDL",data.getHDL(),data.getHdl_unit()));
        list.add(new DeviceDataBean("tri",getString(R.string.property_name_tri),"TRIG",data.getTRIG(),data.getTrig_unit()));
        list.add(new DeviceDataBean("Ldl",getString(R.string.property_name_Ldl),"LDL",data.getLDL(),data.getLdl_unit()));
        list.add(new DeviceDataBean("cholHdl",getString(R.string.property_name_cholHdl),"CHOL-HDL",data.getCHOL_HDL(),data.getChol_hdl_unit()));
        adapter.replaceData(list);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Clears every pending step and hint, so no delayed scan, connect, notify or write
            // retry runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        stopScan();
        if (myBleConnect != null) {
            myBleConnect.disconnect(mBleDevice);
        }
    }
}
