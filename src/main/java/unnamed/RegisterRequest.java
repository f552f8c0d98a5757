/*
 * Registration request to "/v2/r" on the configured base URL with the common query; on a 200 reply
 * with a non-empty body it decrypts the body through Crypto and sets SdkCore.registered to whether
 * the decrypted text is non-empty.
 */
package unnamed;

import android.content.Context;

import com.ss.sys.ces.Crypto;
import com.ss.sys.ces.SdkCore;

public class RegisterRequest extends BaseHttpRequest {

    public RegisterRequest(Context context, String key) {
        super(context,key);
        // The base URL is read here, so the environment must be chosen before construction.
        url = UrlConfig.getBaseUrl() + "/v2/r" + buildQuery();
    }

    @Override
    public boolean onResponse(int responseCode, byte[] responseBody) {
        try {
            if (responseCode == 200) {
                if (responseBody !=null && responseBody.length > 0) {
                    byte[] result = Crypto.decrypt(responseBody);
                    String str_result = new String(result);
                    if (str_result.equals("") == false)
                        SdkCore.registered = true;
                    else
                        SdkCore.registered = false;
                    return true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return true;
    }
}
