/*
 * Shows a coin reward dialog with a native ad banner and a close control that unlocks after a
 * three-second countdown. The chained setters store the coin count, close listener, title and ad
 * id, and createView reads them, so they must be called before the dialog builds its view.
 * createView starts the countdown, creates the ad loader and calls loadNativeAd. On success,
 * loadNativeAd inflates the first ad into the banner container, and bindNativeAd fills it and
 * wires its dislike, creative button and interaction callbacks. Each stage sends a numeric event
 * with the ad id through AdStats.report.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class CoinAdDialog extends BaseDialog {

    private View dialogView;

    private FrameLayout bannerContainer;
    private TextView coinNumText;
    private TextView closeText;
    private TextView adTitleView;
    /**
     * Assigned in bindNativeAd. adListener checks it for null before every use.
     */
    private TextView creativeButton;

    /**
     * Rendered in createView as the coin count. It stays 0 if setCoinNum is not called first.
     */
    private int coinNum;

    private View.OnClickListener closeClickListener;

    /**
     * Created in createView and used by loadNativeAd, so loadNativeAd depends on createView having
     * run.
     */
    private AdLoader nativeAdLoader;

    private String adTitle;
    private String adId;
    private Activity activity;

    public CoinAdDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public CoinAdDialog setCoinNum(int num) {
        this.coinNum = num;
        return this;
    }

    /**
     * A null listener is ignored and keeps any earlier one. If none was ever set, createView
     * installs a plain dismiss handler.
     */
    public CoinAdDialog setCloseClickListener(View.OnClickListener listener) {
        if (listener != null) {
            closeClickListener = listener;
        }
        return this;
    }

    /**
     * A null title is ignored, and the layout's own text stays in place.
     */
    public CoinAdDialog setAdTitle(String adTitle) {
        if (adTitle != null) {
            this.adTitle = adTitle;
        }
        return this;
    }

    /**
     * Unlike the other setters, this accepts null, and the value goes straight to the ad request
     * as its code id.
     */
    public CoinAdDialog setAdId(String id) {
        adId = id;
        return this;
    }

    @Override
    public View createView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_coin_ad, null);

        bannerContainer = (FrameLayout) dialogView.findViewById(R.id.banner_container);

        coinNumText = (TextView) dialogView.findViewById(R.id.tv_dialog_coin_num);
        // The count is followed by the coin suffix, e.g. 100 shows as "100金币".
        coinNumText.setText(coinNum + "金币");

        closeText = (TextView) dialogView.findViewById(R.id.tv_dialog_coin_close);
        // The countdown begins at "3". startCloseCountdown then changes the text after 1, 2 and 3
        // seconds.
        closeText.setText("3");
        startCloseCountdown();
        if (closeClickListener != null) {
            closeText.setOnClickListener(closeClickListener);
        } else {
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        adTitleView = (TextView) dialogView.findViewById(R.id.tv_dialog_coin_ad_title);
        if (adTitle != null) {
            adTitleView.setText(adTitle);
        }

        // This must come after setOnClickListener, because setting a listener makes a view
        // clickable again. Placed here, it keeps the close control inert until the 3-second
        // runnable re-enables it.
        closeText.setClickable(false);

        // Uses the Activity passed to the constructor, not the dialog's context.
        nativeAdLoader = AdSdkInitializer.getAdManager().createAdLoader(activity);
        AdSdkInitializer.getAdManager().requestPermissionIfNecessary(activity);


        // The ad request uses whatever adId holds at this moment, which can be null.
        loadNativeAd(adId);
        setCanceledOnTouchOutside(false);

        return dialogView;
    }

    /**
     * Posts three runnables on closeText's handler at 1000, 2000 and 3000 ms. The first two change
     * the number, and the last clears the text, swaps in the close icon and makes the control
     * clickable.
     */
    private void startCloseCountdown() {
        closeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeText.setText("2");
            }
        }, 1000L);

        closeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeText.setText("1");
            }
        }, 2000L);

        closeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeText.setClickable(true);
                closeText.setBackgroundResource(R.mipmap.icon_close);
                closeText.setText("");
            }
        }, 3000L);

    }

    /**
     * Required by BaseDialog; dismissing runs no extra work here.
     */
    @Override
    public void onDismissed() {

    }


    /**
     * 加载广告
     */
    private void loadNativeAd(String adCode) {
        // Asks for five ads of style type 1, although onSuccess uses only the first.
        int mListSize = 5;
        int mAdStyleType = 1;
        // Requests auto-play and a 600 x 257 image for the banner.
        AdRequest adRequest = new AdRequest.Builder()
                //传入参数
                .setCodeId(adCode)
                .setAutoPlay(true)
                .setImageSize(600, 257)
                .setAdCount(mListSize)
                .setAdType(mAdStyleType)
                .build();
        // Event codes for this ad id: 1 request, 2 error, 3 empty result, 4 banner added, 5
        // creative click, 6 click, 7 show, 8 download finished, 9 installed, 10 download failed,
        // 11 idle.
        AdStats.report(adId, 1);
        nativeAdLoader.loadAd(adRequest, new AdLoader.Callback() {


            @Override
            public void onError(int code, String message) {
                // On error, any earlier banner is cleared, so the dialog shows no ad.
                bannerContainer.removeAllViews();
                AdStats.report(adId, 2);
            }

            @Override
            public void onSuccess(List<NativeAd> ads) {

                // Only the first ad is used; a null or empty list or a null first entry is reported
                // as 3 and the banner is left as it was.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    AdStats.report(adId, 3);

                    return;
                } else {

                    // Inflated with attachToRoot false so the container supplies layout params,
                    // then added explicitly below.
                    View view = LayoutInflater.from(context).inflate(R.layout.native_ad, bannerContainer, false);
                    if (view == null) {
                        return;
                    }
                    // Replaces any banner already present, so at most one ad view sits in the
                    // container.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                    AdStats.report(adId, 4);


                    // Binding happens after the view is attached to the container.
                    bindNativeAd(view, ads.get(0));
                }
            }
        });
    }

    /**
     * Copies the ad's title and description into the inflated view and loads the first valid image
     * with Glide. It then labels the creative button by interaction type and registers the whole
     * view as the click area and the button as the creative area. Shows and clicks report 7, 6 and
     * 5.
     */
    private void bindNativeAd(View itemView, NativeAd data) {

        //广告标题
        TextView title = itemView.findViewById(R.id.tv_native_ad_title);
        title.setText(data.getTitle());

        //广告描述
        TextView desc = itemView.findViewById(R.id.tv_native_ad_desc);
        desc.setText(data.getDescription());

        ImageView dislike = itemView.findViewById(R.id.img_native_dislike);
        bindDislike(data, dislike);

        //大图样式广告banner图
        List<AdImage> imageList = data.getImageList();
        // Only the first image in the list is used, and only if it reports itself valid.
        if (imageList != null && imageList.size() > 0) {
            AdImage image = imageList.get(0);
            if (image != null && image.isValid()) {
                ImageView poster = itemView.findViewById(R.id.iv_native_image);
                Glide.with(getContext()).load(image.getUrl()).into(poster);
            }
        }

        //icon
        AdImage icon = data.getIconImage();
        if (icon != null && icon.isValid()) {
            new NativeAdHelper();
        }

        //广告操作区域
        creativeButton = itemView.findViewById(R.id.tv_native_creative);

        //设置交互类型
        switch (data.getInteractionType()) {

            // Type 4 sets the owner activity and attaches adListener, whose callbacks then drive
            // the button text. Types 5, 3 and 2 set a fixed label. Any other type hides the button
            // and shows a toast.
            case 4:
                data.setActivity(getOwnerActivity());
                creativeButton.setVisibility(View.VISIBLE);
                data.setDownloadListener(adListener); // 注册下载监听器
                break;
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            case 3:
            case 2:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            default:
                creativeButton.setVisibility(View.GONE);
                ToastUtils.showToast(context, "交互类型异常");
        }

        //可点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(itemView);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(creativeButton);

        // The view is cast to ViewGroup, so the native_ad layout's root must be a ViewGroup.
        data.registerViewForInteraction((ViewGroup) itemView, clickViews, creativeViews, dislike, new NativeAd.InteractionCallback() {

            @Override
            public void onAdClicked(View view, NativeAd ad) {

                if (ad != null) {
                    AdStats.report(adId, 6);
                }
            }


            @Override
            public void onAdShow(View view, NativeAd ad) {
                if (ad != null) {
                    AdStats.report(adId, 7);
                }
            }

            @Override
            public void onAdCreativeClick(NativeAd ad) {
                if (ad != null) {
                    AdStats.report(adId, 5);
                }
            }
        });


    }

    /**
     * Without a dislike control from the ad, the dislike view still gets a click handler
     * that does nothing; choosing a reason empties the banner.
     */
    private void bindDislike(NativeAd ad, View dislikeView) {
        final AdDislike dislike = ad.getDislike(getOwnerActivity());
        if (dislike != null) {
            dislike.setCallback(new AdDislike.Callback() {
                @Override
                public void onSelected(int position, String reason) {
                    bannerContainer.removeAllViews();
                }
            });
        }
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislike != null) {
                    dislike.performClick();
                }
            }
        });
    }


    /**
     * Created with the dialog, so it exists before any ad is bound. It is attached only for
     * interaction type 4, and each callback rewrites the creative button label; some also report
     * an event code.
     */
    private final DownloadListener adListener = new DownloadListener() {
        @Override
        public void onIdle() {
            if (creativeButton != null) {
                AdStats.report(adId, 11);
                creativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                // A non-positive total shows 0 % and avoids dividing by zero.
                if (totalBytes <= 0) {
                    creativeButton.setText("下载 0 %");
                } else {
                    // Multiplying before dividing keeps precision in long math, e.g. 250 of 1000
                    // bytes gives 250 * 100 / 1000 = 25 %.
                    creativeButton.setText("下载 " + (currentBytes * 100 / totalBytes) + " %");
                }
            }

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                if (totalBytes <= 0) {
                    creativeButton.setText("暂停: 0%");
                } else {
                    // Same percentage rule as the active state: 250 of 1000 bytes shows "暂停: 25%".
                    creativeButton.setText("暂停: " + (currentBytes * 100 / totalBytes) + "%");
                }
            }

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                AdStats.report(adId, 10);
                creativeButton.setText("重新下载");
            }

        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (creativeButton != null) {
                AdStats.report(adId, 9);
                creativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (creativeButton != null) {
                AdStats.report(adId, 8);
                creativeButton.setText("点击安装");
            }
        }
    };


}
