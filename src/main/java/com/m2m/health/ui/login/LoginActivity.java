/*
 * Drives the login screen, which offers three ways to sign in selected by login_type: password,
 * SMS code, or a one-click token from JVerification. onCreate requests permissions and starts the
 * JVerification flow once they are granted, either right away or later in
 * onRequestPermissionsResult. A successful JVerification result switches login_type to 2 and calls
 * login itself. Taps go through onClick, which checks the fields and calls login; login picks the
 * ApiServerMall request for the current login_type, and each login request's success callback ends
 * in handleLogin, which either reveals and loads an image captcha or stores the user data with
 * Hawk and opens MainActivity.
 */
package com.m2m.health.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.m2m.health.MainActivity;
import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.base.BaseActivity;
import com.m2m.health.bean.LoginBean;
import com.m2m.health.function.jiguang.JVerification;
import com.m2m.health.function.jiguang.JVerificationListener;
import com.m2m.health.http.ApiServerMall;
import com.m2m.health.http.MallCallBack;
import com.m2m.health.utils.ImgCode;
import com.m2m.health.utils.Logger;
import com.m2m.health.utils.PermissionsUtils;
import com.m2m.health.utils.ToastUtil;
import com.m2m.health.utils.timer.MyTimerDown;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;

//登录
public class LoginActivity extends BaseActivity {

    /**
     * Tag for the Logger output written by the JVerification callbacks.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.et_account)
    EditText et_account;
    @BindView(R.id.rl_pwd)
    RelativeLayout rl_pwd;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.iv_pwd_hide)
    ImageView iv_pwd_hide;
    @BindView(R.id.rl_sms)
    RelativeLayout rl_sms;
    @BindView(R.id.et_sms)
    EditText et_sms;
    @BindView(R.id.btn_code)
    Button btn_code;

    /**
     * Agreement checkbox; a tap on the login button is refused until it is ticked.
     */
    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(R.id.tv_pwd_login)
    TextView tv_pwd_login; // 密码登录
    @BindView(R.id.tv_sms_login)
    TextView tv_sms_login; // 验证码登录

    /**
     * Image-captcha row. handleLogin makes it visible when the server reports a login count of 3
     * or more; while it stays visible, each mode switch clears the typed answer and loads a new
     * image.
     */
    @BindView(R.id.rl_img_code)
    RelativeLayout rl_img_code;
    @BindView(R.id.et_img_code)
    EditText et_img_code;
    @BindView(R.id.iv_img_code)
    ImageView iv_img_code;

    /**
     * Controls both which field onClick checks and which request login sends. onClick treats any
     * value other than 0 as SMS login, while type 2 is set by the JVerification callback, which
     * calls login directly and skips onClick.
     */
    private int login_type = 1;//1 验证码登录  0密码登录  2极光登录
    /**
     * Set only in the JVerification success callback, just before login_type becomes 2, and read
     * by login for the token request.
     */
    private String token_JVerification;//极光登录token
    /**
     * Holds the last countdown started by startTime; cancelled and set to null when switching to
     * password mode and in onDestroy.
     */
    private MyTimerDown myTimerDown; // 获取验证码的倒计时
    /**
     * Toggled by the eye icon; false means the password field is masked.
     */
    boolean isPasswordShown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so the check on the next line only reflects what
        // is granted at that moment; if permissions are still missing, init runs again from
        // onRequestPermissionsResult.
        PermissionsUtils.getIns().requestPermissions_Type(this, 0);//请求权限
        isPermission = PermissionsUtils.getIns().isGranted_Type(this, 0);
        requestShopAuthToken();
        init();
    }

    /**
     * Read by init; set in onCreate and again when the permission dialog returns.
     */
    private boolean isPermission = false;//权限是否已授予

    /**
     * Starts one-click login only when permissions are granted; it is called from onCreate and
     * again from onRequestPermissionsResult.
     */
    private void init() {
        if (isPermission) {
            jVerification();
        }
    }

    @Override
    public void getTokenSuccess() {//获取到token后调用
        super.getTokenSuccess();
    }

    @OnClick({R.id.btn_code, R.id.iv_img_code,
            R.id.iv_pwd_hide, R.id.tv_agr_1, R.id.tv_agr_2,
            R.id.tv_login, R.id.tv_pwd_login, R.id.tv_sms_login, R.id.tv_forget, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_hide:
                // Changing the input type can move the caret, so setSelection puts it back at the
                // end of the text after each toggle.
                if (isPasswordShown) {
                    isPasswordShown = false;
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_pwd.setSelection(et_pwd.getText().toString().length());
                    iv_pwd_hide.setImageResource(R.drawable.login_pwd_hide);
                } else {
                    isPasswordShown = true;
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示明文编码
                    et_pwd.setSelection(et_pwd.getText().toString().length());
                    iv_pwd_hide.setImageResource(R.drawable.login_pwd_show);
                }
                break;
            case R.id.btn_code://获取验证码
                // The field's hint text doubles as the error toast when the phone number is empty.
                String phone = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(et_account.getHint().toString());
                } else {
                    getLoginSms(phone);
                    // The countdown starts as soon as the request is sent, without waiting for the
                    // server's response.
                    startTime();
                }
                break;
            case R.id.iv_img_code://获取图形验证码
                // The typed answer is cleared before a new image loads, so an answer to the
                // previous image is not submitted with the new one.
                et_img_code.setText("");
                getLoginImg();
                break;

            case R.id.tv_agr_1:
                Intent intent = new Intent(this, UserAgrWebviewActivity.class);
                intent.putExtra("url", "https://h.healthapp.example/agreement?type=appyonghuxieyi&name=%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.tv_agr_2:
                intent = new Intent(this, UserAgrWebviewActivity.class);
                intent.putExtra("url", "https://h.healthapp.example/agreement?type=appyinsizhengce&name=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;
            case R.id.tv_login://登录
                // Checks run in order: account, then password or SMS code depending on login_type,
                // then the agreement checkbox; the first failure shows a toast and returns before
                // login. Example: with login_type 0 and an empty password, et_pwd's hint is shown
                // even if the SMS field is filled.
                String account = et_account.getText().toString().trim();
                String pwd = this.et_pwd.getText().toString().trim();
                String code_sms = et_sms.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(et_account.getHint().toString());
                    return;
                }
                if (login_type == 0) {
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.show(this.et_pwd.getHint().toString());
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(code_sms)) {
                        ToastUtil.show(et_sms.getHint().toString());
                        return;
                    }
                }
                if (!checkbox.isChecked()) {
                    ToastUtil.show("请先同意和阅读用户协议和隐私政策!");
                    return;
                }
                login();
                break;
            case R.id.tv_pwd_login://切换密码登录
                // Switching to password mode clears the SMS field and, if the captcha row is
                // showing, reloads it. A running countdown is cancelled and the code button is
                // reset, so the button works again on return to SMS mode.
                login_type = 0;
                tv_pwd_login.setVisibility(View.GONE);
                tv_sms_login.setVisibility(View.VISIBLE);
                rl_pwd.setVisibility(View.VISIBLE);
                rl_sms.setVisibility(View.GONE);
                et_sms.setText(null);
                if (rl_img_code.getVisibility() == View.VISIBLE) {
                    et_img_code.setText("");
                    getLoginImg();
                }
                if (myTimerDown!=null) {
                    myTimerDown.cancelTimer();
                    myTimerDown = null;
                    btn_code.setText("获取验证码");
                    btn_code.setClickable(true);
                }
                break;
            case R.id.tv_sms_login://切换短信登录
                // Switching back to SMS mode clears the password; no countdown is running here,
                // because the switch to password mode cancelled it.
                login_type = 1;
                tv_pwd_login.setVisibility(View.VISIBLE);
                tv_sms_login.setVisibility(View.GONE);
                rl_pwd.setVisibility(View.GONE);
                rl_sms.setVisibility(View.VISIBLE);
                et_pwd.setText(null);
                if (rl_img_code.getVisibility() == View.VISIBLE) {
                    et_img_code.setText("");
                    getLoginImg();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog, then sends one request chosen by login_type. Modes 0 and 1 also
     * send the captcha field's text even when the captcha row is hidden, so that value may be
     * empty. handleLogin dismisses the dialog on success.
     */
    private void login() {
        showLoadingDialog();
        if (login_type == 0) {
            ApiServerMall.login(et_account.getText().toString().trim(),
                    et_pwd.getText().toString().trim(),
                    et_img_code.getText().toString().trim(),
                    new MallCallBack(true,LoginActivity.this) {
                        @Override
                        public void onSuccessResult(String result) throws Exception {
                            handleLogin(result);
                        }
                    });
        } else if (login_type == 1) {
            ApiServerMall.loginUserSms(et_account.getText().toString().trim(),
                    et_sms.getText().toString().trim(),
                    et_img_code.getText().toString().trim(),
                    new MallCallBack(true,LoginActivity.this) {
                        @Override
                        public void onSuccessResult(String result) throws Exception {
                            handleLogin(result);
                        }
                    });
        } else if (login_type == 2) {
            ApiServerMall.loginJ(token_JVerification, new MallCallBack(true,LoginActivity.this) {
                @Override
                public void onSuccessResult(String result) throws Exception {
                    handleLogin(result);
                }
            });
        }
    }

    /**
     * Parses the result with the app's shared Gson and ends in one of three ways, in order:
     * nothing happens when there is no data, the captcha is shown after too many attempts, and the
     * login succeeds only when code equals 0.
     */
    private void handleLogin(String result) {
        disLoadingDialog();
        LoginBean loginBean = MyApp.getIns().getGson().fromJson(result, LoginBean.class);
        if (loginBean == null || loginBean.getData() == null) {
            return;
        }
        // 登录次数达到3次时显示图形验证码
        if ((login_type == 0 || login_type == 1) && (loginBean.getData().getLogin_time() != null && loginBean.getData().getLogin_time() >= 3)) {
            rl_img_code.setVisibility(View.VISIBLE);
            et_img_code.setText("");
            getLoginImg();
            return;
        }
        if (loginBean.getCode() == null || loginBean.getCode() != 0) {
            return;
        }
        //缓存
        Hawk.put("Hawk_User_Info", loginBean.getData());//用户信息
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("intent_type", true);
        startActivity(intent);
        // finish removes the login screen, so pressing Back in MainActivity does not return here.
        finish();
    }

    /**
     * The response body is ignored; only MallCallBack's own handling applies.
     */
    private void getLoginSms(String phone) {
        ApiServerMall.getLoginUserSms(phone, new MallCallBack(LoginActivity.this) {
            @Override
            public void onSuccessResult(String result) throws Exception {
            }
        });
    }

    /**
     * Reads data.captcha from the response and returns quietly if either key is missing. The image
     * is drawn by ImgCode at iv_img_code's current width and height, which are only known after
     * layout.
     */
    private void getLoginImg() {
        ApiServerMall.getLoginImg(new MallCallBack(LoginActivity.this) {
            @Override
            public void onSuccessResult(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.has("data")) {
                    return;
                }
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                if (!jsonObjectData.has("captcha")) {
                    return;
                }
                String imgBase64 = jsonObjectData.getString("captcha");
                Bitmap bitmap = ImgCode.createCaptchaImage(imgBase64, iv_img_code.getWidth(), iv_img_code.getHeight());
                iv_img_code.setImageBitmap(bitmap);
            }
        });
    }

    // 开始获取验证码倒计时
    private void startTime() {
        // Stops further code requests during the countdown; onFinish restores the label and makes
        // the button clickable again.
        btn_code.setClickable(false);
        // 60 * 1000 ms is 60 s; onTick divides the remaining milliseconds by 1000 with integer
        // division, so 59500 shows as "59秒".
        myTimerDown = new MyTimerDown(60 * 1000, new MyTimerDown.OnTimer() {
            @Override
            public void onTick(long millis) {
                btn_code.setText(millis / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btn_code.setText("获取验证码");
                btn_code.setClickable(true);
            }
        });
        myTimerDown.startTimer();
    }

    /**
     * On success the token is stored and login runs straight away as type 2, bypassing onClick and
     * all of its field and checkbox checks. Any other result code is only logged, and 6002 gets
     * its own log line.
     */
    private void jVerification() {
        JVerification.getInstance().jVerification(this, new JVerificationListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                Logger.d(TAG, "JVerificationInterface-cmd=" + cmd + ", msg=" + msg);
            }

            @Override
            public void onResult(int code, String token, String operator, JSONObject jsonObject) {
                if (code == 6000) {//code=6000 获取loginToken成功
                    Logger.d(TAG, "JVerificationInterface-code=" + code + ",operator=" + operator);
                    token_JVerification = token;
                    login_type = 2;
                    login();
                } else if (code == 6002) {//用户取消获取 loginToken
                    Logger.d(TAG, "JVerificationInterface-用户取消获取 loginToken");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getIns().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for PermissionsUtils.CODE_PERMISSIONS re-checks the grant and retries
        // init.
        if (requestCode == PermissionsUtils.CODE_PERMISSIONS) {
            isPermission = PermissionsUtils.getIns().isGranted_Type(this, 0);
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myTimerDown != null) {
            myTimerDown.cancelTimer();
            myTimerDown = null;
        }
        // Clears JVerification's pre-login cache when the screen is destroyed.
        JVerification.getInstance().clearPreLoginCache();
    }
}
