/*
 * Sends health-service requests; the scan result is posted with OkGo as a JSON body, without the
 * shop token header.
 */
package com.m2m.health.http;

import com.lzy.okgo.OkGo;

import org.json.JSONObject;

/**
 * 健康接口
 */
public class ApiService {
    private static final String BASE_URL = "https://health-api.example";

    /**
     * 上传试纸检测结果(含 thirdOrgId、thirdUserId)
     */
    public static void uploadNiaoScan(JSONObject result, DefaultCallBack callBack) {
        OkGo.<String>post(BASE_URL + "/api/niao/scan").upJson(result.toString()).execute(callBack);
    }
}
