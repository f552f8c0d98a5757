/*
 * Renders coin history rows: state 1 is an income row and every other state is an expense row.
 * Each row shows a signed coin count, a description, an icon and the creation time formatted as
 * "yyyy-MM-dd HH:mm:ss".
 */
package com.selmetix.king.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.feng.base.bean.EarnDetailBean;
import com.selmetix.king.R;

import java.text.SimpleDateFormat;

import unnamed.RewardTypeText;

public class EarnDetailsAdapter extends BaseQuickAdapter<EarnDetailBean, BaseViewHolder> {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public EarnDetailsAdapter() {
        // The adapter starts with no list; rows come from data supplied later.
        super(R.layout.item_earn_details, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, EarnDetailBean item) {
        // For an income row, the description is the reward name looked up by place id, followed by
        // the coin count. For example, a row with 30 coins reads as that name + "30" + the coin
        // word, and its coins field shows "+30".
        if (item.getState() == 1) {
            helper.setImageResource(R.id.iv_item_earn_type, R.mipmap.icon_income);
            helper.setText(R.id.tv_item_earn_details_coins, "+" + item.getCoinNum() + "金币");
            String name = RewardTypeText.getRewardName(item.getPlaceId()) + item.getCoinNum() + "金币";
            helper.setText(R.id.tv_item_earn_details_str, name);
        } else {
            helper.setImageResource(R.id.iv_item_earn_type, R.mipmap.icon_expenditure);
            helper.setText(R.id.tv_item_earn_details_coins, "-" + item.getCoinNum() + "金币");
            helper.setText(R.id.tv_item_earn_details_str, "提现消耗" + item.getCoinNum() + "金币");
        }
        helper.setText(R.id.tv_item_earn_details_time, dateFormat.format(item.getCreateTime()));
    }

}
