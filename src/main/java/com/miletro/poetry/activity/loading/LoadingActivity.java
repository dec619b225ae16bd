package com.miletro.poetry.activity.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.MainActivity;

/**
 * 应用程序开屏页
 *
 */
public class LoadingActivity extends Activity {
    /**
     * Splash screen: inflates its layout, then hands on to MainActivity and closes, so Back does
     * not return here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
