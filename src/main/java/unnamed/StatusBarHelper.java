package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selmetix.king.R;

public class StatusBarHelper {

    private static int themeColor = Color.BLACK;

    /**
     * Keeps the app's theme colour for screens that colour their status bar with it.
     */
    public static void init(Context context) {
        themeColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * useThemeColor: the bar takes the theme colour, else it is transparent; layoutBehind: the
     * screen's content is laid out under the bar; darkIcons: dark bar icons for a light screen
     * (Android 6 and later).
     */
    public static void setStatusBar(Activity activity, boolean useThemeColor, boolean layoutBehind, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(useThemeColor ? themeColor : Color.TRANSPARENT);
        int flags = 0;
        if (layoutBehind) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
