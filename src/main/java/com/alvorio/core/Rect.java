package com.alvorio.core;

/** OpenCV's Rect under the name the scan code uses. */
public class Rect extends org.opencv.core.Rect {
    public Rect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
