// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.model;

/** What a callback receives: the converted body on success, or the failure. */
public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    /** The failure's message, or the HTTP status message when nothing failed. */
    public String message() {
        if (exception != null) {
            return exception.getMessage();
        }
        return rawResponse == null ? null : rawResponse.message();
    }
}
