package com.m2m.health;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The web host as the page meets it: MainActivity launched, the WebView under its X5 WebView (X5
 * falls back to the system WebView here), and calls to the object registered as "Android".
 * Robolectric hosts windows on its main thread only, so calls that open dialogs run there; calls
 * that block (a download) run on a worker thread, as on the WebView's JavaBridge thread.
 */
final class WebHostSupport {
    private WebHostSupport() {
    }

    /** MainActivity started, its start-up requests (update check, profile) answered. */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        okhttp3.Dispatcher http = OkGo.getInstance().getOkHttpClient().dispatcher();
        try {
            await(() -> http.runningCallsCount() + http.queuedCallsCount() == 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The system WebView the X5 WebView wraps. */
    static WebView page(MainActivity activity) {
        com.tencent.smtt.sdk.WebView x5 = activity.findViewById(R.id.webView);
        return (WebView) x5.getView();
    }

    /** window.Android.name(args...) as the page calls it; returns what the page gets. */
    static Object js(MainActivity activity, String name, Object... args) {
        Object result = method(activity, name, args.length).apply(args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The same call made from a worker thread; waits for it, then runs what it posted to the main Looper. */
    static void jsOffMain(MainActivity activity, String name, Object... args) throws InterruptedException {
        java.util.function.Function<Object[], Object> call = method(activity, name, args.length);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                call.apply(args);
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "JavaBridge");
        t.start();
        t.join(20000);
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.function.Function<Object[], Object> method(MainActivity activity, String name, int count) {
        Object bridge = shadowOf(page(activity)).getJavascriptInterface("Android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return args -> {
                    try {
                        return m.invoke(bridge, args);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                };
            }
        }
        throw new AssertionError("no window.Android." + name + " with " + count + " arguments");
    }

    /** What the page was last told through a javascript: url (WebUtils.loadValue). */
    static String lastScript(MainActivity activity) {
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    /** Runs the main Looper until done holds (http answers come from OkHttp's thread). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
