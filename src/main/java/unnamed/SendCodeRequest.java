package unnamed;

import com.feng.base.bean.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a login code to a phone number.
 */
public class SendCodeRequest {

    public void send(String phone, ResponseCallback<BaseResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        NetworkClient.getInstance().call("/api/login/code", body, BaseResponse.class, callback);
    }
}
