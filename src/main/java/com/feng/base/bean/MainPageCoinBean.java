package com.feng.base.bean;

/**
 * A coin bubble of the main page: its slot (0-2), the key that claims it and its coins.
 */
public class MainPageCoinBean {
    private int index;
    private String coinUniq;
    private int coins;

    public int getIndex() {
        return index;
    }

    public String getCoinUniq() {
        return coinUniq;
    }

    public int getCoins() {
        return coins;
    }
}
