// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.callback;

/** Delivers the response body as text. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
