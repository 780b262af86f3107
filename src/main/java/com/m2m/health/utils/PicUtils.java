/*
 * Opens the camera or a media picker through the PictureSelector library and hands the picked
 * media back through OnCallbackListener. The shorter overloads fill in defaults and delegate to
 * the fullest variant. The camera takes images unless a type is given, and the in-app gallery
 * shows all media with a selection limit of one unless told otherwise. Results are forwarded only
 * when a listener is supplied, so passing null discards the outcome.
 */
package com.m2m.health.utils;

import android.app.Activity;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PicUtils {

    //相册类型
    public static final int TYPE_ALL = SelectMimeType.ofAll();
    public static final int TYPE_IMAGE = SelectMimeType.ofImage();
    public static final int TYPE_VIDEO = SelectMimeType.ofVideo();

    //打开相机
    public static void openCamera(Activity activity, int code, OnCallbackListener listener) {
        openCamera(activity, code, TYPE_IMAGE, listener);
    }

    //打开相机
    public static void openCamera(Activity activity, int code, int type, OnCallbackListener listener) {
        // The result arrives asynchronously in the callback, after this method has returned.
        PictureSelector.create(activity)
                .openCamera(type)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }

    //打开相册
    public static void openGallery(Activity activity, int code, OnCallbackListener listener) {
        openGallery(activity, code, TYPE_ALL, 1, listener);
    }

    //打开相册
    public static void openGallery(Activity activity, int code, int type, OnCallbackListener listener) {
        openGallery(activity, code, type, 1, listener);
    }

    //打开相册
    public static void openGallery(Activity activity, int code, int type, int max, OnCallbackListener listener) {
        // The engine from GlideEngine loads images inside the picker. setMaxSelectNum caps how
        // many items can be chosen, so the result holds at most max entries.
        PictureSelector.create(activity)
                .openGallery(type)
                .setImageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                .setMaxSelectNum(max)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }

    //直接跳转到系统相册
    public static void openSystemGallery(Activity activity, int code, OnCallbackListener listener) {
        // Launches the system's own picker for all media types rather than the in-app one. No
        // image engine is set, and the result comes through forSystemResult.
        PictureSelector.create(activity)
                .openSystemGallery(SelectMimeType.ofAll())
                .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }

    //相册回调
    public interface OnCallbackListener {

        /**
         * Receives the selected or captured media as the list the library delivers.
         */
        void onResult(ArrayList<LocalMedia> result);

        /**
         * Called when the user backs out without choosing anything.
         */
        void onCancel();
    }

}
