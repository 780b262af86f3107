// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: the members this app calls, over OkHttp 3.12.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Text parameters, in the order they were put; a key put again holds only its new value. */
public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        urlParamsMap.put(key, new ArrayList<>(Collections.singletonList(value)));
    }

    public synchronized void put(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public synchronized void put(HttpParams other) {
        put(other.toMap());
    }

    public synchronized Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
            map.put(e.getKey(), e.getValue().get(0));
        }
        return map;
    }

    /** Debug text, not JSON: key=[values] pairs joined by '&'. */
    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }
}
