/*
 * Receives the PPScaleSendState result of one send to a scale.
 */
package com.norveto.ppscale.business.ble.listener;

import com.norveto.ppscale.vo.PPScaleSendState;

public interface PPBleSendResultCallBack {
    void onResult(PPScaleSendState sendState);
}
