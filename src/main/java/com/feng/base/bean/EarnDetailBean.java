package com.feng.base.bean;

/**
 * One line of the earnings log. state 1 is income of reward type placeId, others are spending.
 */
public class EarnDetailBean {
    private int state;
    private int coinNum;
    private int placeId;
    private long createTime;

    public int getState() {
        return state;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public int getPlaceId() {
        return placeId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
