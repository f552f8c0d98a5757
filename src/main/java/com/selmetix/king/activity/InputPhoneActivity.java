/*
 * Collects a phone number and hands it on to the code-login screen. start() launches this screen
 * with an integer "from" extra, which submitPhone forwards unchanged, using -1 when the extra is
 * absent. The activity watches its own input: onTextChanged restyles the next button and toggles
 * its clickability at the 11-character mark. submitPhone still runs PhoneValidator before moving
 * on, and it finishes this screen after launching the next one.
 */
package com.selmetix.king.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.king.R;

import unnamed.PhoneValidator;

public class InputPhoneActivity extends BaseActivity implements TextWatcher {
    EditText phoneInput;
    TextView backButton, nextButton;

    public static void start(Context context, int from){
        Intent intent = new Intent(context, InputPhoneActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        initViews();
    }

    private void initViews(){
        nextButton = (TextView)findViewById(R.id.tv_ac_input_phone_next);
        phoneInput = (EditText)findViewById(R.id.edit_ac_input_phone_num);
        phoneInput.addTextChangedListener(this);
        backButton = (TextView)findViewById(R.id.tv_ac_input_phone_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setOnClickListener makes the view clickable, so until the first text change the button
        // accepts taps whatever the length; submitPhone's validation still applies then.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });
    }

    public void submitPhone(){
        String mPhone = phoneInput.getText().toString();
        if(PhoneValidator.isPhoneNumber(mPhone)){
            // The "from" value read here is the one start() stored, or -1 if this screen was
            // opened another way.
            CodeLoginActivity.start(this, mPhone, getIntent().getIntExtra("from", -1));
            // Finishing here drops this screen from the back stack, so backing out of the
            // code-login screen does not return to it.
            finish();
        }
        else{
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @SuppressLint("ResourceType")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s == null){
            return;
        }

        // The test is on length alone: 11 characters enables the button and 10 disables it, while
        // the content is judged only by PhoneValidator on submit.
        if(s.toString().length() >= 11){
            nextButton.setBackgroundResource(R.drawable.shape_me_money_bg);
            // Context.getColor(int) exists from API 23, so on older devices only the background
            // and clickability change and the text keeps its current colour.
            if(Build.VERSION.SDK_INT >= 23){
                nextButton.setTextColor(getColor(R.color.white));
            }
            nextButton.setClickable(true);
        }
        else{
            nextButton.setBackgroundResource(R.drawable.shape_gray);
            if(Build.VERSION.SDK_INT >= 23){
                nextButton.setTextColor(getColor(R.color.colorText1));
            }
            nextButton.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
