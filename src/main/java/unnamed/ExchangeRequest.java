package unnamed;

import com.feng.base.bean.AskBean;
import com.feng.base.bean.BaseResponse;
import com.feng.base.bean.MainPageCoinBean;
import com.feng.base.bean.SignBean;
import com.feng.base.bean.StepExchangeModule;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coin requests of the app server: crediting rewards, the sign-in week, the main page's coin
 * bubbles, step exchange levels and withdrawals.
 */
public class ExchangeRequest {

    /**
     * Credits coins of a reward type (RewardTypeText's codes) to the current user.
     */
    public void credit(int coins, int type, ResponseCallback<BaseResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("coins", coins);
        body.put("type", type);
        NetworkClient.getInstance().call("/api/coin/credit", body, BaseResponse.class, callback);
    }

    /**
     * The exchange levels for today's step count.
     */
    public void fetchStepLevels(int steps, ResponseCallback<StepExchangeModule> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("steps", steps);
        NetworkClient.getInstance().call("/api/step/levels", body, StepExchangeModule.class, callback);
    }

    public void fetchSignList(ResponseCallback<List<SignBean>> callback) {
        NetworkClient.getInstance().call("/api/sign/list", new HashMap(),
                new TypeToken<List<SignBean>>() {}.getType(), callback);
    }

    /**
     * Signs the day of the sign-in week with this id: today, or a missed day (make-up). The answer
     * is the coins credited.
     */
    public void signDay(String signId, int coins, ResponseCallback<Integer> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", signId);
        body.put("coins", coins);
        NetworkClient.getInstance().call("/api/sign/do", body, Integer.class, callback);
    }

    /**
     * Withdraws the given coins.
     */
    public void withdraw(int coins, ResponseCallback<AskBean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("coins", coins);
        NetworkClient.getInstance().call("/api/withdraw", body, AskBean.class, callback);
    }

    public void fetchBubbles(ResponseCallback<List<MainPageCoinBean>> callback) {
        NetworkClient.getInstance().call("/api/coin/bubbles", new HashMap(),
                new TypeToken<List<MainPageCoinBean>>() {}.getType(), callback);
    }

    /**
     * Claims the main-page coin bubble with this key.
     */
    public void claimBubble(String coinUniq, ResponseCallback<BaseResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("coinUniq", coinUniq);
        NetworkClient.getInstance().call("/api/coin/bubble/claim", body, BaseResponse.class, callback);
    }
}
