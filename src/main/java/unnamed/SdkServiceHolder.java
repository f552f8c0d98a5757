/*
 * Holds one process-wide SdkService, made lazily by SdkCore.create with double-checked locking on
 * a volatile field; get returns null until getOrCreate has run.
 */
package unnamed;

import android.content.Context;

import com.ss.sys.ces.SdkCore;

public class SdkServiceHolder {
    private static volatile SdkService instance;

    public static SdkService get() {
        return instance;
    }

    /**
     * Once an instance exists, context and key from later calls are ignored.
     */
    public static SdkService getOrCreate(Context context, String key) {
        if (instance == null) {
            synchronized (SdkServiceHolder.class) {
                if (instance == null) {
                    instance = SdkCore.create(context, key);
                }
            }
        }
        return instance;
    }
}
