/*
 * Shows an ad's content page in a WebView. onCreate inflates the layout, copies linkUrl, title and
 * imageUrl from the launching Intent, then calls loadContent. loadContent binds the WebView,
 * enables JavaScript and DOM storage, installs a client and loads the link. The client hides the
 * WebView while a page loads and shows it once loading finishes. A failed load is replaced by a
 * bundled asset page. Subclasses reuse loadContent and the getters after setting their own layout.
 */
package com.belratix.adagent.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.DebugLog;
import com.selmetix.king.R;

/**
 * 内容页-根据url加载内容页面
 *
 */
public class ContentAdActivity extends AdSlideAdActivity {

    private String linkUrl;
    private String url;

    public ContentAdActivity(String url) {
        this.url = url;
    }

    public ContentAdActivity() {
    }

    private String title;
    private String imageUrl;
    private WebView webView;

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wv_webview);
    }

    /**
     * Each extra is copied only when present, so a missing one leaves its field null; the title
     * also becomes the activity title through setTitle.
     */
    private void readIntentExtras() {
        if (getIntent().getStringExtra("linkUrl") != null)
            this.linkUrl = getIntent().getStringExtra("linkUrl");
        if (getIntent().getStringExtra("title") != null)
            setTitle(title = getIntent().getStringExtra("title"));
        if (getIntent().getStringExtra("imageUrl") != null)
            imageUrl = getIntent().getStringExtra("imageUrl");
    }

    /**
     * bindViews looks up R.id.wv_webview in whatever layout is current, so a layout holding that
     * view must be set before this is called.
     */
    public void loadContent() {
        bindViews();
        webView.loadUrl(this.linkUrl);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        DebugLog.logMessage("setDomStorageEnabled(true)");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                DebugLog.logMessage("onPageFinished..+");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.GONE);
                DebugLog.logMessage("onPageStarted..+");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                DebugLog.logMessage("showDetailContent onReceivedError 出错啦...+" + failingUrl);
                // Loading the asset starts a new page, so onPageStarted hides the WebView and
                // onPageFinished shows it again with the error page.
                webView.loadUrl("file:///android_asset/headnews_netfail.html");
            }
        });
        // At this point JavaScript, DOM storage and the client above are in place, so this load
        // runs with them.
        webView.loadUrl(this.linkUrl);
    }

    /**
     * Returns null when the Intent had no linkUrl extra.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belratix_activity_content_ad);

        readIntentExtras();
        loadContent();
    }
}
