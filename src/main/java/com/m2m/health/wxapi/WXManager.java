/*
 * Wraps the WeChat OpenSDK handle in a lazily created singleton so the app can register with
 * WeChat, open a mini program, start a payment and pass WeChat's returned intents to a handler.
 * init must run first: it creates the shared api, registers the app ID, and registers it again
 * whenever WeChat broadcasts its refresh action. handleIntent, goMiniProgram and goPay do nothing
 * while api is still null. goPay fills a payment request, signs four of its fields with RSA-SHA256
 * and sends it only when signing yields a value.
 */
package com.m2m.health.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.m2m.health.utils.Logger;
import com.m2m.health.utils.encrypt.SHA256withRSA_Base64;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.UUID;

public class WXManager {
    /**
     * 微信开放平台ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 密钥
     */
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * 私钥
     */
    public static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";
    /**
     * 商户号
     */
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    /**
     * 微信接口
     */
    private IWXAPI api;

    private WXManager() {
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from each
     * building an instance, and the volatile field publishes the finished object to other threads.
     */
    public static WXManager getInstance() {
        if (mInstance == null) {
            synchronized (WXManager.class) {
                if (mInstance == null) {
                    mInstance = new WXManager();
                }
            }
        }
        return mInstance;
    }

    public static volatile WXManager mInstance;
    private static final String TAG = "WXManager";
    public void init(Context context) {

        // Replaces any earlier api, so every later call uses the handle made by the most recent
        // init.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);

        // 将该app注册到微信
        api.registerApp(APP_ID);
        //注册广播
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            // Runs on WeChat's refresh broadcast and registers the app ID again with the current
            // api.
            @Override
            public void onReceive(Context context, Intent intent ) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        };

        IntentFilter filter = new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // WeChat (another app) sends it: exported, which targetSdk 34+ must say
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            // Versions before this level take no export flag.
            context.registerReceiver(mReceiver, filter);
        }
    }

    public void handleIntent(Intent data, IWXAPIEventHandler handler) {
        if (api == null){
            return;
        }
        api.handleIntent(data, handler);
    }

    /**
     * 跳转微信小程序
     * @param usrname
     * @param path
     */
    public void goMiniProgram(String usrname,String path){
        if (api == null){
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = usrname; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
        api.sendReq(req);
    }
    /**
     * 跳转微信支付
     */
    public void goPay(String prepayId) {
        if (api == null){
            return;
        }
        PayReq req = new PayReq();
        req.partnerId = PARTNER_ID;
        req.packageValue = "Sign=WXPay";
        req.appId = APP_ID;
        // Seconds, not milliseconds: 1554208460123 ms divided by 1000 gives 1554208460.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The nonce is a fresh random UUID with its hyphens removed.
        req.nonceStr = getUUID();
        req.prepayId = prepayId;
        // The signed text is appId, timestamp, nonce and prepay ID in this order, each followed by
        // a newline, including the last one.
        String str = req.appId + "\n"
                + req.timeStamp + "\n" + req.nonceStr + "\n" + req.prepayId + "\n";
        String sign = SHA256withRSA_Base64.sign(PRIVATE_KEY, str);
        // If signing returns null, no request is sent and the caller gets no signal.
        if (sign != null) {
            req.sign = sign;
            api.sendReq(req);
        }
    }
    /**
     * 生成UUID
     */
    private String getUUID() {
        UUID uuid = UUID.randomUUID();
        // Turns the 36-character UUID text into 32 hex characters.
        return uuid.toString().replace("-", "");
    }

    /**
     * 生成随机数
     */
    private String getRandomString(int length) {
        // Each of the length characters is picked uniformly from the 62 letters and digits; a
        // length of 0 gives an empty string.
        SecureRandom random = new SecureRandom();
        StringBuilder result = new StringBuilder(length);
        String src = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            result.append(src.charAt(random.nextInt(src.length())));
        }
        return result.toString();
    }

    public void requestOrderState() {
    }

    public void requestOrder(Context context, String id) {

        String info ="";
        // goPay is reached only with a non-empty prepay ID.
        if (!TextUtils.isEmpty(info)) {
            goPay(info);
        }

    }


    public void getSignTest() {
        String info = "YOUR_TEST_RSA_PRIVATE_KEY";
        // Uses the same four-field, newline-terminated layout as goPay.
        String str = "wx2421b1c4370ec43b" + "\n" + "1554208460" + "\n" + "593BEC0C930BF1AFEB40B4A08C8FB242" + "\n" + "wx201410272009395522657a690389285100" + "\n";
        String sign1 = SHA256withRSA_Base64.sign(info, str);
        // The Base64 signature is logged only when signing succeeds.
        if (sign1 != null){
            Logger.d(TAG,sign1 );
        }
    }
}
