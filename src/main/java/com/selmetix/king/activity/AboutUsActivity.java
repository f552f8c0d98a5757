/*
 * Shows a static about screen: the back icon finishes the activity, and the version label gets a
 * literal set in code, so the shown version changes only when that line changes.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.selmetix.king.R;

public class AboutUsActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_ac_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionText = findViewById(R.id.tv_ac_about_version_name);
        versionText.setText("1.0.1");
    }
}
