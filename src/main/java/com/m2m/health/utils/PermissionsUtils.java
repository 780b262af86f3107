/*
 * Decides which Android runtime permissions a feature needs, explains the missing ones in a
 * PermissionDialog, asks the system for them, and keeps a record in Hawk storage. A caller passes
 * a TYPE_ constant to requestPermissions_Type, which turns it into permission groups with
 * getPermissionsMap, drops groups already answered, and hands the rest to
 * requestPermissions_Dialog. Every request here uses CODE_PERMISSIONS, so the activity's result
 * has to be passed to onRequestPermissionsResult, which closes the dialog and stores each
 * permission's grant code under "PermissionsResult". A second Hawk map, "PermissionsDialogResult",
 * holds per type whether the dialog was shown, and the single shared instance keeps the last
 * dialog between request and result.
 */
package com.m2m.health.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.m2m.health.widget.PermissionDialog;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsUtils {

    /**
     * Feature keys read by getPermissionsMap; any other value gives an empty map, for which
     * requestPermissions_Dialog returns false and isGranted_Type returns true.
     */
    public static final int                TYPE_0 = 0;
    public static final int                TYPE_1 = 1;
    public static final int                TYPE_2 = 2;
    public static final int                TYPE_3 = 3;
    public static final int                TYPE_4 = 4;
    private static final String                     TAG = "PermissionsUtils";

    //比较常用的一个：最常用的单例
    public static volatile PermissionsUtils        mInstance;

    private PermissionsUtils() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static PermissionsUtils getIns() {
        if (mInstance == null) {
            synchronized (PermissionsUtils.class) {
                if (mInstance == null) {
                    mInstance = new PermissionsUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Last dialog shown by requestPermissions_Dialog; each new request replaces the reference, and
     * onRequestPermissionsResult dismisses only the one held here.
     */
    private PermissionDialog dialog;

    /**
     * Request code for every ActivityCompat.requestPermissions call in this class;
     * onRequestPermissionsResult ignores any other code.
     */
    public static final int                CODE_PERMISSIONS = 1;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //申请结果
        if (requestCode == CODE_PERMISSIONS) {
            // The explanation dialog shown just before the system request is closed here, once the
            // answer comes back.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Results merge into the stored map, so an answer overwrites only its own permission's
            // entry; values are PackageManager grant codes, PERMISSION_GRANTED 0 or
            // PERMISSION_DENIED -1. permissions and grantResults are read by the same index, so
            // they must have the same length.
            Map<String, Integer> permissionResults = Hawk.get("PermissionsResult", null);
            if (permissionResults == null) {
                permissionResults = new HashMap<>();
            }
            for (int i = 0; i < permissions.length; i++) {
                permissionResults.put(permissions[i], grantResults[i]);
            }
            Hawk.put("PermissionsResult", permissionResults);
        }
    }

    public boolean requestPermissions_Type(Activity activity, int type) {
        return requestPermissions_Type(activity, type, false);
    }

    /**
     * isClick true skips both stored checks and asks for every group of the type that is not yet
     * granted; false lets earlier answers cut the request short.
     */
    public boolean requestPermissions_Type(Activity activity, int type, boolean isClick) {
        if (isClick == false) {
            //查询是否弹框
            Map<Integer, Boolean> dialogResults = Hawk.get("PermissionsDialogResult", null);
            if (dialogResults != null) {
                if (dialogResults.containsKey(type) && !dialogResults.get(type)) {
                    return false;//智能关闭
                }
            }
        }

        Map<String[], String> permissionsMap = getPermissionsMap(type);
        //权限
        if (isClick == false) {
            Map<String[], String> appPermissions = new HashMap<>();
            Map<String, Integer> permissionResults = Hawk.get("PermissionsResult", null);
            if (permissionResults != null && permissionResults.size() > 0) {
                // A group counts as answered when any one of its permissions has a stored result,
                // granted or denied; e.g. for TYPE_2 with only WRITE_EXTERNAL_STORAGE stored, the
                // storage group is dropped and only the camera group may be asked for.
                for (Map.Entry<String[], String> entry : permissionsMap.entrySet()) {
                    String[] groupPermissions = entry.getKey();
                    boolean hasResult = false;
                    for (String permission : groupPermissions) {
                        for (Map.Entry<String, Integer> result : permissionResults.entrySet()) {
                            if (TextUtils.equals(permission, result.getKey())) {
                                hasResult = true;
                            }
                        }
                    }
                    if (hasResult == false) {
                        appPermissions.put(entry.getKey(), entry.getValue());
                    }
                }
                // The groups dropped above are not asked again, but whether they are granted still
                // counts in the answer.
                return (appPermissions.size() == 0 || requestPermissions_Dialog(activity, type, appPermissions))
                        && isGranted_Type(activity, type);
            }
        }
        // Reached on a click or when nothing is stored yet: every group of the type is checked and
        // the missing ones asked for.
        return requestPermissions_Dialog(activity, type, permissionsMap);
    }

    /**
     * 申请权限
     *
     * @param activity
     * @param type     权限类型
     * @param nameMap  权限-说明
     * @return 权限已全部授予时为 true
     */

    public boolean requestPermissions_Dialog(Activity activity, int type, Map<String[], String> nameMap) {
        // An empty map (an unknown type) returns false without showing anything or making a
        // request.
        if (nameMap.size() == 0) return false;
        // Gathers every permission of each group that lacks a grant, plus one text line per such
        // group, its label followed by its description.
        List<String> permissions_deny = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String[], String> permissions : nameMap.entrySet()) {
            boolean has = isPermissions(activity, permissions.getKey());
            if (has == false) {
                permissions_deny.addAll(Arrays.asList(permissions.getKey())); // 将数组转集合,直接add会错
                if (!TextUtils.isEmpty(permissions.getValue())) {
                    sb.append(getPermissionText(permissions.getKey()));
                    sb.append("：");
                    sb.append(permissions.getValue());
                    sb.append("\n");
                }
            }
        }
        String[] permissions_deny_Strings = permissions_deny.toArray(new String[permissions_deny.size()]);
        // Shows the dialog and asks only when something is missing and there is text to show; a
        // denied group with an empty description adds no text, so with no text the method returns
        // true although not all are granted. Returning false means the answer arrives later
        // through onRequestPermissionsResult.
        if (permissions_deny.size() > 0 && !TextUtils.isEmpty(sb.toString())) {
            dialog = new PermissionDialog(activity);
            dialog.setContent(sb.toString());
            dialog.show();
            //记录是否弹框
            Map<Integer, Boolean> dialogResults = Hawk.get("PermissionsDialogResult", null);
            if (dialogResults == null) {
                dialogResults = new HashMap<>();
            }
            // Marks this type as having shown its dialog; the early exit in
            // requestPermissions_Type returns only on a false value stored here.
            dialogResults.put(type, true);
            Hawk.put("PermissionsDialogResult", dialogResults);
            ActivityCompat.requestPermissions(activity, permissions_deny_Strings, CODE_PERMISSIONS);
            Logger.i(TAG, "requestPermissions-1-" + Arrays.toString(permissions_deny_Strings));
            return false;
        }
        return true;
    }

    //检测权限
    public boolean isPermissions(@NonNull Activity activity, String[] permissions) {
        // True only when every listed permission is granted; all are checked without stopping
        // early, and an empty array gives true.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    //获取权限的用途
    public String getPermissionText(String[] str) {
        String text = "权限";
        // Only the first permission of a group picks the label, so a group should start with a
        // permission listed here; an unknown one keeps the generic text, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        switch (str[0]) {
            case Manifest.permission.CAMERA:
                text = "摄像头权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                text = "储存权限";
                break;
            case Manifest.permission.BLUETOOTH_SCAN:
            case Manifest.permission.BLUETOOTH_CONNECT:
            case Manifest.permission.BLUETOOTH_ADVERTISE:
                text = "蓝牙权限";
                break;
            case Manifest.permission.RECORD_AUDIO:
                text = "录音权限";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                text = "定位权限";
                break;
        }
        return text;
    }

    //获取权限说明
    public Map<String[], String> getPermissionsMap(int type) {
        // Each call builds a new map with new array keys; String[] keys hash by identity, so a key
        // from one call never matches one from another, and HashMap order, not put order, sets the
        // order of the dialog lines.
        Map<String[], String> nameMap = new HashMap<>();
        switch (type) {
            case TYPE_0://会、一键
                nameMap.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于储存用户登录信息");
                nameMap.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于一键登录功能");
                break;
            case TYPE_1://店
                nameMap.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于储存门店信息");
                nameMap.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于获取附近门店（拒绝将使用默认位置）");
                break;
            case TYPE_2:
                nameMap.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于当前功能选择相片");
                nameMap.put(new String[]{Manifest.permission.CAMERA}, "用于拍摄和选择相片功能");
                break;
            case TYPE_3://扫
                nameMap.put(new String[]{Manifest.permission.CAMERA}, "用于扫码功能（同意权限后重新打开页面使用）");
                break;
            case TYPE_4:
                // From API 31 (S) Bluetooth is covered by the scan, connect and advertise
                // permissions; below that this type asks for location instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    nameMap.put(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, "用于蓝牙功能");
                } else {
                    nameMap.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于蓝牙功能");
                }
                break;
            default:
                break;
        }
        return nameMap;
    }

    public boolean isPermissions_STORAGE(Activity activity) {
        // Asks for both storage permissions directly, with no dialog and no Hawk dialog record;
        // false means the answer is still to come.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_PERMISSIONS);
        return false;
    }

    public boolean isPermissions_CAMERA(Activity activity) {
        // Like isPermissions_STORAGE with CAMERA added: all three must be granted, otherwise all
        // three are asked for together.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CODE_PERMISSIONS);
        return false;
    }

    public boolean isGranted_LOCATION(String[] permissions, int[] grantResults) {
        // Reads one result callback rather than the current state: true when either coarse or fine
        // location is granted in it, e.g. [COARSE, FINE] with [0, -1] gives true.
        boolean has = false;
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                has = true;
            }
            if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                has = true;
            }
        }
        return has;
    }

    public boolean isGranted_Type(@NonNull Activity activity, int type) {
        // Joins every group of the type into one array, so all of them must be granted; an unknown
        // type gives an empty array and so true.
        Map<String[], String> permissionsMap = getPermissionsMap(type);
        List<String> permissions_deny = new ArrayList<>();
        for (Map.Entry<String[], String> entry : permissionsMap.entrySet()) {
            permissions_deny.addAll(Arrays.asList(entry.getKey()));
        }
        return isPermissions(activity, permissions_deny.toArray(new String[permissions_deny.size()]));
    }

}
