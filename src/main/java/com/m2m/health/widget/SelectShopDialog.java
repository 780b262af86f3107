/*
 * Offers a bottom-anchored, full-width sheet listing strings through the shop item adapter and
 * reports the tapped row or a cancellation. onCreate inflates the shop layout, then initData fixes
 * window gravity, dim and width and initView fills the RecyclerView and wires the cancel text,
 * reading the list and outside-touch flag only at that moment. Selection and cancel both dismiss
 * the sheet before calling back, and the back key is routed to the cancel listener as well.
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
import com.m2m.health.adapter.DialogSelectShopItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectShopDialog extends Dialog {

    /**
     * Defaults to false, so the sheet ignores taps outside unless setCancleOnTouch(true) is called
     * before the first show.
     */
    private boolean isCancleOnTouch;

    private List<String> contentList = new ArrayList<>();
    private Context mContext;
    private OnSelectListening onSelectListening;
    private OnCancelListening onCancelListening;

    private RecyclerView recyclerView;
    private TextView tv_cancel;

    public SelectShopDialog(Context context) {
        super(context,R.style.DialogStyle_Up);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_shop);
        recyclerView = findViewById(R.id.recyclerView);
        tv_cancel = findViewById(R.id.tv_cancel);
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fires after super closes the sheet, making the back key equivalent to the cancel text
        // for the caller.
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
        DialogSelectShopItemAdapter dialogSelectShopItemAdapter = new DialogSelectShopItemAdapter();
        recyclerView.setAdapter(dialogSelectShopItemAdapter);
        // With an empty or null list the adapter is never given data or a max, and only the cancel
        // text is usable.
        if (contentList != null && contentList.size() > 0) {
            dialogSelectShopItemAdapter.setMax(contentList.size());
            dialogSelectShopItemAdapter.replaceData(contentList);
        }
        //单击事件
        dialogSelectShopItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dismiss();
                if (onSelectListening != null) {
                    // Reports the zero-based adapter position, so a caller that passed two names
                    // gets 0 or 1 and can look the name up in its own list.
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
     * Takes effect only if set before onCreate, since initView reads the list once when the dialog
     * is first built.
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
