package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Part of the ad service stand-in (see AdSdk): the placeholder ads' solid views, images and
 * full-screen window, and the one condition under which the service fails a load.
 */
final class PlaceholderAd {
    static final int SPLASH_COLOR = 0xFF3949AB;
    static final int NATIVE_COLOR = 0xFFEF6C00;
    static final int VIDEO_COLOR = 0xFF00897B;
    static final int FULL_SCREEN_COLOR = 0xFF8E24AA;

    static final int ERROR_NO_SLOT = 40001;
    static final int ERROR_NO_NETWORK = 40002;

    private PlaceholderAd() {
    }

    /** Why a load of this slot fails, or null when it can be served. */
    static String loadError(Context context, AdRequest request) {
        if (request.codeId == null || request.codeId.length() == 0) {
            return "广告位ID为空";
        }
        return networkUp(context) ? null : "网络不可用";
    }

    static boolean networkUp(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static int errorCode(AdRequest request) {
        return request.codeId == null || request.codeId.length() == 0 ? ERROR_NO_SLOT : ERROR_NO_NETWORK;
    }

    /** A solid block of the colour with the title, which names the slot, in its middle. */
    static FrameLayout view(Context context, int color, String title) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        text.setGravity(Gravity.CENTER);
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    /** The skip / close control in the top corner of a placeholder view. */
    static TextView corner(FrameLayout layout, String label) {
        TextView corner = new TextView(layout.getContext());
        corner.setText(label);
        corner.setTextColor(Color.WHITE);
        corner.setBackgroundColor(0x99000000);
        corner.setPadding(24, 12, 24, 12);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(32, 48, 32, 0);
        layout.addView(corner, params);
        return corner;
    }

    /** A full-screen window over the activity showing the view; only its own control closes it. */
    static Dialog fullScreen(Context context, View view) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }

    /** A solid PNG of the size, written once into the cache folder; its file url. */
    static String imageUrl(Context context, int width, int height) {
        File file = new File(context.getCacheDir(), "placeholder_ad_" + width + "x" + height + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(NATIVE_COLOR);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            }
        }
        return Uri.fromFile(file).toString();
    }
}
