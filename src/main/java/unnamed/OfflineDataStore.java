/*
 * saveOffline encodes each record with LogCodec and appends it as one line to a file chosen by the
 * request type. The file is on the SD card when initPaths found the card writable, and in the
 * app's files directory otherwise. sendOfflineData compares the network type with the allowed
 * policy, then reads and empties each of the seven type files, keeps lines longer than five
 * characters and posts each non-empty set on its own thread to a path under the root URL. Saving
 * sets the static sending flag to true, and a send pass that runs clears it. initPaths must run
 * before any read or write, and it runs again after a failed write to choose the storage location
 * afresh.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.belratix.android.MAgent;
import com.belratix.android.handle.ConfigHandle;
import com.belratix.android.tools.AndroidUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Buffers analytics records in per-type files under dataDir and uploads them when the network type
 * is allowed. The enabled, sending and path state is static, so it is shared by every instance in
 * the process.
 */
public class OfflineDataStore {


    /**
     * Cleared by sendWhenNetAllowed when its first branch runs. While it is true, a mobile network
     * under an "ALL" policy also takes that first branch.
     */
    public static boolean enabled = false;
    /**
     * Set by initPaths. It is true when the card root is non-empty and writable, and saveOffline
     * and every load method test it to choose the card files.
     */
    protected static boolean sdCardReady;
    /**
     * Card root path from initPaths, or "" when the card is not mounted.
     */
    protected static String sdRoot = "";
    /**
     * Phone-storage directory: the app's files directory plus "/magent/". Set by initPaths and
     * read by readCacheFile and the *Data readers.
     */
    protected String cacheDir;
    /**
     * True when cacheDir exists or could be created. The load methods read phone files only while
     * it is true and the card is not ready.
     */
    protected static boolean phoneRootOk;
    /**
     * Directory used by both save methods and the *File readers. It is the card's "/magent/"
     * folder when the card is ready, otherwise the same string as cacheDir.
     */
    private String dataDir;
    /**
     * Last text read by readCacheFile. It is static, so it is shared across instances.
     */
    protected static String cacheContent;
    /**
     * Application context taken in the constructor. Because it is static, each new instance
     * replaces it.
     */
    private static Context appContext;
    private ConfigHandle configHandle;
    private Context context;
    /**
     * Size in bytes above which a type file is halved before the next record is appended.
     */
    private long maxFileSize;
    protected static byte[] buffer;

    /**
     * Reads the named file under cacheDir in one go. Returns "" when the file is missing, empty or
     * unreadable, and closes the stream whenever it was opened.
     */
    private String readCacheFile(String cacheFileName) {
        byte[] bytes;
        String dataBlock = "";
        FileInputStream inputStream = null;
        try {
            File cacheFile = new File(cacheDir + cacheFileName);
            if (!cacheFile.exists()) {
                dataBlock = "";
            } else {
                inputStream = new FileInputStream(cacheFile);
                // available() gives the bytes left in the file, so a length below 1 means an empty
                // file and returns "" before any buffer is allocated.
                int len = inputStream.available();
                if (len < 1) {
                    dataBlock = "";
                    return dataBlock;
                }
                bytes = new byte[len];
                inputStream.read(bytes);
                // new String(bytes) decodes with the platform default charset, while the store
                // readers decode as UTF-8.
                cacheContent = new String(bytes);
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

    /**
     * Backing value for setSending and isSending. Both save paths set it to true, and a send pass
     * that reaches the upload branches sets it to false.
     */
    protected static boolean flag;

    /**
     * Synchronized on the class, so concurrent setters are serialized. isSending reads the value
     * without taking that lock.
     */
    public static synchronized void setSending(boolean bool) {
        flag = bool;
    }

    public static boolean isSending() {
        return flag;
    }

    /**
     * Runs one send pass. It reads the network type and chooses a branch from that type,
     * netAllowed and enabled. For each of the seven record types it then loads and empties the
     * file and uploads the lines. The order is fixed: post, click, share, push, comment, like,
     * then market. The two upload branches differ only in whether enabled is cleared.
     */
    private void sendWhenNetAllowed(String netAllowed, SendRequest sendRequest) {
        DebugLog.logMessage("-----------------netAllowed checking");

        String netInfo = AndroidUtils.getNetworkType(this.context);

        DebugLog.logMessage("-----------------netInfo=" + netInfo + ",netAllowed=" + netAllowed);
        DebugLog.logMessage("-----------------netInfo=" + configHandle.getConfig("sendPolicy"));

        // Returns before any flag is touched, so enabled and the sending flag keep their values
        // for the next call.
        if (netInfo.equals("CHECKING")) { // 没有获取到网络，则继续等待
            DebugLog.logMessage("-----------------NET_NULL,return.");
            return;
        }
        // With netInfo "WIFI", this branch is taken whatever netAllowed or enabled hold. Otherwise
        // it needs enabled to be true and netAllowed to be "ALL" on "2G", "3G" or "4G". For
        // example, netAllowed "ALL" on "4G" with enabled false skips this branch and reaches the
        // else-if below.
        if (netInfo.equals("WIFI") || (enabled && ((netAllowed.equals("ALL") && (netInfo.equals("2G") || netInfo.equals("3G") || netInfo.equals("4G") || netInfo.equals("WIFI"))) || (netAllowed.equals("WIFI") && netInfo.equals("WIFI"))))) {
            // Cleared before uploading, so later passes on a mobile network take the second branch
            // until enabled is set again.
            enabled = false;
            DebugLog.logMessage("-----------------1-netAllowed!");
            // 进行数据的发送，WIFI或者运营商网络
            String[] arr1 = loadPostUuids();
            String[] arr2 = loadRecommendUuids();
            String[] arr3 = loadMarketUuids();
            String[] arr4 = loadShareUuids();
            String[] arr5 = loadPushUuids();
            String[] arr6 = loadCommentUuids();
            String[] arr7 = loadLikeUuids();

            // A load returns null when its file was missing, empty or unreadable, or when no store
            // is usable. That case goes to the else branch.
            if (arr1 != null && !arr1.equals("null") && arr1.length >= 1) {
                // The current time in milliseconds goes into the tm query parameter, so each
                // request URL differs from the last.
                String url1 = MAgent.getRootUrl(this.context) + "/rcv/m?tm=" + System.currentTimeMillis();
                DebugLog.logMessage("send preparing to " + url1);
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0; i < arr1.length; i++) {
                    String uuidStr = arr1[i];
                    DebugLog.logMessage("b:::" + uuidStr);
                    // Lines of five characters or fewer, including blank ones, are dropped. For
                    // the lines "abc" and "uuid=12345", the body is "uuid=12345\n". Every kept
                    // line ends with a newline, so a non-empty body does too.
                    if (uuidStr.length() > 5) {
                        sb1.append(uuidStr + "\n");
                    }
                }
                String ss1 = sb1.toString();
                DebugLog.logMessage("send to log" + LogCodec.decode(ss1));
                // The upload runs on a new thread, so the pass does not wait for a response, and
                // up to seven uploads can run at the same time.
                new Thread(new UploadTask(url1, ss1, "UTF-8")).start();
            } else {
                // With no records of this type, the sending flag is cleared and the remaining
                // types are still processed.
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

            // Market records go last and to a path outside /rcv. When they are present, the pass
            // ends here: the flag is cleared and the early return skips the fall-through at the
            // end.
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
                // Cleared as soon as the thread is started, not when the upload finishes.
                setSending(false);
                DebugLog.logMessage("_sendOfflineDataZip, 满足发送条件,发送...");
                return;
            }
        } else if (netInfo.equals("WIFI") || (netAllowed.equals("ALL") && (netInfo.equals("2G") || netInfo.equals("3G") || netInfo.equals("4G") || netInfo.equals("WIFI"))) || (netAllowed.equals("WIFI") && netInfo.equals("WIFI"))) {
            DebugLog.logMessage("-----------------netAllowed!");
            String[] arr1 = loadPostUuids();
            String[] arr2 = loadRecommendUuids();
            String[] arr3 = loadMarketUuids();
            String[] arr4 = loadShareUuids();
            String[] arr5 = loadPushUuids();
            String[] arr6 = loadCommentUuids();
            String[] arr7 = loadLikeUuids();

            // Same loads, uploads, order and length filter as the first branch.
            if (arr1 != null && !arr1.equals("null") && arr1.length >= 1) {
                String url1 = MAgent.getRootUrl(this.context) + "/rcv/m?tm=" + System.currentTimeMillis();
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

            // As in the first branch, present market records end the pass with the flag cleared
            // and an early return.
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
            // Examples are netAllowed "WIFI" on "4G", or a netInfo other than the listed names.
            // The stored files and the sending flag are left as they were.
            DebugLog.logMessage("_sendOfflineDataZip, 不满足发送条件");
            return;
        }
        // Reached from either upload branch when the market file gave nothing, so a pass that
        // uploads ends with the sending flag cleared either way.
        setSending(false);
        DebugLog.logMessage("send market_log  nothing");
    }

    /**
     * Compares the storage state with "mounted", the Environment.MEDIA_MOUNTED value. Any
     * exception counts as not mounted.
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
    private boolean saveLineToCard(String msg, SendRequest sendRequest) {
        // Returns true once the record is appended and flushed, and false on any failure. The
        // finally block sets the sending flag to true in both cases.
        BufferedWriter writer = null;
        try {
            File writeDir = new File(this.dataDir);
            if (!writeDir.exists()) {
                // Creates dataDir when it is missing. If it still cannot be created, opening the
                // FileWriter throws, and the catch runs initPaths again.
                writeDir.mkdirs();
            }
            // 按请求类型分发到各个文件上
            File dataFile;
            // Type names map to files. Recomm_cli goes to aclkdata.bin and Marketing to
            // marketdata.bin. Recomm_share, Recomm_push, Recomm_comment and Recomm_like go to
            // their n*data.bin files. A null request or any other type goes to postdata.bin. These
            // names must match the ones the readers use at send time.
            if (null != sendRequest && "Recomm_cli".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "aclkdata.bin");
            } else if (null != sendRequest && "Marketing".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "marketdata.bin");
            } else if (null != sendRequest && "Recomm_share".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "nsharedata.bin");
            } else if (null != sendRequest && "Recomm_push".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "npushdata.bin");
            } else if (null != sendRequest && "Recomm_comment".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "ncommentdata.bin");
            } else if (null != sendRequest && "Recomm_like".equals(sendRequest.getType())) {
                dataFile = new File(this.dataDir + "nlikedata.bin");
            } else {
                dataFile = new File(this.dataDir + "postdata.bin");
            }

            List<String> list = new ArrayList<String>();
            // Only used together with an existing file. A low figure forces halving even when the
            // file is below maxFileSize.
            float freeSDCardMemory = AndroidUtils.getFreeSdCardMemory();
            DebugLog.logMessage("file=" + dataFile);
            DebugLog.logMessage("freeSDCardMemory=" + freeSDCardMemory);
            DebugLog.logMessage("缓存在SD卡上的文件大小:" + ((double) dataFile.length() / 1024d / 1024d) + "m, 限制大小:" + (maxFileSize / 1024d / 1024d) + "m");
            // Halving happens when the file exceeds maxFileSize or when the free-space figure is
            // at or below 0.1. A missing file skips this step, and the new record starts the file.
            if (dataFile.exists() && ((dataFile.length() > maxFileSize) || freeSDCardMemory <= 0.1)) {
                // 超标时只保留后一半的记录
                DebugLog.logMessage("_saveLine2SDCardStorage文件大小超标，需要减半");
                // Reading with cleanAfterRead true empties the file, so the append below rewrites
                // the kept half followed by the new record. The kept lines are still in their
                // stored encoded form and are written back without encoding them again.
                String postFile = readStored(dataFile, true);
                if (postFile != null && postFile.length() > 0) {
                    String[] mb = postFile.split("\n");
                    // For example, 5 stored lines give 5 / 2 = 2, so indices 2, 3 and 4, the three
                    // newest lines, are kept. A single line gives 1 / 2 = 0 and is kept. Each kept
                    // line is trimmed, and blank lines are dropped.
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
            // A failed write recomputes the static paths, so if the card has become unusable, the
            // next saveOffline writes to phone storage. The failed record is not retried here.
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
            setSending(true); // 必须标记可以上传
        }
    }

	protected static boolean sending;

	/**
	 * Uses the same halving and append scheme as saveLineToCard, for when the card is not ready.
	 * Unlike the card path, an error during the size check or halving is swallowed, so the new
	 * record is still appended. A failed write runs initPaths again without logging.
	 */
	@SuppressLint("WorldWriteableFiles")
	private boolean saveLineToPhone(String str, SendRequest request) {
		BufferedWriter bw = null;
		try {
			// Creates cacheDir so that dataDir, which initPaths sets equal to cacheDir when the
			// card is not ready, exists before the writer opens.
			File file = new File(this.cacheDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (request != null && "Recomm_cli".equals(request.getType())) {
				file = new File(this.dataDir + "aclkdata.bin");
			} else if (request != null && "Marketing".equals(request.getType())) {
				file = new File(this.dataDir + "marketdata.bin");
			} else if (request != null && "Recomm_share".equals(request.getType())) {
				file = new File(this.dataDir + "nsharedata.bin");
			} else if (request != null && "Recomm_push".equals(request.getType())) {
				file = new File(this.dataDir + "npushdata.bin");
			} else if (request != null && "Recomm_comment".equals(request.getType())) {
				file = new File(this.dataDir + "ncommentdata.bin");
			} else if (request != null && "Recomm_like".equals(request.getType())) {
				file = new File(this.dataDir + "nlikedata.bin");
			} else {
				file = new File(this.dataDir + "postdata.bin");
			}
			List<String> oldLines = new ArrayList();
			try {
				float freeMb = AndroidUtils.getFreeStorage();
				// Dividing by 1.048576E06, which is 1024 * 1024, shows both sizes in MiB.
				DebugLog.logMessage("缓存在手机存储上的文件大小:" + (((double) file.length()) / 1.048576E06) + "m, 限制大小:" + (((double) this.maxFileSize) / 1.048576E06) + "m");
				// Too large or low on storage: keep only the newer half of the stored lines
				if (file.exists() && (file.length() > this.maxFileSize || ((double) freeMb) <= 0.1d)) {
					DebugLog.logMessage("_saveLine2PhoneStorage文件大小超标，需要减半");
					String storedText = readStored(file, true);
					if (storedText != null && storedText.length() > 0) {
						String[] lines = storedText.split("\n");
						// For example, 7 lines give a size of 3, keeping indices 3 to 6.
						int size = lines.length / 2;
						for (int i = size; i < lines.length; i++) {
							String line = lines[i];
							if (line != null) {
								line = line.trim();
								if (line.length() > 0) {
									oldLines.add(line);
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				// Any error here is printed and ignored. The record is still appended, after
				// whatever lines oldLines already holds.
				t.printStackTrace();
			}
			bw = new BufferedWriter(new FileWriter(file, true));
			if (oldLines.size() > 0) {
				for (String s : oldLines) {
					bw.write(s + "\n");
				}
			}
			bw.write(LogCodec.encode(str) + "\n");
			bw.flush();
			return true;
		} catch (Throwable th) {
			// Returns false after recomputing the paths. The finally block still sets the sending
			// flag to true.
			initPaths();
			return false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
			setSending(true);
		}
	}

	/**
	 * Reads and empties the post file from the active store and returns its lines. Returns null
	 * when nothing was read. The card is preferred, and phone storage is read only when the card
	 * is not ready and phoneRootOk holds.
	 */
	private synchronized String[] loadPostUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readPostFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readPostData(true);
		}
		DebugLog.logMessage("offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		// String.split drops trailing empty strings, so "a\nb\n" gives two elements. Content made
		// only of newlines gives an empty array, which the size check below turns into null.
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		// Every split line is copied into the list, blank ones included. The five-character filter
		// is applied later, in sendWhenNetAllowed.
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	/**
	 * Same flow as loadPostUuids, for the click file aclkdata.bin that feeds the /rcv/aclk upload.
	 */
	private synchronized String[] loadRecommendUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readAclkFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readAclkData(true);
		}
		DebugLog.logMessage("offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	/**
	 * Same flow as loadPostUuids, for marketdata.bin that feeds the /lbm/m upload.
	 */
	private synchronized String[] loadMarketUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readMarketFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readMarketData(true);
		}
		DebugLog.logMessage("offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	/**
	 * Same flow as loadPostUuids, for nsharedata.bin that feeds the /rcv/ashare upload.
	 */
	private synchronized String[] loadShareUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readShareFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readShareData(true);
		}
		DebugLog.logMessage("share offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	/**
	 * Same flow as loadPostUuids, for npushdata.bin that feeds the /rcv/apush upload.
	 */
	private synchronized String[] loadPushUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readPushFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readPushData(true);
		}
		DebugLog.logMessage("share offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	/**
	 * Returns the whole post file under dataDir as UTF-8, or "" when it is missing or on error.
	 * With cleanAfterRead, it then empties the file. The return value is computed before the
	 * finally blocks run, so the content is captured before truncation.
	 */
	private String readPostFile(boolean cleanAfterRead) {
		DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
		File fstream = null;
		FileInputStream in = null;
		try {
			File dir = new File(this.dataDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fstream = new File(this.dataDir + "postdata.bin");
			if (!fstream.exists()) {
				return "";
			}
			in = new FileInputStream(fstream);
			// Sizes the buffer from available(), the bytes left in the file, and fills it with a
			// single read. An empty file decodes to "".
			byte[] bs = new byte[in.available()];
			in.read(bs);
			return EncodingUtils.getString(bs, "UTF-8");
		} catch (Throwable e) {
			DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常1", e);
			// Clearing the flag stops the finally block from emptying a file whose content was not
			// returned, when the error happened after the stream was opened.
			cleanAfterRead = false;
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e2) {
					DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常2", e2);
				} finally {
					// Empty the file once it has been read
					if (cleanAfterRead && fstream != null) {
						PrintWriter pw = null;
						try {
							// Opening a FileWriter with append set to false truncates the file to
							// zero length; nothing is written to it.
							pw = new PrintWriter(new FileWriter(fstream, false));
							pw.flush();
						} catch (Throwable e3) {
							DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常3", e3);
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

	/**
	 * 读取评论中的数据
	 */
	private synchronized String[] loadCommentUuids() {
		// 存在sd卡并且使用sd卡可读写
		String readed = "";
		// Same source choice as loadPostUuids, for ncommentdata.bin that feeds the /rcv/acomment
		// upload.
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0
				&& !sdRoot.equalsIgnoreCase("null")) {
			readed = readCommentFile(true);
		} else {
			// 存在手机内置存储并且使用手机内置存储可读写
			if (phoneRootOk && context != null) {
				readed = readCommentData(true);
			}
		}
		DebugLog.logMessage("comment offline.read:" + readed + ",issdok:"
				+ sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);

		if (readed == null || readed.length() <= 0) {
			return null;
		}
		String[] array = readed.split("\n");
		List<String> existsUuid = new ArrayList<String>();
		for (String uuid : array) {
			uuid.startsWith("uuid");
			existsUuid.add(uuid);// 加到列表中
		}
		if (existsUuid.size() < 1) {
			return null;
		}
		String[] uuids = new String[existsUuid.size()];
		existsUuid.toArray(uuids);// 把离线的数据放入数组
		return uuids;
	}

	/**
	 * 点击记录中读取数据
	 * 
	 * @param cleanAfterRead
	 */
	private String readAclkFile(boolean cleanAfterRead) {
		// Same read-then-truncate flow as readPostFile, for aclkdata.bin under dataDir. Here the
		// catch does not return, so the error path falls through to the final return.
		DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
		FileInputStream fileInputStream = null;
		PrintWriter out = null;
		File file = null;
		try {
			File dir = new File(dataDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dataDir + "aclkdata.bin");
			if (!file.exists()) {
				return "";
			}
			fileInputStream = new FileInputStream(file);
			byte[] tempbuffer = new byte[fileInputStream.available()];
			fileInputStream.read(tempbuffer);
			return (EncodingUtils.getString(tempbuffer, "UTF-8"));
		} catch (Throwable ex) {
			DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常1", ex);
			cleanAfterRead = false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Throwable ex) {
					DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常2", ex);
				} finally {
					// 清空文件内容
					if (cleanAfterRead && file != null) {
						try {
							out = new PrintWriter(new FileWriter(file, false));
							out.flush();
						} catch (Throwable ex) {
							DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常3", ex);
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
				}
			}
		}
		// Reached only after the catch, which has already logged the error.
		return "";
	}

	/**
	 * Path of the primary external storage directory. initPaths calls it only after
	 * isSdCardMounted returns true.
	 */
	private static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 点赞记录中读取数据
	 */
	private synchronized String[] loadLikeUuids() {
		// 存在sd卡并且使用sd卡可读写
		String readed = "";
		// Same source choice as loadPostUuids, for nlikedata.bin that feeds the /rcv/afav upload.
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0
				&& !sdRoot.equalsIgnoreCase("null")) {
			readed = readLikeFile(true);
		} else {
			// 存在手机内置存储并且使用手机内置存储可读写
			if (phoneRootOk && context != null) {
				readed = readLikeData(true);
			}
		}
		DebugLog.logMessage("comment like offline.read:" + readed + ",issdok:"
				+ sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:"
				+ sdRoot);

		if (readed == null || readed.length() <= 0) {
			return null;
		}
		String[] array = readed.split("\n");
		List<String> existsUuid = new ArrayList<String>();
		for (String uuid : array) {
			uuid.startsWith("uuid");
			existsUuid.add(uuid);// 加到列表中
		}
		if (existsUuid.size() < 1) {
			return null;
		}
		String[] uuids = new String[existsUuid.size()];
		existsUuid.toArray(uuids);// 把离线的数据放入数组
		return uuids;
	}

	/**
	 * Charset used to decode store files in readMarketFile and readStored.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Returns "" when the file is missing or any error occurs. With cleanAfterRead, the file is
	 * emptied only if it was opened and read.
	 */
	private String readMarketFile(boolean cleanAfterRead) {
		DebugLog.logMessage("cleanAfterRead="+cleanAfterRead);
		File file=null;
		FileInputStream fis=null;
		try {
			File filesDir = new File(this.dataDir);
			if(!filesDir.exists()) {
				filesDir.mkdirs();
			}
			file = new File(this.dataDir + "marketdata.bin");
			if (!file.exists()) {
				return "";
			}
			
			fis = new FileInputStream(file);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			String data = EncodingUtils.getString(buffer, CHARSET);
			return data;

		} catch (Throwable e) {
			DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常1", e);
			cleanAfterRead = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e2) {
					DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常2", e2);
				} finally {
					// empty the file once it has been read
					if (cleanAfterRead && file != null) {
						PrintWriter fot = null;
						try {
							FileWriter fw = new FileWriter(file,false);// overwrite
							fot = new PrintWriter(fw);
							fot.flush();
						} catch (Throwable e3) {
							DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常3", e3);
						} finally {
							if (fot != null) {
								fot.close(); // close the file writer
							}
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Needs context to be set. The constructor assigns it before initPaths calls this method.
	 */
	private String getFilesPath() {
		return context.getFilesDir().getPath();
	}

    protected String label;

    /**
     * Returns the whole store file as UTF-8 text, or "" when the file is absent or any step
     * throws. With clean set, the file is emptied after a successful read.
     */
    private String readPushFile(boolean clean) {
        DebugLog.logMessage("cleanAfterRead=" + clean);
        PrintWriter pw = null;
        FileInputStream fis = null;
        File storeFile = null;
        try {
            File dirFile = new File(this.dataDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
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
            clean = false;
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

    /**
     * Same read-then-truncate flow as readPostFile, for ncommentdata.bin under dataDir.
     */
    private String readCommentFile(boolean cleanAfterRead) {
        try {
            DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
            FileInputStream fileInputStream = null;
            File file = null;
            try {
                File dir = new File(dataDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dataDir + "ncommentdata.bin");
                if (!file.exists()) {
                    return "";
                }
                fileInputStream = new FileInputStream(file);
                byte[] bytes = new byte[fileInputStream.available()];
                fileInputStream.read(bytes);
                return EncodingUtils.getString(bytes, "UTF-8");
            } catch (Throwable t) {
                DebugLog.logErrorWithMessage("\u8bfb\u53d6SDCard\u4e2d\u7684\u5185\u5bb9\u65f6\u53d1\u751f\u5f02\u5e381", t);
                cleanAfterRead = false;
                return "";
            } finally {
                // Truncation runs only once the stream was opened and read, after closing it, even
                // when the close threw.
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
            // Any Throwable that still escapes the inner blocks reaches loadCommentUuids wrapped
            // in a RuntimeException.
            throw new RuntimeException(undeclared);
        }
    }

    /**
     * context must be assigned before initPaths, which reads it through getFilesPath. Because the
     * path fields are static, each new instance recomputes them for all instances.
     */
    public OfflineDataStore(Context context, ConfigHandle configHandle) {
        this.context = context;
        appContext = context.getApplicationContext();
        this.configHandle = configHandle;
        // 2 * 1024 * 1024 = 2,097,152 bytes per type file before the save paths halve it.
        this.maxFileSize = 2 * 1024 * 1024;
        initPaths();
    }

    /**
     * The SD card is used when it is mounted and writable, otherwise the app's files directory;
     * dataDir is where records are written, cacheDir the phone-storage directory.
     */
    private void initPaths() {
        // An unmounted card leaves sdRoot empty, which also makes sdCardReady false on the next
        // line.
        sdRoot = isSdCardMounted() ? getExternalStoragePath() : "";
        // A card that is mounted but not writable sends all reads and writes to phone storage.
        sdCardReady = sdRoot.length() > 0 && new File(sdRoot).canWrite();
        cacheDir = getFilesPath() + "/magent/";
        // mkdirs runs only when the directory is missing. phoneRootOk is false when the directory
        // neither exists nor can be created.
        phoneRootOk = new File(cacheDir).isDirectory() || new File(cacheDir).mkdirs();
        // With a writable card, dataDir is the card root plus "/magent/". Otherwise it is the same
        // string as cacheDir, which the phone-side writer and readers rely on.
        dataDir = sdCardReady ? sdRoot + "/magent/" : cacheDir;
    }

    /** Stores one built record in the file of its type, on the SD card or in phone storage. */
    public synchronized boolean saveOffline(String msg, SendRequest sendRequest) {
        // A root equal to the text "null", in any letter case, is treated like an empty one, and
        // the record goes to phone storage.
        if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
            return saveLineToCard(msg, sendRequest);
        }
        return saveLineToPhone(msg, sendRequest);
    }

    /** Uploads the stored records of every type when netAllowed permits the current network. */
    public synchronized void sendOfflineData(String netAllowed, boolean zip, SendRequest sendRequest) {
        // This holds the instance lock that saveOffline also takes, so a save on the same instance
        // cannot append between a file's read and its truncation.
        sendWhenNetAllowed(netAllowed, sendRequest);
    }

    /**
     * The *Data readers use cacheDir, while the *File readers use dataDir. When the card is not
     * ready, both point to the same directory.
     */
    private String readPostData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "postdata.bin"), cleanAfterRead);
    }

    private String readAclkData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "aclkdata.bin"), cleanAfterRead);
    }

    private String readMarketData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "marketdata.bin"), cleanAfterRead);
    }

    private String readShareData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "nsharedata.bin"), cleanAfterRead);
    }

    private String readPushData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "npushdata.bin"), cleanAfterRead);
    }

    private String readCommentData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "ncommentdata.bin"), cleanAfterRead);
    }

    private String readLikeData(boolean cleanAfterRead) {
        return readStored(new File(cacheDir + "nlikedata.bin"), cleanAfterRead);
    }

    /**
     * Unlike the other *File readers, the share and like readers reuse readStored, which returns
     * "" for a missing file without creating dataDir.
     */
    private String readShareFile(boolean cleanAfterRead) {
        return readStored(new File(dataDir + "nsharedata.bin"), cleanAfterRead);
    }

    private String readLikeFile(boolean cleanAfterRead) {
        return readStored(new File(dataDir + "nlikedata.bin"), cleanAfterRead);
    }

    /** The file as UTF-8 text ("" when missing or unreadable), emptied afterwards when asked. */
    private synchronized String readStored(File file, boolean cleanAfterRead) {
        // A missing file returns "" without creating any directory.
        if (!file.exists()) {
            return "";
        }
        String data = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            data = EncodingUtils.getString(bytes, CHARSET);
            // The stream is closed and set to null before truncating, so the file is not held open
            // while it is emptied and the finally block does not close it twice.
            in.close();
            in = null;
            if (cleanAfterRead) {
                // Wrapping a fresh FileWriter with append set to false and closing it at once
                // leaves the file at zero bytes.
                new PrintWriter(new FileWriter(file, false)).close();
            }
        } catch (Throwable e) {
            // If truncation fails, data already holds the content and is still returned, while the
            // file keeps its records, so the same lines are read again on the next pass.
            DebugLog.logErrorWithMessage("offline read " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return data;
    }
}
