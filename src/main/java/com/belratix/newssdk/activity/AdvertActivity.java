/*
 * Displays an ad page from the Intent's "url" extra in a WebView, with a loading image shown until
 * the page finishes. onCreate calls initViews, which picks the layout and views, reads the URL and
 * hands it to loadPage. loadPage sets zoom, viewport, encoding, image, mixed-content, JavaScript
 * and DOM-storage options, then installs the chrome client and a web client before loading. The
 * chrome client asks the user before granting geolocation and declines file choosing. It also
 * sends new-window requests back into the same WebView.
 */
package com.belratix.newssdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belratix.adagent.activitys.AdSlideAdActivity;

import unnamed.DebugLog;
import com.selmetix.king.R;
import unnamed.ResourceLookup;
import unnamed.SdkHub;

//广告页
public class AdvertActivity extends AdSlideAdActivity {

    private String pageUrl;

    private WebView webView;
    private ImageView loadingView;

    /**
     * Cancels pages with certificate errors and keeps tel: links from loading.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时不加载页面
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from navigating to a tel: link; every other URL
            // gets the default handling.
            if (url.startsWith("tel:")) {
                url = url.replace("tel:", "");
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        // Each of the three outcomes calls the callback once. OK grants access, while Cancel or
        // dismissing the dialog denies it. The last argument, false, means the decision is not
        // remembered for that origin.
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(AdvertActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        // Returning true reports that the request is handled here, and no file picker is opened.
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            return true;
        }

        // The transport is given the current WebView, so content meant for a new window loads in
        // place; returning true reports that a window was supplied.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();

            return true;
        }

    };

    private void initViews() {
        // Picks compiled R resources when SdkHub.fallbackTag equals SdkHub.defaultTag, otherwise
        // looks each one up by name, as the other screens do.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
            setContentView(R.layout.belratix_advert_activity);
            webView = (WebView) findViewById(R.id.wv_advert_activity);
            loadingView = (ImageView) findViewById(R.id.img_waiting);
            loadingView.setImageResource(R.drawable.belratix_loading);
        } else {
            setContentView(ResourceLookup.getIdentifier(this, "layout", "belratix_advert_activity"));
            webView = (WebView) findViewById(ResourceLookup.getIdentifier(this, "id", "wv_advert_activity"));
            loadingView = (ImageView) findViewById(ResourceLookup.getIdentifier(this, "id", "img_waiting"));
            loadingView.setImageResource(ResourceLookup.getIdentifier(this, "drawable", "belratix_loading"));
        }

        Intent it = getIntent();
        // Without a "url" extra, pageUrl stays null and that null is what loadPage receives.
        if (it.hasExtra("url"))
            pageUrl = it.getStringExtra("url");

        loadPage(pageUrl);
    }

    // 处理加载过程中，内容页
    private void loadPage(String pageUrl) {

        DebugLog.logMessage("AdvertActivity pageUrl=" + pageUrl);

        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        // setMixedContentMode exists only from API 21 (LOLLIPOP), so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        //WebView加载页面优化
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // A WebView holds one client, so this one takes the place of webViewClient set above, and
        // its callbacks are the ones that run for the loads that follow.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Swaps the WebView and the loading image: the image shows while a page starts and
                // is hidden when it finishes.
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
                DebugLog.logMessage("onPageFinished...................");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
                DebugLog.logMessage("onPageStarted...................");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                DebugLog.logMessage("showDetailContent onReceivedError 出错啦...+" + failingUrl);
                // The asset load fires onPageStarted and onPageFinished again, so the loading
                // image disappears once the error page has loaded.
                webView.loadUrl("file:///android_asset/headnews_netfail.html");
            }
        });
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

}
