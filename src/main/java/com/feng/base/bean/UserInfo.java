package com.feng.base.bean;

/**
 * The user as the server knows it: own invite code and the inviter's code (empty when none).
 */
public class UserInfo {
    private String id;
    private String phone;
    private String nickName;
    private String inviteCode;
    private String fromInviteCode;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getFromInviteCode() {
        return fromInviteCode;
    }

    public void setFromInviteCode(String fromInviteCode) {
        this.fromInviteCode = fromInviteCode;
    }
}
