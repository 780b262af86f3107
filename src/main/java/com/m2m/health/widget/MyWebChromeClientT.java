/*
 * Handles the X5 WebView's browser-side requests: camera and microphone permission prompts,
 * full-screen video, and file inputs. A file input stores the page's callback,
 * mUploadCallbackAboveL for the multi-file API or mUploadMessage for the older single-file one. It
 * then either opens the media picker directly from the accept types or shows the select dialog
 * offering gallery or file manager. Results come back through the picker's listener into handle,
 * or through onActivityResult for the file manager; each path delivers URIs and clears the
 * callback, while missing permissions and cancels go through cancel, which answers null. mContext
 * is cast to Activity throughout, so an Activity context is needed.
 */
package com.m2m.health.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.luck.picture.lib.entity.LocalMedia;
import com.m2m.health.R;
import com.m2m.health.utils.FileUtils;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.PermissionsUtils;
import com.m2m.health.utils.PicUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyWebChromeClientT extends WebChromeClient {
    private static final String TAG = MyWebChromeClientT.class.getSimpleName();
    private Context mContext;
    private WebView mWebView;
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Callback from onShowFileChooser; answered by handle, onActivityResult or cancel and then set
     * to null.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Single-URI callback from openFileChooser; answered the same way, but only the first selected
     * URI is sent.
     */
    private ValueCallback<Uri> mUploadMessage;
    private SelectDialog selectDialog;               //图片选择框
    private String[] mAcceptTypes;
    /**
     * Set by goFileChooser from the page's input mode and also read by the select dialog's gallery
     * option.
     */
    boolean isMultipleSelect = false;
    boolean isCaptureEnabled = false;
    /**
     * Upper limit passed to the gallery when several files may be chosen.
     */
    private int maxSelectNum = 9;                    //最大选择数
    private static final int FILE_REQUEST_CODE_SNAPSHOT = 100;
    private static final int FILE_CHOOSER_RESULT_CODE = 101;   //文件选择
    private static final int FILE_REQUEST_CODE = 102;       //文件选择
    private static final int CODE_PERMISSIONS = 1;          //权限

    public MyWebChromeClientT(Context context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        initSelectDialog();
    }


    /**
     * 用于处理webview中js权限请求的回调。
     *
     * @param permissionRequest
     */
    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // Keeps only camera and microphone resources; for example a request for video capture plus
        // some other resource keeps just video capture, and confirming grants only that.
        List<String> requested = new ArrayList<>();
        for (String permission : permissionRequest.getResources()) {
            switch (permission) {
                case PermissionRequest.RESOURCE_VIDEO_CAPTURE:      //摄像头
                    requested.add(permission);
                    break;
                case PermissionRequest.RESOURCE_AUDIO_CAPTURE:          //音频
                    requested.add(permission);
                    break;
                default:
                    break;
            }
        }
        // Nothing supported was asked for, so the request is refused without a prompt.
        if (requested.isEmpty()) {
            permissionRequest.deny();
            return;
        }
        requestPermissionDialog(permissionRequest, requested.toArray(new String[0]), "网页请求使用摄像头或麦克风，是否允许？");
    }

    /**
     * 用于请求授权
     *
     * @param request
     * @param resources
     */
    private void requestPermissionDialog(PermissionRequest request, String[] resources, String msg) {
        // Confirm grants exactly the filtered resources; cancel denies the whole request.
        CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setMessage(msg);
        commonDialog.setCancleStr("取消");
        commonDialog.setConfrimStr("确定");
        commonDialog.setOnConfrimClickListener(new CommonDialog.OnConfrimClickListener() {
            @Override
            public void onConfrimClick() {
                request.grant(resources);
            }
        });
        commonDialog.setOnCancleClickListener(new CommonDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {
                request.deny();
            }
        });
        commonDialog.show();
    }


    /**
     *   video标签全屏相关方法
     */
    //显示自定义VIEW，进入全屏时调用
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        // If a custom view is already showing, it stays; the new view is not shown and its
        // callback is told so at once.
        if (mCustomViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the WebView's grandparent container and adds the video view, filling the container
        // above it; onHideCustomView undoes both through the same parent chain.
        ViewGroup parent = (ViewGroup) mWebView.getParent().getParent();
        parent.setVisibility(View.GONE);
        ViewGroup vg = (ViewGroup) parent.getParent();
        vg.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both are kept so onHideCustomView can remove the view and notify the callback; a
        // non-null callback also marks full screen as active.
        mCustomView = view;
        mCustomViewCallback = customViewCallback;
    }

    //隐藏VIEW ，退出全屏时调用
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Does nothing unless a custom view is showing, so repeated hide calls have no effect.
        if (mCustomView != null) {
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                // Cleared so the next onShowCustomView is not refused by the already-showing
                // check.
                mCustomViewCallback = null;
            }
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mCustomView != null && mCustomView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mCustomView.getParent();
                viewGroup.removeView(mCustomView);
                // The WebView's container is made visible again only after the video view has been
                // removed.
                if (mWebView.getParent().getParent() != null) {
                    ViewGroup parent = (ViewGroup) mWebView.getParent().getParent();
                    parent.setVisibility(View.VISIBLE);
                }
            }
            mCustomView = null;
        }
    }

    @Override
    public void onProgressChanged(WebView webView, final int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        super.openFileChooser(valueCallback, acceptType, capture);
        // The older single-file entry point; the accept type and capture hints are ignored and the
        // select dialog is always shown.
        mUploadMessage = valueCallback;
        showSelectDialog();
    }

    /**
     * 文件选择（多文件回调）
     *
     * @param webView
     * @param valueCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView this client owns the callback and will answer it later.
        mUploadCallbackAboveL = valueCallback;
        goFileChooser(webView, fileChooserParams);
        return true;
    }


    /**
     * 创建图片选择框
     */
    private void initSelectDialog() {
        selectDialog = new SelectDialog(mContext);
        // Entries of R.array.pick_photo map by index: 0 opens the gallery for images and videos, 1
        // opens the file manager, whose result arrives in onActivityResult.
        String[] array = mContext.getResources().getStringArray(R.array.pick_photo);
        List<String> list = Arrays.asList(array);
        selectDialog.setContentList(list);
        selectDialog.setOnSelectListening(new SelectDialog.OnSelectListening() {
            @Override
            public void onSelect(int position) {
                if (isPermissions()) {
                    if (position == 0) {
                        if (isMultipleSelect) {
                            PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_ALL, maxSelectNum, listener);
                        } else {
                            PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_ALL, listener);
                        }

                    } else if (position == 1) {
                        FileUtils.openFileManage((Activity) mContext, FILE_REQUEST_CODE);

                    }
                } else {
                    // Without permissions the pending callback is answered with null first and the
                    // permissions are requested, so the page has to open its input again after
                    // granting.
                    cancel();
                    requestPermissions();
                }
            }
        });
        // Closing the dialog without a choice also answers the page with null.
        selectDialog.setOnCancelListening(new SelectDialog.OnCancelListening() {
            @Override
            public void onCancel() {
                cancel();
            }
        });
    }

    private void showSelectDialog() {
        if (selectDialog != null) {
            selectDialog.show();
        }
    }

    /**
     * 相册选择结果回调
     */
    private final PicUtils.OnCallbackListener listener = new PicUtils.OnCallbackListener() {
        // Gallery results go to handle; a cancel in the gallery answers the page with null.
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            handle(result);
        }

        @Override
        public void onCancel() {
            cancel();
        }
    };

    /**
     * 打开照片选择
     *
     * @param webView
     */
    private void goFileChooser(WebView webView, WebChromeClient.FileChooserParams fileChooserParams) {
        // Permissions are checked first; on failure the callback is answered with null and
        // PermissionsUtils asks for them, so no picker opens on this call.
        if (!isPermissions()) {
            cancel();
            PermissionsUtils.getIns().requestPermissions_Type((Activity) mContext, 2, true);
            return;
        }
        // Without a page URL or chooser params the accept types cannot be read, so the generic
        // select dialog is offered.
        if (webView == null || fileChooserParams == null || TextUtils.isEmpty(webView.getUrl())) {
            showSelectDialog();
            return;
        }
        Logger.i(TAG, webView.getUrl());
        mAcceptTypes = fileChooserParams.getAcceptTypes();     //获取MimeType
        isMultipleSelect = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;    //多文件选择，mode=0表示单独文件 (set on every input, not kept from an earlier one)
        isCaptureEnabled = fileChooserParams.isCaptureEnabled();      //是否调用录像机

        boolean isOtherType = false;      //是否有其他类型
        boolean isImage = false;          //是否有图片类型
        boolean isVideo = false;          //是否有视频类型
        for (String mimeType : mAcceptTypes) {
            if (TextUtils.equals(mimeType, "image/*")) {
                isImage = true;
            } else if (TextUtils.equals(mimeType, "video/*")) {
                isVideo = true;
            } else {
                isOtherType = true;
            }
        }
        //如果有其他类型，展示选择Dialog
        if (isOtherType) {
            showSelectDialog();
            return;
        }

        //跳转到相应的界面
        if (isImage && isVideo) {           //图片和视频都选
            if (isMultipleSelect) {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_ALL, maxSelectNum, listener);
            } else {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_ALL, listener);
            }

        } else if (isImage) {             //只选择图片
            if (isMultipleSelect) {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_IMAGE, maxSelectNum, listener);
            } else {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_IMAGE, listener);
            }

        } else if (isVideo) {             //只选择视频
            if (isMultipleSelect) {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_VIDEO, maxSelectNum, listener);
            } else {
                PicUtils.openGallery((Activity) mContext, FILE_CHOOSER_RESULT_CODE, PicUtils.TYPE_VIDEO, listener);
            }

        } else {                        //都没有展示图片选择
            // Reached only when the accept type array is empty.
            showSelectDialog();
        }


    }

    /**
     * Not an override: the host Activity has to forward its results here. Only FILE_REQUEST_CODE
     * with RESULT_OK delivers a URI, the single one returned by the file manager; a cancelled
     * result with any request code answers the page with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //文件选择
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The multi-file callback takes precedence when both are set.
            Uri[] uris = new Uri[1];
            uris[0] = data.getData();
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(uris);
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(uris[0]);
                mUploadMessage = null;
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            cancel();
        }

    }

    /**
     * 选择回调处理
     */
    private void handle(List<LocalMedia> result) {
        // A null or empty selection is treated as a cancel.
        if (result == null || result.size() == 0) {
            cancel();
            return;
        }
        // Each media path becomes one URI; for example three picked images give a three-element
        // array, of which the single-file callback receives only the first.
        Uri[] uris = new Uri[result.size()];
        for (int i = 0; i < result.size(); i++) {
            uris[i] = Uri.parse(result.get(i).getPath());
        }
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(uris);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uris[0]);
            mUploadMessage = null;
        }

    }


    /**
     * Answers whichever callbacks are pending with null and clears them, so the page sees the
     * input as cancelled and the same callback is never answered twice.
     */
    private void cancel() {
        if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (null != mUploadCallbackAboveL) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }

    }

    /**
     * 判断是否有 相机、储存权限
     */
    private boolean isPermissions() {
        // All three permissions are required; missing any one sends callers down their request
        // path.
        return (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // Uses CODE_PERMISSIONS; the outcome goes to the Activity's own
        // onRequestPermissionsResult, which this class does not handle.
        ActivityCompat.requestPermissions((Activity) mContext, permissions, CODE_PERMISSIONS);
    }

}
