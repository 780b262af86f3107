/*
 * Runs ApiServerMall's requests end to end against a BackendServer started before each test and
 * stopped after it, with each answer captured by a MallCallBack subclass and waited for with
 * await. setUp first gets the shop token, because the store lookup is refused with 401 once
 * "Hawk_org_token" is gone, as the last step of badCodeClosesLoadingDialogAndToastsMessage shows.
 * Tests that need a user put "Haas_shop_id" in Hawk and log in before asking for the profile,
 * uploading data or paying, since those calls answer 401 without a login. Assertions then read
 * back what the server recorded: SMS codes, captchas, device data and payments.
 */
package com.m2m.health.http;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.m2m.health.MyApp;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.LoginBean;
import com.m2m.health.bean.OrgNearListBean;
import com.m2m.health.bean.UserProfile;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** ApiServerMall's requests and MallCallBack, against the backend stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerMallTest {
    /**
     * Turns response bodies into the app's bean classes so the assertions can read typed fields.
     */
    private final Gson gson = new Gson();
    private BackendServer server;
    private HttpTestSupport.HostActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server keeps what the requests sent (last SMS code, last captcha, device data,
        // payments) for the tests to compare against.
        server = HttpTestSupport.startBackend();
        activity = Robolectric.buildActivity(HttpTestSupport.HostActivity.class).setup().get();
        // BaseActivity's shop token request (timestamp, app_id, nonce_str, sign by ApiServerMall).
        activity.requestShopAuthToken();
        // Waits for the token answer; without it in Hawk, getOrgNearList answers 401 instead of
        // stores.
        await(() -> activity.tokenSuccess);
    }

    @After
    public void tearDown() {
        HttpTestSupport.stopBackend(server);
    }

    /** Sends one request through the callback and returns the body handed to onSuccessResult. */
    private String call(java.util.function.Consumer<MallCallBack> request) throws Exception {
        // Stays null until onSuccessResult runs, so a request that only reaches onError never
        // satisfies the wait below; tests that expect a failure use their own callback and wait on
        // the toast.
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new MallCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String result) {
                body.set(result);
            }
        });
        await(() -> body.get() != null);
        return body.get();
    }

    private LoginBean login(String account, String pwd, String imgCode) throws Exception {
        return gson.fromJson(call(cb -> ApiServerMall.login(account, pwd, imgCode, cb)), LoginBean.class);
    }

    @Test
    public void shopTokenAndNearbyStores() throws Exception {
        // The token that setUp's request stored in Hawk.
        assertNotNull(Hawk.get("Hawk_org_token"));

        OrgNearListBean stores = gson.fromJson(
                call(cb -> ApiServerMall.getOrgNearList(113.270936, 22.802919, cb)), OrgNearListBean.class);

        // Nearest first from the given point: 顺德 (~0.5 km), 佛山 (~28 km), 天河 (~37 km).
        assertEquals("1001", stores.getData().get(0).getShop_id());
        assertEquals("1002", stores.getData().get(1).getShop_id());
        assertEquals("1003", stores.getData().get(2).getShop_id());
        assertEquals("顺德大良店", stores.getData().get(0).getShop_name());
        assertEquals("M2M健康顺德中心", stores.getData().get(0).getOrg_name());
    }

    @Test
    public void smsLoginAsksForCaptchaAfterThreeFailures() throws Exception {
        // This shop id goes out with the login requests and comes back as shop_id 1001 in the
        // successful answer below.
        Hawk.put("Haas_shop_id", "1001");
        JSONObject sent = new JSONObject(call(cb -> ApiServerMall.getLoginUserSms("13800000002", cb)));
        assertEquals(0, sent.getInt("code"));
        // The code the server generated for this phone number; the test has no other way to learn
        // it.
        String sms = server.lastSmsCode();
        assertEquals(6, sms.length());

        // Picks a code that is sure to differ from the real one: if the server sent 000000, 111111
        // is used instead.
        String wrong = sms.equals("000000") ? "111111" : "000000";
        for (int i = 1; i <= 3; i++) {
            LoginBean failed = gson.fromJson(call(cb -> ApiServerMall.loginUserSms("13800000002", wrong, "", cb)), LoginBean.class);
            assertEquals(1, (int) failed.getCode());
            // Each refused attempt raises login_time by one, so the three failures read 1, 2 and
            // 3.
            assertEquals(i, (int) failed.getData().getLogin_time());
        }
        // The right code alone is refused now: the captcha is needed.
        LoginBean noCaptcha = gson.fromJson(call(cb -> ApiServerMall.loginUserSms("13800000002", sms, "", cb)), LoginBean.class);
        // Code 2 means a captcha is now required; the correct SMS code is refused and the counter
        // stays at 3 rather than rising.
        assertEquals(2, (int) noCaptcha.getCode());
        assertEquals(3, (int) noCaptcha.getData().getLogin_time());

        String captcha = new JSONObject(call(ApiServerMall::getLoginImg)).getJSONObject("data").getString("captcha");
        assertEquals(server.lastCaptcha(), captcha);

        // The captcha is sent lowercased and still accepted; success resets login_time to 0.
        LoginBean ok = gson.fromJson(call(cb -> ApiServerMall.loginUserSms("13800000002", sms, captcha.toLowerCase(), cb)), LoginBean.class);
        assertEquals(0, (int) ok.getCode());
        assertEquals(0, (int) ok.getData().getLogin_time());
        assertEquals("M2M000002", ok.getData().getAccount_sn());
        assertEquals(1001, (int) ok.getData().getShop_id());
    }

    @Test
    public void passwordLoginThenProfileMeasurementAndPayment() throws Exception {
        Hawk.put("Haas_shop_id", "1002");
        LoginBean bean = login("zhangsan", "123456", "");
        assertEquals(0, (int) bean.getCode());
        assertEquals("20001", bean.getData().getMember_id());

        // Only answered after the login above; the same call without a login gets 401 in the next
        // test.
        UserProfile profile = gson.fromJson(call(ApiServerMall::getUserProfile), UserProfile.class);
        assertEquals("1", profile.getData().getSex());
        assertEquals("172", profile.getData().getHeight());
        assertEquals("68.5", profile.getData().getWeight());
        // Expected age is derived from the birth date at run time, so the check holds on any day:
        // on 1 June 2025 it is 35.
        assertEquals(Period.between(LocalDate.of(1990, 5, 12), LocalDate.now()).getYears(), profile.getData().getAge());

        JSONObject up = new JSONObject(call(cb -> ApiServerMall.upDeviceData("AA:BB:CC:DD:EE:FF", "1700000000000",
                "{\"weight\":\"68.20\",\"bmi\":\"23.1\"}", cb)));
        assertEquals(0, up.getInt("code"));
        List<Map<String, Object>> stored = server.deviceData();
        assertEquals(1, stored.size());
        assertEquals("20001", stored.get(0).get("member_id"));
        // The stored shop_id is the number 1002, while Hawk holds it as the string "1002".
        assertEquals(1002, stored.get(0).get("shop_id"));
        assertEquals("AA:BB:CC:DD:EE:FF", stored.get(0).get("mac"));
        assertEquals("1700000000000", stored.get(0).get("time"));
        assertEquals("68.20", ((Map<?, ?>) stored.get(0).get("data")).get("weight"));

        JSONObject pay = new JSONObject(call(cb -> ApiServerMall.pay("9.90", cb)));
        assertEquals(0, pay.getInt("code"));
        String prepayId = pay.getJSONObject("data").getString("prepayId");
        // The prepayId in the answer matches the recorded payment, which stays unpaid because
        // nothing settles it here.
        assertEquals(prepayId, server.payments().get(0).get("prepayId"));
        assertEquals("9.90", server.payments().get(0).get("price"));
        assertEquals("unpaid", server.payments().get(0).get("status"));
    }

    @Test
    public void badCodeClosesLoadingDialogAndToastsMessage() throws Exception {
        // Requests without a login are refused.
        JSONObject profile = new JSONObject(call(ApiServerMall::getUserProfile));
        // setUp gets a shop token but never logs in, so the profile request is refused and its
        // message is toasted.
        assertEquals(401, profile.getInt("code"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // Wrong password, as LoginActivity sends it: the dialog it showed is closed.
        activity.showLoadingDialog();
        AtomicReference<String> body = new AtomicReference<>();
        ApiServerMall.login("13800000001", "wrong", "", new MallCallBack(true, activity) {
            @Override
            public void onSuccessResult(String result) {
                body.set(result);
            }
        });
        await(() -> body.get() != null);
        assertFalse(BaseActivity.getLoadingDialog().isShowing());
        // Even with a failure code the body reaches onSuccessResult; this first wrong password
        // sets login_time to 1.
        assertEquals(1, new JSONObject(body.get()).getJSONObject("data").getInt("login_time"));
        assertEquals("账号或验证信息错误", ShadowToast.getTextOfLatestToast());

        // One-click login can't be verified here; an exception in onSuccessResult stays inside.
        activity.showLoadingDialog();
        AtomicReference<Boolean> called = new AtomicReference<>(false);
        // onSuccessResult throws after setting the flag; the test passes only if that exception
        // does not escape the callback, and the dialog is still closed.
        ApiServerMall.loginJ("carrier-token", new MallCallBack(true, activity) {
            @Override
            public void onSuccessResult(String result) throws Exception {
                called.set(true);
                throw new Exception("caller failed");
            }
        });
        await(called::get);
        assertFalse(BaseActivity.getLoadingDialog().isShowing());
        assertEquals("一键登录不可用，请使用验证码登录", ShadowToast.getTextOfLatestToast());

        // Without a shop token nothing is answered.
        Hawk.delete("Hawk_org_token");
        JSONObject stores = new JSONObject(call(cb -> ApiServerMall.getOrgNearList(113.27, 22.80, cb)));
        assertEquals(401, stores.getInt("code"));
    }

    @Test
    public void serverDownGoesToOnError() throws Exception {
        // Stopping the server first makes the connection itself fail, so the callback goes to its
        // error path.
        server.stop();
        activity.showLoadingDialog();
        AtomicReference<String> body = new AtomicReference<>();
        ApiServerMall.login("zhangsan", "123456", "", new MallCallBack(true, activity) {
            @Override
            public void onSuccessResult(String result) {
                body.set(result);
            }
        });
        // Waits on the network-failure toast, since onSuccessResult is never called and body stays
        // null.
        await(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseActivity.getLoadingDialog().isShowing());
        assertNull(body.get());
    }
}
