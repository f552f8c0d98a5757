package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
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
 * Keeps offline records as newline-separated lines in per-type .bin files, on the SD card or in
 * phone storage, and reads them back.
 */
public class OfflineDataStore {

	public static boolean enabled;

	private String dataDir;
	private Context context;

	protected static boolean sdCardReady;
	protected static boolean phoneRootOk;
	protected static String sdRoot = "";
	protected String cacheDir;
	private long maxFileSize;
	protected static byte[] buffer;
	protected static String cacheContent;
	protected static boolean sending;

	private static Context appContext;
	private ConfigHandle configHandle;

	@SuppressLint("WorldWriteableFiles")
	private boolean saveLine(String str, SendRequest request) {
		BufferedWriter bw = null;
		try {
			File file = new File(this.cacheDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (request != null && "Recomm_cli".equals(request.getFeedType())) {
				file = new File(this.dataDir + "aclkdata.bin");
			} else if (request != null && "Marketing".equals(request.getFeedType())) {
				file = new File(this.dataDir + "marketdata.bin");
			} else if (request != null && "Recomm_share".equals(request.getFeedType())) {
				file = new File(this.dataDir + "nsharedata.bin");
			} else if (request != null && "Recomm_push".equals(request.getFeedType())) {
				file = new File(this.dataDir + "npushdata.bin");
			} else if (request != null && "Recomm_comment".equals(request.getFeedType())) {
				file = new File(this.dataDir + "ncommentdata.bin");
			} else if (request != null && "Recomm_like".equals(request.getFeedType())) {
				file = new File(this.dataDir + "nlikedata.bin");
			} else {
				file = new File(this.dataDir + "postdata.bin");
			}
			List<String> oldLines = new ArrayList();
			try {
				float freeMb = AndroidUtils.getFreeStorage();
				// 1.048576E06 is 1024 × 1024, so these figures are in MiB; a 2,097,152-byte file
				// logs as 2.0m.
				DebugLog.logMessage("缓存在手机存储上的文件大小:" + (((double) file.length()) / 1.048576E06) + "m, 限制大小:" + (((double) this.maxFileSize) / 1.048576E06) + "m");
				// Too large or low on storage: keep only the newer half of the stored lines
				if (file.exists() && (file.length() > this.maxFileSize || ((double) freeMb) <= 0.1d)) {
					DebugLog.logMessage("_saveLine2PhoneStorage文件大小超标，需要减半");
					String sdText = readPostData(true);
					if (sdText != null && sdText.length() > 0) {
						String[] maxFileSize2 = sdText.split("\n");
						// The lines are appended in order, so the second half is the newest. With
						// 5 lines, size is 2 and indices 2 to 4 are kept.
						int size = maxFileSize2.length / 2;
						for (int i = size; i < maxFileSize2.length; i++) {
							String line = maxFileSize2[i];
							// Blank and whitespace-only lines are dropped, so kept lines are
							// always non-empty and trimmed.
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
				t.printStackTrace();
			}
			// The file is opened in append mode, so existing content stays and the new lines
			// follow it.
			bw = new BufferedWriter(new FileWriter(this.cacheDir + "postdata.bin", true));
			if (oldLines.size() > 0) {
				for (String s : oldLines) {
					bw.write(s + "\n");
				}
			}
			// Each record is one encoded line ending in "\n", which is the separator the readers
			// split on.
			bw.write(LogCodec.encode(str) + "\n");
			bw.flush();
			return true;
		} catch (Throwable th) {
			// Any failure re-initialises the paths and reports false, so the caller can retry.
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
			// This sits in finally, so the sending flag is set on success and on failure alike.
			setSending(true);
		}
	}

	private synchronized String[] loadPostUuids() {
		String connectionData = "";
		// The SD card file is used only when the card is ready and sdRoot is non-empty and not the
		// literal text "null". Otherwise phone storage is read, if available.
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readPostFile(true);
		} else if (phoneRootOk && this.context != null) {
			connectionData = readPostData(true);
		}
		DebugLog.logMessage("offline.read:" + connectionData + ",issdok:" + sdCardReady + ",isphoneroot:" + phoneRootOk + ",sdroot:" + sdRoot);
		// Both "nothing stored" and "no storage available" return null, not an empty array.
		if (connectionData == null || connectionData.length() <= 0) {
			return null;
		}
		String[] uuidList = connectionData.split("\n");
		List<String> uuidTmpList = new ArrayList();
		for (String s : uuidList) {
			s.startsWith("uuid");
			uuidTmpList.add(s);
		}
		// split drops trailing empty strings, so data made only of newlines gives zero lines and
		// returns null here.
		if (uuidTmpList.size() < 1) {
			return null;
		}
		String[] strArr = new String[uuidTmpList.size()];
		uuidTmpList.toArray(strArr);
		uuidList = strArr;
		return uuidList;
	}

	private synchronized String[] loadRecommendUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readDataFile(true);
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

	private synchronized String[] loadLikeUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readMarketData2(true);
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

	private synchronized String[] loadShareUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readAndClear(true);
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

	private synchronized String[] loadCommentUuids() {
		String connectionData = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0 && !sdRoot.equalsIgnoreCase("null")) {
			connectionData = readData(true);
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

	private String readPostFile(boolean cleanAfterRead) {
		DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
		File fstream = null;
		FileInputStream in = null;
		try {
			File dataDir2 = new File(this.dataDir);
			if (!dataDir2.exists()) {
				dataDir2.mkdirs();
			}
			fstream = new File(this.dataDir + "postdata.bin");
			if (!fstream.exists()) {
				// A missing file reads as an empty string, never null, and nothing is truncated.
				return "";
			}
			in = new FileInputStream(fstream);
			// The whole file is loaded into one buffer and decoded as UTF-8.
			byte[] bs = new byte[in.available()];
			in.read(bs);
			return EncodingUtils.getString(bs, "UTF-8");
		} catch (Throwable e) {
			DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常1", e);
			// Any read error is logged and reported as an empty string.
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
							// A FileWriter with append set to false truncates the file to zero
							// length. This runs only when the input stream was opened.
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

}
