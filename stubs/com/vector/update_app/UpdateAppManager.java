// Stand-in for update_app (com.vector.update_app), not served by any registry.
// Checks the update url through the app's HttpManager and hands the answer to an UpdateCallback.
// Only the members this app uses.
package com.vector.update_app;

import android.app.Activity;

import com.vector.update_app.listener.ExceptionHandler;

import java.util.Map;

public class UpdateAppManager {

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final Map<String, String> params;
    private final String targetPath;
    private final ExceptionHandler exceptionHandler;

    private UpdateAppManager(Builder builder) {
        this.activity = builder.activity;
        this.httpManager = builder.httpManager;
        this.updateUrl = builder.updateUrl;
        this.params = builder.params;
        this.targetPath = builder.targetPath;
        this.exceptionHandler = builder.exceptionHandler;
    }

    /**
     * onBefore, then GETs the update url with the params. The answer goes through parseJson:
     * hasNewApp when the bean says there is an update, else noNewApp; a failed request gives
     * noNewApp with the error. onAfter comes last. Exceptions go to the ExceptionHandler.
     */
    public void checkNewApp(final UpdateCallback callback) {
        try {
            callback.onBefore();
            httpManager.asyncGet(updateUrl, params, new HttpManager.Callback() {
                @Override
                public void onResponse(String result) {
                    try {
                        UpdateAppBean bean = callback.parseJson(result);
                        if (bean != null && bean.isUpdate()) {
                            callback.hasNewApp(bean, UpdateAppManager.this);
                        } else {
                            callback.noNewApp("没有新版本");
                        }
                        callback.onAfter();
                    } catch (RuntimeException e) {
                        handleException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        callback.noNewApp(error);
                        callback.onAfter();
                    } catch (RuntimeException e) {
                        handleException(e);
                    }
                }
            });
        } catch (RuntimeException e) {
            handleException(e);
        }
    }

    private void handleException(RuntimeException e) {
        if (exceptionHandler == null) {
            throw e;
        }
        exceptionHandler.onException(e);
    }

    public static class Builder {

        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params;
        private String targetPath;
        private ExceptionHandler exceptionHandler;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * The folder for the downloaded apk.
         */
        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
