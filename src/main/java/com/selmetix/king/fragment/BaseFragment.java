/*
 * Base fragment that inflates its subclass's layout once and keeps it. It binds views with
 * ButterKnife and calls initViews on every onCreateView, including when the kept view is reused.
 */
package com.selmetix.king.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass must return a real layout resource, or view creation fails here.
        if (getLayoutId() == 0) {
            throw new RuntimeException("layout id can not be zero");
        }

        // The inflated view is kept across view recreation. Inflating with a null parent means the
        // root's layout_* attributes are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        }

        ButterKnife.bind(this, rootView);
        initViews();

        return rootView;
    }

    protected View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
