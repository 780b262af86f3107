/*
 * Runs one BLE scan through the shared BluetoothClient. Each advert is matched by exact name
 * against the device-config list, skipped if its MAC was already reported, and then reported as a
 * PPDeviceModel with its manufacturer data as hex. Scan events become PPBleWorkState reports with
 * no device. Each start replaces both interfaces, and the switch listener stays registered until
 * stopSearch.
 */
package com.norveto.ppscale.search;

import com.lefu.bluetooth.library.BluetoothClient;
import com.lefu.bluetooth.library.connect.listener.BluetoothStateListener;
import com.lefu.bluetooth.library.search.SearchResult;
import com.lefu.bluetooth.library.search.response.SearchResponse;
import com.lefu.bluetooth.library.utils.BluetoothUtils;
import com.lefu.ppbase.PPDeviceModel;
import com.lefu.ppbase.PPScaleDefine;
import com.lefu.ppbase.util.Logger;
import com.lefu.ppbase.vo.DeviceConfigVo;
import com.norveto.ppscale.PPBluetoothKit;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPSearchDeviceInfoInterface;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.util.ByteUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans for scales: an advert whose name is in the device-config list (PPBluetoothKit) is reported
 * once per MAC, with the type and functions its entry gives. From start to stopSearch the phone's
 * Bluetooth switch is reported too.
 */
public class PPSearchManager {

    private PPSearchDeviceInfoInterface searchDeviceInfoInterface;
    private PPBleStateInterface bleStateInterface;
    /**
     * MACs reported in the current scan. It is cleared only when a scan actually starts.
     */
    private final Set<String> found = new HashSet<>();

    private final BluetoothStateListener switchListener = open -> {
        if (bleStateInterface != null) {
            bleStateInterface.monitorBluetoothSwitchState(open ? PPBleSwitchState.PPBleSwitchStateOn : PPBleSwitchState.PPBleSwitchStateOff);
        }
    };

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            report(PPBleWorkState.PPBleWorkStateSearching);
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            DeviceConfigVo config = config(device.getName());
            // The name is checked before the add, so an advert with an unknown name never marks
            // its MAC as seen. A later advert from that MAC with a matching name can still be
            // reported.
            if (config == null || !found.add(device.getAddress())) {
                return;
            }
            PPDeviceModel model = new PPDeviceModel(device.getAddress(), device.getName());
            // The type constant is chosen by name: PPDeviceType followed by the config's
            // deviceType. If no constant matches, deviceType keeps whatever the constructor set.
            for (PPScaleDefine.PPDeviceType type : PPScaleDefine.PPDeviceType.values()) {
                if (type.name().equals("PPDeviceType" + config.deviceType)) {
                    model.deviceType = type;
                }
            }
            model.deviceFuncType = config.deviceFuncType;
            if (searchDeviceInfoInterface != null) {
                searchDeviceInfoInterface.onSearchDevice(model, manufacturerData(device.scanRecord));
            }
        }

        @Override
        public void onSearchStopped() {
            // Every stop that the client reports is passed on as a search timeout.
            report(PPBleWorkState.PPBleWorkSearchTimeOut);
        }

        @Override
        public void onSearchCanceled() {
            report(PPBleWorkState.PPBleStateSearchCanceled);
        }

        @Override
        public void onSearchFailed(int errorCode) {
            report(PPBleWorkState.PPBleWorkSearchFail);
        }
    };

    public void startSearchDeviceList(int timeOut, PPSearchDeviceInfoInterface searchDeviceInfoInterface,
                                      PPBleStateInterface bleStateInterface) {
        this.searchDeviceInfoInterface = searchDeviceInfoInterface;
        this.bleStateInterface = bleStateInterface;
        BluetoothClient client = PPBluetoothKit.INSTANCE.getBluetoothClient();
        if (client == null) {
            Logger.e("PPSearchManager no client: initSdk first");
            report(PPBleWorkState.PPBleWorkSearchFail);
            return;
        }
        // Registered before the enabled check, so when Bluetooth is off the listener stays
        // registered even though no scan starts.
        client.registerBluetoothStateListener(switchListener);
        if (!BluetoothUtils.isBluetoothEnabled()) {
            // Off is reported straight away and no scan starts. This class starts no scan when the
            // switch later turns on.
            switchListener.onBluetoothStateChanged(false);
            return;
        }
        // Seen MACs are reset only on a real start, so the early returns above keep the old set.
        found.clear();
        client.search(timeOut, searchResponse);
    }

    public void stopSearch() {
        BluetoothClient client = PPBluetoothKit.INSTANCE.getBluetoothClient();
        if (client != null) {
            client.unregisterBluetoothStateListener(switchListener);
            client.stopSearch();
        }
    }

    private void report(PPBleWorkState state) {
        if (bleStateInterface != null) {
            // Search states concern no single device, so the device argument is null.
            bleStateInterface.monitorBluetoothWorkState(state, null);
        }
    }

    /**
     * A linear scan in which the first config with an equal name wins. A null name or a null list
     * gives null, and the advert is then ignored.
     */
    private static DeviceConfigVo config(String name) {
        List<DeviceConfigVo> configs = PPBluetoothKit.INSTANCE.getDeviceConfigVos();
        if (configs != null && name != null) {
            for (DeviceConfigVo c : configs) {
                if (name.equals(c.deviceName)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The advert's manufacturer-specific data (AD type 0xFF) as hex, company id first; "" if none. */
    private static String manufacturerData(byte[] record) {
        // Each AD structure is a length byte, followed by that many bytes beginning with the type;
        // a zero length ends the walk. For example, 02 01 06 05 FF 34 12 AB CD: the first
        // structure at 0 has type 01, and the next at 3 has length 5 and type FF, which gives
        // "3412ABCD".
        for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int end = i + 1 + (record[i] & 0xFF);
            // The end check skips a truncated structure. The next index then lies past the record,
            // so the loop ends and "" is returned.
            if ((record[i + 1] & 0xFF) == 0xFF && end <= record.length) {
                return ByteUtil.byteToString(Arrays.copyOfRange(record, i + 2, end));
            }
        }
        return "";
    }
}
