/*
 * Drives the 赚钱 tab and the screens it leads to under Robolectric, with one AppServer started for
 * the whole class and stopped after it. Each test waits until the app knows its guest user, reads
 * the coin balance through the app's own WithdrawHistoryApi, acts on a screen, then checks both
 * the amount in the reward dialog and how much the balance grew. Timed steps, such as a reward
 * video or a wheel spin, are skipped by advancing the main looper with idle; waitFor then polls
 * for the asynchronous answer. Several tests leave a screen before its answer arrives and expect
 * the coins to be credited with no dialog shown afterwards.
 */
package com.selmetix.king.fragment;

import static com.selmetix.king.Settle.holdAnswers;
import static com.selmetix.king.Settle.pending;
import static com.selmetix.king.Settle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cretin.www.wheelsruflibrary.view.WheelSurfView;
import com.feng.base.bean.InputInviteCodeResponse;
import com.feng.base.bean.MyCoins;
import com.google.gson.JsonParser;
import com.selmetix.king.R;
import com.selmetix.king.activity.InvateFriendActivity;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.StepExchangeActivity;
import com.selmetix.king.activity.WheelSurfActivity;
import com.selmetix.king.server.AppServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ApiClient;
import unnamed.BoxPrefs;
import unnamed.CoinAdDialog;
import unnamed.ConfigModule;
import unnamed.OpenBoxDialog;
import unnamed.PrefsStore;
import unnamed.ResponseCallback;
import unnamed.UserManager;
import unnamed.WheelNoWinDialog;
import unnamed.WheelWinDialog;
import unnamed.WithdrawHistoryApi;

/**
 * The 赚钱 tab and its screens (sign-in, lucky wheel and boxes, invite friends, step exchange)
 * against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {

    /**
     * Calls Settle.pending after every test; tests that leave a screen early also call it
     * themselves before asserting that no dialog appeared.
     */
    @org.junit.After
    public void settleTheApp() throws Exception {
        pending();
    }

    /**
     * Shared by every test in the class; tests change its clock and config fields directly, and
     * realClock puts the clock back after each test.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void guestKnown() throws Exception {
        // Blocks each test until the guest's user info, with its invite code, has arrived, since
        // several tests read that code directly.
        waitFor(() -> UserManager.getUserInfo().getInviteCode() != null);
    }

    @After
    public void realClock() {
        // Undoes the fixed Wednesday clock that the sign-in tests set, so later tests see the real
        // day.
        server.clock = Clock.systemDefaultZone();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that span, so
        // a delayed step finishes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Object screen, int id) {
        // screen is an Activity or any View, such as a strip item or a dialog's decor view; both
        // look up by id, and the cast fails if the id is not a TextView.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The last shown dialog of that type, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Walks every dialog shown so far and keeps the last match, which is why tests call
        // ShadowDialog.reset before a step whose dialog must not be confused with an earlier one.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private static int coins() throws Exception {
        // Starts at -1 so the wait below ends only after onSuccess stores the balance; a failure
        // leaves -1 and the wait keeps polling.
        AtomicInteger coins = new AtomicInteger(-1);
        new WithdrawHistoryApi().fetchMyCoins(new ResponseCallback<MyCoins>() {
            @Override
            public void onSuccess(MyCoins data) {
                coins.set(data.getCoinsLess());
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
        waitFor(() -> coins.get() >= 0);
        return coins.get();
    }

    /** A guest on another device (a friend); answers its invite code. */
    private static String otherGuest(String device) throws Exception {
        // The deviceId header makes this request come from another device, giving a guest separate
        // from the app's own; the code is read from data.inviteCode in the JSON answer.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "/api/user/info").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("deviceId", device);
        return JsonParser.parseReader(new InputStreamReader(other.getInputStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data").get("inviteCode").getAsString();
    }

    private static void bind(String device, String code) throws Exception {
        // Posts {"code": code} as that device so it is bound to the owner of code, and fails the
        // test unless the answer is HTTP 200.
        HttpURLConnection bind = (HttpURLConnection) new URL(server.url() + "/api/invite/bind").openConnection();
        bind.setRequestMethod("POST");
        bind.setDoOutput(true);
        bind.setRequestProperty("deviceId", device);
        bind.getOutputStream().write(("{\"code\":\"" + code + "\"}").getBytes("UTF-8"));
        assertEquals(200, bind.getResponseCode());
    }

    /** The app's main screen on the 赚钱 tab, once its week strip has loaded. */
    private static KingActivity taskTab() throws Exception {
        BoxPrefs.updateRequestTime(); // the 运动 tab's coin bubbles were fetched a moment ago
        // setup takes the activity through create, start and resume; page 1 of the main pager is
        // the 赚钱 tab.
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ((ViewPager) king.findViewById(R.id.vp_ac_king_main)).setCurrentItem(1);
        ViewGroup strip = king.findViewById(R.id.ll_fg_task_sign_container);
        // The strip gets its seven day items only after the week's sign-in answer has been
        // applied, so this is the point where the tab is ready.
        waitFor(() -> strip.getChildCount() == 7);
        return king;
    }

    @Test
    public void signTodayThenMakeUpAMissedDayAfterAVideo() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // With the server's day fixed on a Wednesday at 10:00, the strip's third item is today and
        // its first is a past day that was not signed, shown as 补签.
        server.clock = Clock.fixed(LocalDate.of(2026, 12, 16).atTime(10, 0).atZone(zone).toInstant(), zone); // a Wednesday
        KingActivity king = taskTab();
        ViewGroup strip = king.findViewById(R.id.ll_fg_task_sign_container);
        assertEquals("补签", text(strip.getChildAt(0), R.id.tv_item_one_day_num));
        assertEquals("今天", text(strip.getChildAt(2), R.id.tv_item_one_day_num));
        assertEquals("+30", text(king, R.id.tv_fg_task_sign_today_coins));
        // Baseline for the balance checks below; every reward is asserted as a difference from it.
        int before = coins();

        // Tapping the top centre button signs today: the dialog pays 30, after which the same
        // label shows +40.
        king.findViewById(R.id.iv_fg_task_top_center_btn).performClick();
        waitFor(() -> shown(CoinAdDialog.class) != null);
        assertEquals("30金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        waitFor(() -> "+40".equals(text(king, R.id.tv_fg_task_sign_today_coins)));
        assertEquals(before + 30, coins());

        // Clears today's dialog so the next shown lookup can only find the make-up's dialog.
        ShadowDialog.reset();
        strip.getChildAt(0).performClick();
        // The make-up starts with a video; idling 4 seconds runs the looper past it.
        idle(4000);
        waitFor(() -> shown(CoinAdDialog.class) != null);
        assertEquals("10金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        // The first day's label changes from 补签 to 1天 once the make-up is recorded.
        waitFor(() -> "1天".equals(text(((ViewGroup) king.findViewById(R.id.ll_fg_task_sign_container)).getChildAt(0),
                R.id.tv_item_one_day_num)));
        // 40 is today's 30 plus the make-up's 10.
        assertEquals(before + 40, coins());
    }

    @Test
    public void signAnswersAfterTheScreenClosedDoNotCrashIt() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        server.clock = Clock.fixed(LocalDate.of(2026, 12, 16).atTime(10, 0).atZone(zone).toInstant(), zone); // a Wednesday
        // Kept as a controller so the test can pause, stop and destroy the activity itself.
        ActivityController<KingActivity> screen = Robolectric.buildActivity(KingActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.vp_ac_king_main);
        pager.setCurrentItem(1);
        ViewGroup strip = screen.get().findViewById(R.id.ll_fg_task_sign_container);
        waitFor(() -> strip.getChildCount() == 7);
        int before = coins();
        // Answers are held from here until release is called, which happens only after the
        // activity is destroyed, so the make-up and today's sign-in are answered to a screen that
        // no longer exists.
        Callable<Throwable> release = holdAnswers();
        strip.getChildAt(0).performClick(); // a video, then the make-up
        idle(4000);
        screen.get().findViewById(R.id.iv_fg_task_top_center_btn).performClick();
        pager.setCurrentItem(0);
        pager.setCurrentItem(1); // the week again
        // Destroys the activity before any held answer is delivered.
        screen.pause().stop().destroy();
        // The test expects release to return null, meaning no Throwable came out of delivering the
        // late answers.
        assertNull(release.call());
        // Both rewards still reach the account: 30 for today plus 10 for the make-up.
        assertEquals(before + 40, coins());
    }

    @Test
    public void rowsFollowTheConfigAndAnInvitedUserSeesNoInviteCodeRow() throws Exception {
        // The server's config answer is built from these properties.
        server.config.addProperty("taskNews", false);
        server.config.addProperty("taskAdvance", false);
        server.config.addProperty("taskWhell", true);
        server.config.addProperty("taowawa", true);
        new ConfigModule().requestConfig();
        // taowawa reading true shows that the fetched config has been stored.
        waitFor(() -> PrefsStore.of("SP_CONFIG").getBoolean("taowawa", false));
        // Flipped after storing, so rows that match the earlier values show the tab follows the
        // stored config, not the server's current one.
        server.config.addProperty("taskNews", true);
        server.config.addProperty("taskAdvance", true);
        server.config.addProperty("taowawa", false);

        KingActivity king = taskTab();
        assertEquals(View.GONE, king.findViewById(R.id.rl_fg_task_news).getVisibility());
        assertEquals(View.GONE, king.findViewById(R.id.rl_fg_task_advance).getVisibility());
        assertEquals(View.VISIBLE, king.findViewById(R.id.rl_fg_wheel).getVisibility());
        assertEquals(View.VISIBLE, king.findViewById(R.id.rl_fg_task_taowawa).getVisibility());
        assertEquals(View.GONE, king.findViewById(R.id.rl_fg_task_shangshangqian).getVisibility());
        // The invite row shows while this guest has no inviter yet.
        assertEquals(View.VISIBLE, king.findViewById(R.id.rl_fg_task_input_invate).getVisibility());
        king.findViewById(R.id.rl_fg_wheel).performClick();
        // Robolectric records the started intent instead of launching it, so the row's target is
        // read from the shadow.
        assertEquals(WheelSurfActivity.class.getName(), shadowOf(king).getNextStartedActivity().getComponent().getClassName());

        AtomicReference<String> bound = new AtomicReference<>();
        // Binds this guest to another device's code through the app's client; bound gets "ok" or
        // the error text, so the wait ends on either answer.
        new ApiClient().bindInviteCode(otherGuest("inviter-phone"), new ResponseCallback<InputInviteCodeResponse>() {
            @Override
            public void onSuccess(InputInviteCodeResponse data) {
                bound.set("ok");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                bound.set(errorMsg);
            }
        });
        waitFor(() -> bound.get() != null);
        // Drops the cached user so getUserInfo fetches it again; the wait passes once the fresh
        // info has a non-empty inviter code.
        UserManager.reset();
        waitFor(() -> !"".equals(UserManager.getUserInfo().getFromInviteCode()));
        KingActivity again = taskTab();
        // A newly built tab hides the invite row for a user who already has an inviter.
        assertEquals(View.GONE, again.findViewById(R.id.rl_fg_task_input_invate).getVisibility());
    }

    @Test
    public void watchingAVideoPaysCoinsAndUsesOneOfTodaysVideos() throws Exception {
        KingActivity king = taskTab();
        // Both counts are read before the tap so the checks below are relative to them.
        int videos = BoxPrefs.getRemainingVideoCount();
        int before = coins();
        idle(1000);
        king.findViewById(R.id.rl_fg_task_watch_video).performClick();
        idle(4000);
        waitFor(() -> shown(CoinAdDialog.class) != null);
        // One of today's remaining videos is used up, and the 38 shown is exactly what the balance
        // gains.
        assertEquals("38金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        assertEquals(videos - 1, BoxPrefs.getRemainingVideoCount());
        assertEquals(before + 38, coins());
    }

    private static WheelSurfActivity wheel() {
        // Builds the wheel screen with a from extra of 2 and takes it to resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheelSurfActivity.class).putExtra("from", 2);
        return Robolectric.buildActivity(WheelSurfActivity.class, intent).setup().get();
    }

    @Test
    public void wheelWinCreditsCoinsAndANoWinShowsItsDialog() throws Exception {
        WheelSurfActivity activity = wheel();
        WheelSurfView wheel = activity.findViewById(R.id.wheelSurfView_ac);
        int draws = BoxPrefs.getRemainingWheelCount();
        // The count label starts equal to the stored number of draws left.
        assertEquals("" + draws, text(activity, R.id.tv_ac_wheel_surf_count_less));
        int before = coins();

        wheel.startRotate(1); // odd segments win
        // 3.5 seconds of looper time lets the spin finish and its result appear.
        idle(3500);
        waitFor(() -> shown(WheelWinDialog.class) != null);
        assertEquals("50", text(shown(WheelWinDialog.class).getWindow().getDecorView(), R.id.tv_dialog_wheel_coin_num));
        assertEquals(before + 50, coins());
        // Each spin uses one draw, so the label drops by one.
        assertEquals("" + (draws - 1), text(activity, R.id.tv_ac_wheel_surf_count_less));

        // Segment 2 is even, so this spin wins nothing.
        wheel.startRotate(2);
        idle(3500);
        WheelNoWinDialog noWin = shown(WheelNoWinDialog.class);
        assertNotNull(noWin);
        noWin.findViewById(R.id.iv_dialog_wheel_no_win_close).performClick();
        // Closing the no-win dialog dismisses it and starts InsertCardActivity, which is recorded
        // on the shadow.
        assertTrue(!noWin.isShowing());
        assertEquals("com.selmetix.ad.InsertCardActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 50, coins());

        idle(1000);
        // Another losing segment; this time its dialog is used for the double button instead of
        // being closed.
        wheel.startRotate(4);
        idle(3500);
        shown(WheelNoWinDialog.class).findViewById(R.id.tv_dialog_wheel_btn_double).performClick(); // a video, then coins
        idle(4000);
        waitFor(() -> shown(CoinAdDialog.class) != null);
        assertEquals("100金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        // 150 is the first spin's 50 plus this 100.
        assertEquals(before + 150, coins());
    }

    @Test
    public void aBoxOpensOnlyAfterItsSpinCount() throws Exception {
        new ConfigModule().requestConfig(); // the server's day of draws holds every box's spins
        // maxWhell above zero in SP_CONFIG shows the config was stored before the wheel screen
        // opens.
        waitFor(() -> PrefsStore.of("SP_CONFIG").getInt("maxWhell", 0) > 0);
        WheelSurfActivity activity = wheel();
        WheelSurfView wheel = activity.findViewById(R.id.wheelSurfView_ac);
        // Before any spin, box 1 refuses with a toast naming its 5 spins.
        activity.findViewById(R.id.tv_ac_wheel_surf_box1).performClick();
        assertEquals("连续抽奖5次才可以开启次宝箱哦", ShadowToast.getTextOfLatestToast());
        idle(1000);
        int draws = BoxPrefs.getRemainingWheelCount();
        // performClick spins to whatever segment the wheel picks; each spin uses one draw, as the
        // check after the loop shows.
        for (int i = 0; i < 5; i++) {
            wheel.performClick();
            idle(3500);
        }
        assertEquals(draws - 5, BoxPrefs.getRemainingWheelCount());
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 5); // a win or a no-win dialog a spin
        int before = coins();
        // Clears the five spin dialogs before the boxes are tried.
        ShadowDialog.reset();
        // After only 5 spins, box 2 still asks for 20.
        activity.findViewById(R.id.tv_ac_wheel_surf_box2).performClick();
        assertEquals("连续抽奖20次才可以开启次宝箱哦", ShadowToast.getTextOfLatestToast());
        idle(1000);
        activity.findViewById(R.id.tv_ac_wheel_surf_box1).performClick();
        waitFor(() -> shown(CoinAdDialog.class) != null);
        // With 5 spins done, box 1 pays 5.
        assertEquals("5金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        assertEquals(before + 5, coins());
        idle(1000);
        // A second tap on the same box gets the already-claimed toast.
        activity.findViewById(R.id.tv_ac_wheel_surf_box1).performClick();
        assertEquals("奖励已领取", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // Counting on from 5 makes 40 spins in all, the number box 3 is checked against.
        for (int i = 5; i < 40; i++) {
            wheel.performClick();
            idle(3500);
        }
        activity.findViewById(R.id.tv_ac_wheel_surf_box3).performClick();
        // There has been no reset since box 1's dialog, so the wait also checks the amount: the
        // last CoinAdDialog must be box 3's, showing 40.
        waitFor(() -> shown(CoinAdDialog.class) != null && text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num).equals("40金币"));
    }

    @Test
    public void aBoxClaimAnsweredAfterTheWheelIsLeftOpensNoDialog() throws Exception {
        WheelSurfActivity activity = wheel();
        // Five losing spins reach box 1's count without paying any coins.
        for (int i = 0; i < 5; i++) {
            ((WheelSurfView) activity.findViewById(R.id.wheelSurfView_ac)).startRotate(2);
            idle(3500);
        }
        int before = coins();
        ShadowDialog.reset();
        activity.findViewById(R.id.tv_ac_wheel_surf_box1).performClick();
        // Leaves the screen right after the claim, before its answer arrives.
        activity.onBackPressed();
        // The 5 is credited even though the screen is gone; pending then lets the remaining work
        // finish before the check that no reward dialog opened.
        waitFor(() -> coins() == before + 5);
        pending();
        assertNull(shown(CoinAdDialog.class));
    }

    @Test
    public void inviteFriendsShowsCountCopiesCodeAndOpensTheBoxOnceInFourHours() throws Exception {
        // Our own code is read first; a guest on another device is then created and bound to it,
        // giving one invited friend.
        String code = UserManager.getUserInfo().getInviteCode();
        otherGuest("friend-phone");
        bind("friend-phone", code);
        InvateFriendActivity activity = Robolectric.setupActivity(InvateFriendActivity.class);
        assertEquals(code, text(activity, R.id.tv_ac_invate_code));
        // The count comes from the server, so the test polls until it shows 1.
        waitFor(() -> "1".equals(text(activity, R.id.tv_ac_invite_friend_count)));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.tv_ac_invate_friend_copy).performClick();
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Sending copies a share text containing 邀请码 and the code, then toasts.
        activity.findViewById(R.id.tv_ac_invate_send).performClick();
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shared, shared.contains("邀请码 " + code));
        assertNull(shadowOf(activity).getNextStartedActivity()); // no WeChat here
        assertEquals("已成功复制到剪切板", ShadowToast.getTextOfLatestToast());

        int before = coins();
        activity.findViewById(R.id.iv_ac_invate_open_box_img).performClick();
        waitFor(() -> shown(OpenBoxDialog.class) != null);
        // The box pays 13 at once; the dialog's button later adds 300, so 313 in all.
        assertEquals("+13", text(shown(OpenBoxDialog.class).getWindow().getDecorView(), R.id.tv_dialog_open_box_num));
        assertEquals(before + 13, coins());
        shown(OpenBoxDialog.class).findViewById(R.id.tv_dialog_open_box_button).performClick(); // a video, then 300 more
        idle(4000);
        waitFor(() -> shown(CoinAdDialog.class) != null);
        assertEquals("300金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        assertEquals(before + 313, coins());
        idle(1000);
        // A second open right after is refused with the not-yet-refreshed toast.
        activity.findViewById(R.id.iv_ac_invate_open_box_img).performClick();
        assertEquals("宝箱还没有刷新哦，去邀请好友赚金币吧～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoxVideoRewardAnsweredAfterTheScreenIsLeftOpensNoDialog() throws Exception {
        InvateFriendActivity activity = Robolectric.setupActivity(InvateFriendActivity.class);
        int before = coins();
        idle(1000);
        activity.findViewById(R.id.iv_ac_invate_open_box_img).performClick();
        waitFor(() -> shown(OpenBoxDialog.class) != null);
        synchronized (server) { // the reward's answer waits until the screen is left
            shown(OpenBoxDialog.class).findViewById(R.id.tv_dialog_open_box_button).performClick();
            idle(4000);
            activity.onBackPressed();
        }
        // 313 is the box's 13 plus the video's 300, both credited even though the screen closed.
        waitFor(() -> coins() == before + 313);
        pending();
        assertNull(shown(CoinAdDialog.class));
    }

    @Test
    public void stepExchangeCreditsTheReachedLevels() throws Exception {
        // Stores 3500 steps before the screen reads them.
        BoxPrefs.saveSteps(3500);
        StepExchangeActivity activity = Robolectric.setupActivity(StepExchangeActivity.class);
        assertEquals("3500", text(activity, R.id.tv_ac_step_exchange_num));
        // The button reads 领取金币 once the exchange data has loaded.
        waitFor(() -> "领取金币".equals(text(activity, R.id.tv_ac_step_exchange_circle_btn)));
        int before = coins();

        activity.findViewById(R.id.tv_ac_step_exchange_circle_btn).performClick();
        waitFor(() -> shown(CoinAdDialog.class) != null);
        assertEquals("100金币", text(shown(CoinAdDialog.class).getWindow().getDecorView(), R.id.tv_dialog_coin_num));
        waitFor(() -> "继续走路".equals(text(activity, R.id.tv_ac_step_exchange_circle_btn)));
        ViewGroup levels = activity.findViewById(R.id.rl_ac_step_exchange_levs);
        // After the claim, level item 2 reads 已领取 and item 3 shows the next target, 4000 steps for
        // 120 coins.
        assertEquals("已领取", ((TextView) levels.getChildAt(2)).getText().toString());
        assertEquals("4000步\n120金币", ((TextView) levels.getChildAt(3)).getText().toString());
        assertEquals(before + 100, coins());
    }

    @Test
    public void exchangesAnsweredAfterTheScreenIsLeftOpenNoDialog() throws Exception {
        BoxPrefs.saveSteps(3500);
        StepExchangeActivity activity = Robolectric.setupActivity(StepExchangeActivity.class);
        waitFor(() -> "领取金币".equals(text(activity, R.id.tv_ac_step_exchange_circle_btn)));
        int before = coins();
        idle(1000);
        // Taps a luck bubble and the exchange button, then leaves before either answer is shown.
        activity.findViewById(R.id.tv_ac_step_exchange_luck_golds_01).performClick();
        activity.findViewById(R.id.tv_ac_step_exchange_circle_btn).performClick();
        activity.onBackPressed();
        // 105 is the exchange's 100, as in the test above, plus 5 from the luck bubble.
        waitFor(() -> coins() == before + 105);
        pending();
        assertNull(shown(CoinAdDialog.class));
    }
}
