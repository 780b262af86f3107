// Stand-in for the vendor's pad colour sampler (com.alvorio.UrineCheck), whose code no file
// holds. For each pad centre it takes the mean colour of a 5x5 window of the strip image and gives
// it as {H, S, V, L, a, b} in OpenCV's 8-bit scales (hue 0-180; L, a, b 0-255, a and b offset by
// 128).
package com.alvorio;

import com.alvorio.core.Mat;
import com.alvorio.core.Point;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class UrineCheck {
    private static final int HALF_WINDOW = 2;

    /** positions in roiMat's coordinates; roiMat is RGBA. */
    public List<float[]> GetHsvLabVals(ArrayList<Point> positions, Mat roiMat) {
        List<float[]> values = new ArrayList<>();
        for (Point p : positions) {
            int x0 = Math.max(0, (int) p.x - HALF_WINDOW), y0 = Math.max(0, (int) p.y - HALF_WINDOW);
            int x1 = Math.min(roiMat.cols(), (int) p.x + HALF_WINDOW + 1);
            int y1 = Math.min(roiMat.rows(), (int) p.y + HALF_WINDOW + 1);
            if (x1 <= x0 || y1 <= y0) {
                throw new IllegalArgumentException("pad centre outside the strip image: " + p);
            }
            double[] m = Core.mean(roiMat.submat(new Rect(x0, y0, x1 - x0, y1 - y0))).val;
            org.opencv.core.Mat rgb = new org.opencv.core.Mat(1, 1, CvType.CV_8UC3, new Scalar(m[0], m[1], m[2]));
            org.opencv.core.Mat hsv = new org.opencv.core.Mat(), lab = new org.opencv.core.Mat();
            Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV);
            Imgproc.cvtColor(rgb, lab, Imgproc.COLOR_RGB2Lab);
            double[] h = hsv.get(0, 0), l = lab.get(0, 0);
            values.add(new float[]{(float) h[0], (float) h[1], (float) h[2], (float) l[0], (float) l[1], (float) l[2]});
            rgb.release();
            hsv.release();
            lab.release();
        }
        return values;
    }
}
