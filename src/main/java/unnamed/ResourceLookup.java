package unnamed;

import android.content.Context;

/**
 * Looks a resource up by type and name in the app's package, for screens that find their views by name.
 */
public class ResourceLookup {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
