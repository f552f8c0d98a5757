package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.http.util.EncodingUtils;

public class OfflineDataStore {
    protected String cacheDir;
    private String dataDir;

    /**
     * Returns the file's content decoded as UTF-8, or "" when the file is absent or reading fails.
     */
    private String readCommentData2(boolean cleanAfterRead) {
        try {
            DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
            FileInputStream fileInputStream = null;
            File file = null;
            try {
                File dir = new File(dataDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // dataDir is joined without a separator, so it must already end with one.
                file = new File(dataDir + "ncommentdata.bin");
                if (!file.exists()) {
                    // A missing file is not created here and so is never truncated.
                    return "";
                }
                fileInputStream = new FileInputStream(file);
                byte[] bytes = new byte[fileInputStream.available()];
                fileInputStream.read(bytes);
                return EncodingUtils.getString(bytes, "UTF-8");
            } catch (Throwable t) {
                DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e381", t);
                return "";
            } finally {
                // Truncation runs only once the stream was opened, after closing it, even when the
                // read or close threw.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Throwable t) {
                        DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e382", t);
                    } finally {
                        // Truncate the file once its content has been read
                        if (cleanAfterRead && file != null) {
                            PrintWriter printWriter = null;
                            try {
                                // Opening with append=false empties the file; nothing is written.
                                printWriter = new PrintWriter(new FileWriter(file, false));
                                printWriter.flush();
                            } catch (Throwable t) {
                                DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e383", t);
                            } finally {
                                if (printWriter != null) {
                                    printWriter.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
