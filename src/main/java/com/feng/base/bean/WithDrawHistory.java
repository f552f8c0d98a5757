/*
 * A read-only withdrawal record with no setters: state, money, coins and createTime are only read
 * here, through four getters.
 */
package com.feng.base.bean;

/**
 * One withdrawal: state 0 pending, 4 paid, 5 failed.
 */
public class WithDrawHistory {
    private int state;
    private int money;
    private int coins;
    private long createTime;

    public int getState() {
        return state;
    }

    public int getMoney() {
        return money;
    }

    public int getCoins() {
        return coins;
    }

    public long getCreateTime() {
        return createTime;
    }
}
