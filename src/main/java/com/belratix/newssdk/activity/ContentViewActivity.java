package com.belratix.newssdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belratix.adagent.activitys.AdSlideAdActivity;
import com.selmetix.king.R;

import org.json.JSONObject;

import unnamed.CommentWebBridge;
import unnamed.DebugLog;
import unnamed.HttpManager;
import unnamed.SdkHub;

/**
 * 详情页: shows the article a list opened (extras url, spot, mid, set) in the layout's content_web
 * WebView with the page's _CPLUSB bridge. SdkHub keeps one instance per content name only to
 * know which class to start; the subclasses add the article's controls through the hooks.
 */
public class ContentViewActivity extends AdSlideAdActivity {

    private final String name;
    private String url;
    private String spot;
    private String mid;
    private String set;
    private WebView webView;

    public ContentViewActivity() {
        this("");
    }

    public ContentViewActivity(String name) {
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        url = intent.getStringExtra("url");
        spot = intent.getStringExtra("spot");
        mid = intent.getStringExtra("mid");
        set = intent.getStringExtra("set");
        DebugLog.logMessage("ContentViewActivity " + name + " url=" + url);
    }

    /**
     * Loads getUrl() into the content_web WebView of the layout set before.
     */
    public void loadContent() {
        webView = (WebView) findViewById(R.id.content_web);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        new CommentWebBridge(SdkHub.getSettings(), url, spot, mid, set, this, webView, "", this,
                getSupportFragmentManager());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.logMessage("ContentViewActivity onReceivedError " + failingUrl);
                view.loadUrl("file:///android_asset/headnews_netfail.html");
            }
        });
        webView.loadUrl(HttpManager.resolve(url));
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public String getSpot() {
        return spot;
    }

    public String getMid() {
        return mid;
    }

    public String getSet() {
        return set;
    }

    /** The page tells the item it shows (item_id, title, fmedia, _IMAGES). */
    public void onItemLoaded(JSONObject json) {
    }

    /** The page finished loading. */
    public void onPageLoaded() {
    }

    /** The page opens another article from this one (url, spot, mid, set as JSON). */
    public void onItemOpened(String json) {
        DebugLog.logMessage("ContentViewActivity onItemOpened " + json);
    }

    /** The page deleted one of the user's comments: the count is fetched again. */
    public void onCommentDeleted() {
        onPageLoaded();
    }
}
