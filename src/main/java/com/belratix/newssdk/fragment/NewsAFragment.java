package com.belratix.newssdk.fragment;

import android.support.v4.app.Fragment;

/**
 * The one type SdkHub hands out for a news list name: tabs, a single list or the placeholder.
 */
public abstract class NewsAFragment extends Fragment {
}
