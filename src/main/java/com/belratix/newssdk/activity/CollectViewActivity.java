/*
 * Shows the page of collected items in a WebView. onCreate sets the layout and calls initWebView,
 * which finds the WebView, enables JavaScript and reads the saved item list from the local file
 * cache. It passes that list, together with the class of the channel's ContentViewActivity, to
 * FavoritesWebViewSetup. It then applies display settings and loads a fixed favourites URL
 * resolved through HttpManager. loadPage drives a progress bar from page progress and swaps in a
 * bundled error page on failure. onDestroy detaches and destroys the WebView.
 */
package com.belratix.newssdk.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belratix.adagent.activitys.AdSlideAdActivity;

import unnamed.DebugLog;
import unnamed.FavoritesWebViewSetup;
import unnamed.FileCache;
import unnamed.HttpManager;
import unnamed.ProgressAnimator;
import com.selmetix.king.R;
import unnamed.ResourceLookup;
import unnamed.SdkHub;

/**
 * ContentViewActivity的页面收藏
 */
public class CollectViewActivity extends AdSlideAdActivity {

    private WebView webView;
    private FragmentManager fragmentManager;
    private String collections;

    /**
     * Finds views in the current layout, so it runs only after onCreate has set it.
     * progressController is created here, before the clients that call it are installed.
     */
    private void loadPage(String pageUrl) {

        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            View p = findViewById(R.id.p);
            p.setVisibility(View.GONE);
            // Resource ids come from R when SdkHub.fallbackTag equals SdkHub.defaultTag, otherwise
            // from lookup by name.
            progressController = new ProgressAnimator((ProgressBar) findViewById(R.id.ProgressBar));
        } else {
            View p = findViewById(ResourceLookup.getIdentifier(this, "id", "p"));
            p.setVisibility(View.GONE);
            progressController = new ProgressAnimator((ProgressBar) findViewById(ResourceLookup.getIdentifier(this,
                    "id", "ProgressBar")));
        }

        DebugLog.logMessage("CollectViewActivity pageUrl=" + pageUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                DebugLog.logMessage("onPageFinished...................");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.GONE);
                DebugLog.logMessage("onPageStarted...................");
                // The progress bar is shown when each page starts and is then fed by
                // onProgressChanged below.
                progressController.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                DebugLog.logMessage("showDetailContent onReceivedError 出错啦...+" + failingUrl);
                webView.loadUrl("file:///android_asset/headnews_netfail.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, and each value is passed on unchanged.
                progressController.updateProgress(progress);
            }
        });
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logMessage("CollectViewActivity onCreate...");
        setContentView(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.layout.belratix_activity_collection
                : ResourceLookup.getIdentifier(this, "layout", "belratix_activity_collection"));
        fragmentManager = getSupportFragmentManager();

        initWebView();
    }

    private void loadCollections() {
        // Reads the value stored under itemIdListStr in collect.properties through
        // FileCache.access in "get" mode; the result goes to FavoritesWebViewSetup.
        collections = FileCache.access(this, "", "get", "itemIdListStr", "collect.properties");
        DebugLog.logMessage("本地获取收藏列表 ....collections.....===" + collections);
    }

    public void initWebView() {
        webView = (WebView) findViewById(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.id.content_web
                : ResourceLookup.getIdentifier(this, "id", "content_web"));
        // 设置支持JS
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        loadCollections();
        DebugLog.logMessage("CollectViewActivity onCreate...收藏列表==" + collections);
        // The registry is keyed by SdkHub.sdkChannel. With no entry for that channel, ma is null
        // and ma.getClass() below throws a NullPointerException.
        ContentViewActivity ma = (ContentViewActivity) SdkHub.getContentActivities().get(SdkHub.sdkChannel);
        DebugLog.logMessage("CollectViewActivity showView...contentName==" + SdkHub.sdkChannel);
        DebugLog.logMessage("CollectViewActivity collections====" + collections);
        // The instance is not kept in a field; it receives this activity, the WebView, the content
        // activity class and the collection list.
        new FavoritesWebViewSetup(this, webView, ma.getClass(), collections);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);

        // setMixedContentMode exists only from API 21 (LOLLIPOP), so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String pageUrl = "https://feeds.example/recom/default/favorite.html";
        // The fixed URL is passed through HttpManager.resolve before loading.
        loadPage(HttpManager.resolve(pageUrl));
    }

    /**
     * Assigned in loadPage before either client is installed, because both clients read it.
     */
    private ProgressAnimator progressController;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is removed from its parent before destroy() so it is out of the view
        // hierarchy when destroyed. The cast assumes it is still attached. Setting the field to
        // null makes any later call skip this block.
        if (webView != null) {
            webView.removeAllViews();

            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);

            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

}
