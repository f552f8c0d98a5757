/*
 * Gathers SDK configuration from two sources. Static setters push in app info, channel, the
 * default spot tag, config pairs and menu lists per spot tag, while three string entries are read
 * from the app's manifest meta-data into an instance map. The static values are process-wide and
 * are readable through instance getters. Meta-data is read each time a context is attached, either
 * from the constructor or from a repeated init call, and reading failures are logged rather than
 * thrown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkConfigHandle {
	// value types understood by readMetaData
	private static final int TYPE_INT = 1;
	private static final int TYPE_FLOAT = 2;
	private static final int TYPE_LONG = 3;
	private static final int TYPE_STRING = 4;

	private static SdkConfigHandle instance;
	private Context context;
	/**
	 * Filled by loadAppMetaData and keyed by the meta-data names.
	 */
	private Map<String, String> metaValues = new ConcurrentHashMap<String, String>();
	private Map<String, Map<String, String>> pLevelValues = new ConcurrentHashMap<String, Map<String,String>>();
	private Map<String, Map<String, String>> plChannelValues = new ConcurrentHashMap<String, Map<String,String>>();
	private static AppInfo appInfo;
	private static String channel, defaultSpotTag;
	private static Map<String, List<MenuInfo>> menuInfoMap = new ConcurrentHashMap<String, List<MenuInfo>>();
	private static Map<String, String> configMap = new ConcurrentHashMap<String, String>();

	public static void setAppInfo(AppInfo appInfo) {
		SdkConfigHandle.appInfo = appInfo;
	}

	public static void setChannel(String channel) {
		SdkConfigHandle.channel = channel;
	}

	public static void setDefaultSpotTag(String spotTag) {
		SdkConfigHandle.defaultSpotTag = spotTag;
	}
	
	/**
	 * ConcurrentHashMap refuses null keys and values, so a null name or value throws
	 * NullPointerException here, as it does in putMenuInfoList.
	 */
	public static void putConfig(String name, String value) {
		configMap.put(name, value);
	}

	public static void putMenuInfoList(String spotTag, List<MenuInfo> menuList) {
		menuInfoMap.put(spotTag, menuList);
	}
	
	/**
	 * Returns the trimmed text of the entry, or null when it is absent, fails to parse or the type
	 * is unknown; numeric types are parsed and printed back, so " 007 " as TYPE_INT becomes "7"
	 * and "abc" becomes null.
	 */
	private String readMetaData(ApplicationInfo infos, String key, int type) {
		Object value = infos.metaData.get(key);
		if (value == null) {
			return null;
		} else {
			value = value.toString().trim();
		}
		try {
			switch (type) {
			case TYPE_INT:
				value = Integer.parseInt((String) value);
				value = String.valueOf(value);
				break;
			case TYPE_FLOAT:
				value = Float.parseFloat((String) value);
				value = String.valueOf(value);
				break;
			case TYPE_LONG:
				value = Long.parseLong((String) value);
				value = String.valueOf(value);
				break;
			case TYPE_STRING:
				value = (String) value;
				break;
			default:
				value = null;
				break;
			}
			
		} catch (Throwable t) {
			value = null;
		}
		return (String) value;
	}

	public static SdkConfigHandle getInstance(Context context) {
		if (instance == null) {
			instance = new SdkConfigHandle(context);
		}
		return instance;
	}
	
	/**
	 * Always hands the singleton the application context; if the singleton already exists, its
	 * context is swapped and the meta-data is read again.
	 */
	public static SdkConfigHandle init(Context context) {
		if (instance == null) {
			instance = getInstance(context.getApplicationContext());
		} else {
			instance.attachContext(context.getApplicationContext());
		}
		return instance;
	}

	public SdkConfigHandle(Context context) {
		attachContext(context);
	}
	
	private void loadAppMetaData() throws PackageManager.NameNotFoundException {
		final int FLAGS = PackageManager.GET_META_DATA;
		String pkgName = context.getPackageName();
		ApplicationInfo infos = context.getPackageManager().getApplicationInfo(
				pkgName, FLAGS);
		// With no meta-data bundle, metaValues keeps whatever an earlier load stored.
		if (infos.metaData == null) {
			DebugLog.logMessage("infos.metaData == null，未读取到任何配置项");
			return;
		}

		String idMANA_APPKEY = readMetaData(infos, "MANA_APPKEY", TYPE_STRING);
		// A missing, blank or literal "null" (in any case) entry is stored as "unknown", so these
		// three keys always have a value once metaData exists.
		if (idMANA_APPKEY == null || idMANA_APPKEY.equalsIgnoreCase("null")
				|| idMANA_APPKEY.trim().length() < 1) {
			idMANA_APPKEY = "unknown";
		}
		metaValues.put("MANA_APPKEY", idMANA_APPKEY.trim());

		String idMANA_AppSecret = readMetaData(infos, "MANA_AppSecret", TYPE_STRING);
		if (idMANA_AppSecret == null || idMANA_AppSecret.equalsIgnoreCase("null")
				|| idMANA_AppSecret.trim().length() < 1) {
			idMANA_AppSecret = "unknown";
		}
		metaValues.put("MANA_AppSecret", idMANA_AppSecret.trim());

		String idMANA_APPID = readMetaData(infos, "MANA_APPID", TYPE_STRING);
		if (idMANA_APPID == null || idMANA_APPID.equalsIgnoreCase("null")
				|| idMANA_APPID.trim().length() < 1) {
			idMANA_APPID = "unknown";
		}
		metaValues.put("MANA_APPID", idMANA_APPID.trim());
	}

	public String getChannel() {
		return channel;
	}
	
	public String getDefaultSpotTag() {
		return defaultSpotTag;
	}

	public String getMetaValue(String key) {
		return metaValues.get(key);
	}

	public List<MenuInfo> getMenuInfoList(String spot_tag) {
		DebugLog.logMessage("getMenuInfoList spottag=" + spot_tag + ",menuList="
				+ menuInfoMap);
		// Returns null both when no lists are stored at all and when the tag has no entry.
		if (menuInfoMap == null || menuInfoMap.isEmpty()) {
			DebugLog.logMessage("menuList................................................................................................. is NULL!!!" + spot_tag);
			return null;
		}
		DebugLog.logMessage("menuList.............................................................................................. is not NULL!!!" + spot_tag);
		return menuInfoMap.get(spot_tag);
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public String getConfig(String key) {
		return configMap.get(key);
	}

	protected void attachContext(Context context) {
		this.context = context;
		try {
			loadAppMetaData();
		} catch (Throwable t) {
			// Catching Throwable keeps construction and init from failing when the package lookup
			// or the reads fail; the affected keys are then absent from metaValues.
			DebugLog.logErrorWithMessage("SDKConfigHandle load config failed...", t);
		}
	}
}
