package com.alvorio.core;

import android.graphics.Bitmap;

import org.opencv.core.Core;

/**
 * Bitmap and Mat conversion as OpenCV's Android Utils does it (RGBA, CV_8UC4), written in Java
 * because the desktop OpenCV library has no Bitmap code; transpose and flip hand on to Core.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** The Mat must be CV_8UC4 and the size of the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows();
        if (mat.type() != CvType.CV_8UC4 || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("matToBitmap needs a CV_8UC4 Mat of the bitmap's size");
        }
        byte[] rgba = new byte[w * h * 4];
        mat.get(0, 0, rgba);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }

    public static void transpose(Mat src, Mat dst) {
        Core.transpose(src, dst);
    }

    public static void flip(Mat src, Mat dst, int flipCode) {
        Core.flip(src, dst, flipCode);
    }
}
