package com.norveto.ppscale.business.ble.send;

import com.lefu.bluetooth.library.BluetoothClient;
import com.norveto.ppscale.PPBluetoothKit;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.vo.PPScaleSendState;

import java.util.Arrays;
import java.util.UUID;

/**
 * Writes commands to one scale's write characteristic, in packets of at most 20 bytes, and tells
 * the callback how the writes ended. The callback is always called (when given), also when the
 * link is not there.
 */
public class BleSendManager {

    private static final int PACKET = 20;
    private final String mac;
    private final UUID service;
    private final UUID character;

    public BleSendManager(String mac, UUID service, UUID character) {
        this.mac = mac;
        this.service = service;
        this.character = character;
    }

    public void send(byte[] data, PPBleSendResultCallBack callBack) {
        BluetoothClient client = PPBluetoothKit.INSTANCE.getBluetoothClient();
        if (client == null || mac == null || service == null || character == null || data == null || data.length == 0) {
            result(callBack, PPScaleSendState.PP_DEVICE_NO_CONNECT);
            return;
        }
        int[] left = {(data.length + PACKET - 1) / PACKET};
        boolean[] failed = {false};
        for (int i = 0; i < data.length; i += PACKET) {
            client.write(mac, service, character, Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET)), code -> {
                failed[0] |= code != BluetoothClient.REQUEST_SUCCESS;
                if (--left[0] == 0) {
                    result(callBack, failed[0] ? PPScaleSendState.PP_SEND_FAIL : PPScaleSendState.PP_SEND_SUCCESS);
                }
            });
        }
    }

    private static void result(PPBleSendResultCallBack callBack, PPScaleSendState state) {
        if (callBack != null) {
            callBack.onResult(state);
        }
    }

    /** Tells the scale the app is leaving; the callback then drops the link. */
    public void disconnect(PPBleSendResultCallBack callBack) {
        send(BleSendHelper.disconnectCommand(), callBack);
    }

    public void syncTimeData(PPBleSendResultCallBack callBack) {
        send(BleSendHelper.syncTimeCommand(), callBack);
    }

    public void syncTimeUtc(PPBleSendResultCallBack callBack) {
        send(BleSendHelper.syncTimeUtcCommand(), callBack);
    }

    public void deleteHistoryData(PPBleSendResultCallBack callBack) {
        send(BleSendHelper.deleteHistoryCommand(), callBack);
    }

    /** The network name, then its password (none for an open network). */
    public void configWifi(String ssid, String password, PPBleSendResultCallBack callBack) {
        byte[] name = BleSendHelper.ssidCommand(ssid);
        byte[] pwd = BleSendHelper.passwordCommand(password);
        byte[] both = Arrays.copyOf(name, name.length + pwd.length);
        System.arraycopy(pwd, 0, both, name.length, pwd.length);
        send(both, callBack);
    }
}
