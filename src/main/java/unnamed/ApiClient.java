package unnamed;

import com.feng.base.bean.FriendCountBean;
import com.feng.base.bean.InputInviteCodeResponse;
import com.feng.base.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Invite requests: binding an inviter's code and the friends the user's own code brought.
 */
public class ApiClient {

    /**
     * On success the inviter's code is kept in the stored user, so the entry row stays hidden.
     */
    public void bindInviteCode(final String code, final ResponseCallback<InputInviteCodeResponse> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        NetworkClient.getInstance().call("/api/invite/bind", body, InputInviteCodeResponse.class,
                new ResponseCallback<InputInviteCodeResponse>() {
                    @Override
                    public void onSuccess(InputInviteCodeResponse data) {
                        UserInfo user = UserManager.getUserInfo();
                        user.setFromInviteCode(code);
                        UserManager.saveUserInfo(user);
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        callback.onFailure(code, errorMsg);
                    }
                });
    }

    public void getFriendCount(ResponseCallback<FriendCountBean> callback) {
        NetworkClient.getInstance().call("/api/invite/friends", new HashMap(), FriendCountBean.class, callback);
    }
}
