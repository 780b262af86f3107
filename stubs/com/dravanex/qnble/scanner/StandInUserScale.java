// Stand-in for a user-management scale itself (VA, old or new WSP; Bluetooth hardware can't be
// had): what the scale keeps (its user slots, the Wi-Fi networks in its reach, its firmware) and
// how it takes what the connection services (ScaleVAManagerService, ScaleWspBleService,
// ScaleNewWspService) write to it. A test makes one and puts its advertisement in range:
//   StandInUserScale scale = new StandInUserScale("C4:00:00:00:01:31", "QN-WSP", "0A31", 131);
//   scale.networks.put("HomeNet", "secret123");
//   shadowOf(adapter.getBluetoothLeScanner()).addScanResult(scale.advert.toScanResult(-60));
// (a service that connects to a MAC no test made gets a scale with empty slots). The scale answers
// by local broadcast, each naming its MAC in com.dravanex.ble.EXTRA_DEVICE_ADDRESS:
//   com.dravanex.ble.BROADCAST_CONNECTION_STATE, com.dravanex.ble.EXTRA_CONNECTION_STATE = 2
//       connecting, 1 connected, 0 disconnected; Wi-Fi: 20 configuring, then the service's success
//       or failure state (old WSP 22/21, new WSP 34/35; a VA scale has no Wi-Fi)
//   com.dravanex.scale.constant.BROADCAST_USER_REGISTERED, EXTRA_USER = the BleUser with the slot
//       the scale gave it
//   action_ota_start, action_ota_progress (extra_ota_progress), action_ota_upgrading,
//       action_ota_completed, action_ota_failed (com.dravanex.ble.EXTRA_ERROR_CODE): a WSP scale
//       takes a newer firmware (WspOTAInfo) when it connects; a VA scale's update (applyOta) is
//       told to the OtaListener, a step each 100 ms.
package com.dravanex.qnble.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.ota.jieli.JieLiOtaStep;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.dravanex.scale.ota.jieli.OtaListener;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StandInUserScale {
    private static final Map<String, StandInUserScale> IN_REACH = new HashMap<>();

    public final String mac;
    /** Its advertisement (null for a scale no test made). */
    public final StandInScale advert;
    /** Wi-Fi networks the scale reaches: SSID → password ("" for an open one). */
    public final Map<String, String> networks = new HashMap<>();
    /** The users it holds: slot (1..slots) → secret. */
    public final Map<Integer, Integer> users = new TreeMap<>();
    public int slots = 8;
    public int firmware;
    /** What the scale was last given and keeps. */
    public String joinedSsid, serverUrl, otaUrl, key;
    public int currentUser, fatGrade;
    public double identifyWeight;
    public boolean babyCarrying, connected;
    public Buzzer buzzer = Buzzer.NO_SET;
    private Context context;

    public StandInUserScale(String mac, String name, String model, int scaleType) {
        this(mac, new StandInScale(mac, name, model, scaleType));
    }

    private StandInUserScale(String mac, StandInScale advert) {
        this.mac = mac;
        this.advert = advert;
        IN_REACH.put(mac, this);
    }

    /**
     * A service links to the scale: it takes the users to delete (WspUserDeleteConfig), the user,
     * the settings and, when it has Wi-Fi (wifiOk != 0), the network and a newer firmware.
     */
    public static StandInUserScale connect(Context context, BleScale bleScale, BleUser bleUser, int wifiOk, int wifiFail) {
        StandInUserScale scale = IN_REACH.get(bleScale.getMac());
        if (scale == null) {
            scale = new StandInUserScale(bleScale.getMac(), null);
        }
        scale.context = context.getApplicationContext();
        scale.connected = true;
        scale.state(2);
        scale.state(1);
        for (VisitUser user : WspUserDeleteConfig.getInstance().getDeleteUser()) {
            scale.users.remove(user.getUserIndex());
        }
        WspUserDeleteConfig.getInstance().getDeleteUser().clear();
        scale.take(bleUser);
        WSPWiFIInfo wifi = bleScale.getWspWiFIInfo();
        if (wifiOk != 0 && wifi != null) {
            scale.join(wifi, wifiOk, wifiFail);
        }
        WspOTAInfo ota = bleScale.getWspOTAInfo();
        if (wifiOk != 0 && ota != null && ota.getOTAVer() > scale.firmware) {
            scale.update(ota);
        }
        return scale;
    }

    private void take(BleUser user) {
        if (user.getVaScaleConfig() != null) {
            buzzer = user.getVaScaleConfig().getBuzzerSetting();
        }
        fatGrade = user.getFatGrade();
        if (user.isVisitorMode()) {
            currentUser = 0;
        } else if (user.getUserIndex() == -1 && user.getUserKey() >= 1 && user.getUserKey() <= 9999) {
            for (int slot = 1; slot <= slots; slot++) {
                if (!users.containsKey(slot)) {
                    users.put(slot, user.getUserKey());
                    user.setUserIndex(slot);
                    currentUser = slot;
                    send(new Intent("com.dravanex.scale.constant.BROADCAST_USER_REGISTERED")
                            .putExtra("com.dravanex.scale.constant.EXTRA_USER", user));
                    return;
                }
            }
        } else {
            switchUser(user);
        }
    }

    /** Measures for this user from now on, if it holds the user under its secret. */
    public boolean switchUser(BleUser user) {
        Integer secret = users.get(user.getUserIndex());
        if (secret == null || secret != user.getUserKey()) {
            return false;
        }
        currentUser = user.getUserIndex();
        return true;
    }

    private void join(WSPWiFIInfo wifi, int ok, int fail) {
        state(20);
        String password = networks.get(wifi.getWifiName());
        if (password == null || !password.equals(wifi.getWifiPassword() == null ? "" : wifi.getWifiPassword())) {
            state(fail);
            return;
        }
        joinedSsid = wifi.getWifiName();
        serverUrl = wifi.getServerUrl();
        otaUrl = wifi.getFotaUrl();
        key = wifi.getEncryptionKey();
        state(ok);
    }

    private void update(WspOTAInfo ota) {
        send(new Intent("action_ota_start"));
        if (ota.getOTAData() == null || ota.getOTAData().length == 0) {
            send(new Intent("action_ota_failed").putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", OtaEventUtil.FAIL_EMPTY_IMAGE));
            return;
        }
        send(new Intent("action_ota_progress").putExtra("extra_ota_progress", 50));
        send(new Intent("action_ota_progress").putExtra("extra_ota_progress", 100));
        send(new Intent("action_ota_upgrading"));
        firmware = ota.getOTAVer();
        send(new Intent("action_ota_completed"));
    }

    /** A VA scale's update over BLE: the loader, then the image; a disconnect breaks it off. */
    public void applyOta(BleScale scale, OtaListener listener) {
        OtaEventUtil.begin(listener);
        List<Runnable> steps = Arrays.asList(() -> listener.onOtaStart(scale),
                () -> listener.onOtaProgress(scale, 50, JieLiOtaStep.FIRST),
                () -> listener.onOtaProgress(scale, 100, JieLiOtaStep.FIRST),
                () -> listener.onOtaProgress(scale, 50, JieLiOtaStep.SECOND),
                () -> listener.onOtaProgress(scale, 100, JieLiOtaStep.SECOND),
                () -> listener.onOtaUpgrading(scale),
                () -> {
                    firmware++;
                    OtaEventUtil.isInOta = false;
                    listener.onOtaEnd(scale);
                });
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < steps.size(); i++) {
            Runnable step = steps.get(i);
            main.postDelayed(() -> {
                if (OtaEventUtil.isInOta) {
                    step.run();
                }
            }, 100L * (i + 1));
        }
    }

    public boolean deleteUsers(List<Integer> indexes) {
        users.keySet().removeAll(indexes);
        if (!users.containsKey(currentUser)) {
            currentUser = 0;
        }
        return true;
    }

    /** Back to the factory: no users, no network. */
    public boolean reset() {
        users.clear();
        currentUser = 0;
        joinedSsid = serverUrl = otaUrl = key = null;
        return true;
    }

    public void disconnect() {
        connected = false;
        state(0);
    }

    private void state(int state) {
        send(new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac));
    }
}
