/*
 * Keeps one private preferences file in a lazily created singleton. getInstance is synchronized so
 * that concurrent first calls build a single instance, and only the application context is held.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own small key-value store (shared preferences "qn_sdk").
 */
public final class PrefStore {
    private static PrefStore instance;

    private final SharedPreferences preferences;

    private PrefStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("qn_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but an immediate getLong already sees the new
        // value.
        preferences.edit().putLong(key, value).apply();
    }
}
