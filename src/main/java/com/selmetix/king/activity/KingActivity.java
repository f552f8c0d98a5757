/*
 * Hosts the main screen: a ViewPager of tab fragments driven by a TabMenu, with a runtime
 * permission check and a double-press exit. onCreate requests phone-state and storage permissions
 * and builds up to six tabs from addTabs into parallel title and icon arrays. It then attaches a
 * FragmentPagerAdapter over the fragment list and selects the tab given by getDefaultTabIndex. A
 * denied permission finishes the activity, and full approval runs a further PermissionHelper
 * check. The activity passes itself to HealthFragment and implements ActionListener, whose
 * switchToTaskTab jumps to the second tab.
 */
package com.selmetix.king.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.selmetix.king.R;
import com.selmetix.king.fragment.HealthFragment;
import com.selmetix.king.fragment.MeFragment;
import com.selmetix.king.fragment.TabMenu;
import com.selmetix.king.fragment.TaskFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.PermissionHelper;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.ToastUtils;

public class KingActivity extends BaseActivity implements ActionListener {

    private String logTag = KingActivity.class.getSimpleName();

    protected ViewPager viewPager;

    protected TabMenu tabMenu;

    /**
     * Time of the last back press that only showed the hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long lastBackPressTime = 0;

    protected List<Fragment> fragments = new ArrayList<>();

    /**
     * Parallel arrays indexed by tab position with six fixed slots; only the first tabItems.size()
     * entries are filled, and the rest keep 0 or null.
     */
    protected int selectedIcons[] = new int[6];
    protected int noramlIcons[] = new int[6];

    protected String titles[] = new String[6];

    protected List<TabItem> tabItems = new ArrayList<>();

    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_king);
        StatusBarHelper.setStatusBar(this, false, true, true);
        // The request does not block tab setup; its answer arrives later in
        // onRequestPermissionsResult under request code 11.
        ActivityCompat.requestPermissions(this, permissions, 11);

        addTabs(tabItems);

        viewPager = (ViewPager) findViewById(R.id.vp_ac_king_main);

        tabMenu = (TabMenu) findViewById(R.id.tm_ac_main);

        if (tabItems == null || tabItems.size() == 0) {
            return;
        }

        int counter = 0;

        // Copies each tab into the fragment list and the three arrays at the same index, stopping
        // after six so the arrays cannot overflow.
        for (TabItem item : tabItems) {
            fragments.add(item.fragment);
            titles[counter] = item.title;
            selectedIcons[counter] = item.selectedIconRes;
            noramlIcons[counter] = item.normalIconRes;
            counter++;
            if (counter >= 6) {
                break;
            }
        }

        // getItem hands back the fragment instance built in addTabs for each position instead of
        // creating a new one.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabMenu.setTitles(titles).setIcons(noramlIcons, selectedIcons).setupViewPager(viewPager);

        int defaultIndex = getDefaultTabIndex();
        // Keeps the default index inside the six-slot arrays; the base method returns 0, and a
        // subclass can override it.
        if(defaultIndex < titles.length){
            tabMenu.selectTab(defaultIndex);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            // A single denied permission finishes the activity; only when every result is granted
            // does initPermissions run.
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            initPermissions();
        }
    }

    private void initPermissions() {
        // Both callbacks are empty, so the outcome of this check is not acted on here.
        PermissionHelper.CheckListener listener = new PermissionHelper.CheckListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onResult(boolean isOpened) {

            }
        };

        PermissionHelper.checkPermission(getApplicationContext(), listener);
    }


    /**
     * Insertion order fixes the tab indices. Index 1 is the tab that switchToTaskTab switches to.
     */
    private void addTabs(List<TabItem> list) {
        list.add(new TabItem(new HealthFragment(this), "运动", R.mipmap.tab_health, R.mipmap.tab_health_normal));
        list.add(new TabItem(new TaskFragment(), "赚钱", R.mipmap.tab_task, R.mipmap.tab_task_normal));
        list.add(new TabItem(new MeFragment(), "我", R.mipmap.tab_me, R.mipmap.tab_me_normal));
    }

    /**
     * Holds one tab's fragment, title, and selected and normal icon resources; onCreate reads the
     * fields directly.
     */
    public class TabItem {
        String title;
        int selectedIconRes;
        int normalIconRes;
        Fragment fragment;

        public TabItem(Fragment fragment, String title, int selectedIconRes, int normalIconRes) {
            this.title = title;
            this.selectedIconRes = selectedIconRes;
            this.normalIconRes = normalIconRes;
            this.fragment = fragment;
        }
    }

    @Override
    public void switchToTaskTab() {
        if (tabMenu != null && viewPager != null) {
            // The menu and the pager both move to index 1, the second tab added by addTabs, and
            // event (2, 1) is reported. The call does nothing until onCreate has found both views.
            tabMenu.selectTab(1);
            viewPager.setCurrentItem(1);
            StatsReporter.reportMainEvent(2, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy: ");
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long during = currentTime - lastBackPressTime;
        // A press more than 2000 ms after the recorded one only shows the hint and records its
        // time. A second press within 2000 ms finishes the activity and ends the process with
        // System.exit(0).
        if (during > 2000) {
            ToastUtils.showToast(this, "再按一次退出程序");
            lastBackPressTime = currentTime;
        } else {
            finish();
            System.exit(0);
        }

    }

    /**
     * Hook for the starting tab; onCreate selects it only when it is below 6.
     */
    protected int getDefaultTabIndex(){
        return 0;
    }
}
