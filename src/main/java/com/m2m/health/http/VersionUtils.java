/*
 * Compares dotted version strings, reads the installed version and device details, and runs the
 * in-app update flow. The update flow starts at checkUpdate(Activity, boolean): an
 * UpdateAppManager sends the app code to the update URL, parseJson turns the server reply into an
 * UpdateAppBean, and hasNewApp opens an AppUpdateDialog. Tapping the dialog's button downloads the
 * APK with OkGo into the directory from getApkPath, but only once both storage permissions are
 * granted, and then hands the file to the system installer. The isShow flag only decides whether
 * status toasts appear, so a silent check and a manual check share one path.
 */
package com.m2m.health.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.m2m.health.http.okgo.OkGoUpdateHttpUtil;
import com.m2m.health.utils.STextUtils;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.widget.AppUpdateDialog;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtils {
    /**
     * Request code sent with the storage permission request in requestPermissionsExternal.
     */
    private final static int CODE_PERMISSIONS = 1;

    /**
     * 比较app版本 版本2大于版本1则为true，任一为空也为true
     */
    public static boolean checkUpdate(String version, String newVersion) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(newVersion)) {
            return true;
        }
        // Identical strings return early; "1.0" and "1" differ as strings, yet they still end up
        // false after padding, since both become [1,0].
        if (version.equals(newVersion)) {
            return false;
        }
        // Splits on a literal dot; the regex escape is needed because a bare "." would match every
        // character.
        String[] v1Arr = version.split("\\.");
        String[] v2Arr = newVersion.split("\\.");

        int v1size = v1Arr.length;
        int v2size = v2Arr.length;
        // Both arrays take the longer part count so that missing trailing parts read as zero, e.g.
        // "1.2" against "1.2.1" becomes [1,2,0] and [1,2,1].
        int size = (v2size > v1size) ? v2size : v1size;

        int[] v1Int = fix(v1Arr, size);
        int[] v2Int = fix(v2Arr, size);

        // Parts are compared numerically from the left and the first difference decides: "1.9" to
        // "1.10" compares 10 with 9 and gives true, where a plain string compare would not.
        for (int i = 0; i < size; i++) {
            if (v2Int[i] > v1Int[i]) {
                return true;
            } else if (v2Int[i] < v1Int[i]) {
                return false;
            }
        }

        // Every part is equal after padding, so there is no newer version.
        return false;
    }

    /**
     * Parses each part into an int array of the given length; slots past the input stay 0 by Java
     * array defaults. A non-numeric part such as "2-beta" throws NumberFormatException to the
     * caller.
     */
    private static int[] fix(String[] v1Arr, int size) {
        int[] v1Int = new int[size];
        for (int j = 0; j < v1Arr.length; j++) {
            v1Int[j] = Integer.valueOf(v1Arr[j]);
        }
        return v1Int;
    }


    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Returned unchanged when the lookup throws NameNotFoundException.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Fallback code 1 when the lookup fails, which makes any server versionCode above 1 count
        // as newer in parseJson.
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreen(Context context) {
        // Only an Activity has a window to measure, so any other Context yields "0*0"; the result
        // is width*height in pixels, e.g. "1080*1920".
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            return screenWidth + "*" + screenHeight;
        }
        return "0*0";
    }

    private static String getApkPath(final Activity activity) {
        String path;
        // From Android 10 the app's private cache directory is used, which needs no storage
        // permission; older releases use the shared external storage root. An IOException while
        // resolving that root yields "", which both callers treat as a reason to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = activity.getCacheDir();
            path = file + "/download_apk";
        } else {
            try {
                File file = Environment.getExternalStorageDirectory();
                path = file.getCanonicalPath() + "/download_apk";
            } catch (IOException e) {
                e.printStackTrace();
                path = "";
            }
        }
        return path;
    }

    //检测更新
    public static void checkUpdate(final Activity activity, final boolean isShow) {
        // appCode identifies this app to the update server and is sent with the check request.
        Map<String, String> params = new HashMap<>();
        params.put("appCode", "m2m-health");
        String path = getApkPath(activity);
        // Without a download directory no update check is made.
        if (TextUtils.isEmpty(path))
            return;
        // The target path given to the manager is the same directory that startDownload resolves
        // again for the actual download.
        final UpdateAppManager updateManager = new UpdateAppManager.Builder()
                //当前Activity
                .setActivity(activity)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl("https://update.example/app/release")
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                    }
                })
                .setParams(params)
                .setTargetPath(path)
                .build();

        if (updateManager == null)
            return;
        updateManager.checkNewApp(new UpdateCallback() {
            //解析json,自定义协议  返回UpdateAppBean信息 （必须）
            @Override
            protected UpdateAppBean parseJson(String json) {
                UpdateAppBean updateApp = new UpdateAppBean();
                try {
                    JSONObject object = new JSONObject(json);
                    // Only a reply whose code reads "200" is parsed further; any other code leaves
                    // the bean empty and toasts the server's message when isShow is set.
                    if (object.getString("code").equals("200")) {
                        int versionCode = object.getJSONObject("data").getInt("versionCode");
                        String version = object.getJSONObject("data").getString("version");
                        int forceUpdate = object.getJSONObject("data").getInt("forceUpdate");
                        // The integer versionCode decides, not the version string: an installed
                        // code of 12 against 13 fills the bean, while 13 against 13 only toasts
                        // when isShow is set.
                        if (VersionUtils.getVersionCode(activity) < versionCode) {
                            // forceUpdate equal to 1 makes the update mandatory, and any other
                            // value leaves it optional. The size is read as kilobytes and
                            // multiplied by 1024 into bytes before formatting, so 2048 becomes
                            // 2097152. The new version reads like "1.3.0_13".
                            boolean isConstraint = forceUpdate == 1;
                            // size默认kb
                            updateApp
                                    .setUpdate("Yes")
                                    .setTargetSize(STextUtils.bytes2kb(object.getJSONObject("data").getLong("size") * 1024))
                                    .setNewVersion(version + "_" + versionCode)
                                    .setApkFileUrl(object.getJSONObject("data").getString("url"))
                                    .setUpdateLog(object.getJSONObject("data").getString("description"))
                                    .setConstraint(isConstraint);
                        } else {
                            if (isShow)
                                Toast.makeText(activity.getApplicationContext(),
                                        "已经是最新版!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (isShow) {
                            Toast.makeText(activity.getApplicationContext(),
                                    object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing field lands here, and the bean is returned
                    // without any update data.
                    e.printStackTrace();
                }
                return updateApp;
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void noNewApp(String error) {
                // The no-update toast is shown only for checks started with isShow.
                if (isShow) {
                    Toast.makeText(activity.getApplicationContext(),
                            "没有新版本!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // A failure while building or showing the dialog is printed instead of being
                // thrown back into the update callback.
                try {
                    showUpdateDialog(activity, updateApp, updateAppManager);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 显示dialog
    private static void showUpdateDialog(final Activity activity, final UpdateAppBean updateApp,
                                         final UpdateAppManager updateAppManager) {
        // The dialog shows the bean's version, formatted size, log and force flag; its button is
        // the only path into startDownload.
        final AppUpdateDialog dialog = new AppUpdateDialog(activity);
        dialog.setVersion(updateApp.getNewVersion());
        dialog.setSize(updateApp.getTargetSize());
        dialog.setContent(updateApp.getUpdateLog());
        dialog.setForceUpdate(updateApp.isConstraint());
        dialog.setOnBtnClickListener(new AppUpdateDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // If either storage permission is missing, the tap only asks for them; a later tap
                // starts the download once both are granted.
                if (isPermissionsExternal(activity)) {
                    startDownload(activity, dialog, updateAppManager, updateApp);
                } else {
                    requestPermissionsExternal(activity);
                }
            }
        });
        dialog.show();
    }

    public static boolean isPermissionsExternal(Context context) {
        // Both write and read external storage must be granted; if either one is missing, the
        // method returns false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private static void requestPermissionsExternal(Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // 申请权限
        ActivityCompat.requestPermissions(activity, permissions, CODE_PERMISSIONS);

    }

    private static void startDownload(final Activity activity, final AppUpdateDialog dialog,
                                      final UpdateAppManager updateAppManager,
                                      final UpdateAppBean updateApp) {
        try {
            // The directory is resolved again here, and the download is dropped silently if it
            // comes back empty.
            String path = getApkPath(activity);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The file is saved as app.apk inside that directory.
            OkGo.<File>get(updateApp.getApkFileUrl()).execute(
                    new FileCallback(path, "app.apk") {
                        @Override
                        public void onSuccess(Response<File> response) {
                            File file = response.body();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onStart(Request<File, ? extends Request> request) {
                            super.onStart(request);
                            // The dialog from showUpdateDialog switches into its updating state
                            // when the transfer begins.
                            if (dialog != null) {
                                dialog.setUpdate(true);
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            // On failure the dialog closes, and the response message is toasted if
                            // there is one.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (response != null
                                    && !TextUtils.isEmpty(response.message())) {
                                ToastUtil.show(response.message());
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // totalSize is -1 when the server sends no length: the share is unknown, so 0 stays.
                            int pro = progress.totalSize > 0 ? (int) (progress.currentSize / (double) progress.totalSize * 100) : 0;
                            // Example: 1536 of 2048 bytes gives 1536 / 2048.0 * 100 = 75; dividing
                            // as double keeps the fraction before it is truncated to int.
                            if (dialog != null) {
                                dialog.setProgress(pro);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while setting up the request is printed, and the dialog stays as it
            // was.
            e.printStackTrace();
        }
    }
}
