/*
 * Lets the user enter an invite code, binds it through the API client and, on success, shows a
 * coin reward dialog. A tap on the submit view runs submitInviteCode, which rejects input shorter
 * than eight characters with a toast before any request is sent. The client's callbacks are moved
 * back to the UI thread with runOnUiThread. Success shows the dialog with the coin amount from the
 * response, and failure toasts the server message.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.feng.base.bean.InputInviteCodeResponse;
import com.selmetix.king.R;

import unnamed.ApiClient;
import unnamed.CoinAdDialog;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

public class InputInvateCodeActivity extends BaseActivity {

    private TextView submitButton;
    private EditText codeInput;

    /**
     * Holds the most recent reward dialog; each successful bind replaces it with a new instance.
     */
    private CoinAdDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_invate_code);
        initViews();
    }

    private void initViews(){
        submitButton = (TextView)findViewById(R.id.tv_ac_input_invate_submit);
        codeInput = (EditText)findViewById(R.id.edit_ac_input_invate_code);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInviteCode();
            }
        });
        findViewById(R.id.iv_ac_input_invate_code_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void submitInviteCode(){
        String mCode = codeInput.getText().toString();

        // Only the length is checked locally: 8 or more characters pass, while a 7-character entry
        // toasts and returns, and content validity is left to the server.
        if(mCode == null || mCode.length() < 8){
            ToastUtils.showToast(getApplicationContext(), "邀请码格式错误");
            return;
        }

        ApiClient apiClient = new ApiClient();
        apiClient.bindInviteCode(mCode, new ResponseCallback<InputInviteCodeResponse>() {
            @Override
            public void onSuccess(final InputInviteCodeResponse response) {
                // A null response is dropped silently, with no dialog and no toast.
                if(response == null){
                    return;
                }
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      // A screen left before the answer has no window for the dialog.
                      if (isFinishing()) {
                          return;
                      }
                      showCoinDialog(response.getData());
                  }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null message is replaced by an empty string before the toast is shown.
                        ToastUtils.showToast(InputInvateCodeActivity.this.getApplicationContext(), msg != null?msg:"");
                    }
                });
            }
        });
    }

    /**
     * The coin count comes from response.getData() as an int and is shown as given.
     */
    private void showCoinDialog(int coin){
        dialog = new CoinAdDialog(this);
        dialog.setCoinNum(coin);//金币数
        dialog.setAdId("YOUR_INVITE_CODE_AD_ID");
        dialog.show();
    }
}
