/*
 * Shows messages through one shared Toast built on the application context, so every message
 * reuses the same Toast object with new text and duration.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ToastUtils {


    /**
     * Built once and kept for the life of the process.
     */
    private static Toast toast;


    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }


    /**
     * Any exception is caught and printed. A null context before any toast exists only logs the
     * message.
     */
    public static void showToastWithDuration(Context context, String msg, int duration) {
        try {
            Toast toast = getToast(context);
            if (toast != null) {
                toast.setDuration(duration);
                // String.valueOf turns a null message into the text "null".
                toast.setText(String.valueOf(msg));
                toast.show();
            } else
                Log.i("TToast", "toast msg: " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ShowToast")
    private static Toast getToast(Context context) {
        // Even with a null context, a toast made earlier is still returned and used.
        if (context == null) {
            return toast;
        }
        if (toast == null) {
            synchronized (ToastUtils.class) {
                if (toast == null) {
                    // The application context keeps any Activity from being held by the static
                    // field.
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
            }
        }
        return toast;
    }

}
