/*
 * Binds AddBleDeviceActivity's list field and its two button click handlers to views found under a
 * given root, and releases them on unbind. Both buttons call the activity's single onClick, which
 * tells them apart by view id.
 */
package com.m2m.health.ui.device;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.m2m.health.R;

public class AddBleDeviceActivity_ViewBinding implements Unbinder {
    private AddBleDeviceActivity target;

    private View btnReScanView;
    private View btnAddView;

    public AddBleDeviceActivity_ViewBinding(AddBleDeviceActivity target) {
        // Uses the window's decor view as the search root, so the views must already be in the
        // inflated layout.
        this(target, target.getWindow().getDecorView());
    }

    public AddBleDeviceActivity_ViewBinding(final AddBleDeviceActivity target, View source) {
        this.target = target;

        View view;
        target.rv_device = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rv_device'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_re_scan, "method 'onClick'");
        btnReScanView = view;
        // A debouncing listener forwards clicks to onClick and filters out rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClick'");
        btnAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AddBleDeviceActivity target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_device = null;

        btnReScanView.setOnClickListener(null);
        btnReScanView = null;
        btnAddView.setOnClickListener(null);
        btnAddView = null;
    }
}
