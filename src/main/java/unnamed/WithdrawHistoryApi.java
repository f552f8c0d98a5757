/*
 * Fetches the user's coin balance and pages of withdrawal history through NetworkClient.call,
 * which adds the standard headers and unpacks the answer envelope.
 */
package unnamed;

import com.feng.base.bean.MyCoins;
import com.feng.base.bean.WithDrawHistory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's coins and withdrawals.
 */
public class WithdrawHistoryApi {

    private static final int PAGE_SIZE = 10;

    public void fetchMyCoins(ResponseCallback<MyCoins> callback) {
        NetworkClient.getInstance().call("/api/coin/mine", new HashMap(), MyCoins.class, callback);
    }

    /**
     * Page (from 1) of the withdrawals, newest first, 10 a page.
     */
    public void fetch(int page, ResponseCallback<List<WithDrawHistory>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("page", page);
        body.put("size", PAGE_SIZE);
        // The TypeToken keeps List<WithDrawHistory> at runtime; it is not a Class, so call parses
        // the envelope's data field rather than the whole answer.
        NetworkClient.getInstance().call("/api/withdraw/history", body,
                new TypeToken<List<WithDrawHistory>>() {}.getType(), callback);
    }
}
