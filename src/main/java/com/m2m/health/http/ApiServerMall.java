/*
 * Builds and sends the shop API requests with OkGo. Each call goes through get or post, which join
 * the path to the base address and add the stored shop token as the Authorization header, then
 * hand the reply to a MallCallBack. The login calls share loginParams for the captcha and the
 * chosen store. getShopSign and getTimestamp build a signature and a seconds value for callers;
 * the request methods here do not add them.
 */
package com.m2m.health.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.m2m.health.utils.encrypt.MD5;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 商城接口。每个请求带商城授权码(Hawk "Hawk_org_token", 由 BaseActivity.requestShopAuthToken 获取),
 * 服务器据此识别应用和登录后的用户。
 */
public class ApiServerMall {
    private static final String BASE_URL = "https://api.shop.example";
    private static final String APP_ID = "m2m-health-app";
    private static final String APP_SECRET = "m2m-health-shop-secret";

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * 秒级时间戳
     */
    public static String getTimestamp() {
        // Whole seconds, truncated: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 签名: 参数按key排序拼成 k1=v1&k2=v2&...&key=密钥, 取32位小写MD5; sign本身不参与。
     */
    public static String getShopSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural string order, so {b=2, a=1} is written as
        // "a=1&b=2&" whatever the input order; a null key makes TreeMap throw
        // NullPointerException, and a null value is appended as the text "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The secret goes last as key=, after the loop's trailing ampersand, so an empty map signs
        // just "key=" followed by the secret.
        sb.append("key=").append(APP_SECRET);
        return MD5.encrypt32(sb.toString());
    }

    /**
     * 用户资料
     */
    public static void getUserProfile(MallCallBack callBack) {
        get("/api/member/profile").execute(callBack);
    }

    /**
     * 微信支付下单
     */
    public static void pay(String price, MallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("price", price);
        // The price is sent as given, with no formatting or check here.
        post("/api/pay/wechat").params(params).execute(callBack);
    }

    /**
     * 账号密码登录
     */
    public static void login(String account, String pwd, String imgCode, MallCallBack callBack) {
        // Built on loginParams, so the captcha and any stored store id travel with the account and
        // password.
        Map<String, String> params = loginParams(imgCode);
        params.put("account", account);
        params.put("password", pwd);
        post("/api/member/login").params(params).execute(callBack);
    }

    /**
     * 短信验证码登录
     */
    public static void loginUserSms(String phone, String smsCode, String imgCode, MallCallBack callBack) {
        Map<String, String> params = loginParams(imgCode);
        params.put("phone", phone);
        params.put("sms_code", smsCode);
        post("/api/member/login_sms").params(params).execute(callBack);
    }

    /**
     * 一键登录
     */
    public static void loginJ(String loginToken, MallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("login_token", loginToken);
        post("/api/member/login_jverify").params(params).execute(callBack);
    }

    /**
     * 发送登录短信验证码
     */
    public static void getLoginUserSms(String phone, MallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        post("/api/sms/login").params(params).execute(callBack);
    }

    /**
     * 图形验证码
     */
    public static void getLoginImg(MallCallBack callBack) {
        get("/api/captcha").execute(callBack);
    }

    /**
     * 附近门店
     */
    public static void getOrgNearList(double lon, double lat, MallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf writes Java's double text, for example 120.5 becomes "120.5".
        params.put("longitude", String.valueOf(lon));
        params.put("latitude", String.valueOf(lat));
        get("/api/shop/near").params(params).execute(callBack);
    }

    /**
     * 上传设备测量数据
     */
    public static void upDeviceData(String mac, String time, String data, MallCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("time", time);
        params.put("data", data);
        post("/api/device/data").params(params).execute(callBack);
    }

    /**
     * 图形验证码(未显示时为空)和所选门店
     */
    private static Map<String, String> loginParams(String imgCode) {
        Map<String, String> params = new HashMap<>();
        params.put("img_code", imgCode);
        // When no store id is stored, the shop_id field is left out rather than sent empty.
        String shopId = Hawk.get("Haas_shop_id");
        if (shopId != null) {
            params.put("shop_id", shopId);
        }
        return params;
    }

    private static GetRequest<String> get(String path) {
        // The token is read on each call, so a token stored after login applies to the next
        // request without rebuilding anything.
        return OkGo.<String>get(BASE_URL + path).headers("Authorization", token());
    }

    private static PostRequest<String> post(String path) {
        return OkGo.<String>post(BASE_URL + path).headers("Authorization", token());
    }

    private static String token() {
        String token = Hawk.get("Hawk_org_token");
        // With no stored token, the Authorization value is an empty string.
        return token == null ? "" : token;
    }
}
