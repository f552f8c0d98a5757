/*
 * Shows the first menu entry of a spot tag in one WebView. It resolves the entry's url and looks
 * up the content screen registered under contentVCName. It then sets the WebView up with that
 * screen's class and instance before loading the page.
 */
package com.belratix.newssdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belratix.newssdk.activity.ContentViewActivity;
import com.selmetix.king.R;

import java.util.List;

import unnamed.HttpManager;
import unnamed.MenuInfo;
import unnamed.NewsWebViewSetup;
import unnamed.SdkConfigHandle;
import unnamed.SdkHub;

/**
 * A list without a tab bar: the first menu entry of the spot tag in one WebView.
 */
public class SingleNewsFragment extends NewsAFragment {

    private final String newsSpotTag;
    private final String contentVCName;
    private final SdkConfigHandle menuManager;

    public SingleNewsFragment(String newsSpotTag, String contentVCName, SdkConfigHandle menuManager, Context context) {
        this.newsSpotTag = newsSpotTag;
        this.contentVCName = contentVCName;
        this.menuManager = menuManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belratix_fragment_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.belratix_web);
        // Needs at least one menu entry for the tag, since only index 0 is read.
        List<MenuInfo> menus = menuManager.getMenuInfoList(newsSpotTag);
        String url = HttpManager.resolve(menus.get(0).getUrl());
        // contentVCName must be registered in SdkHub's content map. The instance gives its class
        // for starting the screen and is also handed over itself.
        ContentViewActivity content = SdkHub.getContentActivities().get(contentVCName);
        new NewsWebViewSetup(url, getActivity(), webView, content.getClass(), newsSpotTag, content);
        // Loading comes after the setup call, so whatever it configures is in place when the page
        // starts.
        webView.loadUrl(url);
        return view;
    }
}
