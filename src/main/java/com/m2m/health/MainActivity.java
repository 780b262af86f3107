/*
 * Hosts the app's web front end in a WebView and bridges it to native features on the phone.
 * onCreate adds the app id to the start url, checks for an update, loads the page, fetches a
 * config file on a background thread and caches the user profile. The page calls native code
 * through the JsToBrowser bridge registered as "Android": token, location, code scanning, adding
 * and connecting Bluetooth devices, service screens, payment and image saving. Screens started
 * from the bridge report back in onActivityResult, which hands values to the page through
 * WebUtils.loadValue under the names returnAddDevice and scanCodeResult. On every resource load
 * the page's localStorage is refreshed and the top bar is shown or hidden by url.
 */
package com.m2m.health;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.AddDeviceBean;
import com.m2m.health.bean.DeviceBean;
import com.m2m.health.bean.SaveImageBean;
import com.m2m.health.bean.ServiceBean;
import com.m2m.health.bean.UserBean;
import com.m2m.health.bean.UserProfile;
import com.m2m.health.function.ble.device.BleAnNiaoManager;
import com.m2m.health.function.ble.device.BleBK100Manager;
import com.m2m.health.function.ble.device.BleBK280Manager;
import com.m2m.health.function.ble.device.BleQNManager;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.http.VersionUtils;
import com.m2m.health.ui.device.AddBleDeviceActivity;
import com.m2m.health.ui.device.AddDravanexBleActivity;
import com.m2m.health.ui.device.NiaoScanActivity;
import com.m2m.health.ui.device.OrgAddLefuActivity;
import com.m2m.health.ui.device.OrgAddDravanexActivity;
import com.m2m.health.ui.device.DravanexActivity;
import com.m2m.health.ui.device.LepuBloodLipidActivity;
import com.m2m.health.ui.login.LoginOrgActivity;
import com.m2m.health.utils.ImageUtils;
import com.m2m.health.utils.LocationUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.MyStore;
import com.m2m.health.utils.PermissionsUtils;
import com.m2m.health.utils.ScreenUtils;
import com.m2m.health.utils.StatusBarUtil;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.utils.WebUtils;
import com.m2m.health.widget.LoadingViewDialog;
import com.m2m.health.widget.MyWebChromeClientT;
import com.m2m.health.widget.MyWebViewClientT;
import com.m2m.health.widget.ScanTypeDialog;
import com.m2m.health.widget.WebViewClientListeningT;
import com.m2m.health.wxapi.WXManager;
import com.orhanobut.hawk.Hawk;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Start page; onCreate appends "?app_id=..." once, and that full string is what onBackPressed
     * compares against and whose host getToken matches.
     */
    private String url = "https://h.healthapp.example/";
    private WebView webView;
    private LinearLayout ll_top;
    /**
     * Status bar height as returned by ScreenUtils.px2dp; the page reads it from localStorage and
     * through getStatusBarHeight.
     */
    private int statusBarHeight;
    /**
     * Main-thread handler handed to BleQNManager and ImageUtils; its queue is cleared in
     * onDestroy.
     */
    private Handler handler;
    private MyWebChromeClientT webChromeClientT;
    private LoadingViewDialog dialog_loading;
    /**
     * Time in ms of the last back press on the start page, used for the two-second double-press
     * exit.
     */
    private long exitTime = 0L;

    private static final int CODE_PERMISSIONS = 1;
    /**
     * Request code for scanner launches; onActivityResult matches it to send the result to the
     * page.
     */
    private static final int REQUEST_CODE_SCAN = 99;

    private boolean isComeLogin = false;//true登录页过来的

    /**
     * Order matters: url must carry the app id before initWebView loads it, and initView must find
     * webView before initWebView configures it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        StatusBarUtil.immersive(this);
        statusBarHeight = ScreenUtils.px2dp(this, StatusBarUtil.getStatusBarHeight(this));
        handler = new Handler(Looper.getMainLooper());
        // Read from the boolean extra "intent_type"; logout starts the login screen with the same
        // extra set to true.
        isComeLogin = getIntent().getBooleanExtra("intent_type",false);
        url = url + "?app_id=" + ApiServerMall.getAppId();
        Logger.i(TAG, url);
        checkUpdate();
        initView();
        initWebView();
        getProperty();
        getUserInfo();
    }

    /**
     * Inside the site, back steps through WebView history; on the start page it needs two presses
     * to exit.
     */
    @Override
    public void onBackPressed() {
        // The start page counts as reached when the original url is empty or equals url with its
        // app id; any other page goes back, or leaves the activity when there is no history.
        if (!TextUtils.isEmpty(webView.getOriginalUrl()) && !webView.getOriginalUrl().equals(url)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else { // 是起始位置
            long nowTime = System.currentTimeMillis();
            // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at 11,500
            // ms gives 1,500 < 2,000 and finishes, while one at 12,500 ms only shows the toast
            // again.
            if ((nowTime - exitTime) < 2 * 1000) {
                finish();
            } else {
                ToastUtil.show(getString(R.string.double_click_exit) + getString(R.string.app_name));
                exitTime = nowTime;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the WebView so it resumes what onPause stopped.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy while the activity is still intact.
        if (webView != null) {
            webView.destroy();
        }
        if (handler != null) {
            // A null token removes every pending runnable and message, so nothing posted by the
            // device or image code runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * A stored MyStore flag means a download is already under way: the user is told, the flag is
     * cleared, and no update check runs this time.
     */
    private void checkUpdate() {
        if (MyStore.get(this)) {
            ToastUtil.show("正在下载APP");
            MyStore.delete(this);
        } else {
            VersionUtils.checkUpdate(this, false);
        }
    }

    /**
     * True only when write storage, read storage and camera are all granted; the other permissions
     * in requestPermissions are not checked here.
     */
    private boolean isPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * The answer arrives in onRequestPermissionsResult under CODE_PERMISSIONS.
     */
    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,// 写外部储存
                Manifest.permission.READ_EXTERNAL_STORAGE,// 读外部储存
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,// 录音
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(this, permissions, CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission answer, whatever its request code, is passed on to PermissionsUtils,
        // which handles the requests made by the bridge methods.
        PermissionsUtils.getIns().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView() {
        webView = findViewById(R.id.webView);
        ll_top = findViewById(R.id.ll_top);
        // The loading dialog stays up until the listening client sees onPageFinished.
        dialog_loading = new LoadingViewDialog(this);
        dialog_loading.show();
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);//启用js
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = getCacheDir() + "/web_cache";
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setDatabaseEnabled(true);
        // Pages are always fetched from the network, even though app cache and DOM storage are
        // enabled.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //适应Android手机屏幕尺寸
        WebSettings.ZoomDensity mDensity = WebSettings.ZoomDensity.MEDIUM;
        // Only the three listed densities change the zoom; any other value, such as 480 dpi, keeps
        // MEDIUM.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                mDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                mDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        webView.getSettings().setDefaultZoom(mDensity);

        //设置是否允许webView使用脚本打开窗口  默认为false
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // 自动播放音频
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // 保存cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are accepted so sites other than the start host keep their
            // sessions in this WebView.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Page scripts reach the JsToBrowser methods as window.Android.<method>.
        webView.addJavascriptInterface(new JsToBrowser(), "Android");//js调用非化名

        // The start url is loaded with the app id already attached in onCreate.
        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebViewClientT(this, listening));
        webChromeClientT = new MyWebChromeClientT(this, webView);
        webView.setWebChromeClient(webChromeClientT);
    }

    /**
     * Created at field initialisation, so it already exists when initWebView passes it to
     * MyWebViewClientT.
     */
    private WebViewClientListeningT listening = new WebViewClientListeningT() {
        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs on every resource load, not only once per page, so localStorage is rewritten
            // and the title bar rechecked many times per page.
            writeData(view);
            showTitle(view.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dismiss runs only while the dialog is showing, so later page loads do nothing
            // here.
            if (dialog_loading != null && dialog_loading.isShowing()) {
                dialog_loading.dismiss();
            }
        }
    };

    /**
     * Builds the key/value map that WebUtils.setlocalStorage writes into the page; "preferredApp"
     * is always "1".
     */
    public void writeData(WebView view) {
        Map<String, String> storageValues = new HashMap<>();
        storageValues.put("StatusbarHeight", statusBarHeight + "");
        storageValues.put("mac", MyApp.getIns().getWifiMac());
        storageValues.put("preferredApp", "1");
        // The shop id and name are added only when the activity was opened from the login screen;
        // they come from Hawk and may be null if never stored.
        if (isComeLogin){
            storageValues.put("preferredApp_shop_id", Hawk.get("Haas_shop_id"));
            storageValues.put("preferredApp_shop_name", Hawk.get("Haas_shop_name"));
        }
        WebUtils.setlocalStorage(view, storageValues);
    }

    /**
     * Example: a site url with "/communicationmessage" shows ll_top, a site url with any other
     * path hides it, and a url from another site always shows it.
     */
    private void showTitle(String url) {
        if (url == null) return; // early onLoadResource: the page has no url yet
        // The visibility checks before each set avoid redundant layout changes on the many
        // onLoadResource calls.
        if (url.contains("healthapp.example")) {
            if (url.contains("/jkyy-evaluation") || url.contains("/communicationmessage")) {
                if (ll_top.getVisibility() == View.GONE) {
                    ll_top.setVisibility(View.VISIBLE);
                }
            } else {
                if (ll_top.getVisibility() == View.VISIBLE) {
                    ll_top.setVisibility(View.GONE);
                }
            }
        } else {
            if (ll_top.getVisibility() == View.GONE) {
                ll_top.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the profile and stores a UserBean in MyApp; nothing is stored when the body or its
     * data is missing.
     */
    private void getUserInfo() {
        ApiServerMall.getUserProfile(new MallCallBack(this) {
            @Override
            public void onSuccessResult(String response) throws Exception {
                UserProfile profile = MyApp.getIns().getGson().fromJson(response, UserProfile.class);
                if (profile == null || profile.getData() == null) {
                    return;
                }
                UserProfile.DataBean dataBean = profile.getData();
                UserBean userBean = new UserBean();
                // Empty sex, height or weight strings leave those fields unset; a non-numeric
                // value, such as a height of "170.5" in Integer.parseInt, throws out of
                // onSuccessResult.
                if (!TextUtils.isEmpty(dataBean.getSex())) {
                    userBean.setGender(Integer.parseInt(dataBean.getSex()));
                }
                userBean.setBirthday(dataBean.getBirthday());
                userBean.setAge(dataBean.getAge());
                if (!TextUtils.isEmpty(dataBean.getHeight())) {
                    userBean.setHeight(Integer.parseInt(dataBean.getHeight()));
                }
                if (!TextUtils.isEmpty(dataBean.getWeight())) {
                    // Weight is parsed as a double, so "62.5" becomes 62.5, while height must be a
                    // whole number.
                    userBean.setWeight(Double.parseDouble(dataBean.getWeight()));
                }
                MyApp.getIns().setUserBean(userBean);
            }
        });
    }

    /**
     * Downloads a config JSON on a plain background thread and stores its text in MyApp as the
     * property range; on any failure the range is left unset and only a stack trace is printed.
     */
    private void getProperty() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ByteArrayOutputStream bops = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    URL url = new URL("https://oss-iot.healthapp.example/static/healthConfig_v2.json");
                    String backend = System.getProperty("m2m.backend"); // the backend stand-in server (README), path kept
                    // When the system property is set, its scheme, host and port replace the
                    // default ones, and the path from getFile is kept.
                    if (backend != null) url = new URL(new URL(backend), url.getFile());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream ips = connection.getInputStream();
                    int len = -1;
                    // Reads the body in chunks of up to 1,024 bytes until read returns -1 at end
                    // of stream.
                    while ((len = ips.read(buffer)) != -1) {
                        bops.write(buffer, 0, len);
                    }
                    ips.close();
                    // Bytes are turned into text with the platform default charset.
                    String values = bops.toString();
                    MyApp.getIns().setPropertyRange(values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The chrome client sees every result first; the device and scan branches below then each push
     * a value into the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webChromeClientT.onActivityResult(requestCode, resultCode, data);
        // Request 200 comes from goAddDevice, goDevice and goService; only a result code of 100
        // with both extras non-empty is forwarded.
        if (requestCode == 200 && resultCode == 100) {
            if (data == null) {
                return;
            }
            String intent_type = data.getStringExtra("intent_type");
            String productId = data.getStringExtra("INTENT_VALUE");
            if (TextUtils.isEmpty(intent_type)
                    || TextUtils.isEmpty(productId)) {
                return;
            }
            AddDeviceBean addDeviceBean = new AddDeviceBean();
            // The "intent_type" extra goes into productId and "INTENT_VALUE" into
            // deviceHardwareId, and the bean is sent to the page as JSON.
            addDeviceBean.setProductId(intent_type);
            addDeviceBean.setDeviceHardwareId(productId);
            String value = MyApp.getIns().getGson().toJson(addDeviceBean);
            WebUtils.loadValue(webView, "returnAddDevice", value);
        }

        if (requestCode == REQUEST_CODE_SCAN) {
            // A cancelled or failed scan, or missing data, sends an empty string so the page stops
            // waiting.
            if (resultCode == RESULT_OK && data != null) {
                HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
                // An OK result without an HmsScan sends nothing to the page.
                if (hmsScan != null) {
                    String result = hmsScan.getOriginalValue();
                    WebUtils.loadValue(webView, "scanCodeResult", result);
                }
            } else {
                WebUtils.loadValue(webView, "scanCodeResult", "");
            }
        }
    }

    /**
     * JS调用Android原生的方法
     */
    private class JsToBrowser {

        /**
         * Registered under the name "Android"; its annotated methods run on the WebView's bridge
         * thread rather than the main thread.
         */
        public JsToBrowser() {

        }

        /**
         * 返回状态栏高度
         */
        @JavascriptInterface
        public int getStatusBarHeight() {
            // Same dp value that writeData puts under "StatusbarHeight".
            return statusBarHeight;
        }

        /**
         * 返回用户token
         */
        @JavascriptInterface
        public String getToken(){
            // Only a page of the app's own site gets the token (other sites load in this WebView
            // too); the bridge is called off the main thread, so the page's url is read on it.
            FutureTask<String> pageUrl = new FutureTask<>(webView::getUrl);
            // The task runs on the UI thread, and get() below blocks the bridge thread until it
            // has finished.
            runOnUiThread(pageUrl);
            try {
                // Example: a page on the start host gets the token; a page on any other host, or a
                // failed lookup, gets null.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl.get()).getHost())) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            return Hawk.get("Hawk_org_token");
        }

        /**
         * 获取位置信息
         */
        @JavascriptInterface
        public String getLocation() {
            // Coordinates cached in Hawk; either one defaults to 0 when nothing is stored.
            double lon = Hawk.get("Longitude", (double) 0);
            double lat = Hawk.get("Latitude", (double) 0);
            JSONObject object = new JSONObject();
            try {
                object.put("longitude",lon);
                object.put("latitude",lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns a JSON string with "longitude" and "latitude"; a failed put leaves that key
            // out.
            return object.toString();
        }

        /**
         * 重新登录
         */
        @JavascriptInterface
        public void logout(){
            // The "resetLogin" key works as a one-shot guard: once it exists, later calls return
            // without opening the login screen again.
            if (!Hawk.contains("resetLogin")){
                Hawk.put("resetLogin",true);
            }else {
                return;
            }
            // The login screen is started with "intent_type" true, and this activity finishes so
            // back does not return to the old page.
            startActivity(new Intent(MainActivity.this,LoginOrgActivity.class)
                    .putExtra("intent_type",true));
            finish();
        }

        /**
         * 打开扫码
         */
        @JavascriptInterface
        public void openScanCode() {
            // Without the permission, a request is made and the page must call again; no scan
            // result is sent for this call.
            if (!PermissionsUtils.getIns().isGranted_Type(MainActivity.this, 3)) { // checks what type 3 asks for (camera)
                PermissionsUtils.getIns().requestPermissions_Type(MainActivity.this, 3);
                return;
            }
            // The dialog choice decides the formats: 1 gives QR and DataMatrix, 2 gives EAN-13 and
            // Code 128, anything else gives null options.
            ScanTypeDialog scanTypeDialog = new ScanTypeDialog(MainActivity.this);
            scanTypeDialog.setOnSelectListening(new ScanTypeDialog.OnSelectListening() {
                @Override
                public void onSelect(int type) {
                    if (type == 1) {
                        //二维码和DataMatrix
                        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                                .create();
                        ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN, options);
                    } else if (type == 2) {
                        //一维码
                        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                                .setHmsScanTypes(HmsScan.EAN13_SCAN_TYPE, HmsScan.CODE128_SCAN_TYPE)
                                .create();
                        ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN, options);
                    } else {
                        // Null options leave the format choice to the scan library.
                        ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN, null);
                    }
                }
            });
            scanTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (webView != null) {
                        // Posting to the WebView puts the empty result on its UI thread, the same
                        // path a failed scan takes in onActivityResult.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                WebUtils.loadValue(webView, "scanCodeResult", "");
                            }
                        });
                    }
                }
            });
            scanTypeDialog.show();
        }

        /**
         * 打开扫码
         */
        @JavascriptInterface
        public void openScanCode(String json){
            if(!PermissionsUtils.getIns().isGranted_Type(MainActivity.this, 3)){ // checks what type 3 asks for (camera)
                PermissionsUtils.getIns().requestPermissions_Type(MainActivity.this,3);
                return;
            }
            // The type stays 0 when the JSON has no "type" key or cannot be parsed, which leads to
            // the null-options scan; for example, {"type":2} limits scanning to EAN-13 and Code
            // 128.
            int type = 0;
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("type")){
                    type = object.getInt("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (type == 1) {
                //二维码和DataMatrix
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                        .create();
                ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN,options);
            }else if (type == 2){
                //一维码
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(HmsScan.EAN13_SCAN_TYPE, HmsScan.CODE128_SCAN_TYPE)
                        .create();
                ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN,options);
            }else {
                ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN,null);
            }
        }

        /**
         * 添加智能设备
         */
        @JavascriptInterface
        public void goAddDevice(String jsonParam) {
            // Location services must be on before adding a device; the user only gets a toast.
            if (!LocationUtils.isLocationEnabled(MainActivity.this)) {
                ToastUtil.show(getString(R.string.location_hint));
                return;
            }
            // If permission group 4 is missing, a request is made and the call ends; the page has
            // to call again afterwards.
            if (!PermissionsUtils.getIns().isGranted_Type(MainActivity.this, 4)) {
                PermissionsUtils.getIns().requestPermissions_Type(MainActivity.this, 4,true);
                return;
            }
            AddDeviceBean bean = null;
            try {
                bean = MyApp.getIns().getGson().fromJson(jsonParam, AddDeviceBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bad JSON, a null bean or an empty product id all end the call silently.
            if (bean == null) {
                return;
            }
            if (TextUtils.isEmpty(bean.getProductId())) {
                return;
            }
            Intent intent = new Intent();
            // Each known product id picks its pairing screen; any other id returns without
            // starting anything.
            switch (bean.getProductId()) {
                case "dravanex-electronic-scale-cs20e":
                    intent.setClass(MainActivity.this, AddDravanexBleActivity.class);
                    break;
                case "dravanex-electronic-scale":
                    intent.setClass(MainActivity.this, OrgAddDravanexActivity.class);
                    break;
                case "lefu-electronic-scale":
                    intent.setClass(MainActivity.this, OrgAddLefuActivity.class);
                    break;
                case "bionanti-BK100":
                case "bionanti-BK280":
                    intent.setClass(MainActivity.this, AddBleDeviceActivity.class);
                    // Both BK product ids share one screen, which is told the product through the
                    // "intent_type" extra.
                    intent.putExtra("intent_type", bean.getProductId());
                    break;
                default:
                    return; // unknown product: no screen to open
            }
            // The pairing screen reports back with request code 200, handled in onActivityResult.
            startActivityForResult(intent, 200);
        }

        /**
         * 跳转1型蓝牙页面，或连接/断开2型蓝牙设备
         */
        @JavascriptInterface
        public void goDevice(String jsonParam) {
            DeviceBean deviceBean = null;
            try {
                deviceBean = MyApp.getIns().getGson().fromJson(jsonParam, DeviceBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (deviceBean == null) {
                return;
            }
            if (TextUtils.isEmpty(deviceBean.getProductId())) {
                return;
            }
            // Type 1 opens a measuring screen with the hardware id; type 2 drives a Bluetooth
            // manager directly; any other type does nothing.
            if (deviceBean.getType() == 1) {//跳转1型蓝牙页面
                Intent intent = new Intent();
                switch (deviceBean.getProductId()) {//1型蓝牙
                    case "dravanex-electronic-scale-cs20e":
                        intent.setClass(MainActivity.this, DravanexActivity.class);
                        intent.putExtra("INTENT_VALUE", deviceBean.getDeviceHardwareId());
                        break;
                    case "Lepu-Blood-lipid":
                        intent.setClass(MainActivity.this, LepuBloodLipidActivity.class);
                        intent.putExtra("INTENT_VALUE", deviceBean.getDeviceHardwareId());
                        break;
                    default:
                        return; // unknown product: no screen to open
                }
                startActivityForResult(intent, 200);
            }
            // For type 2, op_type 1 connects and op_type 2 disconnects; other op_type values and
            // unknown product ids do nothing.
            if (deviceBean.getType() == 2) {//2型蓝牙
                switch (deviceBean.getProductId()) {
                    case "bionanti-BK100":
                        if (deviceBean.getOp_type() == 1) {//连接
                            BleBK100Manager.getIns().startScanAndConnect(MainActivity.this, deviceBean.getDeviceHardwareId());
                        } else if (deviceBean.getOp_type() == 2) {//断开
                            BleBK100Manager.getIns().stopScanAndConnect();
                        }
                        break;
                    case "bionanti-BK280":
                        if (deviceBean.getOp_type() == 1) {//连接
                            BleBK280Manager.getIns().startScanAndConnect(MainActivity.this,deviceBean.getDeviceHardwareId());
                        } else if (deviceBean.getOp_type() == 2) {//断开
                            BleBK280Manager.getIns().stopScanAndConnect();
                        }
                        break;
                    case "ANGEN-DFIA":
                        if (deviceBean.getOp_type() == 1) {//连接
                            BleAnNiaoManager.getIns().startScanAndConnect(MainActivity.this,deviceBean.getDeviceHardwareId());
                        } else if (deviceBean.getOp_type() == 2) {//断开
                            BleAnNiaoManager.getIns().stopScanAndConnect();
                        }
                        break;
                    case "dravanex-electronic-scale-cs20e": // BleQNManager: the page sends the user to measure for
                        if (deviceBean.getOp_type() == 1) {
                            // Unlike the other managers, this one also receives the main-thread
                            // handler and the user data sent by the page.
                            BleQNManager.getIns().startScanAndConnect(MainActivity.this, handler, deviceBean.getDeviceHardwareId(), deviceBean.getUserBean());
                        } else if (deviceBean.getOp_type() == 2) {
                            BleQNManager.getIns().stopScanAndConnect();
                        }
                        break;
                }
            }
        }

        /**
         * 跳转功能化页面
         */
        @JavascriptInterface
        public void goService(String jsonParam) {
            // Without camera permission the call ends at once and the page is not told.
            if (!PermissionsUtils.getIns().isPermissions_CAMERA(MainActivity.this)) {
                return;
            }
            ServiceBean serviceBean = null;
            try {
                serviceBean = MyApp.getIns().getGson().fromJson(jsonParam, ServiceBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serviceBean == null) {
                return;
            }
            if (TextUtils.isEmpty(serviceBean.getServiceId())) {
                return;
            }
            Intent intent = new Intent();
            // Only one service id opens a screen, passing the org and account values; others
            // return.
            switch (serviceBean.getServiceId()) {
                case "alvorio-paper":
                    intent.setClass(MainActivity.this, NiaoScanActivity.class);
                    // The action "2" is how this launch is told apart by the scan screen.
                    intent.setAction("2");
                    intent.putExtra("org_id", serviceBean.getOrg_id());
                    intent.putExtra("account_sn", serviceBean.getAccount_sn());
                    break;
                default:
                    return; // unknown service: no screen to open
            }
            // Results come back under request code 200, like the device screens.
            startActivityForResult(intent, 200);
        }

        /**
         * 小程序支付
         */
        @JavascriptInterface
        public void wechatMiniPayment(String title, String id, String path, String title1) {
            // Only the id and path are handed to WXManager to open the mini program.
            WXManager.getInstance().goMiniProgram(id, path);
        }

        /**
         * 微信支付
         */
        @JavascriptInterface
        public void openWechatPayment(String title, String price) {
            // The loading dialog covers the payment request and is closed in onSuccessResult.
            showLoadingDialog();
            ApiServerMall.pay(price, new MallCallBack(true, MainActivity.this) {
                @Override
                public void onSuccessResult(String response) throws Exception {
                    disLoadingDialog(); // closes in every case, also when no prepayId comes or goPay sends nothing
                    // Response shape read here: an optional "code", and "data" with a "prepayId";
                    // WXManager.goPay is called only with a non-empty prepayId, and a non-JSON
                    // body throws from this method.
                    JSONObject object = new JSONObject(response);
                    if (object.has("code")) {
                        int code = object.getInt("code");
                        if (code != 0) {
                            disLoadingDialog();
                        }
                    }
                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.has("prepayId")) {
                            String prepayId = data.getString("prepayId");
                            if (!TextUtils.isEmpty(prepayId)) {
                                WXManager.getInstance().goPay(prepayId);
                                disLoadingDialog();
                            }
                        }
                    }
                }
            });
        }

        /**
         * 保存图片
         */
        @JavascriptInterface
        public void saveImage(String jsonParam) {
            // Without storage permission the call ends at once and no toast is shown.
            if (!PermissionsUtils.getIns().isPermissions_STORAGE(MainActivity.this)) {
                return;
            }
            SaveImageBean imageBean = null;
            try {
                imageBean = MyApp.getIns().getGson().fromJson(jsonParam, SaveImageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageBean == null) {
                return;
            }
            // An empty value shows the data-error toast.
            if (TextUtils.isEmpty(imageBean.getValue())) {
                ToastUtil.show("保存图片：数据错误");
                return;
            }

            // Type 0 is an image url and must contain "http"; type 1 is base64 data; any other
            // type shows the type-error toast.
            if (imageBean.getType() == 0) {//url图片
                if (!imageBean.getValue().contains("http")) {
                    ToastUtil.show("保存图片：数据错误");
                    return;
                }
                ImageUtils.saveImages(MainActivity.this, handler, "", imageBean.getValue());
            } else if (imageBean.getType() == 1) {//base64图片
                String base64 = imageBean.getValue();
                // A data-url prefix is removed by keeping the piece after the first comma, so
                // "prefix,payload" gives "payload".
                if (base64.contains(",")) {
                    base64 = base64.split(",")[1];
                }
                // Saving runs in ImageUtils with the main-thread handler passed along.
                ImageUtils.saveImageByBase64(MainActivity.this, handler, "", base64);
            } else {
                ToastUtil.show("保存图片：类型错误");
            }
        }

        @JavascriptInterface
        public void closeWebView(){
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
