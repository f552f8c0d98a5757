package unnamed;

/**
 * Completion callback with no arguments. It carries no result or error.
 */
public interface ActionListener {
    void onFinished();
}
