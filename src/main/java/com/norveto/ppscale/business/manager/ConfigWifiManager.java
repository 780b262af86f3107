/*
 * Routes answer frames that PPDataCenter does not handle itself to one shared listener. Each
 * command code picks a callback, and text answers are decoded from the payload as UTF-8. The first
 * byte of a failure answer picks the reason. Only the listener set most recently is called; with
 * none set, every answer is dropped without a log.
 */
package com.norveto.ppscale.business.manager;

import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.util.Logger;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;

import java.nio.charset.StandardCharsets;

/**
 * Hands the scale's answers to the Wi-Fi and server commands to the interface the last such
 * command set.
 */
public class ConfigWifiManager {

    /**
     * Command bytes from byte 1 of a frame. PPDataCenter.dispatch compares the command with its
     * own codes first, so only other commands reach this class.
     */
    static final int ANS_SSID = 0xA0;
    static final int ANS_PASSWORD = 0xA1;
    static final int ANS_SN = 0xA2;
    static final int ANS_SERVER_IP = 0xA5;
    static final int ANS_SERVER_DOMAIN = 0xA6;
    /** Payload: the PPConfigWifiAppleStateMenu ordinal. */
    static final int ANS_FAIL = 0xAF;
    private static final ConfigWifiManager INSTANCE = new ConfigWifiManager();
    private PPConfigWifiInfoInterface configWifiInfoInterface;

    public static ConfigWifiManager instance() {
        return INSTANCE;
    }

    public void setConfigWifiInfoInterface(PPConfigWifiInfoInterface configWifiInfoInterface) {
        this.configWifiInfoInterface = configWifiInfoInterface;
    }

    /**
     * Called from PPDataCenter.dispatch on the main looper, with the payload between the length
     * byte and the checksum.
     */
    void handle(int cmd, byte[] payload, PPDeviceModel deviceModel) {
        // Read once, so the null check and the call below always use the same listener, even if a
        // new one is set meanwhile.
        PPConfigWifiInfoInterface l = configWifiInfoInterface;
        if (l == null) {
            return;
        }
        // Decoded for every command, even those whose callbacks take no text, such as the server
        // answers and the failure answer.
        String text = new String(payload, StandardCharsets.UTF_8);
        if (cmd == ANS_SSID) {
            l.monitorConfigSsid(text, deviceModel);
        } else if (cmd == ANS_PASSWORD) {
            l.monitorConfigPassword(text, deviceModel);
        } else if (cmd == ANS_SN) {
            l.monitorConfigSn(text, deviceModel);
        } else if (cmd == ANS_SERVER_IP) {
            l.monitorModifyServerIpSuccess();
        } else if (cmd == ANS_SERVER_DOMAIN) {
            l.monitorModifyServerDomainSuccess();
        } else if (cmd == ANS_FAIL) {
            PPConfigWifiAppleStateMenu[] reasons = PPConfigWifiAppleStateMenu.values();
            // The unsigned first byte indexes the enum, so its constant order is part of the
            // protocol. An empty payload, or an index past the last constant, falls back to
            // CONFIG_STATE_OTHER_FAIL.
            int r = payload.length > 0 ? payload[0] & 0xFF : -1;
            l.monitorConfigFail(r >= 0 && r < reasons.length ? reasons[r] : PPConfigWifiAppleStateMenu.CONFIG_STATE_OTHER_FAIL);
        } else {
            Logger.e("ConfigWifiManager unknown answer " + cmd);
        }
    }
}
