/*
 * Looks up the webview id as a BaseWebView into UserAgrWebviewActivity's mainWebview field, which
 * onCreate then configures. unbind clears that field and throws if called twice.
 */
package com.m2m.health.ui.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.m2m.health.R;
import com.m2m.health.base.BaseWebView;

public class UserAgrWebviewActivity_ViewBinding implements Unbinder {
  private UserAgrWebviewActivity target;

  public UserAgrWebviewActivity_ViewBinding(UserAgrWebviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserAgrWebviewActivity_ViewBinding(UserAgrWebviewActivity target, View source) {
    this.target = target;

    target.mainWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mainWebview'", BaseWebView.class);
  }

  @Override
  public void unbind() {
    UserAgrWebviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainWebview = null;
  }
}
