package com.alvorio.core;

/**
 * OpenCV's Mat under the name the scan code uses. Loading this class loads OpenCV's native
 * library once: the one bundled in org.openpnp:opencv for this machine's system and architecture
 * (Linux x86_64 and aarch64 among them).
 */
public class Mat extends org.opencv.core.Mat {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    public Mat() {
        super();
    }

    public Mat(int rows, int cols, int type) {
        super(rows, cols, type);
    }
}
