package unnamed;

import android.app.Activity;

/**
 * The news SDK's share handler. The app registers its own in SdkHub.getMenuAdapters() under
 * SdkHub.sdkChannel; the article and ad pages hand it what to share as JSON
 * (title, url, _IMAGES, ...).
 */
public interface MenuAdapter {
    void share(String json, Activity activity);
}
