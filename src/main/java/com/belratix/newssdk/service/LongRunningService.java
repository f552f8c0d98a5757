package com.belratix.newssdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DebugLog;
import unnamed.SpotLoader;

/**
 * Started by SdkHub.setUserInfo: refreshes the spot list and the menus (SpotLoader writes them to
 * the menu cache that the next feed reads first), then comes back once a day.
 */
public class LongRunningService extends Service {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logMessage("LongRunningService refreshes the menus");
        SpotLoader.requestSpotList(getApplicationContext());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, LongRunningService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DAY, next);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
