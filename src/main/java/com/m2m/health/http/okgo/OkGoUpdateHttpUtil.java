/*
 * Adapts update_app's HttpManager to OkGo. Each method starts one asynchronous OkGo request and
 * forwards OkGo's callbacks to update_app's: the body string on success and the response message
 * on failure. A download also forwards its start, its progress and the saved file.
 */
package com.m2m.health.http.okgo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

/**
 * update_app 的网络请求, 用 OkGo 实现
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // The params map is handed to OkGo unchanged, and the reply body reaches update_app
        // unparsed.
        OkGo.<String>get(url).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // Only the response message is passed on; the status code and any exception are
                // dropped.
                callBack.onError(response.message());
            }
        });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        OkGo.<String>post(url).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(response.message());
            }
        });
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // OkGo's FileCallback saves the download in the given directory under the given name and
        // delivers that File on success.
        OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(Progress progress) {
                // Passes on OkGo's fraction done, from 0 to 1, and the total size in bytes.
                callback.onProgress(progress.fraction, progress.totalSize);
            }

            @Override
            public void onSuccess(Response<File> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                callback.onError(response.message());
            }
        });
    }
}
