/*
 * Builds a tab bar and a ViewPager from a spot tag's menu entries, one tab view and one
 * TabFragment per entry, in menu order. Colours and font size come from the menu style in AppInfo.
 * Tab clicks move the pager, and pager moves recolour the tabs through select, which reads the
 * parallel tabs and lines lists.
 */
package com.belratix.newssdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.newssdk.adapter.TabPagerAdapter;
import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.MenuInfo;
import unnamed.SdkConfigHandle;

/**
 * The feed with a tab bar (menu display "1"): one tab and one list page per menu entry, coloured
 * by the menu's style.
 */
public class TabNewsFragment extends NewsAFragment {

    private final SdkConfigHandle menuManager;
    private final String spotTag;
    private final String contentVCName;
    /**
     * Parallel lists: index i holds the title and underline of page i.
     */
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> lines = new ArrayList<>();

    public TabNewsFragment(SdkConfigHandle menuManager, String spotTag, String recomVCName, String contentVCName) {
        this.menuManager = menuManager;
        this.spotTag = spotTag;
        this.contentVCName = contentVCName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belratix_tab_news, container, false);
        // onCreateView can run again when the view is rebuilt. Clearing stops old views from
        // adding to the lists and shifting every index.
        tabs.clear();
        lines.clear();
        LinearLayout tabBar = (LinearLayout) view.findViewById(R.id.belratix_tab_bar);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.belratix_pager);
        // The style is kept in AppInfo by position (see SdkHub.parseMenuJson): background-color,
        // font-color, font-size, select-font-color, select-line-color.
        AppInfo style = menuManager.getAppInfo();
        // Color.parseColor throws IllegalArgumentException on text it cannot read, such as an
        // empty style value.
        tabBar.setBackgroundColor(Color.parseColor(style.getAppKey()));
        final int fontColor = Color.parseColor(style.getAppSecret());
        final int selectColor = Color.parseColor(style.getChannelId());
        int lineColor = Color.parseColor(style.getVersion());

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (MenuInfo menu : menuManager.getMenuInfoList(spotTag)) {
            titles.add(menu.getTitle());
            fragments.add(new TabFragment(menu.getUrl(), spotTag, contentVCName));
            // Index of the entry just added: 0 for the first menu, 1 for the second. It is final
            // so the click listener keeps its own value.
            final int position = titles.size() - 1;
            View tab = inflater.inflate(R.layout.belratix_tab_item, tabBar, false);
            TextView title = (TextView) tab.findViewById(R.id.belratix_tab_title);
            title.setText(menu.getTitle());
            // The size is read in sp, so "15" gives 15sp; text that is not a number throws
            // NumberFormatException.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(style.getAppId()));
            View line = tab.findViewById(R.id.belratix_tab_line);
            line.setBackgroundColor(lineColor);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page fires onPageSelected, which recolours the bar, so the
                    // click itself does not call select.
                    pager.setCurrentItem(position);
                }
            });
            tabs.add(title);
            lines.add(line);
            tabBar.addView(tab);
        }
        // Pages are nested in this fragment, so they use its child fragment manager.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles, getActivity()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position, fontColor, selectColor);
            }
        });
        // The first page gets no onPageSelected, so it is marked here. With no menu entries, this
        // does nothing.
        select(0, fontColor, selectColor);
        return view;
    }

    private void select(int position, int fontColor, int selectColor) {
        // For three tabs and position 1, tab 1 gets selectColor and a visible line, while tabs 0
        // and 2 get fontColor. Their lines are INVISIBLE, which keeps their space so the bar does
        // not shift.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == position ? selectColor : fontColor);
            lines.get(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
