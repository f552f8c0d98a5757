/*
 * Generic list adapter: it inflates one row layout for each fresh row, reuses recycled rows as
 * they are, and leaves filling a row to the subclass through bindView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter
{
    private Context context;
    private List<T> items;
    private int layoutId;

    public ListBaseAdapter(Context context, List<T> items, int layoutId)
    {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // There is no bounds or null check, so callers must pass a position below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            view = convertView;
        }

        // Runs for fresh and recycled views alike, so bindView must set every field it touches or
        // a row will show values left over from an earlier item.
        bindView(view, getItem(position));
        return view;
    }

    protected abstract void bindView(View view, T item);
}
