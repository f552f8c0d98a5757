package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.http.util.EncodingUtils;

public class OfflineDataStore {
    protected String label;
    private String dataDir;
    private long maxFileSize;

    /**
     * Returns the whole store file as UTF-8 text, or "" when the file is absent or any step
     * throws. With clean set, the file is emptied afterwards.
     */
    private String readData(boolean clean) {
        DebugLog.logMessage("cleanAfterRead=" + clean);
        PrintWriter pw = null;
        FileInputStream fis = null;
        File storeFile = null;
        try {
            File dirFile = new File(this.dataDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // No separator is inserted, so dataDir must already end with one.
            storeFile = new File(this.dataDir + "npushdata.bin");
            if (!storeFile.exists()) {
                return "";
            }
            fis = new FileInputStream(storeFile);
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            String readData = EncodingUtils.getString(buff, "UTF-8");
            return readData;
        } catch (Throwable th) {
            DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e381", th);
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable th) {
                    DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e382", th);
                } finally {
                    // Truncate the file once it has been read
                    if (clean && storeFile != null) {
                        try {
                            // With append set to false, opening the writer cuts the file to zero
                            // length, and nothing is written to it.
                            pw = new PrintWriter(new FileWriter(storeFile, false));
                            pw.flush();
                        } catch (Throwable th) {
                            DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e383", th);
                        } finally {
                            if (pw != null) {
                                pw.close();
                            }
                        }
                    }
                }
            }
        }
    }
}
