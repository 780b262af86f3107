/*
 * Shows a dimmed, full-width dialog pinned to the top of the screen with a text message, which
 * cannot be closed by touching outside.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.m2m.health.R;

public class PermissionDialog extends Dialog {

    private boolean isCancelOnTouch = false;
    private Context mContext;
    private TextView tv_content;
    private String mContent;
    private DialogInterface.OnClickListener listener;

    public PermissionDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission);
        setCanceledOnTouchOutside(isCancelOnTouch);

        if (getWindow() != null){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Top gravity with full width places the message as a banner across the top.
            lp.gravity = Gravity.TOP;
            lp.dimAmount = 0.7f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }

        tv_content = findViewById(R.id.tv_content);

        // The text is applied only here, when the dialog is first created, so setContent has to be
        // called before the first show; later calls do not change a dialog already shown.
        tv_content.setText(mContent);

    }

    public void setContent(String content) {
        mContent = content;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
