/*
 * Shows a centered, full-width dialog with two buttons that lets the user pick one of two options
 * and reports the choice as a fixed code. onCreate inflates the layout, then initData positions
 * the window and initView wires the buttons, so the window attributes are applied only once the
 * dialog is first created. Each button dismisses the dialog before notifying the listener.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.m2m.health.R;

import java.util.ArrayList;
import java.util.List;

public class ScanTypeDialog extends Dialog {

    /**
     * Defaults to true, so unlike the list dialogs a tap outside closes this one; it is applied in
     * initData and has no setter.
     */
    private boolean isCancleOnTouch = true;

    private List<String> contentList = new ArrayList<>();
    private Context mContext;
    private OnSelectListening onSelectListening;

    private Button btn_1;
    private Button btn_2;

    public ScanTypeDialog(Context context) {
        super(context,R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_type);
        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);
        // Runs after the findViewById lookups because initView attaches listeners to btn_1 and
        // btn_2, which are still null before them.
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        setCanceledOnTouchOutside(isCancleOnTouch);
        WindowManager.LayoutParams layoutParams;
        Window window = getWindow();
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.7f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占满父View
        window.setAttributes(layoutParams);
    }

    private void initView() {
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onSelectListening != null){
                    // Codes are 1-based, with btn_1 sending 1 and btn_2 sending 2, not list
                    // positions as in SelectDialog.
                    onSelectListening.onSelect(1);
                }
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onSelectListening != null){
                    onSelectListening.onSelect(2);
                }
            }
        });
    }

    public void setOnSelectListening(OnSelectListening onSelectListening) {
        this.onSelectListening = onSelectListening;
    }

    public interface OnSelectListening{
        void onSelect(int position);
    }

}
