package com.belratix.newssdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selmetix.king.R;

import unnamed.HttpManager;
import unnamed.RecommWebViewSetup;
import unnamed.SdkHub;

/**
 * One tab's list page: a WebView loading the menu entry's url, with the list bridge that opens an
 * article on the content screen registered under contentVCName.
 */
public class TabFragment extends Fragment {

    private final String url;
    private final String spot;
    private final String contentVCName;

    public TabFragment(String url, String spot, String contentVCName) {
        this.url = url;
        this.spot = spot;
        this.contentVCName = contentVCName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belratix_fragment_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.belratix_web);
        String pageUrl = HttpManager.resolve(url);
        new RecommWebViewSetup(pageUrl, getActivity(), webView, spot,
                SdkHub.getContentActivities().get(contentVCName).getClass(), spot);
        webView.loadUrl(pageUrl);
        return view;
    }
}
