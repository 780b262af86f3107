/*
 * Exercises MainActivity under Robolectric as its web page meets it. Each test starts a local
 * BackendServer, points the app at it through the "m2m.backend" system property, and launches the
 * activity through WebHostSupport. Tests then call the WebView client and chrome callbacks
 * directly instead of loading real pages. Assertions read what the activity left on Robolectric
 * shadows: the last loaded or evaluated URL, shown dialogs and toasts, started intents and window
 * flags. Work the activity posts to the main Looper appears only after the Looper is idled.
 */
package com.m2m.health;

import static com.m2m.health.WebHostSupport.await;
import static com.m2m.health.WebHostSupport.lastScript;
import static com.m2m.health.WebHostSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.m2m.health.bean.UserBean;
import com.m2m.health.function.ble.BleTestSupport;
import com.m2m.health.utils.GlideEngine;
import com.m2m.health.widget.CommonDialog;
import com.m2m.health.widget.LoadingViewDialog;
import com.m2m.health.widget.SelectDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The web host: page load, what it writes into the page, title bar, back, start-up data, results to the page, and its web chrome. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL a plain launch loads. It also serves as the origin of the fake permission requests
     * and SSL errors below.
     */
    private static final String START = "https://h.healthapp.example/?app_id=m2m-health-app";
    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A fresh backend for each test, which the app finds through the system property set on
        // the next line.
        server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
    }

    @After
    public void tearDown() {
        // Guards teardown when a test failed before launching the activity.
        if (controller != null) {
            // Runs the rest of the lifecycle, so the activity's pause, stop and destroy code runs
            // before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
        // Cleared so the backend URL does not carry over to other test classes run in the same
        // JVM.
        System.clearProperty("m2m.backend");
    }

    /**
     * WebHostSupport.launch also waits until the start-up HTTP calls are done and idles the
     * Looper. The controller is kept for tearDown.
     */
    private MainActivity start(Intent intent) {
        controller = WebHostSupport.launch(intent);
        activity = controller.get();
        return activity;
    }

    private MainActivity start() {
        return start(new Intent(MyApp.app, MainActivity.class));
    }

    /**
     * The WebViewClient set on the system WebView inside the X5 view. Tests call its callbacks by
     * hand in place of real page events.
     */
    private WebViewClient client() {
        return shadowOf(page(activity)).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(page(activity)).getWebChromeClient();
    }

    /**
     * Runs tasks posted to the main Looper, such as a queued toast.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoadsBehindTheLoadingDialogUntilFinished() {
        start();
        assertEquals(START, shadowOf(page(activity)).getLastLoadedUrl());
        // Keeps the last LoadingViewDialog among every dialog shown since launch.
        LoadingViewDialog loading = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingViewDialog) {
                loading = (LoadingViewDialog) d;
            }
        }
        assertTrue(loading.isShowing());
        // Simulates the start page finishing, which must dismiss the dialog.
        client().onPageFinished(page(activity), START);
        assertFalse(loading.isShowing());
    }

    @Test
    public void resourceLoadsWriteTheNativeValuesIntoLocalStorage() {
        // Hawk values set before launch are the ones expected in the page under the
        // preferredApp_shop_ keys.
        Hawk.put("Haas_shop_id", "1001");
        Hawk.put("Haas_shop_name", "顺德大良店");
        // The intent_type extra set to true is expected to appear in the page as preferredApp '1'.
        start(new Intent(MyApp.app, MainActivity.class).putExtra("intent_type", true));
        // A resource load triggers the write; the script checked is the last one evaluated.
        client().onLoadResource(page(activity), START);
        String script = shadowOf(page(activity)).getLastEvaluatedJavascript();
        // The expected status-bar height in dp is the pixel height divided by density, plus 0.5,
        // then truncated. For example, 63 px at density 2.625 gives 24.0 + 0.5, which becomes 24.
        int dp = (int) (activity.getResources().getDimensionPixelSize(activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android")) / activity.getResources().getDisplayMetrics().density + 0.5f);
        assertTrue(script, script.contains("window.localStorage.setItem('StatusbarHeight','" + dp + "');"));
        assertTrue(script, script.contains("window.localStorage.setItem('mac','" + MyApp.getIns().getWifiMac() + "');"));
        assertTrue(script, script.contains("window.localStorage.setItem('preferredApp','1');"));
        assertTrue(script, script.contains("window.localStorage.setItem('preferredApp_shop_id','1001');"));
        assertTrue(script, script.contains("window.localStorage.setItem('preferredApp_shop_name','顺德大良店');"));
    }

    @Test
    public void titleBarShowsOnlyOnItsPagesAndOtherSites() {
        start();
        View top = activity.findViewById(R.id.ll_top);
        // Each row pairs a page with the title-bar visibility it must produce. Pages on the app's
        // own host differ only by path, while another host shows the bar.
        String[][] pages = {
                {"https://h.healthapp.example/jkyy-evaluation?id=1", "visible"},
                {"https://h.healthapp.example/home", "gone"},
                {"https://h.healthapp.example/communicationmessage", "visible"},
                {"https://h.healthapp.example/mine", "gone"},
                {"https://www.other.example/article", "visible"}};
        for (String[] p : pages) {
            ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).loadUrl(p[0]);
            // A resource load after each page is what runs the visibility check.
            client().onLoadResource(page(activity), p[0] + "/logo.png");
            assertEquals(p[0], p[1].equals("visible") ? View.VISIBLE : View.GONE, top.getVisibility());
        }
        // A resource loads before the page has a url: nothing to decide yet.
        shadowOf(page(activity)).pushEntryToHistory(null);
        // With no current URL, the bar keeps what the last row left, which is visible.
        client().onLoadResource(page(activity), "https://h.healthapp.example/app.js");
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void backAtTheStartExitsOnTheSecondPress() {
        start();
        // The first back press on the start page only warns with a toast.
        activity.onBackPressed();
        // The toast is posted, so the Looper must run before its text can be read.
        idle();
        assertEquals("再按一次退出M2M健康", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after the first finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOffTheStartGoesBackInThePage() {
        start();
        ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).loadUrl("https://h.healthapp.example/shop");
        // With page history, back goes back inside the WebView instead of finishing.
        shadowOf(page(activity)).setCanGoBack(true);
        activity.onBackPressed();
        // One press gives exactly one goBack call.
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Off the start page but with no history left, back finishes the activity.
        shadowOf(page(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileAndHealthRangesAreLoadedIntoMyApp() throws Exception {
        // With a user logged in, start-up fetches the profile and the ranges file from the
        // backend.
        BleTestSupport.login();
        start();
        // Both values arrive through OkHttp callbacks, so the test polls until both are set.
        await(() -> MyApp.getIns().getUserBean() != null && MyApp.getIns().getPropertyRange() != null);
        UserBean user = MyApp.getIns().getUserBean();
        assertEquals(1, user.getGender());
        assertEquals("1990-05-12", user.getBirthday());
        // Age depends on today's date, so the expected value is computed the same way instead of
        // fixed.
        assertEquals(java.time.Period.between(java.time.LocalDate.of(1990, 5, 12), java.time.LocalDate.now()).getYears(), user.getAge());
        assertEquals(172, user.getHeight());
        assertEquals(68.5, user.getWeight(), 0);
        // The ranges file, as the server holds it.
        try (InputStream in = new URL(server.url() + "/static/healthConfig_v2.json").openStream()) {
            // The stored ranges, encoded as UTF-8, must equal the server's file byte for byte.
            assertArrayEquals(in.readAllBytes(), MyApp.getIns().getPropertyRange().getBytes("UTF-8"));
        }
    }

    @Test
    public void addedDeviceIsHandedToThePage() {
        // Preconditions for adding a device: location on, and the Bluetooth scan, connect and
        // advertise permissions granted.
        BleTestSupport.setLocation(true);
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        start();
        // Calls the bridge method the page would call, passing the product as JSON.
        WebHostSupport.js(activity, "goAddDevice", "{\"productId\":\"bionanti-BK100\"}");
        // The add screen is started for a result; its intent is needed to answer it.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The add screen answers with the product and the hardware id it bound.
        shadowOf(activity).receiveResult(add, 100, new Intent().putExtra("intent_type", "bionanti-BK100").putExtra("INTENT_VALUE", "ABC123"));
        // The page gets the product and hardware ids merged into one JSON object, passed to
        // returnAddDevice through a javascript: URL.
        assertEquals("javascript:returnAddDevice('{\"productId\":\"bionanti-BK100\",\"deviceHardwareId\":\"ABC123\"}')", lastScript(activity));
    }

    private static void grant(String... permissions) {
        // Granted on the application shadow, where the activity's permission checks look.
        shadowOf(MyApp.app).grantPermissions(permissions);
    }

    /** PictureSelector ignores an open within 600 ms of the last (elapsedRealtime, near 0 here): the user waits. */
    private static void allowNextPick() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // -1000 is more than 600 ms before an elapsedRealtime near 0, so the next open is not
        // taken as a double click.
        last.setLong(null, -1000);
    }

    /** A page's file input. */
    private static WebChromeClient.FileChooserParams input(int mode, String... accept) {
        // Only the mode and accept types matter here. Mode 0 is a single-file open and 1 is a
        // multiple-file open; the other getters return nothing.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return accept;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /**
     * A picked item with only its path set; that path becomes the Uri the page receives.
     */
    private static LocalMedia media(String path) {
        LocalMedia m = new LocalMedia();
        m.setPath(path);
        return m;
    }

    @Test
    public void fileInputPicksThroughPictureSelectorWithGlide() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Without this, an open right after launch falls inside the 600 ms window and is ignored.
        allowNextPick();
        // Returning true tells the WebView the app will answer the callback itself.
        assertTrue(chrome().onShowFileChooser(page(activity), chosen::set, input(1, "image/*")));
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The test reads the current picker config from PictureSelector's singleton and calls its
        // result listener as the picker would.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertTrue(config.imageEngine instanceof GlideEngine);
        assertEquals(SelectMimeType.ofImage(), config.chooseMode);
        // A multiple-file input allows up to 9 picks.
        assertEquals(9, config.maxSelectNum);
        // The user picks two pictures.
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media("content://media/external/images/media/21"));
        picked.add(media("content://media/external/images/media/22"));
        // Each picked path is parsed into a Uri, in order, and handed to the page's callback.
        config.onResultCallListener.onResult(picked);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/media/21"), Uri.parse("content://media/external/images/media/22")}, chosen.get());

        // A later single-file input takes one file; backing out answers the page with nothing.
        allowNextPick();
        // Preset to a non-null value, so a null after cancel proves the callback ran.
        chosen.set(new Uri[0]);
        // A single-file input with a video type switches the picker to video mode.
        chrome().onShowFileChooser(page(activity), chosen::set, input(0, "video/*"));
        // Re-read after the second open so the assertions see its settings.
        config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(SelectMimeType.ofVideo(), config.chooseMode);
        assertEquals(1, config.maxSelectNum);
        // Cancelling answers the page with null rather than an empty array.
        config.onResultCallListener.onCancel();
        assertNull(chosen.get());
    }

    @Test
    public void otherFilesComeFromTheFileManager() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // A type that is neither image nor video shows a SelectDialog of sources instead of
        // opening the picker.
        chrome().onShowFileChooser(page(activity), chosen::set, input(0, "application/pdf"));
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        // Measured and laid out by hand so its rows exist as child views that can be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).performClick(); // 文件管理
        // Clicking the second row starts a content pick for any type.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("*/*", pick.intent.getType());
        // receiveResult below sends the answer back under this same request code.
        assertEquals(102, pick.requestCode);
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The single Uri in the result's data reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get());
    }

    /** A page's getUserMedia request. */
    private static class Request extends PermissionRequest {
        /**
         * What the page asked for, as returned by getResources.
         */
        final String[] resources;
        /**
         * Null until grant is called; after that, the resources the app allowed.
         */
        String[] granted;
        /**
         * Set when the app refuses the request.
         */
        boolean denied;

        Request(String... resources) {
            this.resources = resources;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(START);
        }

        @Override
        public String[] getResources() {
            return resources;
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    @Test
    public void pageCameraAndMicRequestAsksTheUser() {
        start();
        // Camera, microphone and MIDI are asked for together.
        Request both = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome().onPermissionRequest(both);
        // Confirming grants only camera and microphone; MIDI is left out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}, both.granted);

        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(camera);
        // A camera-only request also goes through a CommonDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // Cancelling denies the request and grants nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertTrue(camera.denied);
        assertNull(camera.granted);

        // Kept so the check below can show that no new dialog appeared.
        Dialog shown = ShadowDialog.getLatestDialog();
        Request midi = new Request(PermissionRequest.RESOURCE_MIDI_SYSEX);
        // A request with neither camera nor microphone is denied at once, with no dialog.
        chrome().onPermissionRequest(midi);
        assertTrue(midi.denied);
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        start();
        // A plain view passed in as the page's full-screen video.
        View video = new FrameLayout(activity);
        AtomicReference<Boolean> hidden = new AtomicReference<>(false);
        // The callback records when the app tells the page that full screen has ended.
        chrome().onShowCustomView(video, () -> hidden.set(true));
        // The container hidden while the video shows is the WebView's grandparent. The video is
        // added beside it, under the same parent.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.webView).getParent().getParent();
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(video.getParent() == container.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Hiding reverses each step: the callback is called, the video is removed, the container
        // is shown and the flag is cleared.
        chrome().onHideCustomView();
        assertTrue(hidden.get());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void telLinksOpenTheDialerWebLinksLoadInPlace() {
        start();
        // A tel: link returns true and opens a view intent carrying the same URI.
        assertTrue(client().shouldOverrideUrlLoading(page(activity), "tel:4008001234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        // Web links also return true, because the app loads them itself in the same WebView.
        assertTrue(client().shouldOverrideUrlLoading(page(activity), "https://h.healthapp.example/news"));
        assertEquals("https://h.healthapp.example/news", shadowOf(page(activity)).getLastLoadedUrl());
        // A web link starts no external app.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A local file is left to the WebView's own rules, not loaded by the app.
        assertFalse(client().shouldOverrideUrlLoading(page(activity), "file:///sdcard/Download/report.html"));
        // Returning false leaves the last loaded URL unchanged.
        assertEquals("https://h.healthapp.example/news", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void sslErrorsAreRefused() {
        start();
        AtomicReference<String> answer = new AtomicReference<>();
        // Records which of the two handler methods the app calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer.set("proceed");
            }

            @Override
            public void cancel() {
                answer.set("cancel");
            }
        };
        // An untrusted-certificate error for the start URL; the app must cancel rather than
        // proceed.
        client().onReceivedSslError(page(activity), handler,
                new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, START));
        assertEquals("cancel", answer.get());
    }
}
