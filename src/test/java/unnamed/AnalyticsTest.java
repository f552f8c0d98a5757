/*
 * Drives the analytics agent end to end under Robolectric. Events enter through the web page's
 * JavaScript bridge, through MAgent.onEvent or through an OfflineDataStore, and each test then
 * either waits for the decoded record on the collector path for its type or inspects the store's
 * files. setUp must run first: through reflection on private fields it binds the agent's
 * process-wide sender and static offline cache to the current Application and cancels any timer
 * still running. The collector keeps every record it receives, so each test marks its records with
 * its own ids, such as 1001 or 2001.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.belratix.android.MAgent;
import com.belratix.android.handle.ConfigHandle;
import com.belratix.android.server.Collector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This also points the agent's root URL at the local collector through a System property,
        // so it has to happen before any event is sent.
        collector = Collector.start();
        // The agent's one sender thread lives as long as the process; tests run in new
        // Applications, so it is pointed at this one.
        MAgent.init(app);
        Object sender = field(MAgent.class, "sender").get(null);
        ConfigHandle config = new ConfigHandle(app);
        field(BehaviorSender.class, "context").set(sender, app);
        field(BehaviorSender.class, "configHandle").set(sender, config);
        // cache is static on BehaviorSender, so it is set with a null target to a store built on
        // this Application and config.
        field(BehaviorSender.class, "cache").set(null, new OfflineDataStore(app, config));
        // An INTERVAL test's timer would keep sending this test's files.
        Timer timer = (Timer) field(BehaviorSender.class, "timer").get(sender);
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer throws on any later schedule call, so the field is cleared rather than
        // left holding it.
        field(BehaviorSender.class, "timer").set(sender, null);
    }

    @Test
    public void bridgeEventReachesCollectorOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        WebView webView = new WebView(app);
        // The test relies on this constructor having added a JavaScript interface named _CPLUSB,
        // which the WebView shadow hands back.
        new NewsWebViewSetup("http://127.0.0.1/list", app, webView, Activity.class, "SPOTS-1", null);
        Object bridge = shadowOf(webView).getJavascriptInterface("_CPLUSB");
        Method send = bridge.getClass().getMethod("sendEvent", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"itemid\":\"1001\",\"eventTag\":\"clk\",\"uri\":\"u1\"}");

        String record = await("/rcv/aclk", "itemid=1001");
        // Records are tab-separated key=value fields led by at and ma (the agent uuid), and
        // eventTag clk is expected as do=clk.
        assertTrue(record, record.startsWith("at=king-news\tma=" + MAgent.getUuid() + "\t"));
        assertTrue(record, record.contains("\tdo=clk\t") && record.contains("\turi=u1\t"));
    }

    @Test
    public void batchOffWifiOnlyStoresUntilWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        MAgent.onEvent(app, "clk", "Recomm_cli", "{\"itemid\":\"2001\"}");
        Object cache = field(BehaviorSender.class, "cache").get(null);
        File file = new File((String) field(OfflineDataStore.class, "dataDir").get(cache), "aclkdata.bin");
        long end = System.currentTimeMillis() + 10000;
        // The save is made by the agent's sender thread, so the file is polled for up to 10 s and
        // decoded each time.
        while (!(file.exists() && LogCodec.decode(read(file)).contains("itemid=2001")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(LogCodec.decode(read(file)).contains("itemid=2001"));
        // The pause gives any send made by mistake time to arrive, so the absence check below
        // means something.
        Thread.sleep(1500);
        assertFalse(collector.received("/rcv/aclk").toString().contains("itemid=2001"));

        network(ConnectivityManager.TYPE_WIFI, 0);
        // A new event on Wi-Fi should also flush the stored one; await scans all records, so the
        // order of the two awaits is not checked.
        MAgent.onEvent(app, "clk", "Recomm_cli", "{\"itemid\":\"2002\"}");
        await("/rcv/aclk", "itemid=2002");
        await("/rcv/aclk", "itemid=2001");
        // read gives an empty string for a missing file too, so this passes whether the store
        // deleted the file or emptied it.
        assertEquals("", read(file));
    }

    @Test
    public void intervalPolicySendsOnTheTimer() throws Exception {
        // The test expects sends over the EDGE connection below under sendNet ALL with a 1 s
        // interval; the next setUp cancels the timer this starts.
        app.getSharedPreferences("magent_config", Context.MODE_PRIVATE).edit().putString("sendPolicy", "INTERVAL")
                .putString("sendNet", "ALL").putString("sendInterval", "1").commit();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        MAgent.onEvent(app, "comment", "Recomm_comment", "{\"spot\":\"s\",\"set\":\"1\",\"item\":\"3001\"}");
        MAgent.onEvent(app, "comment", "Recomm_comment", "{\"spot\":\"s\",\"set\":\"1\",\"item\":\"3002\"}");
        String record = await("/rcv/acomment", "item=3002");
        assertTrue(record, record.contains("event=comment\t"));
        await("/rcv/acomment", "item=3001");
    }

    @Test
    public void storeKeepsOneFilePerTypeAndSendsEachToItsPath() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        OfflineDataStore store = new OfflineDataStore(app, new ConfigHandle(app));
        // Each row is request type, offline file and collector path. For example, a null type
        // lands in postdata.bin and is posted to /rcv/m, and Recomm_like lands in nlikedata.bin
        // and is posted to /rcv/afav.
        String[][] cases = {{null, "postdata.bin", "/rcv/m"}, {"Recomm_cli", "aclkdata.bin", "/rcv/aclk"},
                {"Recomm_share", "nsharedata.bin", "/rcv/ashare"}, {"Recomm_push", "npushdata.bin", "/rcv/apush"},
                {"Recomm_comment", "ncommentdata.bin", "/rcv/acomment"}, {"Recomm_like", "nlikedata.bin", "/rcv/afav"},
                {"Marketing", "marketdata.bin", "/lbm/m"}};
        String dir = (String) field(OfflineDataStore.class, "dataDir").get(store);
        for (String[] c : cases) {
            assertTrue(store.saveOffline("rec=" + c[1] + "\tx=4001", new SendRequest(app, "e", c[0], "{}")));
            // Exact equality shows that the file held just this one line, ended by a newline.
            assertEquals("rec=" + c[1] + "\tx=4001\n", LogCodec.decode(read(new File(dir, c[1]))));
        }
        store.sendOfflineData("WIFI", true, null);
        for (String[] c : cases) {
            await(c[2], "rec=" + c[1] + "\tx=4001");
            assertEquals("", read(new File(dir, c[1])));
        }
    }

    @Test
    public void fullFileKeepsItsNewerHalfOnCardAndPhone() throws Exception {
        for (String state : new String[]{Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED}) {
            ShadowEnvironment.setExternalStorageState(state);
            OfflineDataStore store = new OfflineDataStore(app, new ConfigHandle(app));
            String dir = (String) field(OfflineDataStore.class, "dataDir").get(store);
            assertTrue(store.saveOffline("post=5001", null));
            StringBuilder full = new StringBuilder();
            // Writes 3000 encoded lines, each old=i followed by 1000 NUL characters, straight into
            // the Recomm_cli file so the next save must trim it.
            for (int i = 0; i < 3000; i++) {
                full.append(LogCodec.encode("old=" + i + new String(new char[1000]))).append('\n');
            }
            Files.write(new File(dir, "aclkdata.bin").toPath(), full.toString().getBytes("UTF-8"));
            assertTrue(store.saveOffline("clk=5002", new SendRequest(app, "e", "Recomm_cli", "{}")));
            String kept = LogCodec.decode(read(new File(dir, "aclkdata.bin")));
            // Worked case: of old=0 to old=2999 the first 1500 are dropped, so the file starts at
            // old=1500 and ends with old=2999's NULs, a newline, then clk=5002.
            assertTrue(state, kept.startsWith("old=1500\0") && kept.endsWith("\0\nclk=5002\n"));
            assertEquals(state, "post=5001\n", LogCodec.decode(read(new File(dir, "postdata.bin"))));
        }
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls every 100 ms for up to 10 s and returns the first record on path that contains part;
     * on timeout it fails, listing what did arrive.
     */
    private String await(String path, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<String> records = collector.received(path);
            for (String r : records) {
                if (r.contains(part)) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(part + " not received on " + path + ": " + collector.received(path));
    }

    private static String read(File f) throws Exception {
        if (!f.exists()) {
            return "";
        }
        // The \A delimiter makes the whole file one token; an empty file has no token and gives an
        // empty string.
        Scanner s = new Scanner(f, "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
