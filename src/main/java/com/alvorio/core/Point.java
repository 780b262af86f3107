package com.alvorio.core;

/** OpenCV's Point under the name the scan code uses. */
public class Point extends org.opencv.core.Point {
    public Point(double x, double y) {
        super(x, y);
    }
}
