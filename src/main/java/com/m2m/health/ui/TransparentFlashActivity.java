/*
 * Shows a transparent launch screen that starts the verification SDK's pre-login and, 1.5 seconds
 * later, opens the main screen if saved user info exists, otherwise the organization login screen.
 * onCreate sets the layout and the transparent status bar, then calls initView before initIntent,
 * so pre-login is requested before the delayed routing is scheduled. The splash closes itself
 * after starting the next screen.
 */
package com.m2m.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.m2m.health.MainActivity;
import com.m2m.health.R;
import com.m2m.health.function.jiguang.JVerification;
import com.m2m.health.ui.login.LoginOrgActivity;
import com.m2m.health.utils.StatusBarUtil;
import com.orhanobut.hawk.Hawk;

public class TransparentFlashActivity extends Activity {
    private static final String TAG = "TransparentFlashActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        StatusBarUtil.transparencyBar(this);
        initView();
        initIntent();
    }

    private void initView() {
        //极光预登录
        JVerification.getInstance().preLogin(TransparentFlashActivity.this);
    }

    private void initIntent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                boolean hasUserInfo;
                // If reading storage fails, this counts as no saved user, so the flow falls back
                // to the login screen.
                try {
                    hasUserInfo = Hawk.contains("Hawk_User_Info");
                } catch (Exception e) {
                    e.printStackTrace();
                    hasUserInfo = false;
                }
                if (hasUserInfo) {
                    intent = new Intent(TransparentFlashActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(TransparentFlashActivity.this, LoginOrgActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
