/*
 * Shows a centered, full-width dialog with a title, a text field and two buttons, and reports
 * either the trimmed field text or a cancel back to one listener. The setters only store strings.
 * onCreate, which runs when the dialog is first shown, finds the views, copies any non-empty
 * strings onto them and wires the buttons, so the setters must be called before show() to take
 * effect.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.m2m.health.R;

/**
 * 新增设备弹框
 */
public class AddDeviceDialog extends Dialog {

    private Button btn_no, btn_ok;
    private TextView tv_title;
    private EditText et_input;

    private OnBtnClickListener listener;
    //是否点击外部cancle
    private boolean isCancleOnTouch = false;
    /**
     * Null or empty values leave the layout's own text or hint in place, because initData skips
     * them.
     */
    private String titleStr, confirmStr, cancelStr, strEditHint;

    public AddDeviceDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_add_device);
        // No setter changes isCancleOnTouch, so it stays false and a touch outside the dialog
        // never cancels it.
        setCanceledOnTouchOutside(isCancleOnTouch);

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // Dims the screen behind the dialog by 70 percent.
            params.dimAmount = (float) 0.7;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
        // The views must be found before initData and initEvent use them.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initEvent() {
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel dismisses even with no listener set; the listener is only told
                // afterwards.
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, but the field keeps its content, so the input can
                // still be read after the dismiss.
                dismiss();
                if (listener != null) {
                    // getText().toString() does not give null here, so the listener gets a trimmed
                    // string that may be empty; for example, "  " becomes "".
                    String strInput = et_input.getText().toString().trim();
                    listener.onConfirmClick(strInput);
                }
            }
        });
    }

    private void initData() {
        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(confirmStr)) {
            btn_ok.setText(confirmStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            btn_no.setText(cancelStr);
        }
        if (!TextUtils.isEmpty(strEditHint)) {
            et_input.setHint(strEditHint);
        }
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        btn_ok = findViewById(R.id.btn_ok);
        btn_no = findViewById(R.id.btn_no);
        et_input = findViewById(R.id.et_input);
    }

    //--------------------------set method ---------------------------------------

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setConfirmStr(String confirmStr) {
        this.confirmStr = confirmStr;
    }

    public void setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
    }

    public void setEditHint(String strEditHint) {
        this.strEditHint = strEditHint;
    }

    //------------------------- interface --------------------------------------

    public interface OnBtnClickListener {

        /**
         * Receives the same trimmed text the confirm handler read, after the dialog is already
         * dismissed.
         */
        void onConfirmClick(@NonNull String strInput);

        void onCancelClick();
    }

}
