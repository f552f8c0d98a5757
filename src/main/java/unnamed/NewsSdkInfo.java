package unnamed;

/**
 * The news SDK's own version, environment and list service address, sent with its events and
 * used to check that the list service answers.
 */
public class NewsSdkInfo {

    private static final String SDK_VERSION = "1.0.1";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getEnv() {
        return "online";
    }

    public static String getListUrl() {
        return "https://recom.example/recom/list";
    }
}
