package com.m2m.health.http;

import static com.m2m.health.http.HttpTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.m2m.health.http.okgo.OkGoHttpUtil;
import com.m2m.health.http.okgo.OkGoUpdateHttpUtil;
import com.m2m.health.utils.health.HealthDataRangUtils;
import com.m2m.health.utils.health.HealthDataRangVO;
import com.m2m.health.widget.AppUpdateDialog;
import com.ql.util.express.DefaultContext;
import com.vector.update_app.HttpManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** ApiService's strip-scan upload, OkGoHttpUtil's JSON post, the update check and apk download, and the health-range file. */
@RunWith(RobolectricTestRunner.class)
public class HealthUpdateApiTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = HttpTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        HttpTestSupport.stopBackend(server);
    }

    /**
     * userSn becomes thirdUserId, which the server looks up: "M2M000001" is stored, while "NOBODY"
     * is refused with a user-not-found message.
     */
    private static JSONObject scan(String userSn) throws Exception {
        // As NiaoScanActivity builds it before postHttp.
        return new JSONObject().put("type", 2).put("isnegative", 0).put("papertype", 1)
                .put("data", new JSONArray().put(new JSONObject().put("name", "LH").put("value", 1)))
                .put("thirdOrgId", "301").put("thirdUserId", userSn);
    }

    @Test
    public void uploadNiaoScanStoresResult() throws Exception {
        AtomicReference<String> data = new AtomicReference<>();
        ApiService.uploadNiaoScan(scan("M2M000001"), new DefaultCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String result) {
                data.set(result);
            }
        });
        await(() -> data.get() != null);

        // The first scan the server stores in a test gets id 1, returned as the success body.
        assertEquals(1, new JSONObject(data.get()).getInt("id"));
        List<Map<String, Object>> stored = server.niaoScans();
        assertEquals(1, stored.size());
        assertEquals("M2M000001", stored.get(0).get("thirdUserId"));
        assertEquals("301", stored.get(0).get("thirdOrgId"));
        // The data array is kept as a list of maps, so the first entry's name is read through two
        // casts.
        assertEquals("LH", ((Map<?, ?>) ((List<?>) stored.get(0).get("data")).get(0)).get("name"));
    }

    @Test
    public void uploadNiaoScanBadCodeAndServerDown() throws Exception {
        AtomicReference<Boolean> called = new AtomicReference<>(false);
        // One callback serves both requests below; called must still be false at the end because
        // neither reaches onSuccessResult.
        DefaultCallBack callBack = new DefaultCallBack(MyApp.app) {
            @Override
            public void onSuccessResult(String result) {
                called.set(true);
            }
        };
        ApiService.uploadNiaoScan(scan("NOBODY"), callBack);
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused upload leaves nothing stored.
        assertTrue(server.niaoScans().isEmpty());

        server.stop();
        ApiService.uploadNiaoScan(scan("M2M000001"), callBack);
        await(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(called.get());
    }

    @Test
    public void updateCheckShowsNewVersionAndDownloadsApk() throws Exception {
        HttpTestSupport.HostActivity activity = Robolectric.buildActivity(HttpTestSupport.HostActivity.class).setup().get();
        // The app's own check: versionCode 1 < the server's 2, so the update dialog opens.
        VersionUtils.checkUpdate(activity, false);
        // The dialog opens only after the asynchronous check answers, so the latest dialog is
        // polled until it is an AppUpdateDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        AppUpdateDialog dialog = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        // The shown version joins the server's versionName and versionCode with an underscore.
        assertEquals("1.1.0_2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());

        // The same request through OkGoUpdateHttpUtil, then its download of the named apk.
        OkGoUpdateHttpUtil http = new OkGoUpdateHttpUtil();
        AtomicReference<String> answer = new AtomicReference<>();
        http.asyncPost("https://update.example/app/release", Collections.singletonMap("appCode", "m2m-health"),
                new HttpManager.Callback() {
                    @Override
                    public void onResponse(String result) {
                        answer.set(result);
                    }

                    @Override
                    public void onError(String error) {
                        // Sets a marked value so the wait ends on failure too; parsing it as JSON
                        // below would then fail the test.
                        answer.set("error " + error);
                    }
                });
        await(() -> answer.get() != null);
        JSONObject data = new JSONObject(answer.get()).getJSONObject("data");
        assertEquals(2, data.getInt("versionCode"));
        String url = data.getString("url");
        assertTrue(url, url.endsWith("/app/download/m2m-health-1.1.0.apk"));

        File dir = new File(activity.getCacheDir(), "download_apk");
        AtomicReference<File> file = new AtomicReference<>();
        // Starts at 0 so the final assertion proves progress reported completion (1.0) at least
        // once, as the last call.
        AtomicReference<Float> fraction = new AtomicReference<>(0f);
        http.download(url, dir.getPath(), "app.apk", new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onProgress(float progress, long total) {
                fraction.set(progress);
            }

            @Override
            public void onResponse(File f) {
                file.set(f);
            }

            @Override
            public void onError(String error) {
            }
        });
        await(() -> file.get() != null);
        byte[] expected;
        // The same resource the server serves, read directly for a byte-by-byte comparison with
        // the saved file.
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/m2m-health-1.1.0.apk")) {
            expected = in.readAllBytes();
        }
        assertEquals(new File(dir, "app.apk"), file.get());
        assertArrayEquals(expected, Files.readAllBytes(file.get().toPath()));
        assertEquals(1f, fraction.get(), 0f);
        // The reported size is in KB rounded up: a 1500-byte apk gives (1500 + 1023) / 1024 = 2.
        assertEquals((expected.length + 1023) / 1024, data.getLong("size"));
    }

    @Test
    public void postJsonSendsTheParamsAsOneJsonObject() throws Exception {
        HttpParams params = new HttpParams();
        params.put("thirdOrgId", "301");
        params.put("thirdUserId", "M2M000001");
        AtomicReference<String> answer = new AtomicReference<>();
        // The server records both params in one scan entry only if they arrive together as a
        // single JSON body.
        OkGoHttpUtil.postJson(params, "https://health-api.example/api/niao/scan", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                answer.set(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                answer.set("error");
            }
        });
        // Either callback ends the wait; after an error no scan is stored and the size check
        // fails.
        await(() -> answer.get() != null);
        assertEquals(1, server.niaoScans().size());
        assertEquals("M2M000001", server.niaoScans().get(0).get("thirdUserId"));
        assertEquals("301", server.niaoScans().get(0).get("thirdOrgId"));
    }

    @Test
    public void updateCheckFailsWhenServerDown() throws Exception {
        server.stop();
        AtomicReference<String> error = new AtomicReference<>();
        new OkGoUpdateHttpUtil().asyncGet("https://update.example/app/release", Collections.singletonMap("appCode", "m2m-health"),
                new HttpManager.Callback() {
                    @Override
                    public void onResponse(String result) {
                    }

                    @Override
                    public void onError(String e) {
                        error.set(e);
                    }
                });
        await(() -> error.get() != null);
        // The error text names the local address, showing the update host is routed to the stopped
        // local server.
        assertTrue(error.get(), error.get().contains("127.0.0.1"));
    }

    @Test
    public void healthRangesParseAsTheAppReadsThem() throws Exception {
        // MainActivity.getProperty reads the file with HttpURLConnection and hands it to MyApp.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/static/healthConfig_v2.json").openConnection();
        String json;
        try (InputStream in = connection.getInputStream()) {
            json = new String(in.readAllBytes(), "UTF-8");
        }
        MyApp.getIns().setPropertyRange(json); // HealthDataRangUtils reads it once, on first use
        // The same JSON is parsed again here so single rules can be passed to getDataRangState
        // directly.
        List<HealthDataRangVO> ranges = JSON.parseObject(json, new TypeReference<List<HealthDataRangVO>>() {}.getType());
        HealthDataRangVO bmi = null;
        HealthDataRangVO pulse = null;
        for (HealthDataRangVO vo : ranges) {
            // If a property appeared twice, the later entry would win.
            if (vo.getProperty().equals("bmi")) bmi = vo;
            if (vo.getProperty().equals("pulse")) pulse = vo;
        }
        assertNotNull(bmi);
        // One bmi rule, three readings: 17.2 falls in the lowest state, 22 in the standard one, 30
        // in the highest.
        assertEquals("偏瘦", HealthDataRangUtils.getDataRangState(bmi, 17.2f).getStateName());
        assertEquals("标准", HealthDataRangUtils.getDataRangState(bmi, 22f).getStateName());
        assertEquals("肥胖", HealthDataRangUtils.getDataRangState(bmi, 30f).getStateName());
        // pulse is not null-checked; a missing rule would fail here with an exception, not an
        // assertion.
        assertTrue(HealthDataRangUtils.getDataRangState(pulse, 72f).isNormal());
        assertFalse(HealthDataRangUtils.getDataRangState(pulse, 110f).isNormal());

        // a graded rule whose highest state has no max: open-ended upwards
        HealthDataRangUtils.HEALTH_DATA_RANG_VOS.add(JSON.parseObject("{\"property\":\"openHigh\",\"gradeExpress\":true,\"states\":["
                + "{\"maxValueExpress\":\"height / 10\",\"stateName\":\"标准\",\"normal\":true},"
                + "{\"minValueExpress\":\"height / 10 + 0.01\",\"stateName\":\"偏高\",\"normal\":false}]}", HealthDataRangVO.class));
        // Supplies the height variable the rule's expressions read.
        DefaultContext<String, Object> context = new DefaultContext<>();
        context.put("height", 172);
        assertEquals("偏高", HealthDataRangUtils.getHealthDataRangState("openHigh", context, 40f).getStateName());
        assertFalse(HealthDataRangUtils.isNormal("openHigh", context, 40f));
        // Drops the rule appended above so later tests in the same process see only the file's
        // rules; this relies on add having put it last.
        HealthDataRangUtils.HEALTH_DATA_RANG_VOS.remove(HealthDataRangUtils.HEALTH_DATA_RANG_VOS.size() - 1);
    }
}
