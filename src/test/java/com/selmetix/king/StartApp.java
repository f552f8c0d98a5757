package com.selmetix.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belratix.android.server.Collector;
import com.belratix.newssdk.server.CommentServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.LaunchActivity;
import com.selmetix.king.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): starts the stand-in servers on 127.0.0.1, then the app from its
 * launcher screen under Robolectric, and saves a PNG of each screen it reaches in target/screens.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    private final File screens = new File("target/screens");

    /** The stand-ins are up before the app is created, as a server is before the app starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        AppServer server = AppServer.start();
        // -Dking.config='{"ad":true}' serves these keys over the stand-in's own config.
        JsonObject config = new Gson().fromJson(System.getProperty("king.config", "{}"), JsonObject.class);
        for (String key : config.keySet()) {
            server.config.add(key, config.get(key));
        }
        CommentServer.start();
        Collector.start();
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // The step-counter sensor is a device: Robolectric's sensor shadow stands in and is fed
        // two running totals once the step service listens.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        settle(); // the config the app asks for as it starts comes in first
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        shot(launch, "0-launch");
        // The splash moves on after 2 s, or once its ad has run its time.
        for (int i = 0; i < 6 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("launch -> " + next.getComponent().getClassName());

        KingActivity king = Robolectric.buildActivity(KingActivity.class, next).setup().get();
        ViewPager pager = king.findViewById(R.id.vp_ac_king_main);
        settle();
        for (float total : new float[]{1000, 4321}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        String[] names = {"1-tab-health", "2-tab-task", "3-tab-me"};
        for (int tab = 0; tab < names.length; tab++) {
            pager.setCurrentItem(tab, false);
            settle();
            shot(king, names[tab]);
        }
    }

    /** Lets the main looper and the stand-ins' answers (OkHttp threads) come in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
