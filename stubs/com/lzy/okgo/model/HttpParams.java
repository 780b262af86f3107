// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.model;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** Text parameters, in the order they were put. */
public class HttpParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        params.put(key, value);
    }

    public synchronized void put(Map<String, String> map) {
        params.putAll(map);
    }

    public synchronized void put(HttpParams other) {
        params.putAll(other.toMap());
    }

    public synchronized Map<String, String> toMap() {
        return new LinkedHashMap<>(params);
    }

    /** The parameters as one JSON object, as OkGoHttpUtil.postJson sends them. */
    @Override
    public synchronized String toString() {
        return new Gson().toJson(params);
    }
}
