package unnamed;

import java.io.InputStream;
import java.util.Properties;

public class UrlConfig {
    public static int environment = 0;

    /**
     * Setting that points environment 0 at another server, e.g. the app server's stand-in on this
     * machine: the system property king.server, else king.server in king-server.properties on the
     * class path.
     */
    public static final String SERVER_SETTING = "king.server";

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = UrlConfig.class.getClassLoader().getResourceAsStream("king-server.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UrlConfig() {
    }

    public static synchronized void setEnvironment(int env) {
        environment = env;
    }

    public static String getBaseUrl() {
        switch(environment) {
            case 0:
                return System.getProperty(SERVER_SETTING, settings.getProperty(SERVER_SETTING, "https://api.example"));
            case 1:
                return "http://203.0.113.8:8888";
            case 2:
                return "https://api-overseas.example";
            default:
                return "https://api.example";
        }
    }
}
