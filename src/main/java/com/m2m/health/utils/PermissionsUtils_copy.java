/*
 * Gates features behind Android runtime permissions, keyed by a feature type from TYPE_0 to
 * TYPE_4. getPermissionsMap turns each type into groups of permissions, each group paired with a
 * reason string. requestPermissions_Type filters those groups against stored history, and
 * requestPermissions_Dialog finds the groups still ungranted, explains them in a CommonDialog and
 * asks the system only after the user confirms. Two Hawk maps hold the shared state:
 * "PermissionsResult" keeps the last grant result per permission name, and
 * "PermissionsDialogResult" keeps, per type, whether the dialog was accepted or declined. The
 * activity must forward its permission callback to onRequestPermissionsResult for the first map to
 * fill.
 */
package com.m2m.health.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.m2m.health.widget.CommonDialog;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限类
 */
public class PermissionsUtils_copy {

    private static final String TAG = PermissionsUtils_copy.class.getSimpleName();
    /**
     * The storage and camera helpers pass the literal 1, which equals this code, so their results
     * are recorded by onRequestPermissionsResult as well.
     */
    public static final int CODE_PERMISSIONS = 1;//权限标识
    public static final int TYPE_0 = 0;//一键登录功能  定位、读写
    public static final int TYPE_1 = 1;//附近门店功能  定位、读写
    public static final int TYPE_2 = 2;//相册选择功能  摄像头和读写
    public static final int TYPE_3 = 3;//扫码功能  摄像头
    public static final int TYPE_4 = 4;//蓝牙功能

    //权限请求回调
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so only requests made with code 1 feed the history that
        // requestPermissions_Type reads.
        if (requestCode != PermissionsUtils_copy.CODE_PERMISSIONS) return;

        // Merges into the stored map rather than replacing it: a permission asked again overwrites
        // its old result, and the others keep theirs. Index i of permissions must match index i of
        // grantResults.
        Map<String, Integer> map = Hawk.get("PermissionsResult", null);
        if (map == null) {
            map = new HashMap<>();
        }

        for (int i = 0; i < permissions.length; i++) {
            map.put(permissions[i], grantResults[i]);
        }

        Hawk.put("PermissionsResult", map);
    }

    //请求权限 根据配置显示弹窗
    public static boolean requestPermissions_Type(Activity activity, int type) {
        // Same as passing showType false, so stored history can suppress the dialog.
        return requestPermissions_Type(activity, type, false);
    }

    //请求权限 根据配置显示弹窗
    public static boolean requestPermissions_Type(Activity activity, int type, boolean showType) {
        //先进行弹窗结果判断，若之前已拒绝则不再弹窗
        if (!showType) {
            // With showType false, a type whose dialog was declined earlier (stored false) returns
            // false at once without asking. A type that was never shown, or was accepted, goes on.
            // showType true skips both this check and the history filter below.
            Map<Integer, Boolean> dialogResult = Hawk.get("PermissionsDialogResult", null);
            if (dialogResult != null && dialogResult.containsKey(type)) {
                if (!dialogResult.get(type)) {
                    return false;
                }
            }
        }

        //获取权限的列表
        Map<String[], String> permissionsMap = getPermissionsMap(type);

        //判断所权限是否存在逻辑
        if (!showType) {
            //取之前权限请求的结果
            Map<String[], String> permissionsMap_2 = new HashMap<>();
            // Drops each group in which at least one permission already has a stored result,
            // granted or denied. Example: for TYPE_2 after storage was asked once, only the CAMERA
            // group is left. If every group was asked before, the filtered map is empty and the
            // dialog method returns false.
            Map<String, Integer> map = Hawk.get("PermissionsResult", null);
            if (map != null && map.size() > 0) {
                //排除已经请求过的权限
                for (Map.Entry<String[], String> entry : permissionsMap.entrySet()) {
                    String[] permissions = entry.getKey();
                    boolean isAdd = false;
                    for (String permission : permissions) {
                        for (Map.Entry<String, Integer> entry_P : map.entrySet()) {
                            if (TextUtils.equals(permission, entry_P.getKey())) {
                                isAdd = true;
                                break;
                            }
                        }
                    }
                    if (!isAdd) {
                        permissionsMap_2.put(entry.getKey(), entry.getValue());
                    }
                }

                // The filtered map is used only when some history exists; with no stored history
                // the full map is passed below.
                return requestPermissions_Dialog(activity, type, permissionsMap_2);
            }
        }

        return requestPermissions_Dialog(activity, type, permissionsMap);
    }

    //权限逻辑弹窗判断
    public static boolean requestPermissions_Dialog(Activity activity, int type, Map<String[], String> permissionsMap) {
        // An empty map, for example one emptied by the history filter, returns false without
        // checking anything.
        if (permissionsMap.size() == 0) return false;

        List<String> permissionsList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Collects only groups that are not fully granted. All of their permissions go into the
        // request, but a group adds a message line only if its reason is non-empty. HashMap gives
        // no fixed order, so the line order may vary.
        for (Map.Entry<String[], String> entry : permissionsMap.entrySet()) {
            if (!isPermissions(activity, entry.getKey())) {
                permissionsList.addAll(Arrays.asList(entry.getKey()));
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String permissionText = getPermissionText(entry.getKey());
                    sb.append("\n");
                    sb.append(permissionText);
                    sb.append("：");
                    sb.append(entry.getValue());
                }
            }
        }

        final String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);

        // Shows the dialog only if something is missing and the message has at least one line.
        // Otherwise it returns true, which also happens when every missing group has an empty
        // reason, and then nothing is requested. A shown dialog returns false at once; the outcome
        // arrives later through the activity's permission callback.
        if (permissionsList.size() > 0 && !TextUtils.isEmpty(sb.toString())) {
            CommonDialog dialog = new CommonDialog(activity);
            // 设置标题、内容和按钮文字
            dialog.setTitleStr("应用需要申请以下权限");
            dialog.setMessage(sb.toString());
            dialog.setConfrimStr("确认");
            dialog.setCancleStr("取消");
            // 设置点击外部不可取消
            dialog.setCancleOnTouch(false);
            // 设置点击事件
            dialog.setOnConfrimClickListener(new CommonDialog.OnConfrimClickListener() {

                @Override
                public void onConfrimClick() {
                    // Confirming stores true for this type so later calls are not suppressed, then
                    // requests every collected permission under CODE_PERMISSIONS.
                    Map<Integer, Boolean> dialogResult = Hawk.get("PermissionsDialogResult", null);
                    if (dialogResult == null) {
                        dialogResult = new HashMap<>();
                    }
                    dialogResult.put(type, true);
                    Hawk.put("PermissionsDialogResult", dialogResult);
                    ActivityCompat.requestPermissions(activity, permissions, PermissionsUtils_copy.CODE_PERMISSIONS);
                    Logger.i(TAG, "requestPermissions-1-" + Arrays.toString(permissions));
                }
            });
            dialog.setOnCancleClickListener(new CommonDialog.OnCancleClickListener() {

                @Override
                public void onCancleClick() {
                    // Declining stores false for this type, so later calls without showType return
                    // false for it until the stored entry changes.
                    Map<Integer, Boolean> dialogResult = Hawk.get("PermissionsDialogResult", null);
                    if (dialogResult == null) {
                        dialogResult = new HashMap<>();
                    }
                    dialogResult.put(type, false);
                    Hawk.put("PermissionsDialogResult", dialogResult);
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    //可以一个或多个权限是否全部拥有
    public static boolean isPermissions(Activity activity, String[] permissions) {
        // Checks every permission without stopping early and returns true only if all are granted;
        // an empty array returns true.
        boolean granted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    //根据权限返回文案
    public static String getPermissionText(String[] permissions) {
        // Only the group's first permission picks the label, and any unlisted one falls back to
        // the generic label. An empty array throws ArrayIndexOutOfBoundsException.
        String text = "权限";
        switch (permissions[0]) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                text = "储存权限";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                text = "定位权限";
                break;
            case Manifest.permission.CAMERA:
                text = "摄像头权限";
                break;
            case Manifest.permission.RECORD_AUDIO:
                text = "录音权限";
                break;
            case Manifest.permission.BLUETOOTH_CONNECT:
            case Manifest.permission.BLUETOOTH_SCAN:
            case Manifest.permission.BLUETOOTH_ADVERTISE:
                text = "蓝牙权限";
                break;
        }

        return text;
    }


    //根据权限类型返回权限列表
    public static Map<String[], String> getPermissionsMap(int type) {
        // Each call builds new array keys, and HashMap compares arrays by identity, so keys never
        // match across calls and callers iterate the entries instead. An unknown type yields an
        // empty map.
        Map<String[], String> map = new HashMap<>();
        switch (type) {
            case TYPE_0://一键登录  定位、读写
                map.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于储存用户登录信息");
                map.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于一键登录功能");
                break;
            case TYPE_1://附近门店功能  定位、读写
                map.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于储存门店信息");
                map.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于获取附近门店（拒绝将使用默认位置）");
                break;
            case TYPE_2://相册选择功能  读写和摄像头
                map.put(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, "用于当前功能选择相片");
                map.put(new String[]{Manifest.permission.CAMERA}, "用于拍摄和选择相片功能");
                break;
            case TYPE_3://扫码功能  摄像头
                map.put(new String[]{Manifest.permission.CAMERA}, "用于扫码功能（同意权限后重新打开页面使用）");
                break;
            case TYPE_4://蓝牙功能 Android 12及以上为蓝牙权限，以下为定位权限
                // From Android 12 (API 31) Bluetooth scanning and connecting have their own
                // runtime permissions; earlier versions request location instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    map.put(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE}, "用于蓝牙功能");
                } else {
                    map.put(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "用于蓝牙功能");
                }
                break;
        }

        return map;
    }

    //获取储存权限
    public static boolean isPermissions_STORAGE(Activity activity) {
        // Returns true only if both storage permissions are held. Otherwise it requests both
        // directly, with no explaining dialog, and returns false while the system prompt is
        // pending.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1);
            return false;
        }
    }

    //获取摄像头（相机）
    public static boolean isPermissions_CAMERA(Activity activity) {
        // Requires storage as well as camera, so a missing storage permission alone also triggers
        // the request for all three.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 1);
            return false;
        }
    }

    /**
     * 判断定位权限是否已开启
     *
     * @param permissions  权限
     * @param grantResults 授权结果
     * @return true为至少有一个定位权限已授权，false均未授权
     */
    public static boolean isGranted_LOCATION(String[] permissions, int[] grantResults) {
        // Scans the arrays from the permission callback, where either coarse or fine location
        // granted is enough. grantResults is read with the same index, so both arrays must be the
        // same length.
        boolean b = false;
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    b = true;
                }
            }
            if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    b = true;
                }
            }
        }

        return b;
    }

    //判断权限是否开启
    public static boolean isGranted_Type(Activity activity, int type) {
        // Flattens all groups for the type and checks them without asking. An unknown type gives
        // an empty list, which isPermissions reports as granted.
        Map<String[], String> permissionsMap = getPermissionsMap(type);
        List<String> permissionsList = new ArrayList<>();
        for (Map.Entry<String[], String> entry : permissionsMap.entrySet()) {
            permissionsList.addAll(Arrays.asList(entry.getKey()));
        }

        return isPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]));
    }

}
