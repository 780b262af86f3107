/*
 * Attaches LoginOrgActivity's views: tv_org is looked up into the activity field, and the tv_login
 * and rl_org views get debounced click listeners that forward to the activity's onClick. Those two
 * views are kept in fields so unbind can detach their listeners.
 */
package com.m2m.health.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.m2m.health.R;

public class LoginOrgActivity_ViewBinding implements Unbinder {
  private LoginOrgActivity target;

  private View view7f090290;

  private View view7f0901db;

  public LoginOrgActivity_ViewBinding(LoginOrgActivity target) {
    // Without an explicit root, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginOrgActivity_ViewBinding(final LoginOrgActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw an exception naming the field or method when the id is absent
    // from the layout.
    target.tv_org = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tv_org'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    view7f090290 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_org, "method 'onClick'");
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginOrgActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_org = null;

    view7f090290.setOnClickListener(null);
    view7f090290 = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
  }
}
