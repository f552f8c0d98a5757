package com.ss.sys.ces;

import org.json.JSONObject;

/**
 * Stand-in for the security SDK's store of the verify answer: an answer is valid when it is a JSON
 * object carrying a token; the last valid one is kept.
 */
public class ResponseStore {

    private static String stored = "";

    public static boolean isValid(String answer) {
        try {
            return new JSONObject(answer).optString("token").length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void save(String answer) {
        stored = answer;
    }

    public static synchronized String get() {
        return stored;
    }
}
