// Stand-in for the vendor's strip locator (com.alvorio.ImageLocation), whose code no file holds.
// It reads the scan band (ovRect) of the portrait RGBA frame:
// - background: the band's per-channel median, handed out in value.val[0..2];
// - status in value.val[3]: 0 located, -1 no strip, 96 coloured background, 5 uneven light (the
//   band's halves differ), 6 strip cut off at an end of the band, 1 blurred;
// - the strip: the longest run of rows where at least a quarter of the band differs from the
//   background, its ends the columns that differ in at least half of those rows;
// - marks (pads, or test and control lines): runs along the strip's middle whose colour differs
//   from the strip's own (the commonest colour along it); their centres, in the band's
//   coordinates, go to positions;
// - type by marks: 14 Type_14i, 11 Type_11i, 2 the ovulation / pregnancy / MAU type asked for;
//   otherwise Type_Unknown;
// - score 0-100 from the sharpness of the mark edges and the evenness of their spacing;
// - paper colour from the strip's own colour: green 1, orange 4, blue 5, white or grey 2.
package com.alvorio;

import android.graphics.Color;

import com.alvorio.core.Mat;
import com.alvorio.core.Point;
import com.alvorio.core.Rect;
import com.alvorio.core.Scalar;

import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLocation {

    public enum PaperType {
        Type_Unknown, Type_11i, Type_14i, Type_Ovulation_Green, Type_Early_Pregnancy, Type_Mau
    }

    private PaperType paperType = PaperType.Type_Unknown;
    private int paperHeight;
    private int score;
    private int paperColor;
    private final Mat shown = new Mat();
    private final Mat paperImg = new Mat();
    private final Mat leftImg = new Mat();
    private final Mat rightImg = new Mat();
    private final Mat wbImg = new Mat();

    /** Returns the frame to show, with the band and the marks drawn when draw is true. */
    public Mat LocationProc(Mat raw, Rect ovRect, boolean draw, PaperType type, Scalar value,
                            ArrayList<Point> positions, Mat roiMat) {
        positions.clear();
        paperType = PaperType.Type_Unknown;
        score = 0;
        raw.copyTo(shown);
        int x0 = Math.max(0, ovRect.x), y0 = Math.max(0, ovRect.y);
        int x1 = Math.min(raw.cols(), ovRect.x + ovRect.width), y1 = Math.min(raw.rows(), ovRect.y + ovRect.height);
        if (x1 <= x0 || y1 <= y0) {
            value.val[3] = -1;
            return shown;
        }
        org.opencv.core.Rect band = new org.opencv.core.Rect(x0, y0, x1 - x0, y1 - y0);
        raw.submat(band).copyTo(roiMat);
        int w = band.width, h = band.height;
        byte[] px = new byte[w * h * 4];
        roiMat.get(0, 0, px);
        int[] bg = median(px, w, 0, w, h);
        for (int c = 0; c < 3; c++) {
            value.val[c] = bg[c];
        }
        value.val[3] = locate(px, w, h, bg, type, roiMat, positions);
        if (draw) {
            org.opencv.core.Scalar green = new org.opencv.core.Scalar(0, 255, 0, 255);
            Imgproc.rectangle(shown, band, green, 2);
            for (Point p : positions) {
                Imgproc.circle(shown, new org.opencv.core.Point(x0 + p.x, y0 + p.y), 3, green, 1);
            }
        }
        return shown;
    }

    private int locate(byte[] px, int w, int h, int[] bg, PaperType asked, Mat roiMat, ArrayList<Point> positions) {
        if (Math.max(bg[0], Math.max(bg[1], bg[2])) - Math.min(bg[0], Math.min(bg[1], bg[2])) > 40) {
            return 96;
        }
        if (Math.abs(luma(median(px, w, 0, w / 2, h)) - luma(median(px, w, w / 2, w, h))) > 40) {
            return 5;
        }
        int threshold = Math.max(20, luma(bg) / 4);
        // rows of the strip
        int top = -1, bottom = -1;
        for (int y = 0, start = -1; y <= h; y++) {
            int count = 0;
            for (int x = 0; y < h && x < w; x++) {
                if (dist(px, 4 * (y * w + x), bg) > threshold) {
                    count++;
                }
            }
            if (y < h && count * 4 >= w) {
                start = start < 0 ? y : start;
            } else if (start >= 0) {
                if (y - start > bottom - top) {
                    top = start;
                    bottom = y;
                }
                start = -1;
            }
        }
        if (bottom - top < 4) {
            return -1;
        }
        // its ends
        int left = -1, right = -1;
        for (int x = 0; x < w; x++) {
            int count = 0;
            for (int y = top; y < bottom; y++) {
                if (dist(px, 4 * (y * w + x), bg) > threshold) {
                    count++;
                }
            }
            if (count * 2 >= bottom - top) {
                left = left < 0 ? x : left;
                right = x;
            }
        }
        if (left < 0) {
            return -1;
        }
        if (left == 0 || right == w - 1) {
            return 6;
        }
        // mean colour of each column over the middle half of the strip's rows
        int m0 = top + (bottom - top) / 4, m1 = bottom - (bottom - top) / 4, n = right - left + 1;
        byte[] line = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            for (int c = 0; c < 3; c++) {
                int sum = 0;
                for (int y = m0; y < m1; y++) {
                    sum += px[4 * (y * w + left + i) + c] & 0xff;
                }
                line[4 * i + c] = (byte) (sum / (m1 - m0));
            }
        }
        int[] base = commonest(line, n);
        paperColor = colourCode(base);
        List<int[]> marks = new ArrayList<>();
        for (int i = 0, start = -1; i <= n; i++) {
            boolean mark = i < n && dist(line, 4 * i, base) > threshold;
            if (mark && start < 0) {
                start = i;
            } else if (!mark && start >= 0) {
                if (i - start >= 2) {
                    marks.add(new int[]{start, i - 1});
                }
                start = -1;
            }
        }
        if (marks.isEmpty()) {
            return 0;
        }
        // sharpness: the largest step between neighbouring columns at each mark's edges, against
        // the mark's contrast; evenness: the spread of the distances between mark centres
        double sharp = 0, pitchSum = 0, pitchSquares = 0;
        for (int[] m : marks) {
            int contrast = dist(line, 4 * ((m[0] + m[1]) / 2), base), step = 0;
            for (int i = Math.max(0, m[0] - 2); i <= Math.min(n - 2, m[0] + 1); i++) {
                step = Math.max(step, dist(line, 4 * i, line, 4 * (i + 1)));
            }
            for (int i = Math.max(0, m[1] - 1); i <= Math.min(n - 2, m[1] + 2); i++) {
                step = Math.max(step, dist(line, 4 * i, line, 4 * (i + 1)));
            }
            sharp += Math.min(1.0, step / (double) contrast) / marks.size();
        }
        for (int i = 1; i < marks.size(); i++) {
            double pitch = (marks.get(i)[0] + marks.get(i)[1] - marks.get(i - 1)[0] - marks.get(i - 1)[1]) / 2.0;
            pitchSum += pitch;
            pitchSquares += pitch * pitch;
        }
        double spread = 0;
        if (marks.size() > 2) {
            double mean = pitchSum / (marks.size() - 1);
            spread = Math.sqrt(Math.max(0, pitchSquares / (marks.size() - 1) - mean * mean)) / mean;
        }
        score = (int) Math.round(100 * sharp * Math.max(0, 1 - spread));
        paperHeight = bottom - top;
        roiMat.submat(top, bottom, left, right + 1).copyTo(paperImg);
        for (int[] m : marks) {
            positions.add(new Point(left + (m[0] + m[1]) / 2.0, (top + bottom) / 2.0));
        }
        if (marks.size() == 14) {
            paperType = PaperType.Type_14i;
        } else if (marks.size() == 11) {
            paperType = PaperType.Type_11i;
        } else if (marks.size() == 2 && marks.get(1)[0] - marks.get(0)[1] > 3 && (asked == PaperType.Type_Ovulation_Green
                || asked == PaperType.Type_Early_Pregnancy || asked == PaperType.Type_Mau)) {
            // test line, control line, and the blank strip between them for the white balance
            paperType = asked;
            int[] t = marks.get(0), c = marks.get(1);
            roiMat.submat(m0, m1, left + Math.max(0, t[0] - 2), left + t[1] + 3).copyTo(leftImg);
            roiMat.submat(m0, m1, left + c[0] - 2, left + Math.min(n - 1, c[1] + 2) + 1).copyTo(rightImg);
            roiMat.submat(m0, m1, left + t[1] + 2, left + c[0] - 1).copyTo(wbImg);
        }
        return sharp < 0.5 ? 1 : 0;
    }

    /** Per-channel median of columns x0..x1 of the RGBA pixels. */
    private static int[] median(byte[] px, int w, int x0, int x1, int h) {
        int[][] hist = new int[3][256];
        for (int y = 0; y < h; y++) {
            for (int x = x0; x < x1; x++) {
                for (int c = 0; c < 3; c++) {
                    hist[c][px[4 * (y * w + x) + c] & 0xff]++;
                }
            }
        }
        int[] m = new int[3];
        int half = (x1 - x0) * h / 2;
        for (int c = 0; c < 3; c++) {
            for (int v = 0, seen = 0; v < 256; v++) {
                seen += hist[c][v];
                if (seen > half) {
                    m[c] = v;
                    break;
                }
            }
        }
        return m;
    }

    /** Mean of the colours in the most frequent 32-level colour cell. */
    private static int[] commonest(byte[] line, int n) {
        Map<Integer, int[]> cells = new HashMap<>();
        int[] best = null;
        for (int i = 0; i < n; i++) {
            int r = line[4 * i] & 0xff, g = line[4 * i + 1] & 0xff, b = line[4 * i + 2] & 0xff;
            int[] cell = cells.computeIfAbsent((r >> 5) << 6 | (g >> 5) << 3 | b >> 5, k -> new int[4]);
            cell[0] += r;
            cell[1] += g;
            cell[2] += b;
            cell[3]++;
            if (best == null || cell[3] > best[3]) {
                best = cell;
            }
        }
        return new int[]{best[0] / best[3], best[1] / best[3], best[2] / best[3]};
    }

    private static int colourCode(int[] rgb) {
        float[] hsv = new float[3];
        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);
        if (hsv[1] < 0.25f) {
            return 2;
        }
        return hsv[0] >= 10 && hsv[0] < 50 ? 4 : hsv[0] >= 70 && hsv[0] < 170 ? 1 : hsv[0] >= 180 && hsv[0] < 260 ? 5 : 2;
    }

    private static int luma(int[] rgb) {
        return (rgb[0] + rgb[1] + rgb[2]) / 3;
    }

    private static int dist(byte[] px, int i, int[] rgb) {
        int d = 0;
        for (int c = 0; c < 3; c++) {
            d = Math.max(d, Math.abs((px[i + c] & 0xff) - rgb[c]));
        }
        return d;
    }

    private static int dist(byte[] a, int i, byte[] b, int j) {
        return dist(a, i, new int[]{b[j] & 0xff, b[j + 1] & 0xff, b[j + 2] & 0xff});
    }

    public PaperType GetPaperType() {
        return paperType;
    }

    public int GetPaperHeight() {
        return paperHeight;
    }

    public int GetScore() {
        return score;
    }

    public int GetPaperColor() {
        return paperColor;
    }

    public Mat GetPaperImg() {
        return paperImg;
    }

    public Mat GetLeftImg() {
        return leftImg;
    }

    public Mat GetRightImg() {
        return rightImg;
    }

    public Mat GetWbImg() {
        return wbImg;
    }
}
