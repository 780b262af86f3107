package com.m2m.health.http;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests: the backend stand-in, waiting for other threads and the main Looper, and a BaseActivity host. */
public final class HttpTestSupport {
    private HttpTestSupport() {
    }

    /** The backend stand-in on a free port, with OkGo pointed at it. */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
        return server;
    }

    public static void stopBackend(BackendServer server) {
        server.stop();
        System.clearProperty("m2m.backend");
    }

    /**
     * Runs the main Looper until done holds (callbacks are posted there from OkHttp's thread; initSdk
     * reads its file on a background thread).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A screen on BaseActivity, for its shop-token request and loading dialog. */
    public static class HostActivity extends BaseActivity {
        volatile boolean tokenSuccess;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_transparent;
        }

        @Override
        public void getTokenSuccess() {
            tokenSuccess = true;
        }
    }
}
