/*
 * Tests the news feed as the app reaches it, against local app and news servers started once per
 * class. One path fetches the config, waits for the taskNews flag and taps the news row on the
 * main screen to open the feed, whose list pages each carry the "_CPLUSB" bridge. Other tests call
 * SdkHub.initNewsFragment directly to check where the menu comes from: a cached menu file, the
 * bundled asset, the menu server, or the failure page. The remaining tests check the SpotLoader
 * statuses and the service that refreshes the menu daily. The SDK keeps menu state in statics, so
 * freshSdk resets those statics by reflection before each test.
 */
package com.belratix.newssdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.newssdk.activity.ShareCommentViewActivity;
import com.belratix.newssdk.server.NewsServer;
import com.belratix.newssdk.service.LongRunningService;
import com.selmetix.king.R;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.NewsActivity;
import com.selmetix.king.server.AppServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ConfigModule;
import unnamed.FileCache;
import unnamed.SdkConfigHandle;
import unnamed.SdkHub;
import unnamed.SettingsManager;
import unnamed.SpotLoader;

/** The feed and its menu fallbacks, an article opened from a list page, and the menu refresh service. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @org.junit.After
    public void settleTheApp() throws Exception {
        // Runs after every test, whatever the test's outcome.
        com.selmetix.king.Settle.pending();
    }

    /**
     * Both servers are static and shared by all tests; the spot lists on newsServer are changed
     * inside single tests and put back in finally blocks.
     */
    private static AppServer appServer;
    private static NewsServer newsServer;
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        appServer = AppServer.start();
        newsServer = NewsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        appServer.stop();
    }

    /** The SDK keeps its menu state in statics; each test starts from none. */
    @Before
    public void freshSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The main screen binds the step service, as a device does.
        for (String name : new String[]{"tagStatus", "menuStatus"}) {
            Field field = SpotLoader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "0");
        }
        Field menus = SdkConfigHandle.class.getDeclaredField("menuInfoMap");
        menus.setAccessible(true);
        ((Map) menus.get(null)).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The 赚钱 tab's news row (taskNews from the server's config) opens the feed. */
    private NewsActivity openFeedFromEarnTab() throws InterruptedException {
        // The config request completes asynchronously, so the loop waits up to 5 s for taskNews,
        // the flag that makes the news row visible. On timeout it simply continues, and the
        // visibility check below fails instead.
        new ConfigModule().requestConfig();
        long end = System.currentTimeMillis() + 5000;
        while (!SettingsManager.getInstance().getBoolean("taskNews", false) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(1).performClick();
        idle();
        View row = king.findViewById(R.id.rl_fg_task_news);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent next = shadowOf(king).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, next).setup().get();
        idle();
        return news;
    }

    /**
     * Walks the tree depth first and appends every WebView to found, returning that same list; it
     * does not descend into a WebView's own children.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static WebView page(NewsActivity news, String menuId) {
        for (WebView webView : webViews(news.findViewById(R.id.belratix), new ArrayList<WebView>())) {
            // A list page is identified by the end of its last loaded URL, for example
            // "/recom/list?menu_id=101" for the first tab.
            if (shadowOf(webView).getLastLoadedUrl().endsWith("/recom/list?menu_id=" + menuId)) {
                return webView;
            }
        }
        throw new AssertionError("no list page of menu " + menuId);
    }

    @Test
    public void newsRowOpensTheFeedWithTheAssetMenuTabsEachAListPageWithItsBridge() throws Exception {
        NewsActivity news = openFeedFromEarnTab();
        Fragment feed = news.getSupportFragmentManager().findFragmentById(R.id.belratix);
        assertTrue(feed instanceof TabNewsFragment);
        ViewGroup bar = news.findViewById(R.id.belratix_tab_bar);
        String[] titles = {"推荐", "热点", "健康"};
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = bar.getChildAt(i).findViewById(R.id.belratix_tab_title);
            assertEquals(titles[i], title.getText().toString());
            // Only the selected first tab uses the highlight colour; the others use the plain one.
            assertEquals(i == 0 ? Color.parseColor("#E53935") : Color.parseColor("#333333"), title.getCurrentTextColor());
        }
        WebView first = page(news, "101");
        // List pages load from the local news server, whose base URL the build passes in as
        // newssdk.server.
        assertTrue(shadowOf(first).getLastLoadedUrl().startsWith(System.getProperty("newssdk.server")));
        assertNotNull(shadowOf(first).getJavascriptInterface("_CPLUSB"));

        bar.getChildAt(2).performClick();
        idle();
        // Clicking the third tab title moves the pager to index 2, and menu 103's page must then
        // carry the bridge.
        assertEquals(2, ((ViewPager) news.findViewById(R.id.belratix_pager)).getCurrentItem());
        assertNotNull(shadowOf(page(news, "103")).getJavascriptInterface("_CPLUSB"));
    }

    @Test
    public void anItemTappedOnAListPageOpensTheRegisteredArticleScreen() throws Exception {
        WebView list = page(openFeedFromEarnTab(), "101");
        // The page's part: its first item calls the bridge with what the served page holds.
        String html;
        try (InputStream in = new URL(shadowOf(list).getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher item = Pattern.compile("getItemInfo\\(JSON\\.stringify\\((\\{.*?\\})\\)\\)").matcher(html);
        assertTrue(item.find());
        Object bridge = shadowOf(list).getJavascriptInterface("_CPLUSB");
        // getMethod needs the exact signature, so the bridge must take a single String.
        Method getItemInfo = bridge.getClass().getMethod("getItemInfo", String.class);
        getItemInfo.setAccessible(true);
        getItemInfo.invoke(bridge, item.group(1));
        idle();

        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareCommentViewActivity.class.getName(), article.getComponent().getClassName());
        // The article's url extra is the item's "uri" field, and mid is the spot id the feed was
        // built with.
        assertEquals(new JSONObject(item.group(1)).getString("uri"), article.getStringExtra("url"));
        assertEquals("SPOTS-822583", article.getStringExtra("mid"));
    }

    @Test
    public void aCachedMenuComesFirstAndDisplay0GivesASingleList() {
        // The "set" mode writes the JSON to menuInfo/SPOTS-822583.properties, and "get" with an
        // empty value reads it back. With display "0" and one menu, the result must be a single
        // list.
        FileCache.access(app, "{\"display\":\"0\",\"menu\":[{\"menu_id\":\"9\",\"template_id\":\"1\",\"title\":\"本地\","
                + "\"url\":\"https://recom.example/recom/list?menu_id=9\"}],\"style\":{\"background-color\":\"#FFFFFF\","
                + "\"font-color\":\"#333333\",\"font-size\":\"15\",\"select-font-color\":\"#E53935\","
                + "\"select-line-color\":\"#E53935\"}}", "set", "menuInfo", "SPOTS-822583.properties");
        // The detail page name is registered before init, as the feed does.
        SdkHub.createContentView("详情页面");
        SdkHub.initNewsFragment(app, "cached", "SPOTS-822583", "详情页面");
        Fragment single = SdkHub.getNewsFragment("cached");
        assertTrue(single instanceof SingleNewsFragment);
        WebView page = show(single).findViewById(R.id.belratix_web);
        // The cached URL's host is not kept: the page loads the same path under the news server's
        // base.
        assertEquals(System.getProperty("newssdk.server") + "/recom/list?menu_id=9", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("_CPLUSB"));
    }

    /**
     * Attaches the fragment to a bare activity's content view with commitNow, so its views exist
     * as soon as this returns.
     */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The app without its asset: nothing cached, so the SDK asks the menu server. */
    private Context withoutAssets() {
        // With getAssets returning null the SDK must behave as if the bundled menu asset were
        // absent.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
    }

    @Test
    public void withoutCacheOrAssetTheMenuServerGivesTabsOrOneMenusSingleListAndTheMenuIsCached() throws Exception {
        // The checks right after this call do not wait, so they rely on the server menu being
        // fetched and cached by the time initNewsFragment returns.
        SdkHub.initNewsFragment(withoutAssets(), "served", "SPOTS-822583", "详情页面");
        assertTrue(SdkHub.getNewsFragment("served") instanceof TabNewsFragment);
        assertEquals(3, SdkHub.menuManager.getMenuInfoList("SPOTS-822583").size());
        assertTrue(FileCache.access(app, "", "get", "menuInfo", "SPOTS-822583.properties").contains("\"menu_id\":\"103\""));

        // Clears the statics again so that the second init in this test cannot reuse the menu
        // loaded by the first.
        freshSdk();
        newsServer.menus.put("SPOTS-ONE", java.util.Collections.singletonList(new String[]{"103", "健康"}));
        // Points the "king-news" spot list at the one-menu spot for this call only; put returns
        // the previous list, and the finally block puts it back even if init throws.
        List<String> spots = newsServer.spots.put("king-news", java.util.Collections.singletonList("SPOTS-ONE"));
        try {
            SdkHub.initNewsFragment(withoutAssets(), "one", "SPOTS-ONE", "详情页面");
        } finally {
            newsServer.spots.put("king-news", spots);
        }
        Fragment single = SdkHub.getNewsFragment("one");
        assertTrue(single instanceof SingleNewsFragment);
        WebView page = show(single).findViewById(R.id.belratix_web);
        assertEquals(System.getProperty("newssdk.server") + "/recom/list?menu_id=103", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withNoMenuAnywhereTheFailurePageStands() {
        // With no spot list on the server and no cache or asset, the tag status becomes
        // STATUS_FAIL and a placeholder fragment shows the bundled network-failure page.
        List<String> spots = newsServer.spots.remove("king-news");
        try {
            SdkHub.initNewsFragment(withoutAssets(), "none", "SPOTS-822583", "详情页面");
        } finally {
            newsServer.spots.put("king-news", spots);
        }
        assertEquals(SpotLoader.getInstance().STATUS_FAIL, SpotLoader.getInstance().getTagStatus());
        Fragment placeholder = SdkHub.getNewsFragment("none");
        assertTrue(placeholder instanceof LoadingNewsFragment);
        WebView page = show(placeholder).findViewById(R.id.belratix_web);
        assertEquals("file:///android_asset/headnews_netfail.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aMenuThatDoesNotParseFailsAndAnAdSpotFetchLeavesTheSpotTagStatus() throws Exception {
        // loadMenuCache is private and static, so it is called by reflection with a null receiver;
        // its menu entry has only a menu_id, which is enough to set the menu status to
        // STATUS_FAIL.
        Method load = SpotLoader.class.getDeclaredMethod("loadMenuCache", Context.class, String.class, String.class);
        load.setAccessible(true);
        load.invoke(null, app, "SPOTS-X", "{\"display\":\"1\",\"menu\":[{\"menu_id\":\"9\"}]}");
        assertEquals(SpotLoader.getInstance().STATUS_FAIL, SpotLoader.getInstance().getMenuStatus());
        // Fetching ad spots must leave the tag status at STATUS_WAITING.
        SpotLoader.fetchAdspots(app);
        assertEquals(SpotLoader.getInstance().STATUS_WAITING, SpotLoader.getInstance().getTagStatus());
    }

    @Test
    public void setUserInfoStartsTheServiceThatRefreshesTheMenuCacheDaily() throws Exception {
        SdkHub.initNewsFragment(app, "feed", "SPOTS-822583", "详情页面");
        SdkHub.setUserInfo("19890118", "women", new JSONObject(), app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());

        // Passes start flags 0 and start id 1.
        Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 5000;
        // The loop sleeps and never idles the main looper, so it relies on the service writing the
        // cache file from another thread; after 5 s it stops and the contains check reports the
        // failure.
        while (FileCache.access(app, "", "get", "menuInfo", "SPOTS-822583.properties").isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(FileCache.access(app, "", "get", "menuInfo", "SPOTS-822583.properties").contains("\"title\":\"推荐\""));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must fall between 23 h and 24 h from now; a trigger set exactly 24 h
        // after scheduling still passes when a few seconds have elapsed.
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next > 23 * 3600 * 1000L && next <= 24 * 3600 * 1000L);
    }
}
