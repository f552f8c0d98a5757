// Stands in for the text factory of the marquee library (com.gongwen.marqueen), which no
// registry serves.
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one single-line TextView per item for a SimpleMarqueeView to flip through.
 */
public class MarqueeAdapter<E> {
    private final Context context;
    private final List<TextView> views = new ArrayList<>();

    public MarqueeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<E> data) {
        views.clear();
        for (E item : data) {
            TextView view = new TextView(context);
            view.setSingleLine(true);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setText(String.valueOf(item));
            views.add(view);
        }
    }

    public List<TextView> getViews() {
        return views;
    }
}
