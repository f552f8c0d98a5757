// Stands in for the step-counter library's TodayStepService (com.feng.step.lib, not served). It
// listens to the step-counter sensor (here Robolectric's sensor shadow stands in for the device)
// and turns its running total into today's steps: each reading adds what the total grew since the
// last one; the first reading ever only sets the base; a total lower than the last one means the
// sensor restarted its count (a reboot), so the whole new total is added to the day. A new day
// starts from 0. Today's steps, hourly records and the last total live in preferences, so a
// restarted service keeps the day; each day's total is written to the "jingzhi" database.
package com.feng.step.lib;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.DbHelper;
import unnamed.IStepService;
import unnamed.StepRecord;

public class TodayStepService extends Service implements SensorEventListener {

    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private String day;
    private int steps;
    private float lastTotal;
    private JSONArray records;

    private final IStepService.Stub binder = new IStepService.Stub() {
        @Override
        public int getSteps() {
            checkDay();
            return steps;
        }

        @Override
        public String getData() {
            checkDay();
            return records.toString();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("today_step", MODE_PRIVATE);
        day = prefs.getString("day", null);
        steps = prefs.getInt("steps", 0);
        lastTotal = prefs.getFloat("lastTotal", -1);
        try {
            records = new JSONArray(prefs.getString("records", "[]"));
        } catch (JSONException e) {
            records = new JSONArray();
        }
        if (DbHelper.getDb() == null) {
            DbHelper.init(this, "jingzhi");
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        checkDay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        checkDay();
        float total = event.values[0];
        int added = (int) (lastTotal < 0 ? 0 : total < lastTotal ? total : total - lastTotal);
        lastTotal = total;
        if (added > 0) {
            steps += added;
            addToHour(added);
        }
        save();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Steps are kept per hour: the record of the current hour grows, or a new one starts. */
    private void addToHour(int added) {
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long sportDate = hour.getTimeInMillis() / 1000;
        try {
            JSONObject last = records.length() == 0 ? null : records.getJSONObject(records.length() - 1);
            if (last != null && last.getLong("sportDate") == sportDate) {
                last.put("stepNum", last.getInt("stepNum") + added);
            } else {
                records.put(new JSONObject().put("sportDate", sportDate).put("stepNum", added));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** On the first call of a new day the day's steps and records start again from nothing. */
    private void checkDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(day)) {
            day = today;
            steps = 0;
            records = new JSONArray();
            save();
        }
    }

    private void save() {
        prefs.edit().putString("day", day).putInt("steps", steps).putFloat("lastTotal", lastTotal)
                .putString("records", records.toString()).apply();
        DbHelper.save(new StepRecord(day, steps));
    }
}
