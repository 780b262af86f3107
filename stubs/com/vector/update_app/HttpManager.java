// Stand-in for update_app (com.vector.update_app), not served by any registry.
// The app plugs its own HTTP code in through this interface (http.okgo.OkGoUpdateHttpUtil).
// Only the members this app uses.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    /**
     * GETs url with params as the query, then reports the body or the error to callBack.
     */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /**
     * POSTs params as a form to url, then reports the body or the error to callBack.
     */
    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /**
     * Downloads url into the file fileName under the folder path, reporting to callback.
     */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onBefore();

        /**
         * progress is the fraction done (0 to 1), total the full size in bytes.
         */
        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}
