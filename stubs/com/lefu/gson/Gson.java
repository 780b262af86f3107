// Stand-in for com.lefu.gson (the scale SDK's repackaged copy of Gson), not served by any registry.
// Hands on to Google's Gson. Only the members the SDK calls.
package com.lefu.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
