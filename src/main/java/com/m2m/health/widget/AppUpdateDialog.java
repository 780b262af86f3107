/*
 * Shows a full-screen update prompt with version, size and release notes, a confirm button, and a
 * progress bar that replaces the button once an update is running. The setters store values, and
 * once the views exist, setProgress and setUpdate also change them at once; onCreate applies
 * whatever was stored earlier. Confirm only notifies the listener. In force mode the close icon is
 * hidden and the back key closes the owning activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.m2m.health.R;

public class AppUpdateDialog extends Dialog {

    TextView tv_version,tv_size,tv_content,tv_progress;
    SeekBar seekBar_run;
    Button btn_comfirm;
    LinearLayout ll_progress;
    ImageView iv_close;
    //版本号
    private String strVersion;
    //大小
    private String strSize;
    //更新内容
    private String strContent;
    //是否正在更新
    private boolean isUpdate;
    //是否强制更新
    private boolean isForceUpdate;
    //是否点击空白处dismiss
    private boolean isCancleOnTouch;
    //进度
    private int mProgress;

    private OnBtnClickListener onBtnClickListener;
    private Context mContext;

    public AppUpdateDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
        // Only an Activity context gives the dialog an owner; otherwise a force-update back press
        // finds no owner and leaves the dialog open.
        if (context instanceof Activity) setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);

        tv_version = findViewById(R.id.tv_version);
        tv_size = findViewById(R.id.tv_size);
        tv_content = findViewById(R.id.tv_content);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        ll_progress = findViewById(R.id.ll_progress);
        seekBar_run = findViewById(R.id.seekBar_run);
        tv_progress = findViewById(R.id.tv_progress);
        iv_close = findViewById(R.id.iv_close);

        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it can stay open and switch to showing
                // progress.
                if (onBtnClickListener != null) onBtnClickListener.onClick();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initData calls getWindow without a null check and sets both width and height to
        // MATCH_PARENT. initView then copies the stored state onto the views.
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only does what the branches below do.
        if (isForceUpdate) {
            if (getOwnerActivity() != null) {
                dismiss();
                // The owning activity gets result code 200 and finishes after the dialog is
                // dismissed.
                getOwnerActivity().setResult(200);
                getOwnerActivity().finish();
            }
        } else {
            dismiss();
        }
    }

    private void initData() {
        // isCancleOnTouch has no setter and stays false.
        setCanceledOnTouchOutside(isCancleOnTouch);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = (float) 0.7;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void initView() {
        if (!TextUtils.isEmpty(strVersion)) tv_version.setText(strVersion);
        if (!TextUtils.isEmpty(strSize)) tv_size.setText(strSize);
        if (!TextUtils.isEmpty(strContent)) tv_content.setText(strContent);
        if (isUpdate) {
            btn_comfirm.setVisibility(View.GONE);
            ll_progress.setVisibility(View.VISIBLE);
        }
        if (isForceUpdate) {
            iv_close.setVisibility(View.GONE);
        }
        // Applies a progress value that was set before the views existed.
        setProgress(mProgress);
    }

    //----------------------set method -------------------------
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public void setVersion(String strVersion) {
        this.strVersion = strVersion;
    }

    public void setSize(String strSize) {
        this.strSize = strSize;
    }

    public void setContent(String strContent) {
        this.strContent = strContent;
    }

    /**
     * Before onCreate only the value is stored; after it, the bar and label update at once. For
     * example, 45 shows as "45%".
     */
    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
        if (seekBar_run != null && tv_progress != null) {
            seekBar_run.setProgress(mProgress);
            tv_progress.setText(this.mProgress + "%");
        }
    }

    /**
     * Only switches into progress mode; passing false records the flag but does not bring back the
     * confirm button or hide the bar.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
        if (btn_comfirm != null && ll_progress != null) {
            if (update) {
                btn_comfirm.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The close icon is hidden only in onCreate, so set this before showing; the back key reads
     * the flag each time it is pressed.
     */
    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    //----------------------- interface --------------------------------------
    public interface OnBtnClickListener{
        void onClick();
    }

}
