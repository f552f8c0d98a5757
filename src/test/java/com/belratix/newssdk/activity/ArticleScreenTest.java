/*
 * Drives the article screen end to end under Robolectric against a local comment server that is
 * started once for the whole class. Each test first builds the feed activity so that SdkHub has
 * the article screen registered. openArticle then loads an item and replays the page's item
 * broadcast through the WebView's "_CPLUSB" bridge, calling it by reflection. After that the tests
 * click views, type into the reply dialog and read the activities started on the shadow
 * application. They poll the server's maps and the screen's counters with await, which advances
 * the paused main looper while background requests finish.
 */
package com.belratix.newssdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.newssdk.custom.ReplyDialog;
import com.belratix.newssdk.server.CommentServer;
import com.selmetix.king.R;
import com.selmetix.king.activity.InputPhoneActivity;
import com.selmetix.king.activity.NewsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FileCache;
import unnamed.HttpManager;
import unnamed.SdkHub;

/** The article screen: its favourite, comments, comment thread, share and ads. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {

    /**
     * Started once before all tests, so its comments and favourites maps are shared by every test
     * in this class.
     */
    private static CommentServer server;
    private Application app;
    /**
     * Holds the most recently opened article; each openArticle call overwrites it, and the thread
     * test uses it to pause and resume that article.
     */
    private ActivityController<ShareCommentViewActivity> articleController;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CommentServer.start();
    }

    /** The app opens the feed, which registers the article screen, the login screen and the share adapter. */
    @Before
    public void openFeed() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NewsActivity.class).setup();
        // Runs the tasks the feed posted while it set up, so its registrations are done before any
        // test opens an article.
        idle();
    }

    private static void idle() {
        // Moves the paused main looper's clock ahead 10 ms and runs the tasks that fall due within
        // it; tasks scheduled later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Polls the condition for up to 8 s of real time. Each round advances the looper 500 ms of
     * virtual time and sleeps 20 ms so that background threads can deliver. A condition that is
     * already true returns at once, and running past the deadline fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private static String served(String url) throws Exception {
        // Resolves the URL the same way the app does, so the test reads the same content the
        // WebView was given. The "\\A" delimiter makes Scanner return the whole stream as one
        // token, and an empty body throws NoSuchElementException.
        try (InputStream in = new URL(HttpManager.resolve(url)).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Plays the page's part: calls the bridge the screen registered on its WebView. */
    private static Object page(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_CPLUSB");
        // Takes the first public method with a matching name, so overloads are not told apart and
        // the args must fit that method's parameters. setAccessible lets invoke succeed when the
        // bridge's class is not public.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // Lets any work the bridge posted to the main thread run before the caller checks
                // its effects.
                idle();
                return result;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** A list page opens the registered screen; the served article tells the item it shows. */
    private ShareCommentViewActivity openArticle(String id) throws Exception {
        // Checks only the class of the instance SdkHub registered for sdkChannel, so a failure
        // here means the feed registered some other screen.
        assertEquals(ShareCommentViewActivity.class, SdkHub.getContentActivities().get(SdkHub.sdkChannel).getClass());
        // Sets the extras a list page sends; the id goes into the query, so "1001" gives
        // ...item?id=1001.
        Intent open = new Intent(app, ShareCommentViewActivity.class).putExtra("url", "https://recom.example/recom/item?id=" + id)
                .putExtra("spot", "").putExtra("mid", "SPOTS-822583").putExtra("set", "");
        articleController = Robolectric.buildActivity(ShareCommentViewActivity.class, open).setup();
        ShareCommentViewActivity article = articleController.get();
        WebView web = article.findViewById(R.id.content_web);
        // The screen must load the resolved form of its url extra, not the raw one.
        assertEquals(HttpManager.resolve(open.getStringExtra("url")), shadowOf(web).getLastLoadedUrl());
        // The lazy group captures the object passed to the first
        // itemLoadedBroadcast(JSON.stringify(...)) call up to its first closing brace, so the
        // served item has to be flat JSON.
        Matcher item = Pattern.compile("itemLoadedBroadcast\\(JSON\\.stringify\\((\\{.*?\\})\\)\\)")
                .matcher(served(open.getStringExtra("url")));
        assertTrue(item.find());
        // This replay is what gives the screen its item; the title, the share text and the comment
        // count checked later all depend on it.
        page(web, "itemLoadedBroadcast", item.group(1));
        return article;
    }

    private static WebView web(FragmentActivity screen) {
        return screen.findViewById(R.id.content_web);
    }

    /** Types into the open comment dialog and sends; the screen acts on it a second later. */
    private static void send(FragmentActivity screen, String text) {
        idle();
        // Expects a fragment tagged "dialog" to be showing already, so callers first click the
        // write-comment view or call a reply bridge method.
        ReplyDialog dialog = (ReplyDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.dialog_comment_content)).setText(text);
        dialog.getView().findViewById(R.id.dialog_comment_send).performClick();
        // Advances a full second so that the screen's delayed handling of the send has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private Intent nextStarted() {
        idle();
        // Takes the next queued started activity and consumes it; the result is null when nothing
        // was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theOpenedArticleShowsItsSourceSharesThroughTheAppsAdapterAndBackCloses() throws Exception {
        ShareCommentViewActivity article = openArticle("1001");
        assertEquals("步步资讯", text(article.getWindow().getDecorView(), R.id.tv_content_title));

        article.findViewById(R.id.action_repost).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; its text is the item's title, a
        // space, and the unresolved item URL.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("每天一万步，身体会发生什么变化 https://recom.example/recom/item?id=1001", shared);

        article.onBackPressed();
        assertTrue(article.isFinishing());
    }

    /** Records whether WebView debugging was turned on. */
    @Implements(WebView.class)
    public static class WebViewDebugging extends ShadowWebView {
        /**
         * Static because the shadowed method is static; it defaults to false, so the check also
         * holds when the setter is never called.
         */
        static boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            on = enabled;
        }
    }

    @Test
    @Config(shadows = WebViewDebugging.class)
    public void bothArticleScreensOfAReleaseBuildKeepWebViewDebuggingOffAndTakeADetailWithoutItem() throws Exception {
        ShareCommentViewActivity article = openArticle("1001");
        ShareContentViewActivity content = Robolectric.buildActivity(ShareContentViewActivity.class, new Intent(app,
                ShareContentViewActivity.class).putExtra("url", "https://recom.example/recom/item?id=1002")).setup().get();
        assertFalse(WebViewDebugging.on);
        // Passing a null item to either screen must not throw, and the article keeps the title set
        // by the earlier broadcast.
        article.onItemLoaded(null);
        content.onItemLoaded(null);
        assertEquals("步步资讯", text(article.getWindow().getDecorView(), R.id.tv_content_title));
    }

    @Test
    public void aCommentAsksForTheLoginScreenThenIsPostedAndCounted() throws Exception {
        ShareCommentViewActivity article = openArticle("1002");
        final TextView count = article.findViewById(R.id.action_comment_count);
        // Waits for the screen to fetch the count from the server, which reads "0" only while item
        // 1002 has no comments.
        await(() -> "0".equals(count.getText().toString()));

        article.findViewById(R.id.write_comment_layout).performClick();
        // The user is not logged in yet, so sending opens the login screen and posts nothing.
        send(article, "写得好");
        assertEquals(InputPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Calls size() on the server's list for 1002, so the server must hold a list for that item
        // even before any comment is posted.
        assertFalse(server.comments.get("1002").size() > 0);

        // After this call a send posts with uid "u1", as the checks below confirm.
        SdkHub.getSettings().set(true, "u1");
        send(article, "写得好");
        await(() -> "1".equals(count.getText().toString()));
        Map<String, String> posted = server.comments.get("1002").get(0);
        assertEquals("写得好", posted.get("content"));
        assertEquals("u1", posted.get("uid"));
    }

    @Test
    public void favouritesAreStoredLocallyAndOnTheServerAndShowOnTheFavouritesScreen() throws Exception {
        SdkHub.getSettings().set(true, "u2");
        openArticle("1003").findViewById(R.id.action_favor).performClick();
        // The server keeps each user's favourites as comma-joined ids with the newest first:
        // favouriting 1003 and then 1004 gives "1004,1003", and unfavouriting 1004 leaves "1003".
        await(() -> "1003".equals(server.favourites.get("u2")));
        ShareCommentViewActivity article = openArticle("1004");
        article.findViewById(R.id.action_favor).performClick();
        assertTrue(FileCache.isCollected(article, "1003") && FileCache.isCollected(article, "1004"));
        await(() -> "1004,1003".equals(server.favourites.get("u2")));

        article.findViewById(R.id.linear_share).performClick();
        // The share view opens a popup window, and its btn_camera_pop_album button is what starts
        // the favourites screen.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera_pop_album).performClick();
        Intent favourites = nextStarted();
        assertEquals(CollectViewActivity.class.getName(), favourites.getComponent().getClassName());
        CollectViewActivity screen = Robolectric.buildActivity(CollectViewActivity.class, favourites).setup().get();
        assertEquals(HttpManager.resolve("https://feeds.example/recom/default/favorite.html"), shadowOf(web(screen)).getLastLoadedUrl());
        // Confirms that the served favourites page reads the il field of _getAppInfo(), so the
        // bridge value checked next is what the page lists.
        assertTrue(served("https://feeds.example/recom/default/favorite.html").contains("_getAppInfo()).il"));
        // The bridge returns a JSON string whose il field holds the locally collected ids in the
        // same newest-first order as the server.
        assertEquals("1004,1003", new JSONObject((String) page(web(screen), "_getAppInfo")).getString("il"));

        // openItem takes itemid, url and tt, and reopens the article screen with the url passed
        // through unchanged.
        page(web(screen), "openItem", "{\"itemid\":\"1003\",\"url\":\"https://recom.example/recom/item?id=1003\",\"tt\":\"城市绿道今日开放\"}");
        Intent reopened = nextStarted();
        assertEquals(ShareCommentViewActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("https://recom.example/recom/item?id=1003", reopened.getStringExtra("url"));

        // A second click on the favourite button of the same article removes it, both locally and
        // on the server.
        article.findViewById(R.id.action_favor).performClick();
        assertFalse(FileCache.isCollected(article, "1004"));
        await(() -> "1003".equals(server.favourites.get("u2")));
    }

    @Test
    public void aCommentThreadTakesRepliesAndDeletesAndTheArticleIsToldOnReturn() throws Exception {
        SdkHub.getSettings().set(true, "u3");
        ShareCommentViewActivity article = openArticle("1001");
        // Seeds a comment by another user, u9, straight through the server's HTTP API; the
        // commentId in the response identifies it.
        String first = new JSONObject(served("https://comments.example/api/item/comment?uid=u9&content=hi&itemId=1001&do=submit"))
                .getString("commentId");
        // The payload names the thread URL, the item, the user being answered and the comment; the
        // thread screen's title is built from replyName.
        page(web(article), "openComments", "{\"clickUrl\":\"https://comments.example/thread?id=" + first
                + "\",\"itemId\":\"1001\",\"replyName\":\"u9\",\"commentId\":\"" + first + "\"}");
        Intent threadIntent = nextStarted();
        assertEquals(CommentReyActivity.class.getName(), threadIntent.getComponent().getClassName());
        CommentReyActivity thread = Robolectric.buildActivity(CommentReyActivity.class, threadIntent).setup().get();
        assertEquals("回复 u9", text(thread.getWindow().getDecorView(), R.id.tv_title));

        // Points the reply dialog at comment `first`, so the reply posted by send carries it as
        // replyId.
        page(web(thread), "doCommentReply", "{\"commentid\":\"" + first + "\",\"userid\":\"u9\",\"username\":\"u9\",\"itemid\":\"1001\",\"mainCommentid\":\"" + first + "\"}");
        send(thread, "同意");
        final List<Map<String, String>> comments = server.comments.get("1001");
        // Item 1001's list should hold exactly the seeded comment and this reply.
        await(() -> comments.size() == 2);
        Map<String, String> reply = comments.get(1);
        assertEquals(first, reply.get("replyId"));

        // Deletes on the server before telling the screen, so the count the screen stores
        // afterwards already leaves the reply out.
        served("https://comments.example/api/item/comment?uid=u3&do=delete&itemId=1001&commentId=" + reply.get("commentId"));
        page(web(thread), "doCommentDelete", "{\"commentId\":\"" + reply.get("commentId") + "\"}");
        // The thread screen records the delete in the "data" preferences: isDelete becomes "1",
        // and cmtSum holds the remaining count, 1 here.
        await(() -> "1".equals(app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("isDelete", "")));
        assertEquals("1", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("cmtSum", ""));

        // Pausing and resuming makes the article read those preferences and call refreshCommentNo
        // in its page with JSON naming the thread's main comment.
        articleController.pause().resume();
        String told = shadowOf(web(article)).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:refreshCommentNo(") && told.contains("\"commentId\":\"" + first + "\""));
    }

    @Test
    public void anAdOpensTheAdvertSlidePageOrWithATitleTheSharableAdPage() throws Exception {
        ShareCommentViewActivity article = openArticle("1002");
        // An advert without a title opens AdvertActivity, while one with a title opens the
        // sharable AdShareActivity.
        page(web(article), "openAdvert", "{\"url\":\"https://ads.example/land/7\"}");
        Intent advert = nextStarted();
        assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
        AdvertActivity advertPage = Robolectric.buildActivity(AdvertActivity.class, advert).setup().get();
        assertEquals("https://ads.example/land/7", shadowOf((WebView) advertPage.findViewById(R.id.wv_advert_activity)).getLastLoadedUrl());
        // a slide page: a swipe to the right closes it
        long t = SystemClock.uptimeMillis();
        // The move goes 200 px right and 10 px down, and the page must be finishing before any up
        // event arrives.
        advertPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        advertPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 300, 510, 0));
        assertTrue(advertPage.isFinishing());

        page(web(article), "openAdvert", "{\"url\":\"https://ads.example/land/8\",\"title\":\"步数翻倍卡\"}");
        Intent adShare = nextStarted();
        assertEquals(AdShareActivity.class.getName(), adShare.getComponent().getClassName());
        AdShareActivity ad = Robolectric.buildActivity(AdShareActivity.class, adShare).setup().get();
        assertEquals("步数翻倍卡", text(ad.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("https://ads.example/land/8", shadowOf((WebView) ad.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        ad.findViewById(R.id.rl_clickshare).performClick();
        Intent chooser = nextStarted();
        // The ad's share text is its title, a space and its landing URL.
        assertEquals("步数翻倍卡 https://ads.example/land/8",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
