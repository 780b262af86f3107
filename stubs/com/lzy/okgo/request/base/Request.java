// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * One request: url, method, parameters and headers (the common ones of OkGo first), sent by
 * execute on OkHttp's threads. I/O failures are retried OkGo.getRetryCount() times; a status
 * outside 2xx is an error.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    private final String method;
    protected final HttpParams params = new HttpParams();
    private final HttpHeaders headers = new HttpHeaders();

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
        params.put(OkGo.getInstance().getCommonParams());
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        params.put(map);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.put(httpParams);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** Puts the parameters in the query or a body; returns the body, null for none. */
    protected RequestBody body(HttpUrl.Builder urlBuilder, Map<String, String> params) {
        addQuery(urlBuilder, params);
        return null;
    }

    protected static void addQuery(HttpUrl.Builder urlBuilder, Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
    }

    public void execute(final Callback<T> callback) {
        HttpUrl.Builder urlBuilder = route(url).newBuilder();
        RequestBody body = body(urlBuilder, params.toMap());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : headers.toMap().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        builder.method(method, body);
        final Request<T, R> self = this;
        final int retryCount = OkGo.getInstance().getRetryCount();
        OkGo.runOnUiThread(() -> callback.onStart(self));
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            private int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && tries++ < retryCount) {
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, e, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    }
                    final T result = callback.convertResponse(raw);
                    OkGo.runOnUiThread(() -> callback.onSuccess(new Response<>(result, null, raw)));
                } catch (Throwable t) {
                    deliverError(callback, t, raw);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliverError(Callback<T> callback, Throwable t, okhttp3.Response raw) {
        OkGo.runOnUiThread(() -> callback.onError(new Response<>(null, t, raw)));
    }

    /** The url, sent to the scheme, host and port of the system property m2m.backend when it is set. */
    private static HttpUrl route(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String backend = System.getProperty("m2m.backend");
        if (backend == null || backend.isEmpty()) {
            return httpUrl;
        }
        HttpUrl target = HttpUrl.get(backend);
        return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
