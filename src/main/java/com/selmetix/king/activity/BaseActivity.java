/*
 * Shared AppCompatActivity parent of the screens in this package that extend it. Its onCreate only
 * forwards to the framework.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
