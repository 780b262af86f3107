/*
 * Shows a consent dialog whose text carries two tappable links, each opening
 * UserAgrWebviewActivity with a url and a title extra, and reports agree or decline to one
 * OnClickListener. onCreate sets up the window and then calls initView, which wires both buttons
 * and builds the spanned text. Both buttons dismiss before calling the listener, and the back key
 * also counts as decline.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.m2m.health.R;
import com.m2m.health.ui.login.UserAgrWebviewActivity;

public class AgreementDialog extends Dialog {

    private TextView tv_content;
    private Button btn_no, btn_ok;

    /**
     * May stay null; every call site checks it, so without a listener the buttons only dismiss.
     */
    private OnClickListener listener;
    //是否点击外部cancle
    private boolean isCancelOnTouch = false;
    /**
     * Kept so the link spans can read the link color and start the agreement activity.
     */
    private Context mContext;

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        // isCancelOnTouch is never changed, so outside touches do not cancel the dialog.
        setCanceledOnTouchOutside(isCancelOnTouch);

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = (float) 0.7;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
        // Any exception while finding views or building the spans is printed and swallowed, so the
        // dialog is still shown with whatever setup finished before the failure.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super handles back as usual, and then the listener hears onNo, the same as pressing the
        // decline button.
        super.onBackPressed();
        if (listener != null) {
            listener.onNo();
        }
    }

    private void initView() {
        tv_content = findViewById(R.id.tv_content);
        btn_ok = findViewById(R.id.btn_ok);
        btn_no = findViewById(R.id.btn_no);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onYes();
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNo();
                }
            }
        });

        //设置协议
        String strTips =  "欢迎使用" + mContext.getString(R.string.app_name) + "!\n\n我们非常重视隐私和个人信息保护，为了更好地保护您的权益，同时遵守相关监管要求，请您先认真阅读并理解《用户协议》和《隐私政策》的内容\n\n点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        SpannableString spannable = new SpannableString(strTips);
        //点击协议
        ClickableSpan clickUser = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in color_main without the default underline.
                ds.setColor(ContextCompat.getColor(mContext, R.color.color_main));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // The dialog is not dismissed here, so it is still there when the user returns
                // from the opened page.
                Intent intent = new Intent(mContext, UserAgrWebviewActivity.class);
                intent.putExtra("url", "https://h.example/agreement?type=appyonghuxieyi&name=%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE");
                intent.putExtra("title", "用户协议");
                mContext.startActivity(intent);
            }


        };
        ClickableSpan clickYin = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(mContext,R.color.color_main));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext,UserAgrWebviewActivity.class);
                intent.putExtra("url","https://h.example/agreement?type=appyinsizhengce&name=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE");
                intent.putExtra("title","隐私政策");
                mContext.startActivity(intent);
            }
        };


        // Each marker is six characters long including its corner brackets, so a marker found at
        // index 40 gets a span from 40 up to 46, exclusive at the end.
        int xieyiIn = strTips.indexOf("《用户协议》");
        spannable.setSpan(clickUser, xieyiIn, xieyiIn + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int yinSeIn = strTips.indexOf("《隐私政策》");
        spannable.setSpan(clickYin, yinSeIn, yinSeIn + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannable);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan handlers;
        // without it the links would be colored but not clickable.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Each handler reads the field at click time, so a listener set after show() is still used.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onYes();

        void onNo();

    }

}
