package unnamed;

/**
 * How BaseDialog lays out its window when it is shown.
 */
public class DialogConfig {
    /** The window fills the screen instead of wrapping its content. */
    boolean fullScreen;
    /** Shade behind the dialog, 0 (none) to 1 (black). */
    float dimAmount = 0.6f;
}
