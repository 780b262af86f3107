// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request line and its status line (BASIC) to a java.util.logging logger named by the tag. */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        NONE, BASIC
    }

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log(colorLevel, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        logger.log(colorLevel, "<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        return response;
    }
}
