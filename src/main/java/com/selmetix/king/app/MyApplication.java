/*
 * Starts process-wide services when the app launches. Statistics tracking is set up first, before
 * super.onCreate. Config, the status bar helper, the ad SDK and app-level init run in every
 * process. User and settings state is reset only in the main process. Crash reporting is then set
 * up with the process name read from /proc and with the channel taken from ChannelUtils through
 * AppConfig.
 */
package com.selmetix.king.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import unnamed.AdSdkInitializer;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.ChannelUtils;
import unnamed.PermissionHelper;
import unnamed.ProcessUtils;
import unnamed.SettingsManager;
import unnamed.StatusBarHelper;
import unnamed.UserManager;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        // The statistics SDK is configured and told to trace automatically before super.onCreate,
        // so that it is ready ahead of all later initialization.
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);

        super.onCreate();
        AppConfig.init(this);
        StatusBarHelper.init(this);
        // This block runs only in the main process, so extra processes don't reset user state or
        // create the settings singleton.
        if (ProcessUtils.isMainProcess()) {
            UserManager.reset();
            SettingsManager.getInstance();
        }
        AdSdkInitializer.init(this);
        AppInitializer.init(this);

        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // This may be null if /proc can't be read; the strategy below treats null the same as the
        // main process.
        String processName = getProcessName(android.os.Process.myPid());

        // 仅在主进程（或无法识别进程名时）上报崩溃
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

        // The channel is stored in AppConfig and then read back from it, so the crash reporter
        // gets whatever AppConfig holds.
        String channel = ChannelUtils.getChannel(this);
        AppConfig.setChannel(channel);
        CrashReport.setAppChannel(this, AppConfig.getChannel());
        initSdkCallbacks();
    }

    /**
     * Requests permissions through PermissionHelper with callbacks that do nothing.
     */
    private void initSdkCallbacks() {
        PermissionHelper.request(getApplicationContext(), new PermissionHelper.Callback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onResult(boolean granted) {
            }
        });
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, for example /proc/1234/cmdline for pid 1234.
     * Returns null if reading throws anything.
     */
    private static String getProcessName(int pid) {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // trim also removes the trailing NUL padding of cmdline, since NUL is below a
                // space, so the name can equal the package name exactly.
                line = line.trim();
            }
            result = line;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
