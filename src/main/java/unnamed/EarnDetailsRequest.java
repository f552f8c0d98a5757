/*
 * Sends page, size and userId as the request body to the coin log endpoint and has the answer
 * parsed as a list of EarnDetailBean for the callback.
 */
package unnamed;

import com.feng.base.bean.EarnDetailBean;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The earnings log, newest first, a page (from 1) at a time.
 */
public class EarnDetailsRequest {

    public void fetch(int page, int size, String userId, ResponseCallback<List<EarnDetailBean>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("page", page);
        body.put("size", size);
        body.put("userId", userId);
        // The anonymous TypeToken subclass keeps the list's element type at run time, which a
        // plain List.class would lose.
        NetworkClient.getInstance().call("/api/coin/log", body,
                new TypeToken<List<EarnDetailBean>>() {}.getType(), callback);
    }
}
