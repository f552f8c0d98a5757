/*
 * Holds one coin bubble: an id, a token string, a coin count and a state. The state is compared
 * against the two constants here.
 */
package com.selmetix.king.bean;

public class GoldsBean {

    //未领取
    public static final int STATE_NORMAL = 0;
    //已领取
    public static final int STATE_GIVED = 1;

    private int id;
    private String goldToken;
    private int goldNum;
    /**
     * Holds STATE_NORMAL or STATE_GIVED.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoldToken() {
        return goldToken;
    }

    public void setGoldToken(String goldToken) {
        this.goldToken = goldToken;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The only constructor, so every field has to be supplied.
     */
    public GoldsBean(int id, String goldToken, int goldNum, int state) {

        this.id = id;
        this.goldToken = goldToken;
        this.goldNum = goldNum;
        this.state = state;
    }


}
