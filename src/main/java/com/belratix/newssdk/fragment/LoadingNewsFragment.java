/*
 * A placeholder list fragment chosen by mode: "1" loads the bundled failure page into the web
 * layout, and "2" shows a loading dialog while the fragment is resumed. Any other mode shows the
 * bare layout.
 */
package com.belratix.newssdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selmetix.king.R;

import unnamed.LoadingDialog;

/**
 * Stands where the feed goes while there is no menu: mode "1" (the menu failed or timed out)
 * shows the network failure page, mode "2" the loading animation.
 */
public class LoadingNewsFragment extends NewsAFragment {

    private final String mode;
    private LoadingDialog loadingDialog;

    /**
     * Only mode is kept; the other arguments are not used.
     */
    public LoadingNewsFragment(String recomVCName, String newsSpotTag, String contentVCName, String mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belratix_fragment_web, container, false);
        if ("1".equals(mode)) {
            ((WebView) view.findViewById(R.id.belratix_web)).loadUrl("file:///android_asset/headnews_netfail.html");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is created on each resume and dismissed at pause, so it never stays up after
        // the screen is left.
        if ("2".equals(mode)) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Reset so a later pause without a new dialog does nothing.
            loadingDialog = null;
        }
    }
}
