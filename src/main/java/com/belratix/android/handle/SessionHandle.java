package com.belratix.android.handle;

import android.content.Context;

import java.util.UUID;

/**
 * The current usage session: one id until the app has been idle for 30 minutes.
 */
public class SessionHandle {

    private static final long SESSION_IDLE = 30 * 60 * 1000L;
    private static String sessionId;
    private static long lastUse;

    public static synchronized String getSessionId(Context context, ConfigHandle configHandle) {
        long now = System.currentTimeMillis();
        if (sessionId == null || now - lastUse > SESSION_IDLE) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        lastUse = now;
        return sessionId;
    }
}
