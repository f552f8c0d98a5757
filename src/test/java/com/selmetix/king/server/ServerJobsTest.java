/*
 * Runs the app's server jobs under Robolectric: phone-code login, withdrawal and the orders list,
 * paging of orders and earnings, invite-code binding, config flags and the me tab. One AppServer
 * serves the whole class, and credit puts coins on the guest's account through ExchangeRequest so
 * that later steps have a balance to work with. Answers come back asynchronously, so waitFor polls
 * for toasts, texts, list sizes or stored values. One test takes the server's monitor with
 * synchronized(server) to hold back its answers and force an order between two page requests.
 */
package com.selmetix.king.server;

import static com.selmetix.king.Settle.pending;
import static com.selmetix.king.Settle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.feng.base.bean.AskBean;
import com.feng.base.bean.BaseResponse;
import com.google.gson.JsonParser;
import com.selmetix.king.R;
import com.selmetix.king.activity.AdvanceActivity;
import com.selmetix.king.activity.CodeLoginActivity;
import com.selmetix.king.activity.EarnDetailsActivity;
import com.selmetix.king.activity.InputInvateCodeActivity;
import com.selmetix.king.activity.InputPhoneActivity;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.MyOrderActivity;
import com.selmetix.king.adapter.MyOrderAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ConfigModule;
import unnamed.BoxPrefs;
import unnamed.ExchangeRequest;
import unnamed.ResponseCallback;
import unnamed.SettingsManager;
import unnamed.UserManager;

/**
 * The app-server jobs through the app's screens, against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Calls Settle.pending after every test.
     */
    @org.junit.After
    public void settleTheApp() throws Exception {
        pending();
    }

    /**
     * Shared by all tests; configFlagsAreStoredAndCapTheDailyCounts resets the fields it changes
     * in a finally block.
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

    /** The guest info the app asks for at start has come (nothing later overwrites a login). */
    @Before
    public void guestKnown() throws Exception {
        waitFor(() -> UserManager.getUserInfo().getInviteCode() != null);
    }

    /**
     * Polls because the toast follows an asynchronous answer; only the latest toast is compared.
     */
    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Credits coins (a video reward) through the app's client and waits for the answer. */
    private static void credit(int coins) throws Exception {
        // result gets "ok" or the error text, so the wait ends on either answer and the assert
        // shows the server's message on failure.
        AtomicReference<String> result = new AtomicReference<>();
        new ExchangeRequest().credit(coins, 7, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                result.set("ok");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                result.set(errorMsg);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    @Test
    public void loginAcceptsOnlyAValidNumberAndTheSentCode() throws Exception {
        InputPhoneActivity input = Robolectric.setupActivity(InputPhoneActivity.class);
        TextView phone = input.findViewById(R.id.edit_ac_input_phone_num);
        // The screen rejects this 11-digit number, and the toast is checked without waiting, so
        // the rejection happens on the click itself.
        phone.setText("12345678901");
        input.findViewById(R.id.tv_ac_input_phone_next).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13900001111");
        input.findViewById(R.id.tv_ac_input_phone_next).performClick();
        // The accepted number's click records an intent, which is used to build the code screen.
        Intent next = shadowOf(input).getNextStartedActivity();

        CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class, next).setup().get();
        // The server keeps the last code sent to each number; the wait ends once the screen's send
        // request has arrived.
        waitFor(() -> server.lastCode("13900001111") != null);
        Thread.sleep(300);
        String code = server.lastCode("13900001111");
        TextView codeInput = login.findViewById(R.id.edit_ac_code_login_code);
        // Picks a code that differs from the sent one: 0000, or 1111 when 0000 was sent. Setting
        // the text is enough to submit, with no button clicked.
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        waitForToast("登录失败");
        // A wrong code leaves the user logged out and the screen open.
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());

        codeInput.setText(code);
        waitFor(login::isFinishing);
        assertTrue(UserManager.isLoggedIn());
        assertEquals("13900001111", UserManager.getInstance().getPhoneNumber());
        // The nickname is 用户 followed by the number's last four digits.
        assertEquals("用户1111", UserManager.getUserInfo().getNickName());
    }

    @Test
    public void withdrawIsRefusedWithoutCoinsAndThenShowsInMyOrders() throws Exception {
        AdvanceActivity advance = Robolectric.setupActivity(AdvanceActivity.class);
        // The balance reads 0金币 here, so the exchange button is refused on the screen with a
        // toast.
        waitFor(() -> "0金币".equals(text(advance, R.id.tv_ac_advance_golds_less)));
        advance.findViewById(R.id.tv_ac_advance_change).performClick();
        assertEquals("金币不足,快去赚取更多金币吧", ShadowToast.getTextOfLatestToast());
        // the server keeps the same rule when asked directly
        AtomicReference<String> refusal = new AtomicReference<>();
        // refusal holds "paid" or the error text, so either answer ends the wait.
        new ExchangeRequest().withdraw(50000, new ResponseCallback<AskBean>() {
            @Override
            public void onSuccess(AskBean data) {
                refusal.set("paid");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                refusal.set(errorMsg);
            }
        });
        waitFor(() -> refusal.get() != null);
        assertEquals("金币不足", refusal.get());

        // 60000 coins show as 6.0, so 10000 coins make one yuan.
        credit(60000);
        AdvanceActivity again = Robolectric.setupActivity(AdvanceActivity.class);
        waitFor(() -> "6.0".equals(text(again, R.id.tv_ac_advance_coins_less)));
        again.findViewById(R.id.tv_ac_advance_change).performClick();
        waitForToast("提现成功，预计1-2个工作日转账至您的支付宝");
        // 10000 left out of 60000 means the withdrawal took 50000 coins, the 5元 the order shows.
        waitFor(() -> "10000金币".equals(text(again, R.id.tv_ac_advance_golds_less)));

        MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_ac_my_order);
        // Waits for the row and for its amount view, which the asserts read.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_item_my_order_money) != null);
        assertEquals("提现5元到支付宝", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_my_order_money)).getText().toString());
        assertEquals("提现审批中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_my_order_state)).getText().toString());
    }

    @Test
    public void aRefreshDuringALoadMoreKeepsThePagesInOrder() throws Exception {
        // 110000 coins pay for eleven withdrawals of 10000, one more order than the first page's
        // ten.
        credit(110000);
        AtomicInteger paid = new AtomicInteger();
        for (int i = 0; i < 11; i++) {
            new ExchangeRequest().withdraw(10000, new ResponseCallback<AskBean>() {
                @Override
                public void onSuccess(AskBean data) {
                    paid.incrementAndGet();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                }
            });
        }
        // The eleven requests run concurrently; only successful answers are counted.
        waitFor(() -> paid.get() == 11);
        MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_ac_my_order);
        MyOrderAdapter adapter = (MyOrderAdapter) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        // Reflection reads SwipeRefreshLayout's private mListener so the test can trigger the
        // refresh the way a pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout pull = orders.findViewById(R.id.sr_ac_my_order);
        synchronized (server) { // the server answers the footer's page 2 first, then the pull's page 1
            list.scrollToPosition(10);
            waitFor(() -> Thread.getAllStackTraces().keySet().stream() // page 2 waits at the server
                    .anyMatch(t -> t.getName().startsWith("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED));
            pull.setRefreshing(true); // as a pull does before it calls its listener
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        }
        waitFor(() -> !pull.isRefreshing()); // the pull's page 1 has come
        list.scrollToPosition(10);
        // Exactly 11 means page 2 was appended once after the refreshed page 1, with no row lost
        // or repeated.
        waitFor(() -> adapter.getData().size() == 11);
    }

    @Test
    public void earningsLogLoadsPagesOf15UntilAShortPage() throws Exception {
        // Twenty credits of 1 to 20 coins give twenty log entries, the newest worth 20.
        for (int i = 1; i <= 20; i++) {
            credit(i);
        }
        EarnDetailsActivity details = Robolectric.setupActivity(EarnDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.rv_ac_earn_details);
        // 16 is the first page of 15 entries plus one footer row.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_item_earn_details_coins);
        assertEquals("+20金币", first.getText().toString());

        list.scrollToPosition(15);
        // Page 2 brings the last 5 entries; 21 is all 20 entries plus the footer, and a page
        // shorter than 15 ends the loading.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 20, after the last entry, is the footer reading 没有更多了; the oldest entry, +1,
        // sits just before it.
        TextView footer = (TextView) list.getLayoutManager().findViewByPosition(20);
        assertEquals("没有更多了", footer.getText().toString());
        assertEquals("+1金币", ((TextView) list.getLayoutManager().findViewByPosition(19)
                .findViewById(R.id.tv_item_earn_details_coins)).getText().toString());
    }

    /** The invite code of a guest on another device. */
    private static String inviteCodeOf(String device) throws Exception {
        // The deviceId header makes this request come from another device, so the answer is a
        // different guest's info.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "/api/user/info").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("deviceId", device);
        return JsonParser.parseReader(new InputStreamReader(other.getInputStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data").get("inviteCode").getAsString();
    }

    @Test
    public void inviteCodeNeedsEightCharactersAndBindsToTheInviter() throws Exception {
        String inviterCode = inviteCodeOf("another-phone");

        InputInvateCodeActivity screen = Robolectric.setupActivity(InputInvateCodeActivity.class);
        TextView input = screen.findViewById(R.id.edit_ac_input_invate_code);
        // Six characters fail the format check on the click itself, without a wait.
        input.setText("ABC123");
        screen.findViewById(R.id.tv_ac_input_invate_submit).performClick();
        assertEquals("邀请码格式错误", ShadowToast.getTextOfLatestToast());

        input.setText(UserManager.getUserInfo().getInviteCode());
        screen.findViewById(R.id.tv_ac_input_invate_submit).performClick();
        // Unlike the format check, this refusal is waited for.
        waitForToast("不能填写自己的邀请码");

        input.setText(inviterCode);
        screen.findViewById(R.id.tv_ac_input_invate_submit).performClick();
        // A valid inviter's code ends with a dialog on screen and the inviter stored as
        // fromInviteCode.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(inviterCode, UserManager.getUserInfo().getFromInviteCode());
    }

    @Test
    public void aBindAnsweredAfterTheScreenIsLeftOpensNoDialog() throws Exception {
        String inviterCode = inviteCodeOf("third-phone");
        InputInvateCodeActivity screen = Robolectric.setupActivity(InputInvateCodeActivity.class);
        ((TextView) screen.findViewById(R.id.edit_ac_input_invate_code)).setText(inviterCode);
        screen.findViewById(R.id.tv_ac_input_invate_submit).performClick();
        // Leaves the screen right after submitting, before the bind is answered.
        screen.findViewById(R.id.iv_ac_input_invate_code_back).performClick();
        // The bind still completes; pending then lets late work run before the check that no
        // dialog was shown.
        waitFor(() -> inviterCode.equals(UserManager.getUserInfo().getFromInviteCode()));
        pending();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void configFlagsAreStoredAndCapTheDailyCounts() throws Exception {
        server.config.addProperty("ad", true);
        server.config.addProperty("taskWhell", false);
        server.config.addProperty("maxWhell", 3);
        try {
            new ConfigModule().requestConfig();
            // The default of 99 keeps the wait from passing before 3 is stored.
            waitFor(() -> SettingsManager.getInstance().getInt("maxWhell", 99) == 3);
            assertTrue(SettingsManager.getInstance().getBoolean("ad", false));
            assertFalse(SettingsManager.getInstance().getBoolean("taskWhell", true));
            // With the cap at 3, using one draw leaves 2.
            BoxPrefs.consumeWheelCount();
            assertEquals(2, BoxPrefs.getRemainingWheelCount());
        } finally {
            // Resets the server's flags so later tests get ads off, the wheel row on and 60 draws.
            server.config.addProperty("ad", false);
            server.config.addProperty("taskWhell", true);
            server.config.addProperty("maxWhell", 60);
        }
    }

    @Test
    public void meShowsTheUsersCoinsAndCopiesTheInviteCode() throws Exception {
        // 12345 coins show as 1.23万 in both fields and as about 1.23元 at 10000 coins to the yuan.
        credit(12345);
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(2).performClick();
        // The me views exist only after the tab's fragment is created, so the wait checks for the
        // view before reading its text.
        waitFor(() -> king.findViewById(R.id.tv_fg_me_coins_less) != null
                && "1.23万".equals(text(king, R.id.tv_fg_me_coins_less)));
        assertEquals("1.23万", text(king, R.id.tv_fg_me_today_coins));
        assertEquals(" 约 1.23元", text(king, R.id.tv_fg_me_money_less));
        String code = UserManager.getUserInfo().getInviteCode();
        assertEquals("点击复制邀请码: " + code, text(king, R.id.tv_fg_me_phone_number));
        // Tapping the code label copies the bare code, without its prompt text.
        king.findViewById(R.id.tv_fg_me_phone_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
