/*
 * Response wrapper whose data holds the token. getData is null when the response has no data, so
 * check it before calling getToken.
 */
package com.m2m.health.bean;

/**
 * 商城授权码 {code, msg, data:{token}}
 */
public class ShopAuthInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
