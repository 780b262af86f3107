/*
 * Shows a centered loading dialog with a 0.5 dim. The caller can choose whether outside touches
 * close it and can take over the back key through OnCallBack.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.m2m.health.R;

public class LoadingDialog extends Dialog {

    private OnCallBack callBack;
    private Context context;
    /**
     * Read only in onCreate, which runs on the first show, so setCanceled must come before show to
     * have any effect; by default an outside touch closes the dialog.
     */
    private boolean isCanceledOnTouchOutside=true;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_view);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);
    }

    public interface OnCallBack {
        void onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a callback set, the back key no longer cancels the dialog; the callback decides
        // what happens.
        if (callBack != null) {
            callBack.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setCanceled(boolean canceled) {
        isCanceledOnTouchOutside = canceled;
    }

    public void setCallBack(OnCallBack callBack) {
        this.callBack = callBack;
    }
}
