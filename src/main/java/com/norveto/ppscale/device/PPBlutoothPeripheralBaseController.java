package com.norveto.ppscale.device;

import com.lefu.bluetooth.library.BluetoothClient;
import com.lefu.bluetooth.library.model.BleGattProfile;
import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.util.Logger;
import com.norveto.ppscale.PPBluetoothKit;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.send.BleSendManager;
import com.norveto.ppscale.business.state.PPBleWorkState;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects one scale found by PPSearchManager and reports the link's states; the subclass for the
 * scale's type reads the services (onConnectResponse) and sends its commands.
 */
public class PPBlutoothPeripheralBaseController {

    protected String tag = getClass().getSimpleName();
    protected PPDeviceModel deviceModel;
    protected PPBleStateInterface bleStateInterface;
    /** Where advert data (onSearchResponse) is read. */
    protected ExecutorService executorService = Executors.newSingleThreadExecutor();
    protected long lastConnectTime;

    public void startConnect(PPDeviceModel deviceModel, PPBleStateInterface bleStateInterface) {
        this.deviceModel = deviceModel;
        this.bleStateInterface = bleStateInterface;
        BluetoothClient client = PPBluetoothKit.INSTANCE.getBluetoothClient();
        if (client == null || deviceModel == null) {
            Logger.e(tag + " startConnect without client or device");
            report(PPBleWorkState.PPBleWorkStateConnectFailed);
            return;
        }
        lastConnectTime = System.currentTimeMillis();
        report(PPBleWorkState.PPBleWorkStateConnecting);
        client.registerConnectStatusListener(deviceModel.deviceMac, (mac, status) -> report(
                status == BluetoothClient.STATUS_CONNECTED ? PPBleWorkState.PPBleWorkStateConnected : PPBleWorkState.PPBleWorkStateDisconnected));
        client.connect(deviceModel.deviceMac, this::onConnectResponse);
    }

    private void report(PPBleWorkState state) {
        if (bleStateInterface != null) {
            bleStateInterface.monitorBluetoothWorkState(state, deviceModel);
        }
    }

    /** Advert data of a scale that broadcasts its readings (hex). */
    public void onSearchResponse(String data) {
    }

    /** code 0 and the scale's services, or a failure code. */
    public void onConnectResponse(int code, BleGattProfile profile) {
    }

    public void disConnect() {
    }

    public BleSendManager getBleSendManager(UUID service, UUID character) {
        return new BleSendManager(deviceModel == null ? null : deviceModel.deviceMac, service, character);
    }
}
