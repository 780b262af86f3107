package com.alvorio.core;

/** OpenCV's CvType constants the scan code uses. */
public final class CvType {
    public static final int CV_8UC4 = org.opencv.core.CvType.CV_8UC4;

    private CvType() {
    }
}
