package com.feng.base.bean;

/**
 * Answer of a code login: the user and the token that identifies it in later requests.
 */
public class PhoneLoginResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private UserInfo user;

        public String getToken() {
            return token;
        }

        public UserInfo getUser() {
            return user;
        }
    }
}
