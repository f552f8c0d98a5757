package unnamed;

import com.feng.base.bean.PhoneLoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a phone number and the code sent to it; on success the user is stored (logged in)
 * before the callback runs.
 */
public class PhoneLoginRequest {

    public void login(String phone, String code, final ResponseCallback<PhoneLoginResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        NetworkClient.getInstance().call("/api/login/phone", body, PhoneLoginResponse.class,
                new ResponseCallback<PhoneLoginResponse>() {
                    @Override
                    public void onSuccess(PhoneLoginResponse data) {
                        UserManager.saveLogin(data);
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        callback.onFailure(code, errorMsg);
                    }
                });
    }
}
