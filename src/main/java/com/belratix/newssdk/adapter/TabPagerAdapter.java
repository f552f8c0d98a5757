/*
 * Backs a tabbed pager with a fixed list of fragments and a matching list of titles. The page
 * count comes from the fragment list, and each position returns the fragment and title at the same
 * index. setPrimaryItem records the fragment currently shown. Both lists are indexed by the same
 * position, so titles needs an entry for every fragment.
 */
package com.belratix.newssdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belratix.newssdk.fragment.TabFragment;

import java.util.List;

import unnamed.DebugLog;

/**
 * 新的分类页面的Adapter
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * 子页面
     */
    private List<Fragment> fragments;

    /**
     * 标题
     */
    private List<String> titles;
    private Activity activity;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles,
                           Activity activity) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.activity = activity;
    }

    /**
     * 获取Item的个数
     */
    @Override
    public int getCount() {
        // Only the fragment list sets the count; a shorter titles list makes getPageTitle throw
        // IndexOutOfBoundsException for the missing positions.
        return this.fragments.size();
    }

    /**
     * 获取对应的Item
     */
    @Override
    public Fragment getItem(int position) {
        DebugLog.logMessage("ccc position...====" + position);
        // FragmentPagerAdapter calls this only when the manager does not yet hold the page, and it
        // returns the prebuilt instance for that index.
        return this.fragments.get(position);
    }

    /**
     * 获取Item的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {

        DebugLog.logMessage("ccc titles...====" + titles);
        DebugLog.logMessage("ccc position...=======================" + position);
        return titles.get(position);
    }

    /**
     * 记录当前的Fragment
     */
    private TabFragment currentFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast requires every page to be a TabFragment; any other Fragment type in the list
        // throws ClassCastException here.
        currentFragment = (TabFragment) object;

        super.setPrimaryItem(container, position, object);
    }
}
