/*
 * Adds a title bar with back and share actions to the ad content page. onCreate lets
 * ContentAdActivity set its layout and load first, then sets the share layout and finds the back,
 * title and share views. It then calls loadContent again so the WebView of the new layout loads
 * the link, and finally wires the views. Sharing sends a JSON object with the title, link, image
 * and type "ad" to the menu adapter registered for the current SDK channel.
 */
package com.belratix.newssdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.adagent.activitys.ContentAdActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MenuAdapter;
import com.selmetix.king.R;
import unnamed.ResourceLookup;
import unnamed.SdkHub;

/**
 * 广告的详情页&分享页面
 */
public class AdShareActivity extends ContentAdActivity {
    private TextView titleView;
    private RelativeLayout clickBackLayout;
    private RelativeLayout clickShareLayout;

    /**
     * 设置页面控件的标题与点击事件
     */
    private void setupShareViews() {
        clickBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText(getTitle());

        // The JSON is built once, when the views are set up, and captured by the share listener,
        // so it holds the values as they were then. If a put fails, the trace is printed and the
        // object keeps only the fields added before it.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", getTitle());
            jsonObject.put("url", getLinkUrl());
            jsonObject.put("_IMAGES", getImageUrl());
            jsonObject.put("type", "ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        clickShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MenuAdapter) SdkHub.getMenuAdapters().get(SdkHub.sdkChannel)).share(jsonObject.toString(), AdShareActivity.this);
            }
        });

    }

    private void findShareViews() {
        // When SdkHub.fallbackTag equals SdkHub.defaultTag the compiled R ids are used; otherwise
        // each id is looked up by resource name through ResourceLookup.
        clickBackLayout = (RelativeLayout) findViewById(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.id.rl_clickback
                : ResourceLookup.getIdentifier(this, "id", "rl_clickback"));
        titleView = (TextView) findViewById(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.id.tv_title
                : ResourceLookup.getIdentifier(this, "id", "tv_title"));
        clickShareLayout = (RelativeLayout) findViewById(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.id.rl_clickshare
                : ResourceLookup.getIdentifier(this, "id", "rl_clickshare"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkHub.fallbackTag.equals(SdkHub.defaultTag) ? R.layout.belratix_activity_ad_share
                : ResourceLookup.getIdentifier(this, "layout", "belratix_activity_ad_share"));
        findShareViews();
        // This must come after the share layout is set, because bindViews then finds
        // R.id.wv_webview inside that layout.
        super.loadContent();
        // Runs last because it needs the views found above and the title already read from the
        // Intent.
        setupShareViews();
    }
}
