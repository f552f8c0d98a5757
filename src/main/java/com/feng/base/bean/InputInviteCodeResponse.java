package com.feng.base.bean;

/**
 * Answer of binding an invite code; data is the coins credited for it.
 */
public class InputInviteCodeResponse extends BaseResponse {
    private int data;

    public int getData() {
        return data;
    }
}
