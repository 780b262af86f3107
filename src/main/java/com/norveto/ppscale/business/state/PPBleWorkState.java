package com.norveto.ppscale.business.state;

/**
 * What the search and the link are doing, reported through PPBleStateInterface.
 */
public enum PPBleWorkState {
    PPBleWorkStateSearching,
    PPBleWorkSearchTimeOut,
    PPBleWorkSearchFail,
    PPBleStateSearchCanceled,
    PPBleWorkStateConnecting,
    PPBleWorkStateConnected,
    PPBleWorkStateConnectFailed,
    PPBleWorkStateDisconnected,
    PPBleWorkStateCanBeConnected,
    PPBleWorkStateWritable
}
