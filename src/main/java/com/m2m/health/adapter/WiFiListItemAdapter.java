/*
 * Lists Wi-Fi scan results by SSID only.
 */
package com.m2m.health.adapter;

import android.net.wifi.ScanResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.m2m.health.R;

/**
 * WiFi列表适配器
 */
public class WiFiListItemAdapter extends BaseQuickAdapter<ScanResult, BaseViewHolder> {

    public WiFiListItemAdapter() {
        super(R.layout.item_wifi_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanResult item) {
        // A hidden network's SSID can be empty, which leaves a blank name.
        helper.setText(R.id.tv_name, item.SSID);
    }
}
