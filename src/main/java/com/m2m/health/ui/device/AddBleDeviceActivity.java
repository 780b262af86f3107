/*
 * Scans for Bluetooth LE devices whose advertised name contains the BLE name mapped from the
 * incoming product id. It lists each distinct device once and returns the chosen device code to
 * the caller with result code 100. onCreate reads the product id, looks up the name through
 * DeviceManager, builds the list, then starts scanning; scan callbacks add to bleDeviceList, and
 * the adapter is refreshed from that list. A manual-entry dialog is a second way to return a code,
 * and the scan is stopped on rescan and on destroy.
 */
package com.m2m.health.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.data.BleDevice;
import com.m2m.health.R;
import com.m2m.health.adapter.AddBleDeviceItemAdapter;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.function.ble.operate.MyBleScan;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.widget.AddDeviceDialog;

import java.util.ArrayList;
import java.util.List;

public class AddBleDeviceActivity extends ActionBarActivity {
    @BindView(R.id.rv_device)
    RecyclerView rv_device;

    //设备列表
    private List<BleDevice> bleDeviceList = new ArrayList<>();
    private String productId;
    private String bleName;
    private MyBleScan myBleScan;
    private Handler handler;
    private AddBleDeviceItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        Intent intent = getIntent();
        // With no product id, bleName stays null and the name filter in startScan rejects every
        // device, so the list stays empty.
        productId = intent.getStringExtra("intent_type");
        if (productId != null) {
            bleName = DeviceManager.getIns().getBleName(productId);
        }
        setTopTitle("添加蓝牙设备");
        initView();
        startScan();
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_device.setLayoutManager(linearLayoutManager);
        adapter = new AddBleDeviceItemAdapter(this, productId);
        rv_device.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_bind) {
                    BleDevice deviceTmp = ((BleDevice) adapter.getData().get(position));
                    String deviceMac = deviceTmp.getMac();
                    //蓝牙名称格式作特殊处理
                    if ((TextUtils.equals(productId, "bionanti-BK100") || TextUtils.equals(productId, "bionanti-BK280"))) {
                        // For the BK100 and BK280 products the code comes from the device name
                        // instead of the MAC. A name that splits on underscores into exactly three
                        // parts, such as "A_B_C", gives "C"; a name with two or four parts keeps
                        // the MAC.
                        if (deviceTmp.getName().contains("_")) {
                            String[] strArray = deviceTmp.getName().split("_");
                            if (strArray.length == 3) {
                                deviceMac = strArray[2];
                            }
                        }
                    }
                    Intent intentResult = new Intent();
                    intentResult.putExtra("intent_type", productId);
                    intentResult.putExtra("INTENT_VALUE", deviceMac);
                    // The caller gets the product id under intent_type and the code under
                    // INTENT_VALUE, the same extras the manual-entry path sends.
                    setResult(100, intentResult);
                    finish();
                }
            }
        });
    }

    @OnClick({R.id.btn_re_scan, R.id.btn_add})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_re_scan) {
            // Stopping first keeps the old scan from adding devices while the list is cleared;
            // startScan then creates a new scanner.
            stopScan();
            bleDeviceList.clear();
            adapter.replaceData(bleDeviceList);
            startScan();
        } else if (view.getId() == R.id.btn_add) {
            AddDeviceDialog addDeviceDialog = new AddDeviceDialog(this);
            addDeviceDialog.setTitleStr("手动添加设备");
            addDeviceDialog.setEditHint("请输入设备编码");
            addDeviceDialog.setOnBtnClickListener(new AddDeviceDialog.OnBtnClickListener() {
                @Override
                public void onConfirmClick(String result) {
                    // Blank input returns nothing and leaves this screen open.
                    if (!TextUtils.isEmpty(result)) {
                        Intent intentResult = new Intent();
                        intentResult.putExtra("intent_type", productId);
                        intentResult.putExtra("INTENT_VALUE", result);
                        setResult(100, intentResult);
                        finish();
                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
            addDeviceDialog.show();
        }
    }

    private void startScan() {
        myBleScan = new MyBleScan();
        myBleScan.scan(new MyBleScan.MyBleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScan(BleDevice bleDevice) {
                //有蓝牙名称且匹配当前设备
                if (!TextUtils.isEmpty(bleDevice.getName()) && !TextUtils.isEmpty(bleName) && bleDevice.getName().contains(bleName)) {
                    // Devices are matched by MAC, so repeated advertisements from the same device
                    // add only one row.
                    boolean contain = false;
                    for (BleDevice device : bleDeviceList) {
                        if (TextUtils.equals(device.getMac(), bleDevice.getMac())) {
                            contain = true;
                        }
                    }
                    if (!contain) {
                        bleDeviceList.add(bleDevice);
                        // Each newly added device schedules a refresh 200 ms later on the
                        // main-looper handler. The refresh passes the whole shared list to the
                        // adapter, so several quick discoveries each cause a full replace.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.replaceData(bleDeviceList);
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onScanFail(String message) {
                // Empty failure messages are dropped instead of being shown as blank toasts.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                ToastUtil.show(message);
            }
        });
    }

    private void stopScan() {
        if (myBleScan != null) {
            myBleScan.stopScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan so its callbacks stop arriving once the screen is gone.
        stopScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_ble_device;
    }
}
