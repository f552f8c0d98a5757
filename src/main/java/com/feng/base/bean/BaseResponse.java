package com.feng.base.bean;

/**
 * The server's answer envelope: ret tells success; code and msg explain a refusal.
 */
public class BaseResponse {
    private boolean ret;
    private int code;
    private String msg;

    public boolean isRet() {
        return ret;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
