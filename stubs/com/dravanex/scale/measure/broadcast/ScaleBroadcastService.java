// Stand-in for the scale SDK's device-link layer (broadcast-scale service; Bluetooth hardware and
// the vendor's device library can't be had). A broadcast scale (types 120, 121, 124) is never
// linked: the service scans (BleScanService, its own scan id) and follows the weighing the scale's
// advertisements carry (BaseBroadcastData). The first advertisement of the MAC counts as connected
// (states 2 then 1); an unsteady weighing goes out as a changing weight, a steady one with a new
// measure code as the measurement (impedance = its resistance), by the same local broadcasts as
// ScaleBleService sends; stop() ends the scan (state 0 when it had been connected).
package com.dravanex.scale.measure.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ScaleBleUtils;

import java.util.Date;

public final class ScaleBroadcastService extends BroadcastReceiver {
    private static final String SCAN_ID = "scale-broadcast";
    private static volatile ScaleBroadcastService session;

    private final BleScale scale;
    private final BleUser user;
    private boolean connected;
    private int measureCode = -1;

    private ScaleBroadcastService(BleScale scale, BleUser user) {
        this.scale = scale;
        this.user = user;
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser, boolean notCheckGps) {
        stop(context);
        Context app = context.getApplicationContext();
        session = new ScaleBroadcastService(bleScale, bleUser);
        LocalBroadcastManager.getInstance(app).registerReceiver(session, new IntentFilter(BleScanService.ACTION_DEVICE_APPEAR));
        BleScanService.startScan(app, SCAN_ID, notCheckGps);
    }

    public static void stop(Context context) {
        ScaleBroadcastService s = session;
        session = null;
        if (s != null) {
            Context app = context.getApplicationContext();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(s);
            BleScanService.stopScan(app, SCAN_ID);
            if (s.connected) {
                ScaleBleService.state(app, s.scale.getMac(), 0);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ScanResult result = intent.getParcelableExtra(BleScanService.EXTRA_SCAN_RESULT);
        if (!SCAN_ID.equals(intent.getStringExtra(BleScanService.EXTRA_SCAN_ID)) || result == null || !scale.getMac().equals(result.getMac())) {
            return;
        }
        BaseBroadcastData data = BaseBroadcastData.buildData(result.getScanRecord().getBytes(), ScaleBleUtils.checkScaleType(result));
        if (data == null) {
            return;
        }
        String mac = scale.getMac();
        if (!connected) {
            connected = true;
            ScaleBleService.state(context, mac, 2);
            ScaleBleService.state(context, mac, 1);
        }
        if (!data.isSteady()) {
            ScaleBleService.weight(context, mac, data.getWeight());
        } else if (data.getMeasureCode() != measureCode) {
            measureCode = data.getMeasureCode();
            ScaleBleService.measured(context, scale, user,
                    new StandInScale.Record(data.getWeight(), data.getResistanceValue(), 0, 0, new Date()));
        }
    }
}
