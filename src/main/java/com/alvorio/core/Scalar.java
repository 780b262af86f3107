package com.alvorio.core;

/** OpenCV's Scalar under the name the scan code uses; its val array is also an out parameter. */
public class Scalar extends org.opencv.core.Scalar {
    public Scalar(double v0, double v1, double v2, double v3) {
        super(v0, v1, v2, v3);
    }
}
