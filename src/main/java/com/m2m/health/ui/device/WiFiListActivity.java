/*
 * Lists nearby Wi-Fi networks and returns the one the user taps. onCreate sets the title, prepares
 * the list and registers a scan-results receiver. It then turns Wi-Fi on if needed and starts a
 * scan. Each results broadcast refills the list with the networks that have a name. A tap returns
 * that network's SSID under INTENT_VALUE with result code 102 and closes the screen.
 */
package com.m2m.health.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.m2m.health.R;
import com.m2m.health.adapter.WiFiListItemAdapter;
import com.m2m.health.base.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class WiFiListActivity extends ActionBarActivity {
    private RecyclerView rv_data;
    private WiFiListItemAdapter adapter;
    private WifiManager wifiManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle(getString(R.string.wifi_list));
        initView();
        initWifi();
    }

    private void initView() {
        rv_data = findViewById(R.id.rv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_data.setLayoutManager(layoutManager);
        adapter = new WiFiListItemAdapter();
        rv_data.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is the filtered list shown on screen, so position indexes it
                // directly.
                List<ScanResult> scanResults = adapter.getData();
                ScanResult scanResult = scanResults.get(position);
                Intent intent = new Intent();
                intent.putExtra("INTENT_VALUE", scanResult.SSID);
                setResult(102, intent);
                finish();
            }
        });
    }

    private void initWifi() {
        // The receiver is registered before the scan is requested, so results that arrive quickly
        // are not missed.
        registerReceiver(mWifiScanReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on here if it is off, and the scan is requested right after either
        // way.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
    }


    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Every broadcast replaces the whole list; networks with an empty or null SSID are
                // left out.
                List<ScanResult> scanResults = wifiManager.getScanResults();
                List<ScanResult> dataList = new ArrayList<>();
                for (ScanResult scanResult : scanResults) {
                    if (!TextUtils.isEmpty(scanResult.SSID)) {
                        dataList.add(scanResult);
                    }
                }
                adapter.replaceData(dataList);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initWifi, which onCreate always calls.
        unregisterReceiver(mWifiScanReceiver);
    }
}
