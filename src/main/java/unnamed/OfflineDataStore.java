package unnamed;
import android.content.Context;
import android.os.Environment;

import com.belratix.android.MAgent;
import com.belratix.android.handle.ConfigHandle;
import com.belratix.android.tools.AndroidUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffers analytics records in per-type files under DATADIR and uploads them when the network type
 * is allowed. The enabled, sending and path state is static, so it is shared by every instance in
 * the process.
 */
public class OfflineDataStore {


    /**
     * One-shot override. When set, any allowed network triggers the first branch of
     * sendWhenNetAllowed, which clears it again.
     */
    public static boolean enabled = false;
    protected static boolean sdCardReady;
    protected static String sdRoot = "";
    /**
     * Used as a plain string prefix of the file name, so it must end with a path separator.
     */
    protected String CACHEDIR;
    protected static boolean phoneRootOk;
    /**
     * Concatenated directly with names like "postdata.bin", so it must end with a path separator.
     */
    private String DATADIR;
    protected static String cacheContent;
    private static Context appContext;
    private ConfigHandle configHandle;
    private Context context;
    /**
     * Limit in bytes. The log divides it by 1024 twice to print megabytes.
     */
    private long maxFileSize;
    protected static byte[] buffer;

    /**
     * Returns the whole cache file as a string, or "" if the file is missing, empty or unreadable.
     * It also overwrites the static cacheContent as a side effect.
     */
    private String readCacheFile(String cacheFileName) {
        byte[] buff1;
        String dataBlock = "";
        FileInputStream inputStream = null;
        try {
            File cacheFile = new File(CACHEDIR + cacheFileName);
            if (!cacheFile.exists()) {
                dataBlock = "";
            } else {
                inputStream = new FileInputStream(cacheFile);
                // available() stands in for the file length here. Zero means there is nothing to
                // read, and the early return still passes through finally to close the stream.
                int len = inputStream.available();
                if (len < 1) {
                    dataBlock = "";
                    return dataBlock;
                }
                buff1 = new byte[len];
                // Single read into a buffer of the reported size, decoded with the platform
                // default charset.
                inputStream.read(buff1);
                cacheContent = new String(buff1);
                dataBlock = cacheContent != null && !cacheContent.equals("") ? cacheContent : "";
            }
            return dataBlock;
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("读取手机存储中的内容时发生异常", e);
            return dataBlock;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    protected static boolean flag;

    /**
     * Synchronized on the class, but isSending reads without the lock. Callers should not rely on
     * seeing a write from another thread straight away.
     */
    public static synchronized void setSending(boolean bool) {
        flag = bool;
    }

    public static boolean isSending() {
        return flag;
    }

    /**
     * Uploads each record category to its own endpoint on a new thread and does not wait for the
     * result. netAllowed must be non-null; the code compares it with "ALL" and "WIFI". sendRequest
     * is not read here.
     */
    private void sendWhenNetAllowed(String netAllowed, SendRequest sendRequest) {
        DebugLog.logMessage("-----------------netAllowed checking");

        String netInfo = AndroidUtils.getNetworkType(this.context);

        DebugLog.logMessage("-----------------netInfo=" + netInfo + ",netAllowed=" + netAllowed);
        DebugLog.logMessage("-----------------netInfo=" + configHandle.getConfig("sendPolicy"));

        // While the network type is still being detected, return without changing the sending flag
        // so a later call can retry.
        if (netInfo.equals("CHECKING")) { // 没有获取到网络，则继续等待
            DebugLog.logMessage("-----------------NET_NULL,return.");
            return;
        }
        // WIFI always enters this branch, whether or not the override is set. Any other network
        // enters only while enabled is true and netAllowed permits it. The override is then
        // cleared, so it triggers only one send.
        if (netInfo.equals("WIFI") || (enabled && ((netAllowed.equals("ALL") && (netInfo.equals("2G") || netInfo.equals("3G") || netInfo.equals("4G") || netInfo.equals("WIFI"))) || (netAllowed.equals("WIFI") && netInfo.equals("WIFI"))))) {
            enabled = false;
            DebugLog.logMessage("-----------------1-netAllowed!");
            // 进行数据的发送，WIFI或者运营商网络
            String[] arr1 = loadPostUuids();
            String[] arr2 = loadRecommendUuids();
            String[] arr3 = loadLikeUuids();
            String[] arr4 = loadShareUuids();
            String[] arr5 = loadCommentUuids();
            String[] arr6 = loadUuids();
            String[] arr7 = loadUuidsFromSources();

            // arr1.equals("null") compares an array with a string and is never true, so only the
            // null and length checks take effect.
            if (arr1 != null && !arr1.equals("null") && arr1.length >= 1) {
                String url1 = MAgent.getRootUrl(this.context) + "/rcv/m?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url1);
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0; i < arr1.length; i++) {
                    String uuidStr = arr1[i];
                    DebugLog.logMessage("b:::" + uuidStr);
                    // Entries of 5 characters or fewer are dropped. Each kept entry is
                    // newline-terminated, for example "abcdef" becomes "abcdef\n".
                    if (uuidStr.length() > 5) {
                        sb1.append(uuidStr + "\n");
                    }
                }
                String ss1 = sb1.toString();
                DebugLog.logMessage("send to log" + LogCodec.decode(ss1));
                // tm carries the current millisecond time on every request URL.
                new Thread(new UploadTask(url1, ss1, "UTF-8")).start();
            } else {
                // An empty category clears the sending flag even if other categories are still
                // being uploaded on their threads.
                setSending(false);
                DebugLog.logMessage("1-send nothing");
            }

            if (arr2 != null && !arr2.equals("null") && arr2.length >= 1) {
                String url2 = MAgent.getRootUrl(this.context) + "/rcv/aclk?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url2);
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < arr2.length; i++) {
                    String uuidStr = arr2[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb2.append(uuidStr + "\n");
                    }
                }
                String ss2 = sb2.toString();
                DebugLog.logMessage("send to click" + LogCodec.decode(ss2));
                new Thread(new UploadTask(url2, ss2, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1-send recomm_log  nothing");
            }

            if (arr4 != null && !arr4.equals("null") && arr4.length >= 1) {
                String url4 = MAgent.getRootUrl(this.context) + "/rcv/ashare?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url4);
                StringBuilder sb4 = new StringBuilder();
                for (int i = 0; i < arr4.length; i++) {
                    String uuidStr = arr4[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb4.append(uuidStr + "\n");
                    }
                }
                String ss4 = sb4.toString();
                DebugLog.logMessage("send to rshare_log = " + LogCodec.decode(ss4));
                new Thread(new UploadTask(url4, ss4, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1-send rshare_log  nothing");
            }

            if (arr5 != null && !arr5.equals("null") && arr5.length >= 1) {
                String url5 = MAgent.getRootUrl(this.context) + "/rcv/apush?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url5);
                StringBuilder sb5 = new StringBuilder();
                for (int i = 0; i < arr5.length; i++) {
                    String uuidStr = arr5[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb5.append(uuidStr + "\n");
                    }
                }
                String ss5 = sb5.toString();
                DebugLog.logMessage("send to rpush_log = " + LogCodec.decode(ss5));
                new Thread(new UploadTask(url5, ss5, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1-send rpush_log  nothing");
            }

            if (arr6 != null && !arr6.equals("null") && arr6.length >= 1) {
                String url6 = MAgent.getRootUrl(this.context) + "/rcv/acomment?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url6);
                StringBuilder sb6 = new StringBuilder();
                for (int i = 0; i < arr6.length; i++) {
                    String uuidStr = arr6[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb6.append(uuidStr + "\n");
                    }
                }
                String ss6 = sb6.toString();
                DebugLog.logMessage("send to rcomment_log = " + LogCodec.decode(ss6));
                new Thread(new UploadTask(url6, ss6, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1-send rcomment_log  nothing");
            }

            if (arr7 != null && !arr7.equals("null") && arr7.length >= 1) {
                String url7 = MAgent.getRootUrl(this.context) + "/rcv/afav?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url7);
                StringBuilder sb7 = new StringBuilder();
                for (int i = 0; i < arr7.length; i++) {
                    String uuidStr = arr7[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb7.append(uuidStr + "\n");
                    }
                }
                String ss7 = sb7.toString();
                DebugLog.logMessage("send to rlike_log = " + LogCodec.decode(ss7));
                new Thread(new UploadTask(url7, ss7, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1-send rlike_log  nothing");
            }

            // This category is handled last. It is the only one whose presence returns early.
            // Otherwise control falls through to the final setSending(false) after both branches.
            if (arr3 != null && !arr3.equals("null") && arr3.length >= 1) {
                String url3 = MAgent.getRootUrl(this.context) + "/lbm/m?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url3);
                StringBuilder sb3 = new StringBuilder();
                for (int i = 0; i < arr3.length; i++) {
                    String uuidStr = arr3[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb3.append(uuidStr + "\n");
                    }
                }
                String ss3 = sb3.toString();
                DebugLog.logMessage("send to market_log = " + LogCodec.decode(ss3));
                new Thread(new UploadTask(url3, ss3, "UTF-8")).start();
                setSending(false);
                DebugLog.logMessage("_sendOfflineDataZip, 满足发送条件,发送...");
                return;
            }
        } else if (netInfo.equals("WIFI") || (netAllowed.equals("ALL") && (netInfo.equals("2G") || netInfo.equals("3G") || netInfo.equals("4G") || netInfo.equals("WIFI"))) || (netAllowed.equals("WIFI") && netInfo.equals("WIFI"))) {
            DebugLog.logMessage("-----------------netAllowed!");
            String[] arr1 = loadPostUuids();
            String[] arr2 = loadRecommendUuids();
            String[] arr3 = loadLikeUuids();
            String[] arr4 = loadShareUuids();
            String[] arr5 = loadCommentUuids();
            String[] arr6 = loadUuids();
            String[] arr7 = loadUuidsFromSources();

            if (arr1 != null && !arr1.equals("null") && arr1.length >= 1) {
                String url1 = MAgent.getRootUrl(this.context) + "/rcv/m?tm=" + System.currentTimeMillis();
                // In this branch the entry is logged only after the length filter, unlike the
                // other loops.
                DebugLog.logMessage("send preparing to url" + url1);
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0; i < arr1.length; i++) {
                    String uuidStr = arr1[i];
                    if (uuidStr.length() > 5) {
                        DebugLog.logMessage("b:::" + uuidStr);
                        sb1.append(uuidStr + "\n");
                    }
                }
                String ss1 = sb1.toString();
                DebugLog.logMessage("RootUrl1:::" + MAgent.getRootUrl(this.context));
                DebugLog.logMessage("URL::::::" + url1);
                DebugLog.logMessage("MESSAGE::::::" + LogCodec.decode(ss1));
                new Thread(new UploadTask(url1, ss1, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1 send nothing");
            }

            if (arr2 != null && !arr2.equals("null") && arr2.length >= 1) {
                String url2 = MAgent.getRootUrl(this.context) + "/rcv/aclk?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url2);
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < arr2.length; i++) {
                    String uuidStr = arr2[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb2.append(uuidStr + "\n");
                    }
                }
                String ss2 = sb2.toString();
                DebugLog.logMessage("MESSAGE to  cli " + LogCodec.decode(ss2));
                new Thread(new UploadTask(url2, ss2, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("1 send recomm_log  nothing");
            }

            if (arr4 != null && !arr4.equals("null") && arr4.length >= 1) {
                String url4 = MAgent.getRootUrl(this.context) + "/rcv/ashare?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url4);
                StringBuilder sb4 = new StringBuilder();
                for (int i = 0; i < arr4.length; i++) {
                    String uuidStr = arr4[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb4.append(uuidStr + "\n");
                    }
                }
                String ss4 = sb4.toString();
                DebugLog.logMessage("MESSAGE to  rshare_log = " + LogCodec.decode(ss4));
                new Thread(new UploadTask(url4, ss4, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("send rshare_log  nothing");
            }

            if (arr5 != null && !arr5.equals("null") && arr5.length >= 1) {
                String url5 = MAgent.getRootUrl(this.context) + "/rcv/apush?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url5);
                StringBuilder sb5 = new StringBuilder();
                for (int i = 0; i < arr5.length; i++) {
                    String uuidStr = arr5[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb5.append(uuidStr + "\n");
                    }
                }
                String ss5 = sb5.toString();
                DebugLog.logMessage("MESSAGE to  rpush_log = " + LogCodec.decode(ss5));
                new Thread(new UploadTask(url5, ss5, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("send rpush_log  nothing");
            }

            if (arr6 != null && !arr6.equals("null") && arr6.length >= 1) {
                String url6 = MAgent.getRootUrl(this.context) + "/rcv/acomment?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url6);
                StringBuilder sb6 = new StringBuilder();
                for (int i = 0; i < arr6.length; i++) {
                    String uuidStr = arr6[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb6.append(uuidStr + "\n");
                    }
                }
                String ss6 = sb6.toString();
                DebugLog.logMessage("MESSAGE to  rcomment_log = " + LogCodec.decode(ss6));
                new Thread(new UploadTask(url6, ss6, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("send rcomment_log  nothing");
            }

            if (arr7 != null && !arr7.equals("null") && arr7.length >= 1) {
                String url7 = MAgent.getRootUrl(this.context) + "/rcv/afav?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url7);
                StringBuilder sb7 = new StringBuilder();
                for (int i = 0; i < arr7.length; i++) {
                    String uuidStr = arr7[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb7.append(uuidStr + "\n");
                    }
                }
                String ss7 = sb7.toString();
                DebugLog.logMessage("MESSAGE to  rlike_log = " + LogCodec.decode(ss7));
                new Thread(new UploadTask(url7, ss7, "UTF-8")).start();
            } else {
                setSending(false);
                DebugLog.logMessage("send rlike_log  nothing");
            }

            if (arr3 != null && !arr3.equals("null") && arr3.length >= 1) {
                String url3 = MAgent.getRootUrl(this.context) + "/lbm/m?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url3);
                StringBuilder sb3 = new StringBuilder();
                for (int i = 0; i < arr3.length; i++) {
                    String uuidStr = arr3[i];
                    DebugLog.logMessage("b2:::" + uuidStr);
                    if (uuidStr.length() > 5) {
                        sb3.append(uuidStr + "\n");
                    }
                }
                String ss3 = sb3.toString();
                DebugLog.logMessage("send to market_log = " + LogCodec.decode(ss3));
                new Thread(new UploadTask(url3, ss3, "UTF-8")).start();
                setSending(false);
                DebugLog.logMessage("_sendOfflineDataZip, 满足发送条件,发送...");
                return;
            }
        } else {
            // The network is not allowed. Return without touching the sending flag.
            DebugLog.logMessage("_sendOfflineDataZip, 不满足发送条件");
            return;
        }
        // Reached only when the last category (arr3) was empty or null in either sending branch.
        setSending(false);
        DebugLog.logMessage("send market_log  nothing");
    }

    /**
     * "mounted" is the string value of Environment.MEDIA_MOUNTED. Any exception from the query is
     * treated as not mounted.
     */
    public static boolean isSdCardMounted() {
        try {
            return Environment.getExternalStorageState().equals("mounted");
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("判断SDCard时异常", e);
            return false;
        }
    }


    /**
     * 将日志数据写入到本地, msg在内部做一次编码
     */
    private boolean writeLineToFile(String msg, SendRequest sendRequest) {
        // Returns true only after the encoded line is flushed. On any failure it reinitializes the
        // paths and returns false.
        BufferedWriter writer = null;
        try {
            File writeDir = new File(this.DATADIR);
            if (!writeDir.exists()) {
                // The return value of mkdirs is ignored. If the directory still does not exist,
                // opening the writer below throws and the catch handles it.
                writeDir.mkdirs();
            }
            // 按请求类型分发到各个文件上
            File dataFile;
            // A null request or an unrecognised type falls through to postdata.bin, so "Recomm_*"
            // and "Marketing" types must match exactly, including case.
            if (null != sendRequest && "Recomm_cli".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "aclkdata.bin");
            } else if (null != sendRequest && "Marketing".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "marketdata.bin");
            } else if (null != sendRequest && "Recomm_share".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "nsharedata.bin");
            } else if (null != sendRequest && "Recomm_push".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "npushdata.bin");
            } else if (null != sendRequest && "Recomm_comment".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "ncommentdata.bin");
            } else if (null != sendRequest && "Recomm_like".equals(sendRequest.getType())) {
                dataFile = new File(this.DATADIR + "nlikedata.bin");
            } else {
                dataFile = new File(this.DATADIR + "postdata.bin");
            }

            List<String> list = new ArrayList<String>();
            float freeSDCardMemory = AndroidUtils.getFreeSdCardMemory();
            DebugLog.logMessage("file=" + dataFile);
            DebugLog.logMessage("freeSDCardMemory=" + freeSDCardMemory);
            DebugLog.logMessage("缓存在SD卡上的文件大小:" + ((double) dataFile.length() / 1024d / 1024d) + "m, 限制大小:" + (maxFileSize / 1024d / 1024d) + "m");
            // Trimming runs only for an existing file, when it is over maxFileSize or when the
            // reported free SD space is at most 0.1.
            if (dataFile.exists() && ((dataFile.length() > maxFileSize) || freeSDCardMemory <= 0.1)) {
                // 超标时只保留后一半的记录
                DebugLog.logMessage("_saveLine2SDCardStorage文件大小超标，需要减半");
                String postFile = readPostFile(true);
                if (postFile != null && postFile.length() > 0) {
                    String[] mb = postFile.split("\n");
                    // Keeps lines from index length/2 onward. For example, 7 lines gives a start
                    // of 3, so indices 3 to 6 (4 lines) are kept. Blank and whitespace-only lines
                    // are dropped.
                    for (int i = (mb.length / 2); i < mb.length; i++) {
                        String str = mb[i];
                        if (str != null) {
                            String s = str.trim();
                            if (s.length() > 0) {
                                list.add(s);
                            }
                        }
                    }
                }
            }
            //追加的方式
            writer = new BufferedWriter(new FileWriter(dataFile, true));
            if (list.size() > 0) {
                for (String ss : list) {
                    writer.write(ss + "\n");
                }
            }
            // 编码后保存
            String mString = LogCodec.encode(msg);
            writer.write(mString + "\n");
            writer.flush();
            return true;
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("写离线文件失败", e);
            initPaths();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Runs in finally, so the flag is set even when the write failed.
            setSending(true); // 必须标记可以上传
        }
    }
}
