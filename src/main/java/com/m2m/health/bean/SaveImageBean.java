package com.m2m.health.bean;

/**
 * An image the page asks to save: type 0 a url, type 1 base64.
 */
public class SaveImageBean {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
