/*
 * Drives one-click phone-number login through the JVerification SDK. init starts the SDK, preLogin
 * fetches the number ahead of time, and jVerification checks that the network supports
 * verification, sets up and opens the authorization page, then relays page events and the final
 * login result to a JVerificationListener. The listener sits in a field that each jVerification
 * call overwrites, so both anonymous SDK callbacks use the one stored most recently.
 * setJVerificationUI runs before loginAuth because it installs the page layout the SDK then shows.
 */
package com.m2m.health.function.jiguang;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.m2m.health.utils.Logger;
import com.m2m.health.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 极光认证
 */
public class JVerification {

    private static final String TAG = "JVerification";

    public volatile static JVerification mInstance;

    /**
     * Double-checked locking on the volatile field gives one shared instance.
     */
    public static JVerification getInstance() {
        if (mInstance == null) {
            synchronized (JVerification.class) {
                if (mInstance == null) {
                    mInstance = new JVerification();
                }
            }
        }
        return mInstance;
    }

    private JVerification() {
    }

    public void init(Context context) {
        // 设置开启日志
        JVerificationInterface.setDebugMode(true);
        // 初始化 sdk
        JVerificationInterface.init(context, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                // The init result is only logged; callers are not told whether the SDK started.
                Logger.d(TAG, "JVerificationInterface-[init] code = " + code + " result = " + result);
            }
        });
    }

    public void preLogin(Context context) {
        // 预取号
        JVerificationInterface.preLogin(context, 5 * 1000, new PreLoginListener() {
            @Override
            public void onResult(int code, String message, JSONObject object) {
                // The pre-fetch waits up to 5 * 1000 = 5000 ms; its outcome is only logged, and
                // the JSONObject is ignored.
                Logger.d(TAG, "JVerificationInterface-[" + code + "]message=" + message);
            }
        });
    }

    public void clearPreLoginCache() {
        // 清除预取号结果缓存
        JVerificationInterface.clearPreLoginCache();
    }

    public void jVerification(Context context, JVerificationListener listener) {
        // Stored before the support check, so even when the method returns early the field already
        // holds this listener.
        this.listener = listener;

        // 判断当前网络环境是否支持认证
        if (!JVerificationInterface.checkVerifyEnable(context)) {
            // On an unsupported network the user sees a toast and the listener gets no callback at
            // all.
            Logger.d(TAG, "JVerificationInterface-当前网络环境不支持认证");
            ToastUtil.show("当前网络环境不支持一键登录");
            return;
        }
        // setTimeout below is 15 * 1000 = 15000 ms for the whole authorization.
        LoginSettings settings = new LoginSettings();
        // 点击返回时由 sdk 自动关闭授权页
        settings.setAutoFinish(true);
        // 设置授权超时时间
        settings.setTimeout(15 * 1000);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                // Every page event is logged and then passed on unchanged; the event codes are
                // those of AuthPageEventListener.
                Logger.d(TAG, "JVerificationInterface-cmd=" + cmd + ", msg=" + msg);
                if (listener != null) {
                    listener.onEvent(cmd, msg);
                }
            }
        });
        // 拉起授权页
        setJVerificationUI(context);
        // The page layout was installed just above; loginAuth opens the page and reports once
        // through onResult.
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator, JSONObject object) {
                // The branches decide only logging and the toast; every code, including 6000 and
                // 6002, then reaches the listener, with the token in content on success.
                if (code == 6000) {// 获取 loginToken 成功
                    Logger.d(TAG, "JVerificationInterface-code=" + code + ", token=" + content + ",operator=" + operator);
                } else if (code == 6002) {// 用户取消获取 loginToken
                    Logger.d(TAG, "JVerificationInterface-用户取消获取 loginToken");
                } else {
                    Logger.d(TAG, "JVerificationInterface-code=" + code + ", message=" + content);
                    // Any code other than 6000 or 6002 also shows a toast with the code and
                    // message.
                    ToastUtil.show("一键登录失败：code=" + code + ", message=" + content);
                }
                if (listener != null) {
                    listener.onResult(code, content, operator, object);
                }
            }
        });
    }

    /**
     * Read by both anonymous SDK callbacks when they fire, not when they were created, so a second
     * jVerification call redirects results still pending from the first.
     */
    private JVerificationListener listener;

    /**
     * 设置授权页界面
     */
    private void setJVerificationUI(final Context context) {
        // Two agreement entries, each a display title, a link and a separator string placed after
        // it on the page.
        List<PrivacyBean> privacyList = new ArrayList<>();
        privacyList.add(new PrivacyBean("用户协议", "https://app.example/agreement?type=appyonghuxieyi&name=%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE", "，"));
        privacyList.add(new PrivacyBean("隐私政策", "https://app.example/agreement?type=appyinsizhengce&name=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE", "，"));
        // Colors are ARGB ints and the vertical offsets are measured from the navigation bar. With
        // the agreement box unchecked by default, pressing login first shows the toast built here
        // from the given context.
        JVerificationInterface.setCustomUIWithConfig(new JVerifyUIConfig.Builder()
                // 状态栏
                .setStatusBarColorWithNav(true)
                // 授权页导航栏颜色
                .setNavColor(-1148131)
                //授权页导航栏透明
                .setNavTransparent(false)
                //授权页导航栏文字
                .setNavText("登录")
                // 授权页导航文字颜色
                .setNavTextColor(Color.WHITE)

                // Logo
                // logo 宽高
                .setLogoWidth(70)
                .setLogoHeight(70)
                // logo 相对于导航栏上偏移 y
                .setLogoOffsetY(50)

                //号码显示栏字体颜色
                .setNumberColor(-13421773)
                //号码文字字体大小
                .setNumberSize(18)
                //号码显示栏相对于导航栏上偏移 y
                .setNumFieldOffsetY(170)

                // 显示认证来源 sp
                .setSloganTextColor(-6710887)
                .setSloganOffsetY(230)

                // 登录按钮
                .setLogBtnText("本机号码一键登录")
                // 登录按钮文字颜色
                .setLogBtnTextColor(Color.WHITE)
                // 设置登录按钮背景图片
                .setLogBtnImgPath("bg_main_10")
                // 登录按纽相对于导航栏上偏移 y
                .setLogBtnOffsetY(254)

                // 协议名称及链接
                .setPrivacyNameAndUrlBeanList(privacyList)
                // 设置协议内容标题 name 加书名号
                .setPrivacyWithBookTitleMark(true)
                // 协议文字是否居中
                .setPrivacyTextCenterGravity(true)
                // 设置协议默认不勾选
                .setPrivacyState(false)
                // 设置 toast
                .enableHintToast(true, Toast.makeText(context, "请先同意和阅读用户协议和隐私政策", Toast.LENGTH_SHORT))
                // 设置 checkbox 大小
                .setPrivacyCheckboxSize(12)
                // 设置授权协议左右边距
                .setPrivacyMarginL(30)
                .setPrivacyMarginR(30)
                // 设置授权协议下边距
                .setPrivacyMarginB(50)
                .build());
    }

}
