package unnamed;

import android.content.Context;

import com.belratix.android.MAgent;
import com.ss.sys.ces.SdkCore;

/**
 * The app's one start for the SDK pieces that nothing else starts: the analytics sender, the
 * device-security service with its register and verify requests, and the Xposed hook scan.
 */
public class AppInitializer {

    public static void init(final Context context) {
        MAgent.init(context);

        final String key = context.getPackageName();
        SdkServiceHolder.getOrCreate(context, key);
        if (!XposedHookScanner.getInstance().getDetectedHooks().isEmpty()) {
            DebugLog.logMessage("hooks: " + XposedHookScanner.getInstance().getDetectedHooks());
        }
        // The device is verified once the server knows it.
        new RegisterRequest(context, key) {
            @Override
            public boolean onResponse(int responseCode, byte[] responseBody) {
                boolean done = super.onResponse(responseCode, responseBody);
                if (SdkCore.registered) {
                    new VerifyRequest(context, key).start(0, 0, null);
                }
                return done;
            }
        }.start(0, 0, null);
    }
}
