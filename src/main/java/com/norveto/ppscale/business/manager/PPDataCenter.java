/*
 * Rebuilds frames from hex text that can arrive in pieces. A frame is a head byte, a command, a
 * payload length n, n payload bytes and a checksum. Each good frame is posted to the main looper,
 * and an unfinished tail stays in pending until later calls complete it. handleSearchData is
 * synchronized, and dispatch runs later on the main thread.
 */
package com.norveto.ppscale.business.manager;

import android.os.Handler;
import android.os.Looper;

import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.util.Logger;
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener;
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface;
import com.norveto.ppscale.business.ble.send.BleSendHelper;
import com.norveto.ppscale.util.ByteUtil;

import java.util.Arrays;

/**
 * Reads the frames a scale sends (BleSendHelper's format), from its notifications, which may split
 * a frame over several packets, or from its advert; weighings go to the data listener, history to
 * the history interface, everything else to ConfigWifiManager. Listeners are called on the main
 * looper.
 */
public class PPDataCenter {

    static final int DATA_WEIGHT = 0x90;
    static final int ANS_HISTORY = 0x84;
    private static final PPDataCenter INSTANCE = new PPDataCenter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hex not yet used up as whole frames. It is only changed inside the synchronized
     * handleSearchData.
     */
    private final StringBuilder pending = new StringBuilder();
    private PPDataChangeListener dataChangeListener;
    private PPHistoryDataInterface historyDataInterface;

    public static PPDataCenter instance() {
        return INSTANCE;
    }

    public void registerDataChangeListener(PPDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setHistoryDataInterface(PPHistoryDataInterface historyDataInterface) {
        this.historyDataInterface = historyDataInterface;
    }

    /**
     * Whether hex is exactly one frame with a right checksum.
     */
    public boolean checkSign(String hex) {
        // Bad hex digits make hexToBytes throw, and such text counts as no frame.
        try {
            byte[] f = ByteUtil.hexToBytes(hex);
            // hexToBytes drops an odd last digit, so the even-length test rejects odd input. The
            // frame's size must equal the length byte plus 4 (head, command, length and checksum);
            // for example, length byte 2 needs exactly 6 bytes.
            return hex.length() % 2 == 0 && f.length >= 4 && (f[0] & 0xFF) == BleSendHelper.HEAD
                    && (f[2] & 0xFF) + 4 == f.length && BleSendHelper.checksum(f, 1, f.length - 1) == (f[f.length - 1] & 0xFF);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized void handleSearchData(String hex, PPDeviceModel deviceModel) {
        pending.append(hex);
        byte[] data;
        try {
            // The whole buffer is reparsed on every call, so a frame split across notifications is
            // parsed once its last piece is appended.
            data = ByteUtil.hexToBytes(pending.toString());
        } catch (RuntimeException e) {
            Logger.e("PPDataCenter bad data " + pending);
            // One bad digit anywhere clears the whole buffer, and any partial frame is lost with
            // it.
            pending.setLength(0);
            return;
        }
        int i = 0;
        while (i < data.length) {
            // Bytes before a head byte are skipped, so noise between frames is thrown away.
            if ((data[i] & 0xFF) != BleSendHelper.HEAD) {
                i++;
                continue;
            }
            // Parsing stops if the length byte has not arrived, or the whole frame has not; for
            // example, length byte 5 needs 9 bytes from the head. The text from this head on is
            // kept for the next call.
            if (data.length - i < 3 || data.length - i < (data[i + 2] & 0xFF) + 4) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, i, i + (data[i + 2] & 0xFF) + 4);
            // The index moves past the frame before the checksum test, so a bad frame is still
            // used up and parsing resumes after it.
            i += frame.length;
            if (BleSendHelper.checksum(frame, 1, frame.length - 1) == (frame[frame.length - 1] & 0xFF)) {
                // The payload is copied here, before the post, so dispatch gets its own array.
                handler.post(() -> dispatch(frame[1] & 0xFF, Arrays.copyOfRange(frame, 3, frame.length - 1), deviceModel));
            } else {
                Logger.e("PPDataCenter checksum error " + ByteUtil.byteToString(frame));
            }
        }
        // i bytes used up equal 2·i hex characters. Everything from the first unfinished frame,
        // plus any odd trailing digit, stays buffered.
        pending.delete(0, i * 2);
    }

    private void dispatch(int cmd, byte[] p, PPDeviceModel deviceModel) {
        if (cmd == DATA_WEIGHT && p.length >= 3) {
            if (dataChangeListener != null) {
                // The weight is a big-endian 16-bit value in hundredths: bytes 1F 40 give 8000, or
                // 80.0. The flag argument is true when byte 2 is non-zero.
                dataChangeListener.monitorData(u16(p, 0) / 100.0, p[2] != 0, deviceModel);
            }
        } else if (cmd == ANS_HISTORY) {
            if (historyDataInterface == null) {
                return;
            }
            // A payload of six or more bytes is one record; a shorter payload signals the end of
            // the history.
            if (p.length >= 6) {
                // Cast to long before shifting, so a high half of 0x8000 or more does not make the
                // int negative. For example, halves 00 01 and 00 02 give 65538.
                historyDataInterface.monitorHistoryData(u16(p, 0) / 100.0, ((long) u16(p, 2) << 16) | u16(p, 4));
            } else {
                historyDataInterface.monitorHistoryEnd();
            }
        } else {
            // Any other command goes here, and so does a weight frame with fewer than 3 payload
            // bytes.
            ConfigWifiManager.instance().handle(cmd, p, deviceModel);
        }
    }

    private static int u16(byte[] p, int i) {
        return ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
    }
}
