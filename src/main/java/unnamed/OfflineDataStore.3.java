package unnamed;
import android.content.Context;
import android.os.Environment;
import com.belratix.android.handle.ConfigHandle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Static flags and sdRoot are shared by every instance and decide which storage the loaders read.
 */
public class OfflineDataStore {
	private Context context;

	private static Context appContext;// for the app context

	private String dataDir;// 存放数据的目录
	
	protected static boolean sdCardReady = false;// sd card ready flag

	protected static boolean phoneRootOk = false;// phone root ready flag

	protected static String sdRoot = "";
	
	protected String cacheDir;

	protected static byte[] buffer = null;

	protected static String cacheContent = null;

	private ConfigHandle configHandle = null;// 配置处理

	/**
	 * 读取评论中的数据
	 */
	private synchronized String[] loadUuids() {
		// 存在sd卡并且使用sd卡可读写
		String readed = "";
		// SD storage is used only when the flag is set and sdRoot is non-empty and not the text
		// "null" in any case. Otherwise internal storage is read, if allowed. If neither applies,
		// readed stays "" and null is returned.
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0
				&& !sdRoot.equalsIgnoreCase("null")) {
			readed = readCommentData2(true);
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
		// This holds when readed is only newlines: "\n\n".split("\n") gives an empty array.
		if (existsUuid.size() < 1) {
			return null;
		}
		String[] uuids = new String[existsUuid.size()];
		existsUuid.toArray(uuids);// 把离线的数据放入数组
		return uuids;
	}

	/**
	 * 评论中读取数据
	 * 
	 * @param cleanAfterRead
	 */
	private String loadFileFromSDCard(boolean cleanAfterRead) {
		DebugLog.logMessage("cleanAfterRead=" + cleanAfterRead);
		FileInputStream fileInputStream = null;
		PrintWriter out = null;
		File file = null;
		try {
			File dir = new File(dataDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// No separator is added, so dataDir must end with one.
			file = new File(dataDir + "aclkdata.bin");
			// A missing file returns "" without truncating anything, because no stream was opened.
			if (!file.exists()) {
				return "";
			}
			fileInputStream = new FileInputStream(file);
			byte[] tempbuffer = new byte[fileInputStream.available()];
			fileInputStream.read(tempbuffer);
			return (EncodingUtils.getString(tempbuffer, "UTF-8"));
		} catch (Throwable ex) {
			DebugLog.logErrorWithMessage("读取SDCard中的内容时发生异常1", ex);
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
		// Reached only after an exception, so callers cannot tell a failure from an empty file.
		return "";
	}

	private static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 点赞记录中读取数据
	 */
	private synchronized String[] loadNlikeUuids() {
		// 存在sd卡并且使用sd卡可读写
		String readed = "";
		if (sdCardReady && sdRoot != null && sdRoot.length() > 0
				&& !sdRoot.equalsIgnoreCase("null")) {
			readed = readNlikeData(true);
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

}
