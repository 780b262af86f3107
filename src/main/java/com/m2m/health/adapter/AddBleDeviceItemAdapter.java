/*
 * Binds each BleDevice into an add-device row showing the product icon, the device name and MAC
 * address, and routes taps on the bind button to the adapter's child-click callback.
 */
package com.m2m.health.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.clj.fastble.data.BleDevice;
import com.m2m.health.R;
import com.m2m.health.ui.device.DeviceManager;

/**
 * 添加蓝牙设备
 */
public class AddBleDeviceItemAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    private Context context;

    private String productId;

    public AddBleDeviceItemAdapter(Context context, String productId) {
        super(R.layout.item_add_ble_device);
        this.context = context;
        this.productId = productId;
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        // Every row shows the same icon, looked up from the product id given at construction; -1
        // means no icon is known, so the image view is left unchanged.
        int resId = DeviceManager.getIns().getRes(productId);
        if (resId != -1) {
            helper.setImageResource(R.id.image, resId);
        }
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_mac, item.getMac());
        helper.addOnClickListener(R.id.btn_bind);
    }
}
