/*
 * Fills a device-data row with a reading's name, English name, value and unit, plus an optional
 * state label whose colour comes from the item or falls back to a grey resource.
 */
package com.m2m.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.m2m.health.R;
import com.m2m.health.bean.DeviceDataBean;

/**
 * 设备数据列表项适配器
 */
public class DeviceDataItemAdapter extends BaseQuickAdapter<DeviceDataBean, BaseViewHolder> {

    private Context context;

    private String productId;

    /**
     * With this constructor productId stays null.
     */
    public DeviceDataItemAdapter(Context context) {
        super(R.layout.item_device_data);
        this.context = context;
    }

    public DeviceDataItemAdapter(Context context, String productId) {
        super(R.layout.item_device_data);
        this.context = context;
        this.productId = productId;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceDataBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_name_en, item.getNameEn());
        helper.setText(R.id.tv_value, item.getValue());
        helper.setText(R.id.tv_unit, item.getUnit());

        // The state colour is only parsed when a state name exists; a non-empty colour must be a
        // format Color.parseColor accepts, such as "#FF3300", or it throws.
        if (!TextUtils.isEmpty(item.getStateName())) {
            helper.setText(R.id.tv_state, item.getStateName());
            if (!TextUtils.isEmpty(item.getStateColor())) {
                helper.setTextColor(R.id.tv_state, Color.parseColor(item.getStateColor()));
            } else {
                helper.setTextColor(R.id.tv_state, context.getResources().getColor(R.color.color_66));
            }
        } else {
            // Rows are recycled, so a row without a state must clear text left over from an
            // earlier item.
            helper.setText(R.id.tv_state, "");
        }
    }
}
