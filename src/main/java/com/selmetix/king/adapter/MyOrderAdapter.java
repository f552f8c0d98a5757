/*
 * Renders one withdrawal record per row. Each row has a colored state label, the amount withdrawn,
 * the coin cost and the creation date. The coin cost is written into two separate views, and the
 * date is formatted with one shared "yyyy-MM-dd HH:mm:ss" formatter.
 */
package com.selmetix.king.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.feng.base.bean.WithDrawHistory;
import com.selmetix.king.R;

import java.text.SimpleDateFormat;

public class MyOrderAdapter extends BaseQuickAdapter<WithDrawHistory, BaseViewHolder> {

    /**
     * Each instance has one formatter, reused for every row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MyOrderAdapter() {
        super(R.layout.item_my_order, null);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void convert(BaseViewHolder helper, WithDrawHistory item) {
        // Only states 0 (pending), 4 (succeeded) and 5 (failed) have a state label; others clear it.
        if (item.getState() == 0) {
            helper.setText(R.id.tv_item_my_order_state, "提现审批中");
            helper.setTextColor(R.id.tv_item_my_order_state, Color.GRAY);
        } else if (item.getState() == 4) {
            helper.setText(R.id.tv_item_my_order_state, "提现成功");
            helper.setTextColor(R.id.tv_item_my_order_state, Color.BLACK);
        } else if (item.getState() == 5) {
            helper.setText(R.id.tv_item_my_order_state, "提现失败");
            helper.setTextColor(R.id.tv_item_my_order_state, Color.RED);
        } else {
            helper.setText(R.id.tv_item_my_order_state, "");
        }
        // The amount line is built as the withdrawal prefix + amount + the currency text ending,
        // for example money 5 becomes the prefix + "5" + that ending.
        helper.setText(R.id.tv_item_my_order_money, "提现" + item.getMoney() + "元到支付宝");
        helper.setText(R.id.tv_item_my_order_coins, item.getCoins() + "金币");
        // The same coin text goes into both the coins and the coins2 views.
        helper.setText(R.id.tv_item_my_order_coins2, item.getCoins() + "金币");
        helper.setText(R.id.tv_item_my_order_date, dateFormat.format(item.getCreateTime()));
    }
}
