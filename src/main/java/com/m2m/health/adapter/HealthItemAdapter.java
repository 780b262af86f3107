/*
 * Fills a health-indicator row with name, value, unit and a coloured state label taken directly
 * from the HealthBean.
 */
package com.m2m.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.m2m.health.R;
import com.m2m.health.bean.HealthBean;

/**
 * 健康指标列表项适配器
 */
public class HealthItemAdapter extends BaseQuickAdapter<HealthBean, BaseViewHolder> {

    private Context context;

    public HealthItemAdapter(Context context) {
        super(R.layout.item_health);
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_value, item.getValue());
        helper.setText(R.id.tv_unit, item.getUnit());

        TextView tv_state = helper.getView(R.id.tv_state);
        tv_state.setText(item.getState());
        // Unlike the device-data adapter there is no empty check, so the colour must be a valid
        // string such as "#33AA55" or parseColor throws.
        tv_state.setTextColor(Color.parseColor(item.getStateColor()));
    }
}
