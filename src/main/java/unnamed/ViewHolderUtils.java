package unnamed;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils
{

    /**
     * Finds a child view by id, caching lookups in a SparseArray kept as the view's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View contextView, int id)
    {
        // The view's tag must be unset or this SparseArray. Any other tag makes the cast throw
        // ClassCastException.
        SparseArray<View> array = (SparseArray<View>) contextView.getTag();
        if (array == null)
        {
            array = new SparseArray<>();
            contextView.setTag(array);
        }
        View view = array.get(id);
        if (view == null)
        {
            view = contextView.findViewById(id);
            // A null result is stored, but it still reads as a miss, so absent ids are looked up
            // every time.
            array.put(id, view);
        }
        return (T) view;
    }
}
