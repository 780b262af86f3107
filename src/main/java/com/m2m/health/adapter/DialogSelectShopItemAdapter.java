/*
 * Shows one string per row in a shop selection dialog, hiding the separator on the row at position
 * max - 1 and showing the hint only on the first row.
 */
package com.m2m.health.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.m2m.health.R;

/**
 * 对话框选择列表项适配器
 */
public class DialogSelectShopItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int max;

    public DialogSelectShopItemAdapter() {
        super(R.layout.item_dialog_select_shop);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_content, item);

        // With max 4, only position 3 loses its line; an unset max of 0 matches no row.
        if (helper.getAdapterPosition() + 1 == max) {
            helper.setGone(R.id.line, false);
        } else {
            helper.setGone(R.id.line, true);
        }
        // Only position 0 shows tv_hint, and every other row hides it.
        if (helper.getAdapterPosition() == 0) {
            helper.setGone(R.id.tv_hint, true);
        } else {
            helper.setGone(R.id.tv_hint, false);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }
}
