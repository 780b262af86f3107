package qn.scale.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import helper.QNLogger;

public class FileUtils {

    public static boolean existsInAssets(Context context, String path) {
        boolean exists = false;
        if (isAssetPath(path)) {
            String[] split = path.split("/");
            try {
                InputStream input = context.getAssets().open(split[split.length - 1]);
                if (input != null) {
                    input.close();
                }
                // Reaching here means open succeeded; a missing asset throws and leaves false.
                exists = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exists;
    }

    public static boolean isFileReadable(File file) {
        return file.exists() && file.canRead();
    }

    public static boolean existsAnywhere(Context context, String path) {
        // The asset check runs first; a path without the asset prefix falls through to a plain
        // file check.
        return existsInAssets(context, path) || isFileReadable(new File(path));
    }

    public static String readContent(Context context, String path) {
        try {
            if (path != null) {
                if (path.startsWith("file:///android_asset/")) {
                    // Only the prefix is removed, so subfolders stay in the asset name.
                    return readAssetText(context, path.replace("file:///android_asset/", ""));
                }
            }
            return readFileText(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error("同步读取文件数据异常：" + e.getLocalizedMessage());
            return null;
        }
    }

    public static String getSdkFilePath(Context context) {
        return context.getFilesDir() + "/qnSDK/sdk.txt";
    }

    public static String readAssetText(Context context, String fileName) {
        try {
            InputStream input = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine drops line terminators, so lines are joined with no separator: "a\nb"
                // reads as "ab".
                sb.append(readLine);
            }
            inputStreamReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error("读取assets目录下文件数据异常:" + e.getLocalizedMessage());
            return null;
        }
    }

    public static String readFileText(File file) {
        try {
            // A missing or unreadable file returns null before any reader is opened; lines are
            // joined as in readAssetText.
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error("读取指定地址的文件数据异常:" + e.getLocalizedMessage());
            return null;
        }
    }

    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith("file:///android_asset/");
    }

    public static boolean writeTextFile(String content, String path) {
        File file = new File(path);
        boolean written = false;
        try {
            // Parent directories are created only when the file itself is missing; an existing
            // file is truncated and overwritten, not appended to.
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
            QNLogger.error("写数据到指定的文件异常:" + e.getLocalizedMessage());
        }
        return written;
    }

    public static boolean writeSdkFile(Context context, String content) {
        // The qnSDK folder under getFilesDir is created on the first write.
        return writeTextFile(content, getSdkFilePath(context));
    }
}
