package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the ad service's dislike control of a native ad (see AdSdk). performClick offers
 * the reasons; choosing one turns the ad away and tells the callback which reason it was, after
 * which the ad is not to be shown.
 */
public class AdDislike {
    private static final String[] REASONS = {"不感兴趣", "看过了", "内容质量差"};

    private final NativeAd ad;
    private final Activity activity;
    private Callback callback;

    public interface Callback {
        void onSelected(int position, String reason);
    }

    AdDislike(NativeAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void performClick() {
        Context context = activity != null ? activity : ad.screen();
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("选择不喜欢的理由")
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onSelected(which, REASONS[which]);
                        }
                    }
                })
                .show();
    }
}
