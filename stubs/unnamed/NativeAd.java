package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad service's native ad (see AdSdk): a title naming the slot, a description,
 * one solid image of the requested size, an icon, and an interaction type (the first ad of a
 * load offers a download, the others cycle through details and call). Registered views report
 * clicks, creative clicks and the show; on a download ad the creative view drives AdDownload.
 */
public class NativeAd {
    private static final int[] TYPES = {4, 2, 5, 3};

    private final String title;
    private final String description;
    private final List<AdImage> images;
    private final AdImage icon;
    private final int interactionType;
    private final AdDownload download;
    private View adView;

    public interface InteractionCallback {
        void onAdClicked(View view, NativeAd ad);

        void onAdShow(View view, NativeAd ad);

        void onAdCreativeClick(NativeAd ad);
    }

    NativeAd(Context context, AdRequest request, int index) {
        title = "信息流广告 " + request.codeId;
        description = "广告位 " + request.codeId + " 的第 " + (index + 1) + " 条占位广告";
        images = Collections.singletonList(new AdImage(
                PlaceholderAd.imageUrl(context, request.imageWidth, request.imageHeight),
                request.imageWidth, request.imageHeight));
        icon = new AdImage(PlaceholderAd.imageUrl(context, 96, 96), 96, 96);
        interactionType = TYPES[index % TYPES.length];
        download = new AdDownload(context, request.codeId);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<AdImage> getImageList() {
        return images;
    }

    public AdImage getIconImage() {
        return icon;
    }

    /** 2 and 3 open details, 4 downloads an app, 5 places a call. */
    public int getInteractionType() {
        return interactionType;
    }

    /** The placeholder opens no page or confirmation over the activity. */
    public void setActivity(Activity activity) {
    }

    public void setDownloadListener(DownloadListener listener) {
        download.setListener(listener);
    }

    public void registerViewForInteraction(final ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final InteractionCallback callback) {
        adView = container;
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdClicked(v, NativeAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdCreativeClick(NativeAd.this);
                    if (interactionType == 4) {
                        download.click();
                    }
                }
            });
        }
        final Runnable shown = new Runnable() {
            @Override
            public void run() {
                callback.onAdShow(container, NativeAd.this);
            }
        };
        if (container.isAttachedToWindow()) {
            container.post(shown);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    container.removeOnAttachStateChangeListener(this);
                    container.post(shown);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /** The dislike control of this ad; its choices show over the activity, or the ad's screen. */
    public AdDislike getDislike(Activity activity) {
        return new AdDislike(this, activity);
    }

    Context screen() {
        return adView == null ? null : adView.getContext();
    }
}
