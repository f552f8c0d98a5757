package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.feng.base.bean.PhoneLoginResponse;
import com.feng.base.bean.UserInfo;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The current user: the server's user info and, after a phone login, the token. Both are stored,
 * so the login lasts across starts.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private final Gson gson = new Gson();

    private UserInfo userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("king_user", Context.MODE_PRIVATE);
    }

    /**
     * Never null: before the server has answered once it is an empty UserInfo.
     */
    public static UserInfo getUserInfo() {
        synchronized (instance) {
            if (instance.userInfo == null) {
                String json = prefs().getString("user", null);
                instance.userInfo = json == null ? new UserInfo() : instance.gson.fromJson(json, UserInfo.class);
            }
            return instance.userInfo;
        }
    }

    public static boolean isLoggedIn() {
        return instance.getToken() != null;
    }

    /**
     * Drops the user held in memory and asks the server again for the current one (the guest of
     * this device until a login); the stored login stays.
     */
    public static void reset() {
        synchronized (instance) {
            instance.userInfo = null;
        }
        final String token = instance.getToken();
        NetworkClient.getInstance().call("/api/user/info", new HashMap(), UserInfo.class, new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                // A login that came meanwhile already stored its own user.
                if (token == null ? instance.getToken() == null : token.equals(instance.getToken())) {
                    saveUserInfo(data);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                DebugLog.logMessage("user info failed: " + code + " " + errorMsg);
            }
        });
    }

    public static void saveUserInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        synchronized (instance) {
            instance.userInfo = info;
            prefs().edit().putString("user", instance.gson.toJson(info)).apply();
        }
    }

    public static void saveLogin(PhoneLoginResponse response) {
        prefs().edit().putString("token", response.getData().getToken()).apply();
        saveUserInfo(response.getData().getUser());
        SdkHub.getSettings().set(true, getInstance().getId());
    }

    public String getToken() {
        return prefs().getString("token", null);
    }

    public String getPhoneNumber() {
        return getUserInfo().getPhone();
    }

    public String getId() {
        return getUserInfo().getId();
    }
}
