package unnamed;

/**
 * Implemented by the main screen: switches it to the task tab.
 */
public interface ActionListener {
    void switchToTaskTab();
}
