/*
 * Drives the scale add and measure screens, and BleQNManager on its own, through Robolectric.
 * Scales are played by StandInScale and advertised through QNTestSupport, and uploads land in the
 * test backend. setUp starts the backend first because the health ranges stored in MyApp are
 * fetched from it. It then resets QNTestSupport with the SDK init refused and stores a user
 * profile in MyApp, as MainActivity would. Tests that need a working SDK call passedLicence
 * themselves. tearDown destroys any live screen, idles one second, and then clears the QN manager
 * singleton, the QNTestSupport state and the backend.
 */
package com.m2m.health.ui.device;

import static com.m2m.health.http.HttpTestSupport.await;
import static com.qn.device.out.QNTestSupport.advertise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.qnble.scanner.StandInScale;
import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.bean.DeviceBean;
import com.m2m.health.bean.UserBean;
import com.m2m.health.function.ble.BleTestSupport;
import com.m2m.health.function.ble.device.BleQNManager;
import com.qn.device.out.QNTestSupport;
import com.m2m.health.http.HttpTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** The scale screens as the bridge starts them (goAddDevice / goDevice), with a stand-in scale. */
@RunWith(RobolectricTestRunner.class)
public class DravanexScreensTest {
    /**
     * MAC of the scale the tests expect to be found or linked. A second scale ending in 02 plays
     * one that must be ignored.
     */
    private static final String MAC = "C4:00:00:00:00:01";
    private BackendServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // Started first because the config URL below is built from its url().
        server = HttpTestSupport.startBackend();
        QNTestSupport.reset();
        QNTestSupport.phoneReady();
        QNTestSupport.appsInitSdkRefused();
        // What MainActivity leaves in MyApp: the health ranges and the profile of the logged-in user.
        try (InputStream in = new URL(server.url() + "/static/healthConfig_v2.json").openStream()) {
            // The ranges JSON is read over HTTP from the backend's static path and stored in MyApp
            // as a string.
            MyApp.getIns().setPropertyRange(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        UserBean user = new UserBean();
        // The profile has height 172 and weight 68.5. From these, the expected BMI of 23.2 is 68.5
        // / 1.72² = 23.15, rounded.
        user.setGender(1);
        user.setBirthday("1990-05-12");
        user.setAge(35);
        user.setHeight(172);
        user.setWeight(68.5);
        MyApp.getIns().setUserBean(user);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // One second of main-Looper time lets work posted by destruction, such as dropping the
        // scale link, run before the singletons are reset.
        idle(1);
        // Cleared so the next test's BleQNManager.getIns() builds a fresh manager.
        BleQNManager.instance = null;
        QNTestSupport.reset();
        // Stopped last. This also clears the backend system property.
        HttpTestSupport.stopBackend(server);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        return c.get();
    }

    private static void idle(int seconds) {
        // Advances the main Looper's clock by whole seconds and runs every task that falls due.
        // This is how the one-minute limits are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grid's items as name → "value unit state". */
    private static Map<String, String> grid(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The 3000-pixel height lets all 13 rows become child views. A shorter height could leave
        // later items without a view, and they would be missing from the map.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        // Items are keyed by name, so two items with the same name would count once. A size of 13
        // therefore also means 13 distinct names.
        Map<String, String> items = new HashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Value, unit and state are joined with single spaces, so an item with an empty unit
            // reads with two spaces, as in the BMI entry "23.2  标准".
            items.put(((TextView) row.findViewById(R.id.tv_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tv_value)).getText() + " " + ((TextView) row.findViewById(R.id.tv_unit)).getText()
                            + " " + ((TextView) row.findViewById(R.id.tv_state)).getText());
        }
        return items;
    }

    @Test
    public void addScaleShowsTheFirstScaleFoundAndReturnsItsMac() {
        // passedLicence lets the QN SDK start in this test, in place of the refusal set in setUp.
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        // goAddDevice {"productId":"dravanex-electronic-scale-cs20e"}
        Activity activity = start(AddDravanexBleActivity.class, new Intent(MyApp.app, AddDravanexBleActivity.class));
        assertEquals("添加设备", text(activity, R.id.top_title));
        // On open, the configure section is shown and the success section hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_config_wifi));
        assertEquals(View.GONE, visibility(activity, R.id.ll_result_success));

        // A single advert from a scale is enough to switch to the success section and show that
        // scale's MAC.
        advertise(new StandInScale(MAC, "QN-Scale", "04E4", 130));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_result_success));
        assertEquals(MAC, text(activity, R.id.tv_mac));
        activity.findViewById(R.id.btn_result_success).performClick();
        assertTrue(activity.isFinishing());
        // Confirming finishes the screen with result code 100, the product id as intent_type and
        // the MAC as INTENT_VALUE.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("dravanex-electronic-scale-cs20e", shadowOf(activity).getResultIntent().getStringExtra("intent_type"));
        assertEquals(MAC, shadowOf(activity).getResultIntent().getStringExtra("INTENT_VALUE"));
    }

    @Test
    public void addScaleFailsAfterAMinuteAndRetries() {
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        Activity activity = start(AddDravanexBleActivity.class, new Intent(MyApp.app, AddDravanexBleActivity.class));
        // 61 seconds passes the one-minute search limit, after which the failure section replaces
        // the configure section.
        idle(61);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_result_failure));
        assertEquals(View.GONE, visibility(activity, R.id.ll_config_wifi));

        // Retrying restores the configure section and a new search, which the next advert
        // completes.
        activity.findViewById(R.id.btn_result_failure).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_config_wifi));
        assertEquals(View.GONE, visibility(activity, R.id.ll_result_failure));
        advertise(new StandInScale(MAC, "QN-Scale", "04E4", 130));
        assertEquals(MAC, text(activity, R.id.tv_mac));
    }

    @Test
    public void measureShowsTheWeightThenTheRatedItemsAndUploadsThem() throws Exception {
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        BleTestSupport.login();
        // on() prepares the scale that is expected to link. The screen is told which one by the
        // INTENT_VALUE MAC.
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        // goDevice {"type":1,"productId":"dravanex-electronic-scale-cs20e","deviceHardwareId":MAC}
        Activity activity = start(DravanexActivity.class, new Intent(MyApp.app, DravanexActivity.class).putExtra("INTENT_VALUE", MAC));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_scan));
        assertEquals("正在搜索设备，请站上体脂秤…", text(activity, R.id.tv_device_state));

        // A different scale that advertises first is not linked, so the screen links only the MAC
        // it was given.
        StandInScale other = new StandInScale("C4:00:00:00:00:02", "QN-Scale", "04E4", 130).on();
        advertise(other);
        assertFalse(other.isLinked());
        advertise(scale);
        assertTrue(scale.isLinked());
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_connect));
        // btn_ok stays hidden until a final measurement arrives.
        assertEquals(View.GONE, visibility(activity, R.id.btn_ok));

        // weigh sends only an interim weight. idle(1) lets the posted update reach the view.
        scale.weigh(35.2);
        idle(1);
        assertEquals("35.2", text(activity, R.id.tv_value));
        // measure sends the final reading. The weight is replaced and btn_ok appears.
        scale.measure(68.5, 500, 450, 72);
        idle(1);
        assertEquals("68.5", text(activity, R.id.tv_value));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_ok));
        Map<String, String> grid = grid(activity);
        // 13 rated items. BMI comes from the profile set in setUp, and the 基础代谢 item is expected
        // to end with " --" in its state.
        assertEquals(13, grid.size());
        assertEquals("68.5 kg 标准", grid.get("体重"));
        assertEquals("23.2  标准", grid.get("BMI"));
        assertEquals("22.1 % 偏高", grid.get("脂肪率"));
        assertEquals("72 次/分 正常", grid.get("脉搏"));
        assertTrue(grid.get("基础代谢").endsWith(" --"));

        // The upload is sent from OkHttp's thread, so await pumps the main Looper until one post
        // is recorded.
        await(() -> server.deviceData().size() == 1);
        Map<String, Object> up = server.deviceData().get(0);
        assertEquals(MAC, up.get("mac"));
        Map<?, ?> data = (Map<?, ?>) up.get("data");
        assertEquals("68.5", data.get("weight"));
        assertEquals("23.2", data.get("bmi"));
        assertEquals("22.1", data.get("fat"));
        assertEquals("72", data.get("pulse"));
        // The upload carries the same 13 items, each as a string.
        assertEquals(13, data.size());
        // Read after await so the toast shown on the upload's response is already there.
        assertEquals("上传数据成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the screen and idling one second drops the link to the scale.
        controller.pause().stop().destroy();
        idle(1);
        assertFalse(scale.isLinked());
    }

    @Test
    public void measureWithoutAProfileToastsAndDoesNotConnect() {
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        // Removes the profile stored in setUp, so the screen has no user.
        MyApp.getIns().setUserBean(null);
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        start(DravanexActivity.class, new Intent(MyApp.app, DravanexActivity.class).putExtra("INTENT_VALUE", MAC));
        // The missing profile gives one toast when the screen starts and a different one when the
        // scale advertises, and the scale is never linked.
        assertEquals("用户信息为空", ShadowToast.getTextOfLatestToast());
        advertise(scale);
        assertEquals("用户信息错误", ShadowToast.getTextOfLatestToast());
        assertFalse(scale.isLinked());
    }

    /** With MyApp's own start the licence check refuses: the screens stay as their code leaves them. */
    @Test
    public void withTheLicenceRefusedTheScreensFindNoScale() {
        // No passedLicence call here, so the refusal set in setUp stands.
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        Activity add = start(AddDravanexBleActivity.class, new Intent(MyApp.app, AddDravanexBleActivity.class));
        advertise(scale);
        // The advert changes nothing, and the add screen still reaches its failure section after a
        // minute.
        assertEquals(View.VISIBLE, visibility(add, R.id.ll_config_wifi));
        idle(61);
        assertEquals(View.VISIBLE, visibility(add, R.id.ll_result_failure));
        // The add screen is destroyed here because controller only keeps the latest screen, and
        // tearDown destroys only that one.
        controller.pause().stop().destroy();

        Activity measure = start(DravanexActivity.class, new Intent(MyApp.app, DravanexActivity.class).putExtra("INTENT_VALUE", MAC));
        advertise(scale);
        idle(61);
        // The measure screen stays on its scanning section and links nothing, even after a minute.
        assertEquals(View.VISIBLE, visibility(measure, R.id.ll_scan));
        assertFalse(scale.isLinked());
    }

    /** A left add screen keeps no countdown running. */
    @Test
    public void leftAddScreenShowsNothingLater() {
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        Activity add = start(AddDravanexBleActivity.class, new Intent(MyApp.app, AddDravanexBleActivity.class));
        // Destroyed before the minute is up. The failure section is still hidden after 61 s, so
        // destruction stopped the countdown.
        controller.pause().stop().destroy();
        idle(61);
        assertEquals(View.GONE, visibility(add, R.id.ll_result_failure));
    }

    @Test
    public void bleQnManagerMeasuresAndUploadsForThePageUser() throws Exception {
        QNTestSupport.passedLicence(QNTestSupport.LICENCE);
        BleTestSupport.login();
        StandInScale scale = new StandInScale(MAC, "QN-Scale", "04E4", 130).on();
        // goDevice {"type":2,"op_type":1,...} as MainActivity reads it
        DeviceBean bean = MyApp.getIns().getGson().fromJson("{\"productId\":\"dravanex-electronic-scale-cs20e\",\"type\":2,\"op_type\":1,"
                + "\"deviceHardwareId\":\"" + MAC + "\",\"userBean\":{\"height\":172,\"gender\":1,\"birthday\":\"1990-05-12\"}}", DeviceBean.class);
        // The manager is driven directly, with no screen. Its Handler is on the main Looper, so
        // its work runs as that Looper is idled.
        BleQNManager.getIns().startScanAndConnect(MyApp.app, new Handler(Looper.getMainLooper()), bean.getDeviceHardwareId(), bean.getUserBean());
        StandInScale other = new StandInScale("C4:00:00:00:00:02", "QN-Scale", "04E4", 130).on();
        advertise(other);
        // As on the screen, a scale with another MAC is left unlinked.
        assertFalse(other.isLinked());
        advertise(scale);
        assertTrue(scale.isLinked());
        scale.measure(68.5, 500, 450, 72);
        idle(1);
        await(() -> server.deviceData().size() == 1);
        Map<?, ?> data = (Map<?, ?>) server.deviceData().get(0).get("data");
        assertEquals(MAC, server.deviceData().get(0).get("mac"));
        // The same reading gives the same fat value of 22.1 here, computed with the profile passed
        // in from the page.
        assertEquals("22.1", data.get("fat"));

        BleQNManager.getIns().stopScanAndConnect();
        idle(1);
        // stopScanAndConnect followed by a second of idle drops the link.
        assertFalse(scale.isLinked());
    }
}
