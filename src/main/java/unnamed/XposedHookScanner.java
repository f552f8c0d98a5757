/*
 * Reads the member keys held in Xposed's reflection caches, when that helper class can be loaded,
 * and reports the keys that match a fixed list of device and system APIs. The singleton runs scan
 * once in its constructor: it loads XposedHelpers through the system class loader, creates an
 * instance and reads its fieldCache, methodCache and constructorCache maps, adding each key
 * outside a few common framework prefixes to detectedHooks. getDetectedHooks then filters those
 * keys by hookSignatures and rewrites them as dotted names. If the class cannot be loaded, the set
 * stays empty.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class XposedHookScanner {

    /**
     * A set, so a key seen in more than one cache is kept once.
     */
    public Set<String> detectedHooks = new HashSet<>();
    private static XposedHookScanner instance;

    /**
     * Each entry is a prefix matched with startsWith; "com.ss." matches any key in that package.
     * No entry is a prefix of another, so a key matches at most one.
     */
    private String[] hookSignatures = new String[]{
            "android.os.Build#SERIAL",
            "android.os.Build#PRODUCT",
            "android.os.Build#DEVICE",
            "android.os.Build#FINGERPRINT",
            "android.os.Build#MODEL",
            "android.os.Build#BOARD",
            "android.os.Build#BRAND",
            "android.os.Build#BOOTLOADER",
            "android.os.Build#HARDWARE",
            "android.os.SystemProperties#get(java.lang.String,java.lang.String)",
            "android.os.SystemProperties#get(java.lang.String)",
            "java.lang.System#getProperty(java.lang.String)",
            "android.telephony.TelephonyManager#getDeviceId()",
            "android.telephony.TelephonyManager#getSubscriberId()",
            "android.net.wifi.WifiInfo#getMacAddress()",
            "android.os.Debug#isDebuggerConnected()",
            "android.app.ActivityManager#isUserAMonkey()",
            "com.ss."};

    private XposedHookScanner(){
        scan();
    }

    /**
     * The first call runs scan on the calling thread while holding the class lock.
     */
    public static XposedHookScanner getInstance() {
        synchronized (XposedHookScanner.class) {
            if (instance == null) {
                instance = new XposedHookScanner();
            }
        }
        return instance;
    }

    /**
     * The parameter hides the static field of the same name. A missing field, a non-map value or a
     * null map is caught and printed, leaving the set as it was.
     */
    private void collectHooks(Object instance, String cacheFieldName) {
        try {
            Class clazz = instance.getClass();
            Field field = clazz.getDeclaredField(cacheFieldName);
            field.setAccessible(true);

            Set<String> keySet = ((HashMap<String, Object>) field.get(instance)).keySet();

            if (keySet == null || keySet.isEmpty())
                return;

            for (String key : keySet) {
                if (key == null || key.length() <= 0)
                    continue;
                // Prefixes are compared in lower case, so "Android.Widget.X" is skipped too.
                if (key.toLowerCase().startsWith("android.support"))
                    continue;
                if (key.toLowerCase().startsWith("javax."))
                    continue;
                if (key.toLowerCase().startsWith("android.webkit"))
                    continue;
                if (key.toLowerCase().startsWith("java.util"))
                    continue;
                if (key.toLowerCase().startsWith("android.widget"))
                    continue;
                if (key.toLowerCase().startsWith("sun."))
                    continue;

                detectedHooks.add(key);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Any failure is swallowed; calling it again adds to the same set.
     */
    public void scan() {
        try {
            Class clz = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers");
            Object instance = clz.newInstance();
            if (instance != null) {
                collectHooks(instance, "fieldCache");
                collectHooks(instance, "methodCache");
                collectHooks(instance, "constructorCache");
            }
        } catch (Throwable e) {

        }
    }

    public ArrayList<String> getDetectedHooks() {
        ArrayList<String> hooks = new ArrayList<>();
        for (String key : detectedHooks) {
            for (String item : hookSignatures) {
                if (key.startsWith(item)) {
                    // E.g. "android.telephony.TelephonyManager#getDeviceId()#exact" becomes
                    // "android.telephony.TelephonyManager.getDeviceId()".
                    String hook = key.replace(")#exact", ")").replace(")#bestmatch", ")");
                    hook = hook.replace("#", ".");
                    if (hook.length() > 0) {
                        hooks.add(hook);
                    }
                }
            }
        }
        return hooks;
    }
}
