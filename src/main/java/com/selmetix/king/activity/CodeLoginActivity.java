/*
 * Runs the second step of phone login. The activity is opened through start with a phone number
 * and sends a verification code at once. It runs a 60-second countdown on the send button and
 * tries to log in as soon as the code input holds four characters. codeSent records whether the
 * last send request succeeded and gates login. counting records whether the timer is running and
 * decides whether the send button may be re-enabled. A send failure returns to InputPhoneActivity,
 * and a login success cancels the timer and closes with a fade.
 */
package com.selmetix.king.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.feng.base.bean.PhoneLoginResponse;
import com.selmetix.king.R;
import com.feng.base.bean.BaseResponse;

import unnamed.PhoneLoginRequest;
import unnamed.ResponseCallback;
import unnamed.SendCodeRequest;
import unnamed.ToastUtils;

public class CodeLoginActivity extends BaseActivity implements TextWatcher {

    TextView backButton;

    TextView codeInput;

    TextView sendCodeButton;

    private String phoneNumber;

    /**
     * False until a send request succeeds and reset by a failed one. While it is false, login
     * refuses to call the server.
     */
    private boolean codeSent;

    /** True from sendCode until the countdown ends; the send button stays off meanwhile. */
    private boolean counting;

    private RelativeLayout loadingView;

    /**
     * The extra key here must match the one read in onCreate, which throws if the number is
     * absent.
     */
    public static void start(Context context, @NonNull String phoneNumber, int from) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        intent.putExtra("key_phone_number", phoneNumber);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.tv_ac_code_login_back);
        codeInput = (TextView) findViewById(R.id.edit_ac_code_login_code);
        codeInput.addTextChangedListener(this);
        sendCodeButton = (TextView) findViewById(R.id.tv_ac_code_login_send);
        loadingView = (RelativeLayout) findViewById(R.id.pb_ac_code_login);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        backButton = (TextView) findViewById(R.id.tv_ac_code_login_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);

        phoneNumber = getIntent().getStringExtra("key_phone_number");
        if (phoneNumber == null) {
            throw new RuntimeException("打开此页面必须通过CodeLoginActivity.startCodeLoginActivity 传入非空手机号");
        }
        // bindViews must run before sendCode, which uses sendCodeButton. countDownTimer is a field
        // initializer, so it already exists at this point.
        bindViews();
        sendCode();
    }

    @OnClick
    public void back() {
        onBackPressed();
    }

    /**
     * 发送验证码
     */
    public void sendCode() {
        // The countdown starts before the request returns, so the button stays disabled until
        // onFinish.
        sendCodeButton.setClickable(false);
        counting = true;
        countDownTimer.start();
        sendCodeButton.setBackgroundResource(R.drawable.shape_gray);
        SendCodeRequest request = new SendCodeRequest();
        request.send(phoneNumber, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a flag is set, so there is no switch to the UI thread. The failure path
                // switches because it shows a toast and navigates.
                codeSent = true;
            }

            @Override
            public void onFailure(int code, final String msg) {
                codeSent = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(CodeLoginActivity.this, msg);
                        finish();
                        // This screen is closed and the phone-input screen opened in its place
                        // with the code 201903.
                        InputPhoneActivity.start(CodeLoginActivity.this, 201903);
                    }
                });
            }
        });
    }

    public void login() {

        if (!codeSent) {
            ToastUtils.showToast(this, "请先发送验证码");
            // Clearing the input re-enters onTextChanged with empty text, which takes the else
            // branch and disables the send button.
            codeInput.setText("");
            return;
        }
        // showLoading disables the send button. hideLoading re-enables it only once the countdown
        // has finished.
        showLoading();
        String code = codeInput.getText().toString();
        PhoneLoginRequest request = new PhoneLoginRequest();
        request.login(phoneNumber, code, new ResponseCallback<PhoneLoginResponse>() {
            @Override
            public void onSuccess(PhoneLoginResponse loginResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (countDownTimer != null) {
                            // Cancelling stops onTick and onFinish from touching the button after
                            // the screen has closed.
                            countDownTimer.cancel();
                        }
                        finishWithFade();
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(CodeLoginActivity.this, "登录失败");
                    }
                });
            }
        });
    }

    private void finishWithFade() {
        finish();
        // Called right after finish so the fade applies to this screen's exit.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private void showLoading() {
        sendCodeButton.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);

    }

    private void hideLoading() {
        sendCodeButton.setClickable(!counting);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            return;
        }

        // Every change that leaves four or more characters calls login again: typing "12345" logs
        // in at "1234" and once more at "12345".
        if (s.toString().length() >= 4) {
            login();
            // This runs after login(), so it overrides the setClickable(false) from showLoading,
            // except while the countdown runs.
            sendCodeButton.setClickable(!counting);
        } else {
            sendCodeButton.setClickable(false);
        }
    }

    /**
     * The first tick comes at about 60500 ms left, so the label starts at 60 (60500 / 1000 in
     * integer division) and drops by one each second. onFinish restores the button.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(millisUntilFinished / 1000 + " 秒后重新发送");
            sendCodeButton.setBackgroundResource(R.drawable.shape_gray);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setBackgroundResource(R.drawable.shape_me_money_bg);
            sendCodeButton.setText("重新发送");
            counting = false;
            sendCodeButton.setClickable(true);
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating a destroyed screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
