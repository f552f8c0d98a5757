package unnamed;

/**
 * Stand-in for the ad service's SDK config. The placeholder ads use the app name and the debug
 * flag; the other settings concern a real network's player, notifications and downloads, and are
 * accepted and not used.
 */
public class AdConfig {
    String appId;
    String appName;
    boolean debug;

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setUseTextureView(boolean use) {
            return this;
        }

        public Builder setTitleBarTheme(int theme) {
            return this;
        }

        public Builder setAllowShowNotify(boolean allow) {
            return this;
        }

        public Builder setAllowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder setDirectDownloadNetworkType(int... types) {
            return this;
        }

        public Builder setSupportMultiProcess(boolean support) {
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
