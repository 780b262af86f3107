/*
 * Downloads a URL into a given directory and file name through OkGo, and forwards the start,
 * progress, success and error events to an OnDownloadCallback. Each download call creates its own
 * FileCallback, so each download reports to the listener passed with it.
 */
package com.m2m.health.http.okgo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public class OkGoDownloadUtil {
    private OnDownloadCallback mCallback;

    public void download(String url, String destFileDir, String destFileName, final OnDownloadCallback callback) {
        this.mCallback = callback;
        // With a null callback the download still runs; only the notifications are skipped.
        OkGo.<File>get(url).execute(new FileCallback(destFileDir, destFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                if (callback != null) {
                    callback.onSuccess(response.body());
                }
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(Response<File> response) {
                // The super calls let FileCallback do its own handling before the listener is
                // told.
                super.onError(response);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                if (callback != null) {
                    // Passes OkGo's progress fraction together with the total size, which is -1
                    // when the server sends no length.
                    callback.downloadProgress(progress.fraction, progress.totalSize);
                }
            }
        });
    }


    public interface OnDownloadCallback {
        // 开始
        void onStart();

        void downloadProgress(float fraction, long totalSize);

        // 成功
        void onSuccess(File file);

        // 失败
        void onError();
    }
}
