package com.miletro.poetry.application;

import com.facebook.soloader.SoLoader;

/**
 * The host's part for Robolectric, which uses this class in place of MyApplication: the device here
 * has no native library folder, so Fresco's SoLoader runs in test mode.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
