/*
 * Holds one cash-out option: the amount, the coins it costs and whether it is selected. The
 * adapter toggles the selection flag and reads it back when it paints the row.
 */
package com.selmetix.king.bean;

public class AdvanceMoneyBean {

    private int money;          //提现金额
    private int needCoins;      //兑换此套餐所需金币
    /**
     * Selection flag, set by AdvanceMoneysAdapter.selectItem and read in convert.
     */
    private boolean isCheck;

    public AdvanceMoneyBean(int money, int needCoins, boolean isCheck) {
        this.money = money;
        this.needCoins = needCoins;
        this.isCheck = isCheck;
    }

    /**
     * isCheck keeps Java's default of false, so options built this way start unselected.
     */
    public AdvanceMoneyBean(int money, int needCoins) {
        this.money = money;
        this.needCoins = needCoins;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNeedCoins() {
        return needCoins;
    }

    public void setNeedCoins(int needCoins) {
        this.needCoins = needCoins;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public String toString() {
        return "AdvanceMoneyBean{" +
                "money=" + money +
                ", needCoins=" + needCoins +
                ", isCheck=" + isCheck +
                '}';
    }
}
