/*
 * Shows a static about screen: the app name comes from string resources and the version label is
 * fixed, each drawn in its own typeface from MethodUtil.
 */
package com.miletro.poetry.activity.drawer;

import android.os.Bundle;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.utils.MethodUtil;

public class AboutUSActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleText("关于我们");

        TextView appNameTxt = (TextView) findViewById(R.id.txt_app_name);
        TextView appVersionTxt = (TextView) findViewById(R.id.txt_app_version);

        String appName = getResources().getString(R.string.app_name);
        appNameTxt.setText(appName);
        appNameTxt.setTypeface(MethodUtil.getFontSTBold());

        // The version is a literal, so it must be edited here when the release changes.
        appVersionTxt.setText("V 1.0");
        appVersionTxt.setTypeface(MethodUtil.getFontSTBlack());
    }
}
