/*
 * Shows a full-screen, dimmed download-progress dialog whose message, seek bar and percentage
 * label are driven from outside by startUpdate, then setProgress, then endUpdate or errorUpdate.
 * The views exist only after onCreate runs on the first show, so each of those methods checks its
 * views for null and does nothing if called earlier. The single confirm button is hidden while a
 * download runs and shown again on end or error. Pressing it dismisses the dialog and then calls
 * the registered listener. Back presses are swallowed and outside touches do not close it, so that
 * button is the only way out.
 */
package com.m2m.health.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.m2m.health.R;

/**
 * 文件下载进度内容展示弹窗（有且只有一个确认按钮）
 */
public class DownloadFileDialog extends Dialog {
    private Context mContext;
    private String strContent;
    private OnBtnClickListener onBtnClickListener;
    /**
     * Never assigned in this class, so it stays false and initData turns off closing by outside
     * touch.
     */
    private boolean isCancleOnTouch;
    private boolean isUpdate;       //是否在更新
    private int mProgress;                       //进度
    TextView tv_content, tv_progress;
    Button btn_comfirm;
    SeekBar seekBar_run;

    public DownloadFileDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_file);

        tv_content = findViewById(R.id.tv_content);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        seekBar_run = findViewById(R.id.seekBar_run);
        tv_progress = findViewById(R.id.tv_progress);

        initData();
        initView();
    }

    /**
     * Called from onCreate after setContentView, when the window is ready; it stretches the window
     * to fill the screen in both directions with a 0.7 dim behind it.
     */
    private void initData() {
        //不可点击取消
        setCanceledOnTouchOutside(isCancleOnTouch);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

    }

    private void initView() {
        if (!TextUtils.isEmpty(strContent)) {
            tv_content.setText(strContent);
        }

        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (null != onBtnClickListener) {
                    onBtnClickListener.onClick();
                }
            }
        });
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    public interface OnBtnClickListener {
        void onClick();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * 开始更新
     */
    public void startUpdate(String tip) {
        // Resets bar and label to zero and hides the button, so the user cannot close the dialog
        // mid-download.
        if (tv_content != null && seekBar_run != null && tv_progress != null && btn_comfirm != null) {
            tv_content.setText(tip);
            seekBar_run.setProgress(0);
            tv_progress.setText("0%");
            btn_comfirm.setVisibility(View.GONE);
        }
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // The label shows the number as passed; for example 45 moves the bar to 45 and sets the
        // text to 45%.
        if (seekBar_run != null && tv_progress != null) {
            seekBar_run.setProgress(progress);
            tv_progress.setText(progress + "%");
        }
    }

    /**
     * 更新完成
     */
    public void endUpdate(String tip) {
        if (tv_content != null && btn_comfirm != null) {
            tv_content.setText(tip);
            btn_comfirm.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 更新异常
     */
    public void errorUpdate(String tip) {
        if (tv_content != null && seekBar_run != null && tv_progress != null && btn_comfirm != null) {
            tv_content.setText(tip);
            seekBar_run.setProgress(0);
            tv_progress.setText("0%");
            btn_comfirm.setVisibility(View.VISIBLE);
        }

    }
}
