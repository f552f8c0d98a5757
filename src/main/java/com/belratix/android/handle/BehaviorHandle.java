/*
 * Holds open behaviours in one process-wide map keyed by event name. saveBehavior adds one,
 * finishEvent stamps its end time, getBehaviors returns a snapshot and removeBehavior drops an
 * entry. Every method locks the single instance.
 */
package com.belratix.android.handle;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SendRequest;

/**
 * Behaviours held open until they finish (e.g. APP_END), by event name, for BehaviorSender to
 * store together.
 */
public class BehaviorHandle {

    private static BehaviorHandle instance;

    /**
     * Insertion order is kept. Saving again under an existing event name replaces that entry's
     * request but keeps its original place in the order.
     */
    private final Map<String, SendRequest> behaviors = new LinkedHashMap<String, SendRequest>();

    public static synchronized BehaviorHandle getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorHandle();
        }
        return instance;
    }

    public synchronized void saveBehavior(SendRequest beh) {
        behaviors.put(beh.getEvent(), beh);
    }

    /**
     * An event that was never saved is ignored. A finished entry stays in the map until
     * removeBehavior takes it out.
     */
    public synchronized void finishEvent(Context context, String event) {
        SendRequest beh = behaviors.get(event);
        if (beh != null) {
            beh.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * This is a copy, so callers can iterate it while other threads save or remove entries.
     */
    public synchronized Map<String, SendRequest> getBehaviors() {
        return new LinkedHashMap<String, SendRequest>(behaviors);
    }

    public synchronized void removeBehavior(String event) {
        behaviors.remove(event);
    }
}
