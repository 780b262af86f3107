/*
 * Robolectric tests for MainActivity's page bridge. Each test calls methods by name through
 * WebHostSupport.js or jsOffMain and then checks what follows: started intents and their extras,
 * dialogs, toasts, Hawk entries, the last script loaded, MediaStore rows and the queries that
 * reach a WeChat provider. setUp starts a fresh BackendServer, points "m2m.backend" at it and
 * clears the recorded WeChat queries. tearDown destroys any started activity, clears the scan
 * scene, stops the BK100 manager and drops its instance. installWeChat makes WeChat appear
 * installed, with the signature the opensdk reads and a provider that records the queries.
 * ZXing-drawn code bitmaps are what the scan screen sees.
 */
package com.m2m.health;

import static com.m2m.health.WebHostSupport.await;
import static com.m2m.health.WebHostSupport.js;
import static com.m2m.health.WebHostSupport.lastScript;
import static com.m2m.health.WebHostSupport.jsOffMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.m2m.health.function.ble.BleTestSupport;
import com.m2m.health.function.ble.BleTestSupport.Peripheral;
import com.m2m.health.function.ble.constants.BleConstants;
import com.m2m.health.function.ble.device.BleBK100Manager;
import com.m2m.health.function.jiguang.JPush;
import com.m2m.health.ui.device.AddBleDeviceActivity;
import com.m2m.health.ui.device.AddDravanexBleActivity;
import com.m2m.health.ui.device.DravanexActivity;
import com.m2m.health.ui.device.LepuBloodLipidActivity;
import com.m2m.health.ui.device.NiaoScanActivity;
import com.m2m.health.ui.device.OrgAddDravanexActivity;
import com.m2m.health.ui.device.OrgAddLefuActivity;
import com.m2m.health.ui.login.LoginOrgActivity;
import com.m2m.health.widget.LoadingDialog;
import com.m2m.health.widget.LoadingViewDialog;
import com.m2m.health.widget.PermissionDialog;
import com.m2m.health.widget.ScanTypeDialog;
import com.m2m.health.wxapi.WXManager;
import com.m2m.health.wxapi.WXPayEntryActivity;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** window.Android.* as the page calls it, with WeChat and push as MyApp starts them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private BackendServer server;
    /**
     * Stays null in tests that never call start, so tearDown skips the lifecycle calls for them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
        // requests is static and so outlives each test; clearing it here keeps each count starting
        // at zero.
        WeChatProvider.requests.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the started MainActivity through pause, stop and destroy in that order.
            controller.pause().stop().destroy();
        }
        ScanKitActivity.setScene(null);
        // Scanning and connecting are stopped first, and settle() lets pending BLE work run out
        // before the shared instance field is set to null.
        BleBK100Manager.getIns().stopScanAndConnect();
        BleTestSupport.settle();
        BleBK100Manager.instance = null;
        server.stop();
        // The property is removed so that nothing after this test reads this server's URL.
        System.clearProperty("m2m.backend");
    }

    private MainActivity start() {
        controller = WebHostSupport.launch(new Intent(MyApp.app, MainActivity.class));
        activity = controller.get();
        return activity;
    }

    private void grant(String... permissions) {
        shadowOf(MyApp.app).grantPermissions(permissions);
    }

    private static String toast() {
        // Runs the work posted to the main Looper first, so a toast posted there is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A picture of a code, as the scan screen's camera would see it. */
    private static Bitmap code(String text, BarcodeFormat format, int w, int h) throws Exception {
        // The bitmap takes its size from the matrix ZXing returns, not directly from w and h. Set
        // bits become black pixels and clear bits white ones.
        BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** The scan screen the bridge opened runs with what its camera sees; its result goes back to MainActivity. */
    private void scanWith(Bitmap scene) {
        // Takes the scan request off MainActivity's queue and asserts that it targets
        // ScanKitActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanKitActivity.class.getName(), started.intent.getComponent().getClassName());
        ScanKitActivity.setScene(scene);
        // The scan screen is expected to decode the scene during setup and finish at once.
        ScanKitActivity scan = Robolectric.buildActivity(ScanKitActivity.class, started.intent).setup().get();
        assertTrue(scan.isFinishing());
        // Delivers the scan screen's result code and data back to MainActivity, as
        // onActivityResult would receive them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void statusBarHeightInDpAndCloseWebViewKeepsThePage() {
        start();
        // The expected value is the framework's status_bar_height in pixels divided by the density
        // and rounded: 72 px at density 3 gives 24.
        int px = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(Math.round(px / activity.getResources().getDisplayMetrics().density), js(activity, "getStatusBarHeight"));
        js(activity, "closeWebView");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tokenIsTheShopTokenOnTheAppsOwnSiteOnly() throws Exception {
        // login() leaves an org token in Hawk under "Hawk_org_token", which the bridge is expected
        // to return unchanged.
        BleTestSupport.login();
        start();
        String token = Hawk.get("Hawk_org_token");
        assertNotNull(token);
        assertEquals(token, js(activity, "getToken"));
        // Another site opened in the WebView does not get it.
        ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).loadUrl("https://www.other.example/article");
        // Once the WebView has loaded a page on another host, getToken answers null.
        assertNull(js(activity, "getToken"));
    }

    @Test
    public void locationIsTheStoredFix() throws Exception {
        start();
        // With no longitude stored, the answer is exactly 0.0 (delta 0).
        assertEquals(0.0, new JSONObject((String) js(activity, "getLocation")).getDouble("longitude"), 0);
        // As LocationManager keeps a fix.
        Hawk.put("Longitude", 113.268);
        Hawk.put("Latitude", 22.806);
        JSONObject location = new JSONObject((String) js(activity, "getLocation"));
        assertEquals(113.268, location.getDouble("longitude"), 0);
        assertEquals(22.806, location.getDouble("latitude"), 0);
    }

    @Test
    public void logoutOpensTheStorePickerOnce() {
        start();
        // A logout starts LoginOrgActivity with intent_type true and finishes MainActivity. The
        // second call starts nothing more.
        js(activity, "logout");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginOrgActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intent_type", false));
        assertTrue(activity.isFinishing());
        js(activity, "logout");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanCodeAsksTheTypeThenHandsTheCodeToThePage() throws Exception {
        grant(Manifest.permission.CAMERA);
        start();
        js(activity, "openScanCode");
        ScanTypeDialog dialog = (ScanTypeDialog) ShadowDialog.getLatestDialog();
        // btn_1 chooses the type. The QR scene that follows is expected to be read.
        dialog.findViewById(R.id.btn_1).performClick();
        scanWith(code("M2M-0001", BarcodeFormat.QR_CODE, 300, 300));
        // The code reaches the page as a quoted argument to scanCodeResult.
        assertEquals("javascript:scanCodeResult('M2M-0001')", lastScript(activity));

        js(activity, "openScanCode");
        ScanTypeDialog again = (ScanTypeDialog) ShadowDialog.getLatestDialog();
        again.cancel();
        // idle() runs the work posted by cancelling. The page then gets scanCodeResult() with no
        // argument, and no scan screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:scanCodeResult()", lastScript(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void scanCodeByTypeReadsOnlyThoseCodes() throws Exception {
        grant(Manifest.permission.CAMERA);
        start();
        // Passing a type skips the type dialog; scanWith finds the scan request straight away.
        js(activity, "openScanCode", "{\"type\":2}");
        scanWith(code("6901234567892", BarcodeFormat.EAN_13, 400, 150));
        assertEquals("javascript:scanCodeResult('6901234567892')", lastScript(activity));

        // A QR code is not a bar code: the scan is cancelled.
        js(activity, "openScanCode", "{\"type\":2}");
        scanWith(code("M2M-0002", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals("javascript:scanCodeResult()", lastScript(activity));

        // With an empty option object, the CODE_128 code is read as well.
        js(activity, "openScanCode", "{}");
        scanWith(code("M2M-0003", BarcodeFormat.CODE_128, 400, 150));
        assertEquals("javascript:scanCodeResult('M2M-0003')", lastScript(activity));
    }

    @Test
    public void scanCodeWithoutCameraAsksForItFirst() {
        start();
        js(activity, "openScanCode", "{\"type\":1}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // CAMERA is the only permission asked for.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(request.requestedPermissions));
        // Only the permission request went out: no scan.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The answer is kept for later prompts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        Map<String, Integer> kept = Hawk.get("PermissionsResult");
        assertEquals(Integer.valueOf(-1), kept.get(Manifest.permission.CAMERA));
    }

    @Test
    public void addDeviceOpensTheScreenOfEachProduct() {
        // Location on, plus the scan, connect and advertise Bluetooth permissions, lets every
        // product route open.
        BleTestSupport.setLocation(true);
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        start();
        // Each row maps a productId to the screen it must open. Both bionanti products open
        // AddBleDeviceActivity and differ only in their intent_type extra.
        String[][] routes = {
                {"dravanex-electronic-scale-cs20e", AddDravanexBleActivity.class.getName()},
                {"dravanex-electronic-scale", OrgAddDravanexActivity.class.getName()},
                {"lefu-electronic-scale", OrgAddLefuActivity.class.getName()},
                {"bionanti-BK100", AddBleDeviceActivity.class.getName()},
                {"bionanti-BK280", AddBleDeviceActivity.class.getName()}};
        for (String[] route : routes) {
            js(activity, "goAddDevice", "{\"productId\":\"" + route[0] + "\"}");
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(route[1], next.intent.getComponent().getClassName());
            // Every add-device screen is started for a result with request code 200.
            assertEquals(200, next.requestCode);
            if (route[0].startsWith("bionanti")) {
                assertEquals(route[0], next.intent.getStringExtra("intent_type"));
            }
        }
        // An unknown product opens nothing, and the bridge lives on.
        js(activity, "goAddDevice", "{\"productId\":\"no-such-scale\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With location off, adding a BLE product gives the toast checked below and starts no
        // screen.
        BleTestSupport.setLocation(false);
        js(activity, "goAddDevice", "{\"productId\":\"bionanti-BK100\"}");
        assertEquals("请先打开手机定位服务", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deviceOpensItsScreenOrLinksTheAnalyser() throws Exception {
        BleTestSupport.phoneReady();
        start();
        // For type 1 the deviceHardwareId is passed on as the INTENT_VALUE extra of the device's
        // screen.
        js(activity, "goDevice", "{\"type\":1,\"productId\":\"dravanex-electronic-scale-cs20e\",\"deviceHardwareId\":\"C1:C2:C3:C4:C5:C6\"}");
        Intent scale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DravanexActivity.class.getName(), scale.getComponent().getClassName());
        assertEquals("C1:C2:C3:C4:C5:C6", scale.getStringExtra("INTENT_VALUE"));
        js(activity, "goDevice", "{\"type\":1,\"productId\":\"Lepu-Blood-lipid\",\"deviceHardwareId\":\"LP01\"}");
        Intent lipid = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LepuBloodLipidActivity.class.getName(), lipid.getComponent().getClassName());
        assertEquals("LP01", lipid.getStringExtra("INTENT_VALUE"));
        js(activity, "goDevice", "{\"type\":1,\"productId\":\"no-such-device\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Type 2: the BK100 analyser is linked, then let go.
        Peripheral bk100 = new Peripheral("11:22:33:44:55:66", "BKHealth_100_ABC123",
                BleConstants.UUID_service_BK100, BleConstants.UUID_notify_BK100, BleConstants.UUID_write_BK100);
        // op_type 1 starts the search before the peripheral advertises; it must then connect once
        // it is seen.
        js(activity, "goDevice", "{\"type\":2,\"op_type\":1,\"productId\":\"bionanti-BK100\",\"deviceHardwareId\":\"ABC123\"}");
        bk100.advertise();
        assertTrue(bk100.connected());
        // op_type 2 disconnects the device. After settle() no scan is left running.
        js(activity, "goDevice", "{\"type\":2,\"op_type\":2,\"productId\":\"bionanti-BK100\",\"deviceHardwareId\":\"ABC123\"}");
        BleTestSupport.settle();
        assertFalse(bk100.connected());
        assertTrue(BleTestSupport.scans().isEmpty());
    }

    @Test
    public void serviceOpensTheStripScan() {
        start();
        js(activity, "goService", "{\"serviceId\":\"alvorio-paper\",\"org_id\":\"301\",\"account_sn\":\"M2M000001\"}");
        // Camera and storage are asked for first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js(activity, "goService", "{\"serviceId\":\"alvorio-paper\",\"org_id\":\"301\",\"account_sn\":\"M2M000001\"}");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NiaoScanActivity.class.getName(), scan.getComponent().getClassName());
        // The strip scan is started with action "2", with org_id and account_sn copied from the
        // call.
        assertEquals("2", scan.getAction());
        assertEquals("301", scan.getStringExtra("org_id"));
        assertEquals("M2M000001", scan.getStringExtra("account_sn"));
        js(activity, "goService", "{\"serviceId\":\"no-such-service\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** WeChat installed, signed with the certificate the opensdk checks for (its own record of it). */
    private static void installWeChat() throws Exception {
        // Reads the opensdk's private static signature field by reflection, so the installed
        // WeChat package carries exactly the signature the opensdk compares against. get(null)
        // works because the field is static.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(MyApp.app.getPackageManager()).installPackage(wechat);
        // Registers the provider at the authority the opensdk queries, so its queries land in
        // requests.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat's side of the opensdk's requests: what it was asked. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so installWeChat's provider and the tests share one list, which setUp clears.
         */
        static final List<String> requests = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query is recorded as its path followed by its arguments joined with "|", e.g.
            // "/launchWXMiniprogram <app id>|gh_0123456789ab|pages/pay/index?order=P1|0…".
            requests.add(uri.getPath() + " " + String.join("|", args));
            // An empty cursor with a single "ret" column: no rows come back.
            return new MatrixCursor(new String[]{"ret"});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void miniProgramRequestReachesWeChat() throws Exception {
        start();
        js(activity, "wechatMiniPayment", "支付", "gh_0123456789ab", "pages/pay/index?order=P1", "支付");
        // Before WeChat is installed, the call reaches no provider.
        assertTrue(WeChatProvider.requests.isEmpty());

        installWeChat();
        js(activity, "wechatMiniPayment", "支付", "gh_0123456789ab", "pages/pay/index?order=P1", "支付");
        assertEquals(1, WeChatProvider.requests.size());
        String request = WeChatProvider.requests.get(0);
        // startsWith checks only the leading arguments; any further ones are not pinned.
        assertTrue(request, request.startsWith("/launchWXMiniprogram " + WXManager.APP_ID + "|gh_0123456789ab|pages/pay/index?order=P1|0"));
    }

    @Test
    public void weChatRefreshRegistersTheAppAgain() throws Exception {
        installWeChat();
        MyApp.app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        boolean registered = false;
        for (Intent sent : shadowOf(MyApp.app).getBroadcastIntents()) {
            // The |= keeps the result true once any sent broadcast matches the register action
            // with this app id.
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())
                    && String.valueOf(sent.getStringExtra("_mmessage_content")).equals("weixin://registerapp?appid=" + WXManager.APP_ID);
        }
        assertTrue(registered);
    }

    @Test
    public void paymentIsOrderedUnpaidAndTheDialogCloses() throws Exception {
        BleTestSupport.login();
        installWeChat();
        start();
        js(activity, "openWechatPayment", "体检套餐", "99.00");
        // Captured at once, since the dialog closes when the order request returns.
        Dialog loading = latestLoading();
        assertNotNull(loading);
        await(() -> !loading.isShowing());
        // Exactly one order was recorded by the server, with the given price and status "unpaid".
        List<Map<String, Object>> orders = server.payments();
        assertEquals(1, orders.size());
        assertEquals("99.00", orders.get(0).get("price"));
        assertEquals("unpaid", orders.get(0).get("status"));
        // No merchant key is held, so nothing is signed and WeChat is never asked to pay.
        assertTrue(WeChatProvider.requests.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An amount of "0" still shows a new loading dialog, then the toast checked below, and
        // adds no second order.
        js(activity, "openWechatPayment", "体检套餐", "0");
        Dialog again = latestLoading();
        // Compared by reference: each payment call shows its own dialog instance.
        assertTrue(again != loading);
        await(() -> !again.isShowing());
        assertEquals("金额错误", toast());
        assertEquals(1, server.payments().size());
    }

    @Test
    public void weChatPayAnswerClosesItsScreen() {
        // WeChat's answer to a payment, sent through the opensdk's channel as WeChat sends it.
        Context wechat = new ContextWrapper(MyApp.app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = MyApp.app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send starts the target activity in this app and returns true.
        assertTrue(MMessageActV2.send(wechat, args));
        // The token extra is added to the started intent before the answer screen is built from
        // it.
        Intent answer = shadowOf(MyApp.app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WXPayEntryActivity finishes once it has handled an answer that came from WeChat.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());

        // An intent that is not WeChat's is not handled.
        Intent forged = new Intent(MyApp.app, WXPayEntryActivity.class).putExtras(bundle);
        // The same bundle without WeChat's channel (no sender or token) leaves the screen open.
        assertFalse(Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup().get().isFinishing());
    }

    @Test
    public void pushIsStartedWithARegistrationId() {
        String id = JPush.getInstance().getRegistrationID(MyApp.app);
        // The registration id must be 32 lowercase hex characters.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
    }

    @Test
    public void saveImageFromUrlStoresTheDownloadInPictures() throws Exception {
        // A 64×64 QR picture as PNG bytes, served on the loopback address from a port the system
        // picks.
        byte[] picture = png(code("M2M", BarcodeFormat.QR_CODE, 64, 64));
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/poster.png", ex -> {
            // Sends the content length, then the bytes, then closes the exchange.
            ex.sendResponseHeaders(200, picture.length);
            ex.getResponseBody().write(picture);
            ex.close();
        });
        images.start();
        try {
            grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            start();
            jsOffMain(activity, "saveImage", "{\"type\":0,\"value\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/poster.png\"}");
            assertEquals("保存成功", toast());
            Map<String, byte[]> gallery = gallery();
            assertEquals(1, gallery.size());
            String name = gallery.keySet().iterator().next();
            // The row's folder and name combine to "Pictures/MTM/MTM_<digits>.jpg", yet the stored
            // bytes must equal the served PNG bytes exactly.
            assertTrue(name, name.matches("Pictures/MTM/MTM_\\d+\\.jpg"));
            assertArrayEquals(picture, gallery.get(name));
            // The loading dialog is closed once the save has finished.
            assertFalse(loadingShown());
        } finally {
            // Runs even when an assertion fails; stop(0) does not wait for open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void saveImageFromBase64AndItsErrors() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // NO_WRAP keeps line breaks out of the base64 text, which is embedded in a JSON string.
        String base64 = Base64.encodeToString(png(code("M2M", BarcodeFormat.QR_CODE, 64, 64)), Base64.NO_WRAP);
        jsOffMain(activity, "saveImage", "{\"type\":1,\"value\":\"data:image/png;base64," + base64 + "\"}");
        assertEquals("保存成功", toast());
        Map<String, byte[]> gallery = gallery();
        assertEquals(1, gallery.size());
        assertTrue(gallery.values().iterator().next().length > 0);
        assertFalse(loadingShown());

        // Empty data, a non-http address and an unknown type each give an error toast and run on
        // the main thread through js.
        js(activity, "saveImage", "{\"type\":1,\"value\":\"\"}");
        assertEquals("保存图片：数据错误", toast());
        js(activity, "saveImage", "{\"type\":0,\"value\":\"ftp://127.0.0.1/a.png\"}");
        assertEquals("保存图片：数据错误", toast());
        js(activity, "saveImage", "{\"type\":2,\"value\":\"abc\"}");
        assertEquals("保存图片：类型错误", toast());
        // base64 that is no picture (decoded as Android does: no bitmap): a failure, and no
        // empty row left in the gallery
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        jsOffMain(activity, "saveImage", "{\"type\":1,\"value\":\"aGVsbG8=\"}");
        assertTrue(toast().startsWith("保存失败"));
        assertFalse(loadingShown());
        // Still only the row from the first save: the failed decode left no row behind.
        assertEquals(1, gallery().size());
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality argument has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The pictures in the gallery (MediaStore): folder and name, and content. */
    private Map<String, byte[]> gallery() throws Exception {
        Map<String, byte[]> pictures = new java.util.HashMap<>();
        // Queries every image row. Each key is RELATIVE_PATH plus DISPLAY_NAME, e.g.
        // "Pictures/MTM/" + "MTM_12.jpg", and each value is the row's full content.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row's content URI is built from its _id.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
                try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    pictures.put(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH))
                            + c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)), in.readAllBytes());
                }
            }
        }
        return pictures;
    }

    /** The last loading dialog shown (not the page's). */
    private static Dialog latestLoading() {
        Dialog latest = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // LoadingViewDialog is itself a LoadingDialog, so it is excluded by name. The last
            // match in shown order wins, and that dialog may already be dismissed.
            if (d instanceof LoadingDialog && !(d instanceof LoadingViewDialog)) {
                latest = d;
            }
        }
        return latest;
    }

    private static boolean loadingShown() {
        return latestLoading() != null && latestLoading().isShowing();
    }
}
