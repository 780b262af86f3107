// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url, "POST");
    }
}
