/*
 * Shows a native ad card on a screen the back key cannot leave. onCreate creates the loader, asks
 * the ad manager for permissions, requests ads and shows the close icon after a delay. On success,
 * the first ad is inflated into bannerContainer, and bindNativeAdView fills in its text, image,
 * dislike and creative button, then registers the views for interaction. Each step sends a numeric
 * code to AdStats under adUnitId. The shared downloadListener updates the creativeButton field,
 * which each bind reassigns.
 */
package com.selmetix.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdImage;
import unnamed.AdDislike;
import unnamed.AdLoader;
import unnamed.AdRequest;
import unnamed.AdSdkInitializer;
import unnamed.AdStats;
import unnamed.DownloadListener;
import unnamed.NativeAd;
import unnamed.NativeAdHelper;
import unnamed.ToastUtils;

public class InsertCardActivity extends Activity implements View.OnClickListener {


    /**
     * Holds at most one card: a load error or a dislike choice empties it, and a successful load
     * replaces its contents.
     */
    private FrameLayout bannerContainer;


    private ImageView closeIcon;


    /**
     * Sent as the code id of the ad request and used as the key of every AdStats report from this
     * screen.
     */
    private String adUnitId = "YOUR_AD_UNIT_ID";

    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_ad);
        bannerContainer = findViewById(R.id.banner_container);
        // This must run before loadInsertAd, which calls loadAd on adLoader.
        adLoader = AdSdkInitializer.getAdManager().createAdLoader(this);
        AdSdkInitializer.getAdManager().requestPermissionIfNecessary(this);
        loadInsertAd(adUnitId);
        initCloseDelayView();
    }

    private void initCloseDelayView() {
        closeIcon = findViewById(R.id.iv_ac_insert_close);
        // The icon becomes visible 3000 ms after onCreate, so the card stays on screen for at
        // least that long before the user can close it.
        closeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeIcon.setVisibility(View.VISIBLE);
            }
        },3000);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void loadInsertAd(final String adUnitId) {
        // Report codes used here: 1 request, 2 load failed, 3 no usable ad, 4 card added, 5
        // creative click, 6 click, 7 shown, 8 to 11 download events.
        AdStats.report(adUnitId, 1);
        // Asks for five ads with autoplay and a 600 by 350 image size, but onSuccess only ever
        // uses the first entry of the list.
        AdRequest adRequest = new AdRequest.Builder()
                .setCodeId(adUnitId)
                .setAutoPlay(true)
                .setImageSize(600, 350)
                .setAdCount(5)
                .setAdType(1)
                .build();
        adLoader.loadAd(adRequest, new AdLoader.Callback() {
            @Override
            public void onError(int code, String message) {
                AdStats.report(adUnitId, 2);
                // A failed load leaves an empty container, so no earlier card stays behind.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onSuccess(List<NativeAd> list) {
                // A null or empty list or a null first entry reports 3 and leaves the container
                // unchanged.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    AdStats.report(adUnitId, 3);
                    return;
                }
                // attachToRoot is false so the view takes its layout params from the container
                // without being added; the explicit addView below does the adding, and passing
                // true would add it twice.
                View nativeView = LayoutInflater.from(InsertCardActivity.this).inflate(R.layout.insert_native_ad, bannerContainer, false);
                if (nativeView == null) {
                    return;
                }
                AdStats.report(adUnitId, 4);
                // Clearing before adding keeps the one-card rule if a second success callback
                // arrives.
                bannerContainer.removeAllViews();
                bannerContainer.addView(nativeView);
                bindNativeAdView(nativeView, list.get(0));
            }
        });
    }

    /**
     * Set on each bind and read by downloadListener, which is why every listener method checks it
     * for null before the first bind.
     */
    private TextView creativeButton;

    private void bindNativeAdView(View nativeView, final NativeAd ad) {
        TextView titleTv = nativeView.findViewById(R.id.tv_native_ad_title);
        titleTv.setText(ad.getTitle());
        TextView descTv = nativeView.findViewById(R.id.tv_native_ad_desc);
        descTv.setText(ad.getDescription());
        ImageView dislike = nativeView.findViewById(R.id.img_native_dislike);
        bindDislikeButton(ad, dislike);
        List<AdImage> images = ad.getImageList();
        // Only the first image is loaded, and only if it reports itself valid. Glide is tied to
        // this activity, so the request follows the activity's lifecycle.
        if (ad.getImageList() != null && (!ad.getImageList().isEmpty())) {
            AdImage adImage = images.get(0);
            if (adImage != null && adImage.isValid()) {
                ImageView imageView = nativeView.findViewById(R.id.iv_native_image);
                Glide.with(this).load(adImage.getUrl()).into(imageView);
            }
        }

        AdImage icon = ad.getIconImage();
        if (icon != null && icon.isValid()) {
            new NativeAdHelper();
        }
        creativeButton = nativeView.findViewById(R.id.tv_native_creative);
        // Types 2 and 3 share one fixed label and 5 has its own. Type 4 hands the label over to
        // downloadListener. Any other value hides the button and shows a toast, but the ad is
        // still registered below.
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            case 4:
                // For the download type, later button labels come from downloadListener
                // instead of a fixed text.
                ad.setActivity(this);
                creativeButton.setVisibility(View.VISIBLE);
                ad.setDownloadListener(downloadListener);
                break;
            default:
                creativeButton.setVisibility(View.GONE);
                ToastUtils.showToast(this, "交互类型异常");
                break;
        }

        // The whole card is passed as the click area, the button as the creative area and the
        // dislike image as the dislike view.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(nativeView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(creativeButton);
        ad.registerViewForInteraction((ViewGroup) nativeView, clickViewList, creativeViewList, dislike, new NativeAd.InteractionCallback() {
            @Override
            public void onAdClicked(View view, NativeAd adInfo) {
                AdStats.report(adUnitId, 6);
            }

            @Override
            public void onAdShow(View view, NativeAd adInfo) {
                AdStats.report(adUnitId, 7);
            }

            @Override
            public void onAdCreativeClick(NativeAd adInfo) {
                AdStats.report(adUnitId, 5);
            }
        });
    }

    private void bindDislikeButton(NativeAd ad, View dislikeButton) {
        // The dislike control may be null, in which case the dislike button does nothing. If it
        // exists, choosing a reason removes the card.
        final AdDislike dislike = ad.getDislike(this);
        if (dislike != null) {
            dislike.setCallback(new AdDislike.Callback() {
                @Override
                public void onSelected(int position, String reason) {
                    bannerContainer.removeAllViews();
                }
            });
        }
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislike != null) {
                    dislike.performClick();
                }
            }
        });
    }

    /**
     * Created with the activity, so it already exists when the download case in bindNativeAdView
     * attaches it to an ad.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onIdle() {
            AdStats.report(adUnitId, 11);
            if (creativeButton != null) {
                creativeButton.setText("开始下载");
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onDownloadActive(long totalLength, long currentLength, String fileName, String appName) {
            if (creativeButton != null) {
                if (totalLength <= 0) {
                    creativeButton.setText("下载 0 %");
                } else {
                    // The sizes are multiplied before dividing and the math is done in long: total
                    // 2048 and current 512 give 51200 / 2048 = 25, shown as a label ending in "25
                    // %". Dividing first would round to 0 until the download was complete.
                    creativeButton.setText("下载 " + currentLength * 100 / totalLength + " %");
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onDownloadPaused(long totalLength, long currentLength, String fileName, String appName) {
            if (creativeButton != null) {
                // This uses the same zero guard and percentage as onDownloadActive, but the text
                // has no % sign.
                if (totalLength <= 0) {
                    creativeButton.setText("下载暂停 : 0");
                } else {
                    creativeButton.setText("下载暂停 : " + (currentLength * 100 / totalLength));
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalLength, long currentLength, String fileName, String appName) {
            AdStats.report(adUnitId, 10);
            if (creativeButton != null) {
                creativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String downloadUrl, String title) {
            AdStats.report(adUnitId, 9);
            if (creativeButton != null) {
                creativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long downloadTime, String downloadUrl, String title) {
            AdStats.report(adUnitId, 8);

            if (creativeButton != null) {
                creativeButton.setText("点击安装");
            }
        }
    };

    @Override
    public void onBackPressed() {
        //返回时无响应，手动关闭才会销毁
    }
}
