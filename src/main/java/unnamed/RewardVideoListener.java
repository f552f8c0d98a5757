package unnamed;

/**
 * The one reward-video listener: the loaders call onRewarded() when a video earned its reward
 * and onClicked() when the ad was clicked.
 */
public interface RewardVideoListener {
    void onRewarded();

    void onClicked();
}
