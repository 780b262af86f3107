package com.m2m.health.utils;

import android.app.Activity;
import android.content.Intent;

public class FileUtils {

    /**
     * Opens the system file picker for any file type.
     */
    public static void openFileManage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
