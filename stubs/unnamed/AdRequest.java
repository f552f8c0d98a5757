package unnamed;

/**
 * Stand-in for the ad service's request: the slot (code id), the image size, how many ads and,
 * for reward videos, the reward. Player, deep-link, user and orientation settings are accepted
 * and not used by the placeholder ads.
 */
public class AdRequest {
    String codeId;
    int imageWidth = 640;
    int imageHeight = 320;
    int adCount = 1;
    String rewardName = "";
    int rewardAmount;

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder setCodeId(String codeId) {
            request.codeId = codeId;
            return this;
        }

        public Builder setImageSize(int width, int height) {
            request.imageWidth = width;
            request.imageHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            request.adCount = count;
            return this;
        }

        public Builder setRewardName(String name) {
            request.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            request.rewardAmount = amount;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            return this;
        }

        public Builder setAdType(int type) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
