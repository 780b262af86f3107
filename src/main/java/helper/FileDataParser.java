/*
 * Turns the licence text into a FileData. The JSON object must carry an app id; a list of model
 * entries, a list of connectable names and the scalar flags are all optional.
 */
package helper;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the licence file's content (JSON, once unpacked) into a FileData.
 */
public final class FileDataParser {

    private FileDataParser() {
    }

    /**
     * Returns null when the text is null, not a JSON object or names no app id.
     */
    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            String appId = o.optString("app_id");
            // optString returns "" for a missing key, so an absent app_id is rejected just like an
            // empty one.
            if (appId.isEmpty()) {
                return null;
            }
            List<FileData.ModelsBean> models = new ArrayList<>();
            JSONArray modelArray = o.optJSONArray("models");
            // A missing or non-array models key makes optJSONArray return null, which leaves the
            // list empty instead of failing.
            for (int i = 0; modelArray != null && i < modelArray.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad entry discards
                // the whole file through the catch below.
                JSONObject m = modelArray.getJSONObject(i);
                models.add(new FileData.ModelsBean(m.optString("internal_model"), m.optString("model"), m.optInt("method"),
                        m.optLong("body_index_flag"), m.optInt("added_index_flag")));
            }
            List<String> names = new ArrayList<>();
            JSONArray nameArray = o.optJSONArray("connectable_names");
            for (int i = 0; nameArray != null && i < nameArray.length(); i++) {
                names.add(nameArray.getString(i));
            }
            // Absent scalars become 0 or "". The two boolean flags are true only for exactly 1.
            return new FileData(appId, o.optString("package_name_array"), o.optLong("update_time_stamp"),
                    o.optInt("server_type"), models, o.optInt("fmf"), o.optInt("connect_other_flag"), names,
                    o.optLong("body_index_flag"), o.optInt("added_index_flag"), o.optString("device_model"),
                    o.optInt("physique_flag") == 1, o.optInt("encrypt_resistance_flag") == 1);
        } catch (JSONException e) {
            // Malformed JSON is logged and reported as null, the same result as a missing app id.
            QNLogger.error("FileDataParser", "parse: " + e.getMessage());
            return null;
        }
    }
}
