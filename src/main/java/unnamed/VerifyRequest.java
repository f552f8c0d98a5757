/*
 * Verification request to "/v2/s" on the configured base URL with the common query; on a 200 reply
 * it decrypts the body, checks it with ResponseStore.isValid and saves it only if valid.
 */
package unnamed;

import android.content.Context;

import com.ss.sys.ces.Crypto;
import com.ss.sys.ces.ResponseStore;

public class VerifyRequest extends BaseHttpRequest {

    public VerifyRequest(Context context, String key) {
        super(context,key);
        url = UrlConfig.getBaseUrl() + "/v2/s" + buildQuery();
    }

    @Override
    public boolean onResponse(int responseCode, byte[] responseBody) {
        boolean success = false;
        try {
            if (responseCode == 200) {
                // Unlike registration, an empty body is still passed to decrypt.
                if (responseBody != null) {
                    byte[] result = Crypto.decrypt(responseBody);
                    String str_result = new String(result);

                    success = ResponseStore.isValid(str_result);
                    if (success) {
                        ResponseStore.save(str_result);
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // false for non-200 replies, a null body, invalid text or any exception.
        return success;
    }
}
