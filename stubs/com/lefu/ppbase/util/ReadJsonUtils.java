// Stand-in for com.lefu.ppbase.util.ReadJsonUtils (the scale SDK's base library), not served by
// any registry. Reads an asset as UTF-8 text.
package com.lefu.ppbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ReadJsonUtils {

    public static String readLanguageJsonFromAssets(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
