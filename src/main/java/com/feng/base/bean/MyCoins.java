package com.feng.base.bean;

/**
 * Coins earned today, coins left to spend and coins earned in total.
 */
public class MyCoins {
    private int todayAdd;
    private int coinsLess;
    private int coinsTotal;

    public int getTodayAdd() {
        return todayAdd;
    }

    public int getCoinsLess() {
        return coinsLess;
    }

    public int getCoinsTotal() {
        return coinsTotal;
    }
}
