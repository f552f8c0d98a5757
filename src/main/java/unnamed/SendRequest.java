package unnamed;

import android.content.Context;

/**
 * One behaviour record of the analytics agent: its event, the record type that decides how
 * BehaviorSender formats it and which offline file keeps it (null for plain events), the data
 * given with it, and when it started and ended (0 while it is open).
 */
public class SendRequest {

    private final String event;
    private final String page;
    private String type;
    private String data;
    private String extra;
    private String uri;
    private String itemId;
    private String title;
    private final long startTime;
    private long endTime;

    public SendRequest(Context context, String event) {
        this.event = event;
        this.page = context.getClass().getSimpleName();
        this.startTime = System.currentTimeMillis();
    }

    public SendRequest(Context context, String event, String type, String data) {
        this(context, event);
        this.type = type;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public String getPage() {
        return page;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public String getUri() {
        return uri;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
