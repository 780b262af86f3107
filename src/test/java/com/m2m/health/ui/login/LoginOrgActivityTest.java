/*
 * Drives the splash screen and the store picker under Robolectric against a local HTTP server, and
 * checks Hawk storage, started intents, dialogs and toasts. Each test starts the server on a free
 * port in setUp and publishes its URL in the m2m.backend system property. tearDown drains the main
 * Looper, stops the server and clears the property. Replies arrive through the main Looper, so
 * tests call await to pump it until a condition holds. picker builds the activity and waits for
 * its loading dialog to close, and shownDialog and firstStore read what the activity has put on
 * screen.
 */
package com.m2m.health.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.m2m.health.MainActivity;
import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.LoginBean;
import com.m2m.health.ui.TransparentFlashActivity;
import com.m2m.health.utils.PermissionsUtils;
import com.m2m.health.widget.AppUpdateDialog;
import com.m2m.health.widget.CommonDialog;
import com.m2m.health.widget.SelectShopDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The splash and the store picker, with the real MyApp and the backend stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginOrgActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system choose a free port; the chosen URL is then put under m2m.backend
        // for the code under test to read.
        server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debounce re-enable clicks before the Looper is reset
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // Stopping the server and clearing the property leaves the JVM as setUp expects to find it
        // for the next test.
        System.clearProperty("m2m.backend");
    }

    /**
     * Step 0 only runs tasks already due on the main Looper, without moving its clock; it is used
     * where only network callbacks are awaited.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        await(0, done);
    }

    /**
     * Runs the main Looper until done holds (OkHttp's threads post their callbacks there), moving
     * the clock on by step ms each time (AMap's own timers run on it).
     */
    static void await(long step, BooleanSupplier done) throws InterruptedException {
        // The 15-second limit uses the real wall clock, since the Looper's clock only moves when
        // idleFor advances it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping gives real time to background threads so they can post more callbacks
            // before the next drain.
            Thread.sleep(10);
        }
    }

    /**
     * ShadowDialog lists dialogs shown so far, including ones since dismissed, so the isShowing
     * check keeps only live ones; the first match wins and null means none of that type is
     * showing.
     */
    static Dialog shownDialog(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The picker once its token and store list have come (its loading dialog is gone). */
    private LoginOrgActivity picker(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; a null intent launches it
        // with no extras.
        LoginOrgActivity activity = Robolectric.buildActivity(LoginOrgActivity.class, intent).setup().get();
        // The loading dialog is read through a static getter on BaseActivity, and null there is
        // the sign that the token and store requests have finished.
        await(() -> BaseActivity.getLoadingDialog() == null);
        return activity;
    }

    private void grantLocation() {
        // Grants the same four permissions that the permission test later reports as asked, so the
        // activity finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static android.location.LocationManager locationService() {
        return (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void splashRoutesToStorePickerOrToMain() {
        ActivityController<TransparentFlashActivity> splash = Robolectric.buildActivity(TransparentFlashActivity.class).setup();
        // With no stored user, nothing is started at 1400 ms, but the picker is started by 1600 ms
        // and the splash is finishing, which puts the delay between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginOrgActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // A stored user under Hawk_User_Info switches the route to MainActivity, which is started
        // without the intent_type extra.
        Hawk.put("Hawk_User_Info", new LoginBean.DataBean());
        splash = Robolectric.buildActivity(TransparentFlashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("intent_type"));
    }

    @Test
    public void updateCheckOnEntryDownloadsAndStartsTheInstall() throws Exception {
        // Only storage is granted here; the update dialog's fields must match the version, size
        // and notes that the local server offers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginOrgActivity activity = Robolectric.buildActivity(LoginOrgActivity.class).setup().get();
        await(() -> shownDialog(AppUpdateDialog.class) != null);
        Dialog dialog = shownDialog(AppUpdateDialog.class);
        assertEquals("1.1.0_2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("1.00KB", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("1.修复已知问题\n2.优化体验", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // Confirming starts the download; waiting for a started activity means waiting for the
        // install intent, by which time the progress bar and its label must both read 100.
        dialog.findViewById(R.id.btn_comfirm).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.seekBar_run)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("com.m2m.health.fileProvider", uri.getAuthority());
        byte[] apk;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/m2m-health-1.1.0.apk")) {
            apk = in.readAllBytes();
        }
        File file = new File(activity.getCacheDir(), "download_apk/app.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The URI path names download_apk_cache while the file sits in download_apk under the
        // cache dir, so the provider maps one name to the other.
        assertEquals("/download_apk_cache/app.apk", uri.getPath());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // Raising the installed versionCode to 2 makes the offered build not newer, so no update
        // dialog may appear.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        picker(null);
        // The short real sleep and a further drain give a late update reply time to post before
        // the test asserts that the dialog is absent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(AppUpdateDialog.class));
    }

    @Test
    public void logoutComesBackWithTheStackClearedAndTheSessionReset() throws Exception {
        // A stored user, an old org token and resetLogin are set before launch so the test can see
        // each one cleared or replaced.
        Hawk.put("Hawk_User_Info", new LoginBean.DataBean());
        Hawk.put("Hawk_org_token", "old");
        Hawk.put("resetLogin", true);
        Activity before = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The intent_type extra marks the logout entry: the earlier LoginActivity must be
        // finishing, the user and resetLogin entries removed, and a fresh token stored that
        // differs from old.
        picker(new Intent(app(), LoginOrgActivity.class).putExtra("intent_type", true));
        assertTrue(before.isFinishing());
        assertFalse(Hawk.contains("Hawk_User_Info"));
        assertFalse(Hawk.contains("resetLogin"));
        String token = Hawk.get("Hawk_org_token");
        assertNotNull(token);
        assertNotEquals("old", token);
    }

    @Test
    public void failedShopTokenDoesNotLeaveTheLoadingDialog() throws Exception {
        // With the server stopped before launch the token request fails; the loading dialog must
        // still close and no token may be stored.
        server.stop();
        Robolectric.buildActivity(LoginOrgActivity.class).setup();
        await(() -> BaseActivity.getLoadingDialog() == null);
        assertFalse(Hawk.contains("Hawk_org_token"));
    }

    /** The one test that runs AMap: its threads don't outlive a test, so a second use in the JVM hangs. */
    @Test
    public void locatesThenListsNearbyStores() throws Exception {
        grantLocation();
        android.location.LocationManager gps = locationService();
        shadowOf(gps).setLocationEnabled(true);
        LoginOrgActivity activity = Robolectric.buildActivity(LoginOrgActivity.class).setup().get();
        // no fix, key or network: AMap's error path, then the list for the fallback point
        await(1000, () -> BaseActivity.getLoadingDialog() == null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取定位失败："));
        assertFalse(Hawk.contains("Longitude"));
        assertEquals("M2M健康顺德中心", firstStore(activity));

        // location switched on again, now with a GPS fix: AMap's fix (shifted to its map datum) is
        // kept for the page and the list is fetched for it
        activity.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        // simulateLocation only reaches listeners already registered, so the position is sent only
        // once a GPS request exists.
        await(100, () -> !shadowOf(gps).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.33);
        fix.setLatitude(23.135);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        await(100, () -> Hawk.contains("Latitude"));
        // The 0.01 tolerance allows for the shift from the simulated 113.33 and 23.135 to the
        // stored coordinates.
        assertEquals(113.335, Hawk.get("Longitude"), 0.01);
        assertEquals(23.132, Hawk.get("Latitude"), 0.01);
        // The list is fetched again for the new point, so the first entry changes away from the
        // fallback point's nearest store.
        await(() -> "M2M健康天河中心".equals(firstStore(activity)));
    }

    @Test
    public void permissionsAskedAndGrantedBeforeCountAsGranted() throws Exception {
        LoginOrgActivity activity = picker(null);
        grantLocation();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Zeros in the results array equal PackageManager.PERMISSION_GRANTED, so this reports
        // every asked permission as granted for request code 1.
        PermissionsUtils.getIns().onRequestPermissionsResult(1, asked, new int[4]); // all granted (0)
        // requestPermissions_Type must then return true for the same code, because the permissions
        // are also held.
        assertTrue(PermissionsUtils.getIns().requestPermissions_Type(activity, 1));
    }

    @Test
    public void commonDialogShowsItsLoadingView() throws Exception {
        CommonDialog dialog = new CommonDialog(picker(null));
        dialog.setShowLoadingView(true);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.loading_view).getVisibility());
    }

    /**
     * Opens the store dialog, reads the first row's text and dismisses the dialog, so the next
     * call's shownDialog cannot return a stale one.
     */
    private static String firstStore(LoginOrgActivity activity) {
        activity.findViewById(R.id.rl_org).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectShopDialog dialog = (SelectShopDialog) shownDialog(SelectShopDialog.class);
        String first = ((TextView) ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.tv_content)).getText().toString();
        dialog.dismiss();
        return first;
    }

    @Test
    public void locationOffListsForTheFallbackPointThenPicksAStoreAndContinuesToLogin() throws Exception {
        grantLocation();
        // With location switched off the activity shows a CommonDialog asking for location
        // services; confirming it still leads to a list for the fallback point.
        shadowOf(locationService()).setLocationEnabled(false);
        LoginOrgActivity activity = Robolectric.buildActivity(LoginOrgActivity.class).setup().get();
        await(() -> shownDialog(CommonDialog.class) != null);
        CommonDialog dialog = (CommonDialog) shownDialog(CommonDialog.class);
        assertEquals("请打开手机定位服务，以便获取附近门店", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        await(() -> BaseActivity.getLoadingDialog() == null);

        // Pressing login with no store chosen must toast the choose-store prompt.
        activity.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择附近门店", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_org).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectShopDialog shops = (SelectShopDialog) shownDialog(SelectShopDialog.class);
        RecyclerView list = shops.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Clicking the second of the three rows must close the dialog and put that store's name in
        // tv_org.
        list.getChildAt(1).performClick();
        assertFalse(shops.isShowing());
        assertEquals("M2M健康佛山中心", ((TextView) activity.findViewById(R.id.tv_org)).getText().toString());

        activity.findViewById(R.id.tv_login).performClick();
        // Login then stores the chosen shop's id and a name under the Haas_ keys, starts
        // LoginActivity and finishes the picker; the stored name is not the text shown in tv_org.
        assertEquals("1002", Hawk.get("Haas_shop_id"));
        assertEquals("佛山禅城店", Hawk.get("Haas_shop_name"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
