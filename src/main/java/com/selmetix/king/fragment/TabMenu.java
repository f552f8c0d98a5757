/*
 * Builds a row of equal-width tabs from titles and two icon arrays, then keeps the tab highlight
 * and the pager page in step. setTitles and setIcons must be called before setupViewPager, which
 * reads titles to build the tabs. Each tab remembers its slot, so the icon arrays stay indexed by
 * slot even when empty titles are skipped. markTab repaints every tab on each page change, and
 * selectTab moves the pager without animation.
 */
package com.selmetix.king.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar over the main ViewPager: one icon and title per tab. Slots with no title are
 * skipped, so tab i is page i. Tapping a tab turns the pager; turning the pager marks the tab.
 */
public class TabMenu extends LinearLayout {

    /**
     * Indexed by slot, and null or empty entries produce no tab; the icon arrays use the same slot
     * indexes.
     */
    private String[] titles;
    private int[] normalIcons;
    private int[] selectedIcons;
    /**
     * icons and labels are parallel lists, and position i in both is tab i.
     */
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private ViewPager viewPager;

    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public TabMenu setTitles(String[] titles) {
        this.titles = titles;
        return this;
    }

    public TabMenu setIcons(int[] normalIcons, int[] selectedIcons) {
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
        return this;
    }

    public void setupViewPager(ViewPager pager) {
        viewPager = pager;
        // Clearing the views and both lists first means a second setupViewPager call rebuilds the
        // tabs rather than appending to them.
        removeAllViews();
        icons.clear();
        labels.clear();
        for (int slot = 0; slot < titles.length; slot++) {
            if (titles[slot] == null || titles[slot].isEmpty()) {
                continue;
            }
            addTab(slot);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // onPageSelected only fires on later changes, so the pager's current page is marked here
        // at once.
        markTab(pager.getCurrentItem());
    }

    /**
     * Shows tab index and its page; an index with no tab is ignored.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= labels.size()) {
            return;
        }
        markTab(index);
        // Skips setCurrentItem when the pager already shows this page; otherwise the pager's
        // listener calls markTab again with the same index.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    private void addTab(int slot) {
        // The tab index is the number of tabs added before it; for example, titles {"A", "", "C"}
        // give slot 2 the tab index 1.
        final int index = labels.size();
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        // 24dp converted to pixels for the icon's width and height, for example 72px at a display
        // density of 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        tab.addView(icon, new LayoutParams(size, size));
        TextView label = new TextView(getContext());
        label.setText(titles[slot]);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER);
        tab.addView(label);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        // The slot kept in the tag lets markTab look up both icon arrays by slot rather than by
        // tab index.
        icon.setTag(slot);
        icons.add(icon);
        labels.add(label);
        // Width 0 with weight 1 splits the bar's width evenly among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void markTab(int index) {
        for (int i = 0; i < labels.size(); i++) {
            boolean on = i == index;
            int slot = (Integer) icons.get(i).getTag();
            int[] iconRes = on ? selectedIcons : normalIcons;
            // A null array or a 0 entry leaves the icon's current image as it is; each array must
            // be longer than the highest slot that has a title.
            if (iconRes != null && iconRes[slot] != 0) {
                icons.get(i).setImageResource(iconRes[slot]);
            }
            labels.get(i).setTextColor(ContextCompat.getColor(getContext(), on ? R.color.tab_text_selected : R.color.tab_text_normal));
            labels.get(i).setSelected(on);
        }
    }
}
