// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        headers.put(key, value);
    }

    public synchronized void put(HttpHeaders other) {
        headers.putAll(other.toMap());
    }

    public synchronized Map<String, String> toMap() {
        return new LinkedHashMap<>(headers);
    }
}
