package unnamed;

public class UrlConfig {
    public static int environment = 1;

    public UrlConfig() {
    }

    public static synchronized void setEnvironment(int env) {
        environment = env;
    }

    public static String getBaseUrl() {
        switch(environment) {
            case 0:
                return "https://api.example";
            case 1:
                return "http://203.0.113.8:8888";
            case 2:
                return "https://api-overseas.example";
            default:
                return "https://api.example";
        }
    }
}
