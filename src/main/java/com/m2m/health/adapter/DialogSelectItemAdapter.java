/*
 * Shows one string per row in a selection dialog and hides the separator under the row whose
 * position equals max - 1.
 */
package com.m2m.health.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.m2m.health.R;

/**
 * 对话框选择列表项适配器
 */
public class DialogSelectItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int max;

    public DialogSelectItemAdapter() {
        super(R.layout.item_dialog_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_content, item);

        // With max 3, position 2 gives 3 == 3 and hides the line; if max is never set (0), every
        // row keeps its separator.
        if (helper.getAdapterPosition() + 1 == max) {
            helper.setGone(R.id.line, false);
        } else {
            helper.setGone(R.id.line, true);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }
}
