/*
 * Mutable holder for an app's key, secret, id, channel id and version strings, read and written
 * only through plain getters and setters with no validation.
 */
package unnamed;

public class AppInfo {
	/**
	 * All five fields start null until their setters are called.
	 */
	private String appKey, appSecret, appId, channelId,version;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
