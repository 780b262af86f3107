/*
 * Sets up the process-wide OkGo client and wraps its GET, POST and DELETE calls so each one hands
 * the response body as a string to a StringCallback. initOkGo must run with the Application before
 * any request, since it installs the OkHttpClient, the cache mode and the retry count on the OkGo
 * singleton. Headers added through addHeaders become common headers on that same singleton and go
 * out with every later request. Each helper first calls getInstance, which on first use adds an
 * empty common parameter set through SingletonHolder.
 */
package com.m2m.health.http.okgo;

import android.app.Application;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class OkGoHttpUtil {
    public static void initOkGo(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度；不打印请求头，避免Authorization写入日志
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor.setColorLevel(Level.INFO);             //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor);               //添加OkGo默认debug日志
        // Read, write and connect each time out after 60 seconds.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        // The retry count is 3, and with NO_CACHE nothing is served from cache, so the cache time
        // of -1 has no effect on reads.
        OkGo.getInstance().init(application)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式
                .setCacheTime(-1)   //全局统一缓存时间，默认永不过期，可以不传
                .setRetryCount(3);
    }

    /**
     * 添加请求头，是否立刻生效项目中视情况而定
     */
    public static void addHeaders(String saas_token) {
        HttpHeaders headers = new HttpHeaders();
        // The token is sent as the Authorization value exactly as passed, with no scheme prefix
        // added.
        headers.put("Authorization", saas_token);
        OkGoHttpUtil.getInstance().addCommonHeaders(headers);
    }

    /**
     * 添加请求头，参考键值对的方式
     */
    public static void addHeaders(HttpHeaders headers) {
        OkGoHttpUtil.getInstance().addCommonHeaders(headers);
    }

    /**
     * Returns the global OkGo singleton, so common headers and params set through it apply to
     * every request sent through OkGo.
     */
    public static OkGo getInstance() {
        return OkGoHttpUtil.SingletonHolder.INSTANCE;
    }

    public static void post(String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>post(url).execute(callback);
    }

    /**
     * 1.表单提交：有key
     */
    public static void post(HttpParams params, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>post(url).params(params).execute(callback);
    }

    /**
     * 2.文件表单提交：有key 文件
     */
    public static void postMultipart(HttpParams params, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>post(url).isMultipart(true).params(params).execute(callback);
    }

    /**
     * 3.表单提交：有key，如果带问号提交不生效
     */
    public static void get(HttpParams params, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>get(url).params(params).execute(callback);
    }

    /**
     * 4.表单提交，无key
     */
    public static void get(String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>get(url).execute(callback);
    }

    /**
     * 5.json提交json
     */
    public static void postJson(String json, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>post(url).upJson(json).execute(callback);
    }

    /**
     * 5.json提交json
     */
    public static void postJson(HttpParams params, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        // The parameters as one JSON object of their values (HttpParams.toString is debug text).
        JsonObject json = new JsonObject();
        // Only the first value of each key is kept, and every value becomes a JSON string, e.g.
        // age=3 gives {"age":"3"}. File params are not read, and a key with an empty value list
        // throws IndexOutOfBoundsException.
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue().get(0));
        }
        OkGo.<String>post(url).upJson(json.toString()).execute(callback);
    }

    /**
     * 6.json提交json
     */
    public static void postJsonBody(RequestBody body, String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>post(url).upRequestBody(body).execute(callback);
    }

    /**
     * delete
     */
    public static void delete(String url, StringCallback callback) {
        OkGoHttpUtil.getInstance();
        OkGo.<String>delete(url).execute(callback);
    }

    public static HttpParams addParams() {
        return new HttpParams();
    }


    private static class SingletonHolder {
        /**
         * Built once by the JVM on the first getInstance call, which adds a new, empty HttpParams
         * as common params.
         */
        private static final OkGo INSTANCE = OkGo.getInstance().addCommonParams(addParams());
    }
}
