package unnamed;

/**
 * Marks the wheel screen that owns a RewardAdController; the controller keeps it as its owner.
 */
public interface RewardAdOwner {
}
