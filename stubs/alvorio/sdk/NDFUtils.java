// Stand-in for the vendor SDK's result packing (alvorio.sdk.NDFUtils), which no registry serves:
// the sampled colour values as nested JSON arrays, in the order they were collected.
package alvorio.sdk;

import org.json.JSONArray;

import java.util.List;

public class NDFUtils {

    /** 14-item strip: [frame][item][value]. */
    public static JSONArray toArray14(List<List<float[]>> frames) {
        JSONArray out = new JSONArray();
        for (List<float[]> items : frames) {
            JSONArray row = new JSONArray();
            for (float[] values : items) {
                row.put(toArray(values));
            }
            out.put(row);
        }
        return out;
    }

    /** Ovulation / pregnancy / MAU strip: [frame][value]. */
    public static JSONArray toArrayOVandPREG(float[][] data) {
        JSONArray out = new JSONArray();
        for (float[] values : data) {
            out.put(toArray(values));
        }
        return out;
    }

    private static JSONArray toArray(float[] values) {
        JSONArray a = new JSONArray();
        for (float v : values) {
            a.put(Float.valueOf(v));
        }
        return a;
    }
}
