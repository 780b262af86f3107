/*
 * Shows a configurable centered dialog with an optional title, message, cancel and confirm
 * buttons, text input, close icon and loading view. Callers set texts and flags before show().
 * onCreate then finds the views, initData hides each part whose text is empty or whose flag is
 * off, and initEvent wires the buttons. Confirm either passes the trimmed input to the edit
 * listener and leaves the dialog open, or dismisses and calls the plain listener. Dismissing
 * clears the input in edit mode.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.m2m.health.R;
import com.m2m.health.utils.ViewUtil;

/**
 * 公共弹框
 */
public class CommonDialog extends Dialog {

    private Button confirmBtn;
    private Button cancleBtn;
    private TextView messageView, titleView;
    private ImageView closeImageView;

    private OnCancleClickListener onCancleClickListener;
    private OnConfrimClickListener onConfrimClickListener;
    private OnConfrimEditClickListener onConfrimEditClickListener;
    /**
     * Applied only in onCreate, so changing it after the first show has no effect.
     */
    private boolean isCancleOnTouch = false;

    private String messageStr, confrimStr, cancleStr, titleStr;

    private EditText etInput;
    private boolean isEdit;
    private String strEditHint;
    private boolean isShowLoadingView;
    private LoadingView loadingView;

    /**
     * Empty means the message keeps the layout's own text color.
     */
    String messgaeTextColor = "";
    private boolean isTextHtml = false;

    /**
     * Defaults to true, so the close icon is hidden unless setHideClose(false) is called before
     * showing.
     */
    private boolean isHideClose = true;

    public void setOnCancleClickListener(OnCancleClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;
    }

    public void setOnConfrimClickListener(OnConfrimClickListener onConfrimClickListener) {
        this.onConfrimClickListener = onConfrimClickListener;
    }

    public void setOnConfrimEditClickListener(OnConfrimEditClickListener onConfrimEditClickListener) {
        this.onConfrimEditClickListener = onConfrimEditClickListener;
    }

    public CommonDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public CommonDialog(Context context, int themResId) {
        super(context, themResId);
    }

    /**
     * Lets the caller allow outside-touch cancel without a separate setter call.
     */
    public CommonDialog(Context context, boolean isCancleOnTouch) {
        super(context, R.style.DialogStyle);
        this.isCancleOnTouch = isCancleOnTouch;
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_dialog_layout);
        setCanceledOnTouchOutside(isCancleOnTouch);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = (float) 0.7;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the typed text so the next show starts with an empty field; the hint stays.
        if (isEdit) {
            etInput.setText(null);
        }
    }

    private void initEvent() {
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before notifying, and dismisses even when no listener is set.
                dismiss();
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With edit mode on and an edit listener set, the dialog stays open so the caller
                // can check the input and dismiss it. Edit mode with only the plain listener falls
                // through to the else branch.
                if (isEdit && onConfrimEditClickListener != null) {
                    String strInput = etInput.getText().toString().trim();
                    onConfrimEditClickListener.onConfrimClick(strInput);
                } else {
                    dismiss();
                    if (onConfrimClickListener != null) {
                        onConfrimClickListener.onConfrimClick();
                    }
                }
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying any listener.
                dismiss();
            }
        });
    }

    private void initData() {
        // Each part below is shown only if its text is non-empty. For example, with no cancleStr
        // the cancel button is GONE and only confirm remains; with neither button text set, the
        // close icon is the only control, and only if setHideClose(false) was called.
        if (!TextUtils.isEmpty(titleStr)) {
            if (isTextHtml) {
                // Hands the title to ViewUtil.setTextHtml instead of setText when the two-argument
                // setTitleStr asked for it.
                ViewUtil.setTextHtml(titleView, titleStr);
            } else {
                titleView.setText(titleStr);
            }
            titleView.setVisibility(View.VISIBLE);
        } else titleView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(messageStr)) {
            messageView.setText(messageStr);
            messageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(messgaeTextColor)) {
                // The stored string must be one Color.parseColor accepts, such as "#333333";
                // otherwise parseColor throws.
                messageView.setTextColor(Color.parseColor(messgaeTextColor));
            }
        } else messageView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(cancleStr)) {
            cancleBtn.setText(cancleStr);
            cancleBtn.setVisibility(View.VISIBLE);
        } else cancleBtn.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(confrimStr)) {
            confirmBtn.setText(confrimStr);
            confirmBtn.setVisibility(View.VISIBLE);
        } else confirmBtn.setVisibility(View.GONE);

        if (isEdit) etInput.setVisibility(View.VISIBLE);
        else etInput.setVisibility(View.GONE);
        // The hint is applied even when the field itself is hidden.
        if (!TextUtils.isEmpty(strEditHint)) etInput.setHint(strEditHint);
        if (isHideClose) closeImageView.setVisibility(View.GONE);
        else closeImageView.setVisibility(View.VISIBLE);

        // The loading view is only ever made visible here; false leaves the layout's own
        // visibility.
        if (isShowLoadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    private void initView() {
        confirmBtn = findViewById(R.id.confirm);
        cancleBtn = findViewById(R.id.cancle);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        closeImageView = findViewById(R.id.iv_close);
        etInput = findViewById(R.id.et_input);
        loadingView = findViewById(R.id.loading_view);
    }

    public boolean isCancleOnTouch() {
        return isCancleOnTouch;
    }

    public void setCancleOnTouch(boolean cancleOnTouch) {
        isCancleOnTouch = cancleOnTouch;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public String getConfrimStr() {
        return confrimStr;
    }

    public void setConfrimStr(String confrimStr) {
        this.confrimStr = confrimStr;
    }

    public String getCancleStr() {
        return cancleStr;
    }

    public void setCancleStr(String cancleStr) {
        this.cancleStr = cancleStr;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * Only this overload sets isTextHtml; the one-argument version keeps any earlier choice.
     */
    public void setTitleStr(String titleStr, boolean isTextHtml) {
        this.titleStr = titleStr;
        this.isTextHtml = isTextHtml;
    }

    public void setMessgaeTextColor(String colorStr) {
        messgaeTextColor = colorStr;
    }

    /**
     * Must be set before show() for the field to appear, and it also decides whether confirm goes
     * to the edit listener.
     */
    public void isEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setEditHint(String strEditHint) {
        this.strEditHint = strEditHint;
    }

    public void setHideClose(boolean isHideClose) {
        this.isHideClose = isHideClose;
    }

    public void setShowLoadingView(boolean isShowLoadingView) {
        this.isShowLoadingView = isShowLoadingView;
    }

    //---------------------------interface --------------------------------------
    public interface OnCancleClickListener {
        void onCancleClick();
    }

    public interface OnConfrimClickListener {
        void onConfrimClick();
    }

    public interface OnConfrimEditClickListener {
        void onConfrimClick(String strInput);
    }

}
