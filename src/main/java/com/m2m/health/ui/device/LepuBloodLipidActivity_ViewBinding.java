/*
 * Binds the activity's three annotated views and its scan-button click. The two-argument
 * constructor looks up each view by id in the given root, failing if one is missing or of the
 * wrong type. The one-argument form uses the window's decor view as that root. unbind clears the
 * fields and the listener and may run only once.
 */
package com.m2m.health.ui.device;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.m2m.health.R;

public class LepuBloodLipidActivity_ViewBinding implements Unbinder {
  private LepuBloodLipidActivity target;

  private View viewBtnScan;

  public LepuBloodLipidActivity_ViewBinding(LepuBloodLipidActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LepuBloodLipidActivity_ViewBinding(final LepuBloodLipidActivity target, View source) {
    this.target = target;

    View view;
    target.tv_ble_state = Utils.findRequiredViewAsType(source, R.id.tv_ble_state, "field 'tv_ble_state'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_scan, "field 'btn_scan' and method 'onClick'");
    target.btn_scan = Utils.castView(view, R.id.btn_scan, "field 'btn_scan'", Button.class);
    viewBtnScan = view;
    // Clicks pass through a debouncing listener, so rapid repeated taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.rv_data = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'rv_data'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LepuBloodLipidActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_ble_state = null;
    target.btn_scan = null;
    target.rv_data = null;

    viewBtnScan.setOnClickListener(null);
    viewBtnScan = null;
  }
}
