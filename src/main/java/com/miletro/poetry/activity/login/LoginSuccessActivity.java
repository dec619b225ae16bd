/*
 * Shows the post-login welcome screen with one confirm button in the heavy font; tapping it closes
 * this screen and opens IndexActivity, so Back does not return to the welcome screen.
 */
package com.miletro.poetry.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.IndexActivity;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.utils.MethodUtil;

/**
 * @title 登录成功
 */
public class LoginSuccessActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        setTitleText("欢迎使用诗词平台");
        Button button = (Button) findViewById(R.id.btn_confirm);
        button.setTypeface(MethodUtil.getFontSTBlack());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only marks the activity for closing, so the startActivity call below
                // still launches from this context.
                LoginSuccessActivity.this.finish();
                Intent intent = new Intent(LoginSuccessActivity.this, IndexActivity.class);
                startActivity(intent);
            }
        });
    }
}
