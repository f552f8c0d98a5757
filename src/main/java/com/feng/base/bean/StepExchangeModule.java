package com.feng.base.bean;

/**
 * Step exchange levels: coins holds, per level, the coins already taken today (0 = not taken);
 * enable tells whether a reached level can be exchanged now.
 */
public class StepExchangeModule extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int[] coins;
        private boolean enable;

        public int[] getCoins() {
            return coins;
        }

        public boolean isEnable() {
            return enable;
        }
    }
}
