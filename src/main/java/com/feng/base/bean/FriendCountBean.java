package com.feng.base.bean;

/**
 * Friends who entered the user's invite code and the coins they brought.
 */
public class FriendCountBean {
    private int friendCount;
    private int inviteGoldsSum;

    public int getFriendCount() {
        return friendCount;
    }

    public int getInviteGoldsSum() {
        return inviteGoldsSum;
    }
}
