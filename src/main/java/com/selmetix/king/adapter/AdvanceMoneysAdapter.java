/*
 * Displays a list of cash-out amounts, each with the coins it costs, and highlights the selected
 * one. selectItem marks exactly one entry as checked in the list given to the constructor and
 * rebinds every row, so that convert paints the checked row green and the others white.
 */
package com.selmetix.king.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selmetix.king.R;
import com.selmetix.king.bean.AdvanceMoneyBean;

import java.util.List;

public class AdvanceMoneysAdapter extends BaseQuickAdapter<AdvanceMoneyBean, BaseViewHolder> {

    /**
     * The same list object that was handed to the superclass, so changes to the check flags here
     * are the flags convert reads.
     */
    private List<AdvanceMoneyBean> moneys;

    public AdvanceMoneysAdapter(int layoutResId, @Nullable List<AdvanceMoneyBean> data) {
        super(layoutResId, data);
        moneys = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AdvanceMoneyBean item) {
        helper.setText(R.id.tv_item_advance_money, item.getMoney() + "元");
        helper.setText(R.id.tv_item_advance_need_coins, "兑换:" + item.getNeedCoins() + "金币");
        if (item.isCheck()) {
            helper.getView(R.id.ll_item_advance_bg).setBackgroundResource(R.drawable.shape_green_sel);
        } else {
            helper.getView(R.id.ll_item_advance_bg).setBackgroundResource(R.drawable.shape_white_sel);
        }
    }

    /**
     * Checks only the entry at position and unchecks all the others. A position outside the list
     * leaves every entry unchecked. The full rebind is needed because the row that was checked
     * before must also be repainted.
     */
    public void selectItem(int position) {
        for (int i = 0; i < moneys.size(); i++) {
            if (i == position) {
                moneys.get(i).setCheck(true);
            } else {
                moneys.get(i).setCheck(false);
            }
        }
        notifyDataSetChanged();
    }

}
