/*
 * Builds scale command frames. Command methods pick a code and payload and pass them to frame,
 * which adds the head, length and checksum; text commands go through text for UTF-8 encoding. Time
 * commands read the phone clock when called, so a frame holds the time at which it was built.
 */
package com.norveto.ppscale.business.ble.send;

import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.vo.PPUnitType;
import com.lefu.ppbase.vo.PPUserModel;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The commands the SDK writes to a scale. One frame: HEAD, command, payload length, payload,
 * checksum (command + length + payload bytes, low 8 bits). The scale answers in the same frame.
 */
public class BleSendHelper {

    /**
     * The frame's first byte; it is left out of the checksum.
     */
    public static final int HEAD = 0xA5;
    static final int CMD_TIME = 0x01;
    static final int CMD_TIME_UTC = 0x02;
    static final int CMD_UNIT = 0x03;
    static final int CMD_HISTORY = 0x04;
    static final int CMD_DELETE_HISTORY = 0x05;
    static final int CMD_RESET = 0x06;
    static final int CMD_DISCONNECT = 0x07;
    static final int CMD_WIFI_PARAMETERS = 0x20;
    static final int CMD_SSID = 0x21;
    static final int CMD_PASSWORD = 0x22;
    static final int CMD_DELETE_WIFI = 0x23;
    static final int CMD_DIS_WIFI = 0x24;
    static final int CMD_SERVER_IP = 0x25;
    static final int CMD_SERVER_DOMAIN = 0x26;

    static byte[] frame(int cmd, byte... payload) {
        // Four bytes besides the payload (head, command, length and checksum), so an empty payload
        // gives a four-byte frame.
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) HEAD;
        f[1] = (byte) cmd;
        // Only the low 8 bits of the payload length are kept.
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        // Sums from the command byte up to the checksum slot, not including it, so for the history
        // command A5 04 00 the checksum is 04 + 00 = 04.
        f[f.length - 1] = (byte) checksum(f, 1, f.length - 1);
        return f;
    }

    public static int checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            // Each byte is read unsigned, so 0x80 and 0x90 add to 0x110, and the result keeps
            // 0x10.
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static byte[] text(int cmd, String value) {
        // A null value sends an empty payload.
        return frame(cmd, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /** The phone's local time: year (2 bytes), month, day, hour, minute, second. */
    static byte[] syncTimeCommand() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; the year is sent high byte first.
        return frame(CMD_TIME, (byte) (year >> 8), (byte) year, (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    /** UTC seconds, 4 bytes big-endian. */
    static byte[] syncTimeUtcCommand() {
        long s = System.currentTimeMillis() / 1000;
        // Big-endian: s = 0x01020304 gives 01 02 03 04, and bits above 32 are dropped.
        return frame(CMD_TIME_UTC, (byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s);
    }

    /** Unit, and the user's height (cm), age and sex for the scale's body reading. */
    public static byte[] syncUnitCommand(PPUnitType unitType, PPUserModel userModel, PPDeviceModel deviceModel) {
        // The unit is sent as PPUnitType's ordinal, so that enum's order is what the scale
        // receives; a null unit sends 0.
        int unit = unitType == null ? 0 : unitType.ordinal();
        // Height, age and sex are each cut to one byte; userModel must not be null.
        return frame(CMD_UNIT, (byte) unit, (byte) userModel.userHeight, (byte) userModel.age, (byte) userModel.sex);
    }

    public static byte[] syncHistoryDataCommand() {
        return frame(CMD_HISTORY);
    }

    public static byte[] deleteHistoryCommand() {
        return frame(CMD_DELETE_HISTORY);
    }

    public static byte[] resetDeviceCommand() {
        return frame(CMD_RESET);
    }

    static byte[] disconnectCommand() {
        return frame(CMD_DISCONNECT);
    }

    public static byte[] wifiParametersCommand() {
        return frame(CMD_WIFI_PARAMETERS);
    }

    static byte[] ssidCommand(String ssid) {
        return text(CMD_SSID, ssid);
    }

    static byte[] passwordCommand(String password) {
        return text(CMD_PASSWORD, password);
    }

    public static byte[] deleteWifiConfigCommand() {
        return frame(CMD_DELETE_WIFI);
    }

    public static byte[] disWifiCommand() {
        return frame(CMD_DIS_WIFI);
    }

    public static byte[] serverIpCommand(String ip) {
        return text(CMD_SERVER_IP, ip);
    }

    public static byte[] serverDomainCommand(String domain) {
        return text(CMD_SERVER_DOMAIN, domain);
    }
}
