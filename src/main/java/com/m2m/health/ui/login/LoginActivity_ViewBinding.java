/*
 * Binds LoginActivity's annotated fields to views found under a root view and routes clicks on ten
 * views to target.onClick through DebouncingOnClickListener. The one-argument constructor uses the
 * activity window's decor view as the root. Each clickable view is also kept in its own field so
 * unbind can detach its listener. unbind sets the activity's view fields to null and can succeed
 * only once.
 */
package com.m2m.health.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.m2m.health.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a non-null value means the bindings are still live.
   */
  private LoginActivity target;

  /**
   * Held so that unbind can remove the click listener. For tv_login, tv_agr_1, tv_agr_2, tv_forget
   * and tv_register the activity has no field, so these fields are the only references to those
   * views.
   */
  private View ivPwdHideView;
  private View btnCodeView;
  private View tvPwdLoginView;
  private View tvSmsLoginView;
  private View ivImgCodeView;
  private View tvLoginView;
  private View tvAgr1View;
  private View tvAgr2View;
  private View tvForgetView;
  private View tvRegisterView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType fail if an id is missing from the layout or the
   * view has the wrong type; the description string names the field or method in that error.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.et_account = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'et_account'", EditText.class);
    target.rl_pwd = Utils.findRequiredViewAsType(source, R.id.rl_pwd, "field 'rl_pwd'", RelativeLayout.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    View view;
    // A view that is both a field and a click target is looked up once, cast for the field, and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.iv_pwd_hide, "field 'iv_pwd_hide' and method 'onClick'");
    target.iv_pwd_hide = Utils.castView(view, R.id.iv_pwd_hide, "field 'iv_pwd_hide'", ImageView.class);
    ivPwdHideView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a rapid
    // double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rl_sms = Utils.findRequiredViewAsType(source, R.id.rl_sms, "field 'rl_sms'", RelativeLayout.class);
    target.et_sms = Utils.findRequiredViewAsType(source, R.id.et_sms, "field 'et_sms'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_code, "field 'btn_code' and method 'onClick'");
    target.btn_code = Utils.castView(view, R.id.btn_code, "field 'btn_code'", Button.class);
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_pwd_login, "field 'tv_pwd_login' and method 'onClick'");
    target.tv_pwd_login = Utils.castView(view, R.id.tv_pwd_login, "field 'tv_pwd_login'", TextView.class);
    tvPwdLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms_login, "field 'tv_sms_login' and method 'onClick'");
    target.tv_sms_login = Utils.castView(view, R.id.tv_sms_login, "field 'tv_sms_login'", TextView.class);
    tvSmsLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rl_img_code = Utils.findRequiredViewAsType(source, R.id.rl_img_code, "field 'rl_img_code'", RelativeLayout.class);
    target.et_img_code = Utils.findRequiredViewAsType(source, R.id.et_img_code, "field 'et_img_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_img_code, "field 'iv_img_code' and method 'onClick'");
    target.iv_img_code = Utils.castView(view, R.id.iv_img_code, "field 'iv_img_code'", ImageView.class);
    ivImgCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_login is bound only for clicks; the activity keeps no field for it, so a plain
    // findRequiredView is enough.
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agr_1, "method 'onClick'");
    tvAgr1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agr_2, "method 'onClick'");
    tvAgr2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "method 'onClick'");
    tvForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onClick'");
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call to unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view references so they no longer point at the views once the bindings
    // are released.
    target.et_account = null;
    target.rl_pwd = null;
    target.et_pwd = null;
    target.iv_pwd_hide = null;
    target.rl_sms = null;
    target.et_sms = null;
    target.btn_code = null;
    target.checkbox = null;
    target.tv_pwd_login = null;
    target.tv_sms_login = null;
    target.rl_img_code = null;
    target.et_img_code = null;
    target.iv_img_code = null;

    // Each listener is removed before its reference is dropped, because each listener holds target
    // and would otherwise keep the activity reachable from the view.
    ivPwdHideView.setOnClickListener(null);
    ivPwdHideView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    tvPwdLoginView.setOnClickListener(null);
    tvPwdLoginView = null;
    tvSmsLoginView.setOnClickListener(null);
    tvSmsLoginView = null;
    ivImgCodeView.setOnClickListener(null);
    ivImgCodeView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvAgr1View.setOnClickListener(null);
    tvAgr1View = null;
    tvAgr2View.setOnClickListener(null);
    tvAgr2View = null;
    tvForgetView.setOnClickListener(null);
    tvForgetView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
  }
}
