// Stand-in for the vendor's local 11-item grader (cn.alvorio.algorithm.UdoctorAlgorithm), whose
// code no file holds. It grades each pad 0-4 by how strongly coloured it is (its saturation, read
// with UrineCheck), rates the confidence by the share of the 11 pads it could read (error 4 when
// some are missing), and marks the pads on a copy of the strip image.
package cn.alvorio.algorithm;

import android.graphics.Bitmap;

import com.alvorio.ImageLocation;
import com.alvorio.UrineCheck;
import com.alvorio.core.Mat;
import com.alvorio.core.Point;
import com.alvorio.core.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class UdoctorAlgorithm {
    public enum Udoctor11AlgorithmType { LiuWei11 }

    public enum Udoctor14AlgorithmType { MachineLearning14 }

    private int confidence;
    private int errorCode;
    private Bitmap positionBitmap;

    /** Fills result with the grades of the pads at positions (roi coordinates). */
    public void resultOfMat(Mat roi, ImageLocation.PaperType type, Udoctor11AlgorithmType algorithm11,
                            Udoctor14AlgorithmType algorithm14, ArrayList<Point> positions, int paperHeight, int[] result) {
        List<float[]> values = new UrineCheck().GetHsvLabVals(positions, roi);
        int read = Math.min(values.size(), result.length);
        for (int i = 0; i < read; i++) {
            result[i] = Math.round(values.get(i)[1] / 255f * 4);
        }
        confidence = 100 * read / result.length;
        errorCode = read == result.length ? 0 : 4;
        Mat marked = new Mat();
        roi.copyTo(marked);
        for (Point p : positions) {
            Imgproc.circle(marked, p, 3, new Scalar(255, 0, 0, 255), 1);
        }
        positionBitmap = Bitmap.createBitmap(marked.cols(), marked.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(marked, positionBitmap);
        marked.release();
    }

    public int get11ItemsConfidence() {
        return confidence;
    }

    /** {"result": [grade of each item]}. */
    public JSONObject get11ItemsJsonResult(int[] result) {
        try {
            return new JSONObject().put("result", new JSONArray(result));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Bitmap getPositionMat() {
        return positionBitmap;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
