package unnamed;

import com.baidu.mobstat.StatService;

/**
 * The app's stats events, sent to the stats service as an event id and a label. The action codes
 * are the callers' own.
 */
public class StatsReporter {

    /**
     * Entries of the 赚钱 tab and 我's "去赚钱" (codes 1-11).
     */
    public static void report(int action) {
        send("task_entry", String.valueOf(action));
    }

    /**
     * A step of a flow (sign-in, make-up sign-in, withdraw) with its two values.
     */
    public static void report(int action, int value, int extra) {
        send("task_" + action, value + "_" + extra);
    }

    /**
     * Award and coin-bubble events of the 运动 tab.
     */
    public static void reportEvent(String action, int count) {
        send("health_" + action, String.valueOf(count));
    }

    /**
     * The hourly award is requested on the 运动 tab.
     */
    public static void reportPageEntry() {
        send("health_award", "");
    }

    public static void reportInviteEvent(int action, int from) {
        send("invite_" + action, String.valueOf(from));
    }

    public static void reportMainEvent(int action, int tab) {
        send("main_" + action, String.valueOf(tab));
    }

    /**
     * Lucky wheel events; box is the opened box's number or -1.
     */
    public static void reportWheelEvent(int action, int from, int box) {
        send("wheel_" + action, from + "_" + box);
    }

    public static void reportStepExchangeEvent(int action, int from) {
        send("step_exchange_" + action, String.valueOf(from));
    }

    private static void send(String eventId, String label) {
        StatService.onEvent(ContextHolder.getContext(), eventId, label);
    }
}
