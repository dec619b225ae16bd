package com.miletro.poetry.activity.loading;

import android.app.Activity;
import android.os.Bundle;

import com.miletro.poetry.R;

/**
 * 应用程序开屏页
 *
 */
public class LoadingActivity extends Activity {
    /**
     * Splash screen that only inflates its layout; nothing here moves on to another screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }
}
