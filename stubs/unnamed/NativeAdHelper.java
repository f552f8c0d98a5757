package unnamed;

/**
 * Stand-in for the ad service's native-ad helper. The callers only make one when an ad has a
 * valid icon and call nothing on it.
 */
public class NativeAdHelper {
}
