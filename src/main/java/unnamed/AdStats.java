package unnamed;

import com.baidu.mobstat.StatService;

/**
 * Ad events (request, load, show, click, skip ... as the callers number them) per ad slot, sent to
 * the stats service.
 */
public class AdStats {

    public static void report(String slot, int event) {
        StatService.onEvent(ContextHolder.getContext(), "ad_" + event, slot);
    }
}
