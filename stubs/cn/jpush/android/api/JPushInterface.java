// Stand-in for JPush/JCore (cn.jpush.android.api.JPushInterface), not served by any registry.
// A push service can't be had here: this keeps the registration id, alias, tags and mobile number
// on the device (SharedPreferences) and talks to no server. Only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.helper.Logger;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";

    /**
     * A valid tag is made of letters, digits, underscores, Chinese characters and @!#$&*+=.| and is
     * at most 40 bytes in UTF-8.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("^[0-9A-Za-z_\\u4e00-\\u9fa5@!#$&*+=.|]+$");
    private static final int TAG_MAX_BYTES = 40;

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Gives this install its registration id the first time it runs; later calls keep it.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        log("init, registrationId=" + registrationId);
    }

    /**
     * The id given by init, or "" when init has not run yet.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias, sequence=" + sequence + ", alias=" + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias, sequence=" + sequence);
    }

    /**
     * Replaces the stored tags with these.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
        log("setTags, sequence=" + sequence + ", tags=" + tags);
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove(KEY_TAGS).apply();
        log("cleanTags, sequence=" + sequence);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        prefs(context).edit().putString(KEY_MOBILE_NUMBER, mobileNumber).apply();
        log("setMobileNumber, sequence=" + sequence + ", mobileNumber=" + mobileNumber);
    }

    /**
     * Returns the valid tags of the given set, or null for a null set.
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        if (tags == null) {
            return null;
        }
        Set<String> valid = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && TAG_PATTERN.matcher(tag).matches()
                    && tag.getBytes(StandardCharsets.UTF_8).length <= TAG_MAX_BYTES) {
                valid.add(tag);
            }
        }
        return valid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) {
            Logger.i(TAG, msg);
        }
    }
}
