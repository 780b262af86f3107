// Stand-in for the scale SDK's device-link layer (connection service of a plain BLE scale;
// Bluetooth hardware and the vendor's device library can't be had). It links directly to the
// switched-on stand-in scale of the MAC (StandInScale.reach) and tells the SDK by local broadcast,
// each intent naming the scale in com.dravanex.ble.EXTRA_DEVICE_ADDRESS:
//   com.dravanex.ble.BROADCAST_CONNECTION_STATE, EXTRA_CONNECTION_STATE: 2 connecting, 1 connected,
//     0 disconnected; while measuring 6 weighing, 7 impedance, 8 heart rate, 9 done
//   com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED, _ON_START_INTERACTING once linked;
//     com.dravanex.ble.BROADCAST_CONNECT_OUTTIME when no such scale is on
//   com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT, EXTRA_WEIGHT (kg): a changing weight
//   com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA, EXTRA_MEASURED_DATA: the measurement
//   com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA, EXTRA_STORE_DATAS: the scale's stored ones
// Each measurement goes out as a ScaleMeasuredBean for the connected user, its body composition
// calculated by the SDK's own ScaleMeasuredBean.generate(); with fat measurement off the scale
// sends no impedances. ScaleBroadcastService sends through the public state/weight/measured.
package com.dravanex.scale.measure.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.StandInScale;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;

public final class ScaleBleService implements StandInScale.Link {
    private static final String STATE = "com.dravanex.ble.BROADCAST_CONNECTION_STATE";
    private static volatile ScaleBleService session;

    private final Context app;
    private final BleScale scale;
    private final BleUser user;
    private StandInScale device;
    private volatile boolean measureFat = true;

    private ScaleBleService(Context app, BleScale scale, BleUser user) {
        this.app = app;
        this.scale = scale;
        this.user = user;
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        stop(context);
        Context app = context.getApplicationContext();
        String mac = bleScale.getMac();
        state(app, mac, 2);
        StandInScale device = StandInScale.reach(mac);
        if (device == null) {
            send(app, mac, new Intent("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME"));
            return;
        }
        ScaleBleService s = new ScaleBleService(app, bleScale, bleUser);
        session = s;
        s.device = device;
        ArrayList<ScaleMeasuredBean> stored = new ArrayList<>();
        for (StandInScale.Record record : device.link(s)) {
            stored.add(bean(bleScale, bleUser, record));
        }
        state(app, mac, 1);
        send(app, mac, new Intent("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED"));
        send(app, mac, new Intent("com.dravanex.ble.BROADCAST_ON_START_INTERACTING"));
        if (!stored.isEmpty()) {
            send(app, mac, new Intent("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA")
                    .putParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS", stored));
        }
    }

    public static void stop(Context context) {
        ScaleBleService s = session;
        session = null;
        if (s != null) {
            s.device.link(null);
            state(s.app, s.scale.getMac(), 0);
        }
    }

    /** Taken only while a scale is connected. */
    public static boolean setMeasureFatMode(Context context, boolean measureFat) {
        ScaleBleService s = session;
        if (s != null) {
            s.measureFat = measureFat;
        }
        return s != null;
    }

    @Override
    public void weight(double kg) {
        weight(app, scale.getMac(), kg);
    }

    @Override
    public void measured(StandInScale.Record record) {
        StandInScale.Record taken = measureFat ? record : new StandInScale.Record(record.kg, 0, 0, record.heartRate, record.time);
        measured(app, scale, user, taken);
    }

    /** Tells the SDK a measurement: the measuring states, then the data, calculated for the user. */
    public static void measured(Context app, BleScale scale, BleUser user, StandInScale.Record record) {
        if (record.r50 > 0) {
            state(app, scale.getMac(), 7);
        }
        if (record.heartRate > 0) {
            state(app, scale.getMac(), 8);
        }
        state(app, scale.getMac(), 9);
        send(app, scale.getMac(), new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA")
                .putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", (Parcelable) bean(scale, user, record)));
    }

    private static ScaleMeasuredBean bean(BleScale scale, BleUser user, StandInScale.Record record) {
        BleScaleData data = new BleScaleData();
        data.setMac(scale.getMac());
        data.setMethod(scale.getAlgorithm());
        data.setMeasureTime(record.time);
        data.setWeight(record.kg);
        data.setResistance50(record.r50);
        data.setResistance500(record.r500);
        data.setTrueResistance50(record.r50);
        data.setTrueResistance500(record.r500);
        data.setHeartRate(record.heartRate);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        return bean.generate();
    }

    /** Tells the SDK a changing weight (kg). */
    public static void weight(Context app, String mac, double kg) {
        state(app, mac, 6);
        send(app, mac, new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT")
                .putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", kg));
    }

    /** Tells the SDK a connection state. */
    public static void state(Context app, String mac, int state) {
        send(app, mac, new Intent(STATE).putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state));
    }

    private static void send(Context app, String mac, Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac));
    }
}
