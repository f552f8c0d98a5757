package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.selmetix.king.R;

import unnamed.StepPrefs;
import unnamed.ToastUtils;

/**
 * Sets the daily step target (planWalk_QTY) that the 运动 tab's target label and arc measure
 * against. The field shows the stored target; saving a whole number above 0 stores it and closes
 * with RESULT_OK.
 */
public class SetPlanActivity extends BaseActivity {

    private StepPrefs preferences;
    private EditText stepsInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_plan);
        preferences = new StepPrefs(this);
        stepsInput = findViewById(R.id.et_ac_set_plan_steps);
        stepsInput.setText((String) preferences.get("planWalk_QTY", "7000"));
        findViewById(R.id.iv_ac_set_plan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_ac_set_plan_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String text = stepsInput.getText().toString().trim();
        if (!text.matches("0*[1-9][0-9]*")) {
            ToastUtils.showToast(this, "请输入步数目标");
            return;
        }
        preferences.put("planWalk_QTY", String.valueOf(Integer.parseInt(text)));
        setResult(RESULT_OK);
        finish();
    }
}
