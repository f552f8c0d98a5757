/*
 * Hosts one WebView that loads the URL passed under EXTRA_URL and puts the page title in the
 * header after each load. Both static starters read a URL from SettingsManager, with an empty
 * string as the default, and go through open. The WebView is destroyed together with the activity.
 */
package com.selmetix.king.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selmetix.king.R;
import com.selmetix.king.activity.BaseActivity;

import unnamed.SettingsManager;

/**
 * The 赚钱 tab's web rows: start opens the config's taowawaUrl (the upper rows), startBottom its
 * shangshangqianUrl (the bottom row). Back steps back in the page first, then closes.
 */
public class KingWebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context) {
        open(context, SettingsManager.getInstance().getString("taowawaUrl", ""));
    }

    public static void startBottom(Activity activity) {
        open(activity, SettingsManager.getInstance().getString("shangshangqianUrl", ""));
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(context, KingWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_king_web);
        findViewById(R.id.iv_ac_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back button takes the same path as the system back key, so it also
                // steps back through the page history first.
                onBackPressed();
            }
        });
        final TextView title = findViewById(R.id.tv_ac_web_title);
        webView = findViewById(R.id.wv_ac_web);
        // JavaScript and DOM storage are switched on for every page this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including back steps, so the header follows the
                // page that is currently shown.
                title.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so that its resources are released
        // together with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
