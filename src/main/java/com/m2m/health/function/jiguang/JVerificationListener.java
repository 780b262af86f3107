package com.m2m.health.function.jiguang;

import org.json.JSONObject;

/**
 * Receives results from JVerification.jVerification. Each result code and page event is logged
 * first and then passed here.
 */
public interface JVerificationListener {
    /**
     * code 返回码
     * message 错误具体信息。
     * operator 运营商，CMCC：中国移动，CUCC：中国联通，CTCC：中国电信
     */
    void onResult(int code, String message, String operator, JSONObject object);

    /**
     * 事件返回
     * <p>
     * 事件类型见 {@link cn.jiguang.verifysdk.api.AuthPageEventListener}
     *
     * @param code    事件类型
     * @param message 事件信息
     */
    void onEvent(int code, String message);

}
