/*
 * Presents a list of strings as a bottom-anchored, full-width sheet and reports which row was
 * tapped or that the user cancelled. Callers configure it through the setters before the first
 * show, because onCreate reads the list and the outside-touch flag only once, in initData for the
 * window and initView for the RecyclerView and cancel text. Row taps and the cancel text both
 * dismiss first and then call their listener, and the back key also reaches the cancel listener.
 */
package com.m2m.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.m2m.health.R;
import com.m2m.health.adapter.DialogSelectItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends Dialog {

    /**
     * Stays false unless setCancleOnTouch is called, so by default a tap outside does not close
     * the sheet; a change after onCreate has no effect.
     */
    private boolean isCancleOnTouch;

    private List<String> contentList = new ArrayList<>();
    private Context mContext;
    private OnSelectListening onSelectListening;
    private OnCancelListening onCancelListening;

    private RecyclerView recyclerView;
    private TextView tv_cancel;

    public SelectDialog(Context context) {
        super(context,R.style.DialogStyle_Up);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        recyclerView = findViewById(R.id.recyclerView);
        tv_cancel = findViewById(R.id.tv_cancel);
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has closed the dialog, so the back key and the cancel text report the
        // same onCancel; tapping outside, when enabled, does not reach this listener.
        if (onCancelListening != null) {
            onCancelListening.onCancel();
        }
    }

    private void initData() {
        setCanceledOnTouchOutside(isCancleOnTouch);
        WindowManager.LayoutParams layoutParams;
        Window window = getWindow();
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占满父View
        window.setAttributes(layoutParams);
    }

    private void initView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        DialogSelectItemAdapter dialogSelectItemAdapter = new DialogSelectItemAdapter();
        recyclerView.setAdapter(dialogSelectItemAdapter);
        // A null or empty list skips setMax and replaceData, leaving the sheet with no rows beside
        // the cancel text.
        if (contentList != null && contentList.size() > 0) {
            dialogSelectItemAdapter.setMax(contentList.size());
            dialogSelectItemAdapter.replaceData(contentList);
        }
        //单击事件
        dialogSelectItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dismiss();
                if (onSelectListening != null) {
                    // The position is the tapped row's zero-based adapter position, so with three
                    // entries a tap on the second reports 1 and the caller indexes its own list
                    // with it.
                    onSelectListening.onSelect(position);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelListening != null) {
                    onCancelListening.onCancel();
                }
            }
        });
    }

    public void setCancleOnTouch(boolean cancleOnTouch) {
        isCancleOnTouch = cancleOnTouch;
    }

    /**
     * Must be called before the dialog is first shown, because the list is only read in initView.
     */
    public void setContentList(List<String> contentList) {
        this.contentList = contentList;
    }

    public void setOnSelectListening(OnSelectListening onSelectListening) {
        this.onSelectListening = onSelectListening;
    }

    public void setOnCancelListening(OnCancelListening onCancelListening) {
        this.onCancelListening = onCancelListening;
    }

    public interface OnSelectListening{
        void onSelect(int position);
    }

    public interface OnCancelListening{
        void onCancel();
    }
}
