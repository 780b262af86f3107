package com.norveto.ppscale.vo;

/**
 * How a command's write to the scale ended.
 */
public enum PPScaleSendState {
    PP_SEND_SUCCESS,
    PP_SEND_FAIL,
    PP_DEVICE_NO_CONNECT
}
