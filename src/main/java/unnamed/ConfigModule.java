/*
 * Fetches remote app configuration and keeps selected values in the "SP_CONFIG" preference store.
 * requestConfig posts the inherited settings map, parses the reply with Gson, and calls saveConfig
 * only when ret is true. The getters read from the same store with caller-supplied defaults, so
 * they return those defaults until a successful save.
 */
package unnamed;

import android.util.Log;

import com.feng.base.bean.AppConfig;
import com.feng.base.bean.ConfigResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModule extends ModuleBase {

    public void requestConfig() {
        // The request body is the settings map inherited from ModuleBase.
        NetworkClient.getInstance().post("/api/cfg/config", settings, RequestHeaders.build(), new StringCallback() {
            @Override
            public void onSuccess(String json) {
                ConfigResponse data = new Gson().fromJson(json, ConfigResponse.class);
                // A null parse result or ret false leaves the stored values unchanged. Failures
                // only log.
                if (data != null && data.isRet()) {
                    saveConfig(data.getData());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i("ConfigModule", "onError: ");

            }
        });
    }

    /**
     * The config payload is itself a JSON string. Keys are read in order, and a missing or wrongly
     * typed key throws JSONException, which stops the remaining writes. Keys stored before that
     * key keep their new values, and later keys keep their old ones.
     */
    public void saveConfig(AppConfig config) {
        if (config != null && config.getConfig() != null) {

            try {
                JSONObject jsonObject = new JSONObject(config.getConfig());
                PrefsStore.of("SP_CONFIG").put("ad", jsonObject.getBoolean("ad"));
                PrefsStore.of("SP_CONFIG").put("taskAddInvate", jsonObject.getBoolean("taskAddInvate"));
                PrefsStore.of("SP_CONFIG").put("taskAdvance", jsonObject.getBoolean("taskAdvance"));
                PrefsStore.of("SP_CONFIG").put("taskInvateFriend", jsonObject.getBoolean("taskInvateFriend"));
                PrefsStore.of("SP_CONFIG").put("taskWatchVideo", jsonObject.getBoolean("taskWatchVideo"));
                PrefsStore.of("SP_CONFIG").put("taskWhell", jsonObject.getBoolean("taskWhell"));
                PrefsStore.of("SP_CONFIG").put("taskNews", jsonObject.getBoolean("taskNews"));
                PrefsStore.of("SP_CONFIG").put("taskGame", jsonObject.getBoolean("taskGame"));
                PrefsStore.of("SP_CONFIG").put("maxVideo", jsonObject.getInt("maxVideo"));
                PrefsStore.of("SP_CONFIG").put("maxWhell", jsonObject.getInt("maxWhell"));

                PrefsStore.of("SP_CONFIG").put("taowawa", jsonObject.getBoolean("taowawa"));
                PrefsStore.of("SP_CONFIG").put("shangshangqian", jsonObject.getBoolean("shangshangqian"));
                PrefsStore.of("SP_CONFIG").put("taowawaUrl", jsonObject.getString("taowawaUrl"));
                PrefsStore.of("SP_CONFIG").put("shangshangqianUrl", jsonObject.getString("shangshangqianUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns defaultVal when the key has never been saved.
     */
    public boolean getBooleanSetting(String key, boolean defaultVal) {
        return PrefsStore.of("SP_CONFIG").getBoolean(key, defaultVal);
    }

    public int getIntSetting(String key, int defaultVal) {
        return PrefsStore.of("SP_CONFIG").getInt(key, defaultVal);
    }

    public String getStringSetting(String key, String defaultVal) {
        return PrefsStore.of("SP_CONFIG").getString(key, defaultVal);
    }

}
