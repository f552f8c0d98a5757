package unnamed;

/**
 * Stand-in for the ad service's ad image: a url and its size.
 */
public class AdImage {
    private final String url;
    private final int width;
    private final int height;

    AdImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public boolean isValid() {
        return url != null && url.length() > 0 && width > 0 && height > 0;
    }

    public String getUrl() {
        return url;
    }
}
