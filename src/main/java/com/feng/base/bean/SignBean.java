package com.feng.base.bean;

/**
 * One day of the sign-in week. signStatus: 0 not yet, 1 signed, 2 missed; isToday is 1 for today.
 */
public class SignBean {
    private int id;
    private int dayIndex;
    private int coins;
    private int isToday;
    private int signStatus;

    public int getId() {
        return id;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getCoins() {
        return coins;
    }

    public int getIsToday() {
        return isToday;
    }

    public int getSignStatus() {
        return signStatus;
    }
}
