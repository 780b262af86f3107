// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.model;

/** Download progress: bytes so far, total bytes (-1 when the server did not say) and their ratio. */
public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
}
