package unnamed;
import android.content.Context;
import com.belratix.android.handle.ConfigHandle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.http.util.EncodingUtils;

public class OfflineDataStore {
	private Context context;
	
	private ConfigHandle configHandle;
	
	/**
	 * 数据临时文件存放目录
	 */
	private String dataDir = null;
	
	protected String cacheDir = null;

	private static final String CHARSET = "UTF-8";
	
	/**
	 * Returns "" when the file is missing or any error occurs. With cleanAfterRead, the file is
	 * emptied only if it was opened, even when the read itself threw.
	 */
	private String readMarketData2(boolean cleanAfterRead) {
		DebugLog.logMessage("cleanAfterRead="+cleanAfterRead);
		File file=null;
		FileInputStream fis=null;
		try {
			File filesDir = new File(this.dataDir);
			if(!filesDir.exists()) {
				filesDir.mkdirs();
			}
			// The file name is appended directly, so dataDir must end with a path separator.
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
							// Opening with append false truncates the file to zero length. Nothing
							// is written.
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

	private String getFilesPath() {
		return context.getFilesDir().getPath();
	}
}
