/*
 * Checks the device-security SDK against a local AppServer started once for the class. App
 * start-up's register and verify requests should leave the device registered with its token
 * stored. An error answer should be retried rather than passed to onResponse, and no Xposed hooks
 * should be found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmetix.king.server.AppServer;
import com.ss.sys.ces.ResponseStore;
import com.ss.sys.ces.SdkCore;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @Test
    public void theAppsStartRegistersThenVerifiesTheDevice() throws Exception {
        // MyApplication's AppInitializer.init sent both requests when the app started.
        for (int i = 0; i < 100 && !ResponseStore.get().contains(String.valueOf(token())); i++) {
            // Polls every 50 ms, at most 100 times (about 5 s), until the stored response contains
            // this device's token.
            Thread.sleep(50);
        }
        assertTrue(SdkCore.registered);
        assertTrue(server.devices.contains(SdkCore.deviceId));
        assertEquals(token(), new JSONObject(ResponseStore.get()).getString("token"));
        assertEquals(SdkCore.deviceId, SdkServiceHolder.get().getDeviceID());
    }

    @Test
    public void anErrorAnswerIsTriedAgainAndNotHandedOn() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        RegisterRequest request = new RegisterRequest(RuntimeEnvironment.getApplication(), "key") {
            @Override
            public boolean onResponse(int responseCode, byte[] responseBody) {
                codes.add(responseCode);
                return true;
            }
        };
        // No route is expected to serve this path, so the server should answer with an error code.
        request.url = server.url() + "/v2/none";
        request.start(0, 0, null);
        Thread.sleep(1000);
        assertTrue(codes.isEmpty());
        // After a second onResponse still has not run and running stays true, so the error answer
        // was held back and the request keeps trying.
        assertTrue(request.running);
    }

    private static synchronized String token() {
        synchronized (server) {
            return server.deviceTokens.get(SdkCore.deviceId);
        }
    }

    @Test
    public void aProcessWithoutXposedShowsNoHooks() {
        assertTrue(XposedHookScanner.getInstance().getDetectedHooks().isEmpty());
    }
}
