/*
 * Drives the 运动 tab's step features end to end under Robolectric: step-counter totals are pushed
 * through the sensor shadow to whatever listener the app registered, the main looper is advanced
 * past the tab's 3 s poll, and the views, saved steps and stored daily records are read back.
 * Tests that claim coins start their own AppServer and stop it in finally, and use Settle.waitFor
 * or holdAnswers for answers that arrive on OkHttp threads. Before each test ClickGuard's static
 * tap time is reset, the database opened and a fresh counter sensor added; after each, the default
 * zone is restored, a still-open activity closed, and calls still running drained.
 */
package com.selmetix.king.fragment;

import static com.selmetix.king.Settle.holdAnswers;
import static com.selmetix.king.Settle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.feng.base.bean.MainPageCoinBean;
import com.feng.step.lib.TodayStepService;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.selmetix.king.R;
import com.selmetix.king.activity.HistoryActivity;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.SetPlanActivity;
import com.selmetix.king.activity.StepExchangeActivity;
import com.selmetix.king.activity.WheelSurfActivity;
import com.selmetix.king.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import unnamed.BoxPrefs;
import unnamed.ClickGuard;
import unnamed.CoinAdDialog;
import unnamed.DbHelper;
import unnamed.HourAwardDialog;
import unnamed.IStepService;

/**
 * The 运动 tab's step jobs as the user meets them: the app started, step events from the
 * step-counter sensor (Robolectric's sensor shadow stands in for the device), the tab after its
 * 3 s poll, the target set from 我, the history screen, the hourly award, the coin bubbles (against
 * the stand-in server) and the quick icon; then the service's sensor and service restart rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    @org.junit.After
    public void settleTheApp() throws Exception {
        com.selmetix.king.Settle.pending();
    }

    /**
     * Captured per test instance before any test changes it; restoreZone puts it back because the
     * day test moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Sensor counter;
    private KingActivity king;
    /**
     * Held so teardown can close the activity; tests that close it themselves set it to null so it
     * is not closed twice.
     */
    private org.robolectric.android.controller.ActivityController<KingActivity> app;

    @Before
    public void addStepCounter() throws Exception {
        // ClickGuard keeps the last tap's time in a static; one left by an earlier test would drop a tap.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Context app = RuntimeEnvironment.getApplication();
        // Opened before any activity or service is built, since the restart test reads step
        // records back through DbHelper.
        DbHelper.init(app, "jingzhi");
        // A new sensor per test, kept in counter so walk sends events from the very sensor the
        // app's listener was registered for.
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Closed, so no frame of its window is left for the next test's start.
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    private void startApp() {
        // setup runs create, start, resume and visible; idle(0) then runs what start-up posted
        // without moving the clock.
        app = Robolectric.buildActivity(KingActivity.class).setup();
        king = app.get();
        idle(0);
    }

    /**
     * The counter reports a running total, not a delta, so steps come from successive totals:
     * walk(1000) then walk(1300) counts 300.
     */
    private void walk(float total) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) king.findViewById(id)).getText().toString();
    }

    /** A tap on a bound view: the binding's debounce lets taps through again in a posted task. */
    private static void tap(View view) {
        view.performClick();
        idle(0);
    }

    private void tab(int index) {
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(index).performClick();
        idle(0);
    }

    /** The sweep of the arc's progress, as the arc view draws it. */
    private float arcSweep() {
        // The canvas records each arc's sweep instead of drawing it; the second drawArc call is
        // taken as the progress, and 0 is returned when fewer than two arcs were drawn.
        final List<Float> sweeps = new ArrayList<>();
        king.findViewById(R.id.cc).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                sweeps.add(sweep);
            }
        });
        return sweeps.size() < 2 ? 0 : sweeps.get(1);
    }

    @Test
    public void stepEventsShowAsArcFiguresHourlyBarAndSavedSteps() {
        startApp();
        walk(1000);
        walk(1300);
        // 3000 ms lets the tab's 3 s poll read the service's count.
        idle(3000);

        assertEquals("目标:7000", text(R.id.tv_fg_health_target));
        // 300 steps of a 7000 target over a 270° arc: 270 × 300 / 7000 ≈ 11.57°.
        assertEquals(270f * 300 / 7000, arcSweep(), 0.01f);
        // Calorie, distance and time figures the tab derives from those 300 steps.
        assertEquals("12.0", text(R.id.tv_fg_health_cal));
        assertEquals("0.21", text(R.id.tv_fg_health_dis));
        assertEquals("3", text(R.id.tv_fg_health_time));
        List<BarEntry> bars = ((BarDataSet) ((BarChart) king.findViewById(R.id.barchart_fg_health_bottom)).getData().getDataSetByIndex(0)).getValues();
        assertEquals(24, bars.size());
        // One bar per hour of the day, with the 300 steps on the bar for the current hour.
        assertEquals(300f, bars.get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).getY(), 0f);
        assertEquals(300, BoxPrefs.getSavedSteps());
    }

    @Test
    public void targetSetFromMeShowsOnTheLabelAndArc() {
        startApp();
        tab(2);
        // The 我 tab's target row opens SetPlanActivity for a result; the test builds it from the
        // intent the app started.
        king.findViewById(R.id.rl_fg_set_target).performClick();
        Intent intent = shadowOf(king).getNextStartedActivityForResult().intent;
        assertEquals(SetPlanActivity.class.getName(), intent.getComponent().getClassName());
        SetPlanActivity plan = Robolectric.buildActivity(SetPlanActivity.class, intent).setup().get();
        TextView input = plan.findViewById(R.id.et_ac_set_plan_steps);
        // An empty entry is refused with a toast and the screen stays open; 12000 is then saved
        // and the screen finishes.
        input.setText("");
        plan.findViewById(R.id.tv_ac_set_plan_save).performClick();
        assertEquals("请输入步数目标", ShadowToast.getTextOfLatestToast());
        assertFalse(plan.isFinishing());
        input.setText("12000");
        plan.findViewById(R.id.tv_ac_set_plan_save).performClick();
        assertTrue(plan.isFinishing());

        tab(0);
        walk(1000);
        walk(4000);
        idle(3000);
        assertEquals("目标:12000", text(R.id.tv_fg_health_target));
        // 1000 then 4000 counts 3000 steps; 270 × 3000 / 12000 = 67.5°.
        assertEquals(270f * 3000 / 12000, arcSweep(), 0.01f);
    }

    @Test
    public void eachDayStartsFromZeroAndTheHistoryListsTheStoredDays() {
        // Before any step is stored, the history list shows its empty view.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = empty.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("暂无数据！", ((TextView) list.getEmptyView()).getText().toString());

        // Etc/GMT+12 is UTC-12 and Etc/GMT-14 is UTC+14: 26 hours apart, so always another date.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        startApp();
        walk(1000);
        walk(1500);
        // %tF formats the date as yyyy-MM-dd in the current default zone, so each date is read
        // while its own zone is set.
        String yesterday = String.format("%tF", Calendar.getInstance());
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        String today = String.format("%tF", Calendar.getInstance());
        // After the jump to UTC+14 the poll sees a new day: the 500 steps stay with the earlier
        // date, the time figure falls to 0, and 1500 to 1600 adds 100 steps, shown as 1 just as
        // 300 showed as 3.
        idle(3000);
        assertEquals("0", text(R.id.tv_fg_health_time));
        walk(1600);
        idle(3000);
        assertEquals("1", text(R.id.tv_fg_health_time));

        tap(king.findViewById(R.id.tv_fg_helth_weekly));
        Intent intent = shadowOf(king).getNextStartedActivity();
        list = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get().findViewById(R.id.lv);
        // Two stored days, newest first: today's 100 and yesterday's 500, from 1000 to 1500.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(today + " 100步", row(list, 0));
        assertEquals(yesterday + " 500步", row(list, 1));
    }

    /**
     * Builds one history row through the adapter and joins its date and step texts with a space.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_date)).getText() + " " + ((TextView) row.findViewById(R.id.tv_step)).getText();
    }

    @Test
    public void theAwardCountsDownAnHourAndATapExplainsIt() {
        // Stamps the award time as now, so on start the label counts down from under an hour,
        // which the 5x:xx pattern matches.
        BoxPrefs.updateAwardTime();
        startApp();
        String label = text(R.id.tv_fg_health_time_award);
        assertTrue(label, label.matches("5[0-9]:[0-5][0-9]"));
        tap(king.findViewById(R.id.tv_fg_health_time_award));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HourAwardDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_hour_award_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReadyAwardClaimsTenCoinsAndCountsDownAgain() throws Exception {
        AppServer server = AppServer.start();
        try {
            startApp();
            // Here the award is ready, so the label offers the claim; the trailing space is part
            // of the shown text.
            assertEquals("领取 ", text(R.id.tv_fg_health_time_award));
            tap(king.findViewById(R.id.tv_fg_health_time_award));
            assertEquals("10金币", coinDialogText());
            // The claim shows a 10-coin dialog and restarts the hour's countdown.
            assertTrue(text(R.id.tv_fg_health_time_award).matches("5[0-9]:[0-5][0-9]"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTappedCoinBubbleIsClaimedAndItsCoinsShow() throws Exception {
        AppServer server = AppServer.start();
        try {
            startApp();
            final View bubble = king.findViewById(R.id.iv_fg_helth_gold1);
            // waitFor runs the looper and sleeps until the first bubble shows, for up to 10 s.
            waitFor(() -> bubble.getVisibility() == View.VISIBLE);
            tap(bubble);
            assertEquals(View.GONE, bubble.getVisibility());
            // The bubble's tag holds its coin bean, and the dialog must show that amount.
            assertEquals(((MainPageCoinBean) bubble.getTag()).getCoins() + "金币", coinDialogText());
        } finally {
            server.stop();
        }
    }

    @Test
    public void claimsAnsweredAfterTheScreenClosedKeepTheAwardTimeAndDoNotCrash() throws Exception {
        AppServer server = AppServer.start();
        try {
            startApp();
            final View bubble = king.findViewById(R.id.iv_fg_helth_gold1);
            waitFor(() -> bubble.getVisibility() == View.VISIBLE);
            // From here the app's requests are held, so the award claim and the bubble claim stay
            // unanswered while the activity is destroyed.
            Callable<Throwable> release = holdAnswers();
            tap(king.findViewById(R.id.tv_fg_health_time_award));
            idle(500);
            tap(bubble);
            app.pause().stop().destroy();
            app = null;
            // release lets the held answers in after the screen is gone; null means none of them
            // threw on its thread, and the award time must still be stored.
            assertEquals(null, release.call());
            assertTrue(BoxPrefs.getLastAwardTime() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theTabIsRecreatedWithItsCoinsAndThePollEndsWithIt() throws Exception {
        AppServer server = AppServer.start();
        try {
            startApp();
            walk(1000);
            walk(1300);
            RuntimeEnvironment.getApplication().getSharedPreferences("box_prefs", 0).edit().remove("request_time").commit();
            // recreate swaps in a new activity, so king and the bubble are looked up again from
            // it.
            app.recreate();
            king = app.get();
            final View bubble = king.findViewById(R.id.iv_fg_helth_gold1);
            waitFor(() -> bubble.getVisibility() == View.VISIBLE);
            idle(3000);
            // The day's count survives recreation: still 300 steps, shown as 3.
            assertEquals("3", text(R.id.tv_fg_health_time));
            app.pause().stop().destroy();
            app = null;
            // Once the activity is destroyed, a further 1300 to 2300 and a full poll period must
            // leave the saved steps at 300.
            walk(2300);
            idle(3000);
            assertEquals(300, BoxPrefs.getSavedSteps());
        } finally {
            server.stop();
        }
    }

    private static String coinDialogText() throws Exception {
        // Waits up to 10 s for a coin dialog and returns its amount text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CoinAdDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_coin_num)).getText().toString();
    }

    /** Lets the stand-in server's answers (OkHttp threads) come in, for up to 10 s. */
    @Test
    public void theQuickIconOpensStepExchangeOrTheWheel() {
        startApp();
        // Either screen is accepted, so the test holds whichever one the quick icon opens.
        king.findViewById(R.id.iv_fg_health_quick_task).performClick();
        String opened = shadowOf(king).getNextStartedActivity().getComponent().getClassName();
        assertTrue(opened, opened.equals(StepExchangeActivity.class.getName()) || opened.equals(WheelSurfActivity.class.getName()));
    }

    @Test
    public void aSensorOrServiceRestartKeepsTheDay() throws Exception {
        // The service is built on its own and reached through its AIDL stub, with no activity
        // running.
        ServiceController<TodayStepService> first = Robolectric.buildService(TodayStepService.class).create();
        IStepService steps = IStepService.Stub.asInterface(first.get().onBind(new Intent()));
        walk(5000);
        walk(5200);
        walk(30); // the count restarted, as after a reboot
        // 5000 to 5200 counts 200; the drop to 30 is read as a new count from zero, adding 30 for
        // 230, and 50 adds 20 for 250.
        assertEquals(230, steps.getSteps());
        walk(50);
        assertEquals(250, steps.getSteps());

        first.destroy();
        // A new service instance picks up the stored day at 250, and 80 against the last total of
        // 50 adds 30 for 280, which is also the first stored record's step.
        steps = IStepService.Stub.asInterface(Robolectric.buildService(TodayStepService.class).create().get().onBind(new Intent()));
        assertEquals(250, steps.getSteps());
        walk(80);
        assertEquals(280, steps.getSteps());
        assertEquals(280, DbHelper.queryAll(unnamed.StepRecord.class).get(0).getStep());
    }
}
