/*
 * Runs LoginActivity under Robolectric against a BackendServer whose URL is passed through the
 * "m2m.backend" system property. Each test opens the activity, waits until the org token is in
 * Hawk and consumes the permission request, then types into fields and taps views. After every tap
 * it idles the main Looper so that posted toasts appear and debounced clicks are accepted again.
 * SMS codes and captchas are read back from the server to complete a login, and loggedInToMain
 * checks the result. One test drives MyTimerDown on its own, without the activity.
 */
package com.m2m.health.ui.login;

import static com.m2m.health.ui.login.LoginOrgActivityTest.await;
import static com.m2m.health.ui.login.LoginOrgActivityTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.m2m.health.MainActivity;
import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.LoginBean;
import com.m2m.health.utils.timer.MyTimerDown;
import com.m2m.health.widget.PermissionDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The login screen, with the real MyApp and the backend stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Four permissions, matching the count the activity is asserted to request.
     */
    private static final String[] LOGIN_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private BackendServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() reports the address that was actually
        // bound.
        server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
        // as the store picker leaves it
        Hawk.put("Haas_shop_id", "1001");
        Hawk.put("Haas_shop_name", "顺德大良店");
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debounce re-enable clicks before the Looper is reset
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the property stops a later test from reaching a server that is already stopped.
        server.stop();
        System.clearProperty("m2m.backend");
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The token is written asynchronously after the activity starts, so this polls until it
        // appears.
        await(() -> Hawk.contains("Hawk_org_token"));
        // Robolectric files the permission request as a started activity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // idles the Looper: posted toasts show, and ButterKnife takes the next click
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Waits for the started activity because the login response arrives off the main thread, then
     * checks for MainActivity with a true "intent_type" extra, the stored member id "20001" and a
     * dismissed loading dialog.
     */
    private void loggedInToMain() throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("intent_type", false));
        assertTrue(activity.isFinishing());
        LoginBean.DataBean user = Hawk.get("Hawk_User_Info");
        assertEquals("20001", user.getMember_id());
        assertNull(BaseActivity.getLoadingDialog());
    }

    @Test
    public void asksForPermissionsThenOneClickLoginIsUnavailableSoTheManualLoginShows() throws Exception {
        open();
        PermissionDialog dialog = (PermissionDialog) shownDialog(PermissionDialog.class);
        String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text, text.contains("储存权限：用于储存用户登录信息") && text.contains("定位权限：用于一键登录功能"));
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOGIN_PERMISSIONS);
        // The result is delivered by hand with request code 1 and every entry granted, because
        // Robolectric does not answer the request itself.
        activity.onRequestPermissionsResult(1, LOGIN_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("当前网络环境不支持一键登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.rl_sms));
        assertEquals(View.VISIBLE, visibility(R.id.tv_login));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void sendsTheSmsCodeWithItsCountdown() throws Exception {
        open();
        Button code = activity.findViewById(R.id.btn_code);
        // Without a phone number only a toast appears and the button stays clickable.
        tap(R.id.btn_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isClickable());

        type(R.id.et_account, "13800000001");
        tap(R.id.btn_code);
        await(() -> server.lastSmsCode() != null);
        assertFalse(code.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The countdown starts at 60 seconds: after 1 second the label reads 60 − 1 = 59, and
        // after 60 seconds in total the original label returns and the button is clickable again.
        assertEquals("59秒", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());
    }

    @Test
    public void countdownStoppedEarlyFinishesOnceAndTicksNoMore() {
        int[] ticks = {0}, finishes = {0};
        // A 3000 ms timer stopped at 1500 ms must report onFinish exactly once and then stay
        // silent.
        MyTimerDown timer = new MyTimerDown(3000, new MyTimerDown.OnTimer() {
            @Override
            public void onTick(long millis) {
                ticks[0]++;
            }

            @Override
            public void onFinish() {
                finishes[0]++;
            }
        });
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.stopTimer();
        assertEquals(1, finishes[0]);
        // The tick count is captured after stopping, so a later change would mean the timer was
        // still running.
        int ticked = ticks[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ticked, ticks[0]);
        assertEquals(1, finishes[0]);
    }

    /**
     * The checks run in order: phone, SMS code, agreement checkbox, and then the password once
     * password mode is on; no request is sent, so no loading dialog appears.
     */
    @Test
    public void loginChecksItsFieldsInOrder() throws Exception {
        open();
        tap(R.id.tv_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.et_account, "13800000001");
        tap(R.id.tv_login);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_sms, "123456");
        tap(R.id.tv_login);
        assertEquals("请先同意和阅读用户协议和隐私政策!", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_pwd_login);
        tap(R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(BaseActivity.getLoadingDialog());
    }

    @Test
    public void smsLoginStoresTheUserAndOpensMain() throws Exception {
        open();
        type(R.id.et_account, "13800000001");
        tap(R.id.btn_code);
        await(() -> server.lastSmsCode() != null);
        // The code is taken from what the server issued, so the login request carries a code the
        // server will accept.
        type(R.id.et_sms, server.lastSmsCode());
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        tap(R.id.tv_login);
        loggedInToMain();
    }

    @Test
    public void passwordLoginWithShowHidePassword() throws Exception {
        open();
        tap(R.id.tv_pwd_login);
        assertEquals(View.VISIBLE, visibility(R.id.rl_pwd));
        assertEquals(View.GONE, visibility(R.id.rl_sms));
        assertEquals(View.VISIBLE, visibility(R.id.tv_sms_login));
        EditText pwd = activity.findViewById(R.id.et_pwd);
        ImageView eye = activity.findViewById(R.id.iv_pwd_hide);
        tap(R.id.iv_pwd_hide);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        // getCreatedFromResId shows which eye drawable is currently set.
        assertEquals(R.drawable.login_pwd_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
        tap(R.id.iv_pwd_hide);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        assertEquals(R.drawable.login_pwd_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());

        type(R.id.et_account, "zhangsan");
        type(R.id.et_pwd, "123456");
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        tap(R.id.tv_login);
        loggedInToMain();
    }

    @Test
    public void captchaIsAskedForAfterThreeFailedLogins() throws Exception {
        open();
        tap(R.id.tv_pwd_login);
        type(R.id.et_account, "zhangsan");
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        ImageView image = activity.findViewById(R.id.iv_img_code);
        // The image-code row is asserted hidden before each attempt, so it may appear only after
        // the third failure.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, visibility(R.id.rl_img_code));
            type(R.id.et_pwd, "wrong" + i);
            tap(R.id.tv_login);
            // A dismissed loading dialog means the response was handled, so the toast now comes
            // from this attempt.
            await(() -> BaseActivity.getLoadingDialog() == null);
            assertEquals("账号或验证信息错误", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, visibility(R.id.rl_img_code));
        // drawn by ImgCode from the server's code, at the image's size
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ImgCode draws the bitmap at the ImageView's measured size, which must be non-zero.
        assertEquals(image.getWidth(), bitmap.getWidth());
        assertEquals(image.getHeight(), bitmap.getHeight());
        assertTrue(image.getWidth() > 0);

        // a tap on the image fetches a new code
        String first = server.lastCaptcha();
        tap(R.id.iv_img_code);
        // A reference comparison is enough, because each new code produces a new Bitmap object.
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != bitmap);
        assertNotEquals(first, server.lastCaptcha());

        // the right password alone is refused now, and a new code is drawn
        String second = server.lastCaptcha();
        Bitmap secondImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        type(R.id.et_pwd, "123456");
        tap(R.id.tv_login);
        // A login without the image code is rejected, and that rejection also loads a new code.
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != secondImage);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNotEquals(second, server.lastCaptcha());

        type(R.id.et_img_code, server.lastCaptcha());
        tap(R.id.tv_login);
        loggedInToMain();
    }

    @Test
    public void opensTheTwoAgreementPages() throws Exception {
        open();
        tap(R.id.tv_agr_1);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgrWebviewActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("用户协议", user.getStringExtra("title"));
        assertTrue(user.getStringExtra("url").contains("type=appyonghuxieyi"));
        tap(R.id.tv_agr_2);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("url").contains("type=appyinsizhengce"));
        // Building the web view activity with the privacy intent must complete setup without
        // throwing.
        assertNotNull(Robolectric.buildActivity(UserAgrWebviewActivity.class, privacy).setup().get());
    }
}
