/*
 * Shows registration and login choices and, when a saved login flag is set, loads data in the
 * background before moving on. With the flag set, the buttons are hidden behind a loading view
 * while GetUserInfoTask fetches the theme list and then the user's profile into MyApplication.
 * Success opens IndexActivity and finishes this screen. Failure shows the error, clears the flag
 * and restores the buttons. A login-success event on EventBus also finishes this activity.
 */
package com.miletro.poetry.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.login.ChooseRoleActivity;
import com.miletro.poetry.activity.login.LoginActivity;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.BaseRequest;
import com.miletro.poetry.entity.MyInfoRequest;
import com.miletro.poetry.entity.MyInfoResult;
import com.miletro.poetry.entity.ThemeListResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppBaseActivity {

    private Button registerBtn;
    private TextView loginBtn;
    private View simpleLoading;
    private View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomView=findViewById(R.id.fl_bottom_btns);
        simpleLoading=findViewById(R.id.simple_loading_view);
        EventBus.getDefault().register(this);

        registerBtn = (Button) findViewById(R.id.btn_register);
        loginBtn = (TextView) findViewById(R.id.btn_login);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(MainActivity.this,ChooseRoleActivity.class);
                startActivity(i);
            }
        });
        registerBtn.setTypeface(MethodUtil.getFontSTBlack());
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(MainActivity.this,LoginActivity.class);
                startActivity(i);
            }
        });
        loginBtn.setTypeface(MethodUtil.getFontSTBlack());

        // The flag defaults to false, so without a stored value the buttons stay visible and
        // nothing loads.
        if(preferenceUtil.getSettingParam("PK_IS_LOGIN",false)){ // 如果已经登录
            loginBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            simpleLoading.setVisibility(View.VISIBLE);
            // Hiding both buttons while the task runs keeps the user from starting registration or
            // login during the automatic load.
            new GetUserInfoTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Finishing here removes this screen once login completes in another activity; other
        // strings are ignored.
        if ("EVENT_LOGIN_SUCCESS".equals(event)) { // 登录成功跳转过来后，finish
            finish();
        }
    }

    // 查询主题列表
    private void queryThemeList(Api api) throws Exception {
        // execute() is a blocking call, so this method must run off the UI thread; it is called
        // only from doInBackground.
        Call<ThemeListResult> themeListResultCall =
                api.queryThemeList(
                        preferenceUtil.getToken(), "application/json", new BaseRequest(
                                "themeList"
                        ));
        ThemeListResult themeListResult = themeListResultCall.execute().body();
        // Each outcome that returns normally stores a non-null list: the items, or an empty list
        // for a null body, a failed result or null items. An exception from execute propagates and
        // leaves the themes unset.
        if (themeListResult != null) {
            if (themeListResult.isSuccess()) {
                MyApplication.getInstance().setAllThemes(
                        themeListResult.getItems() == null ?
                                new ArrayList<>() :
                                themeListResult.getItems());
            } else {
                MyApplication.getInstance().setAllThemes(new ArrayList<>());
            }
        } else {
            MyApplication.getInstance().setAllThemes(new ArrayList<>());
        }
    }

    private class GetUserInfoTask extends BaseAsyncTask<Void, Void, Boolean> {
        /**
         * Set in doInBackground on every path that returns false, then read by onPostExecute for
         * the toast.
         */
        private String errorMsg;

        public GetUserInfoTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit instance is built on each run, using the HTTPS client from
                // NetUtils and Gson conversion.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // Themes are fetched first; if that call throws, the profile request is skipped
                // and the catch block reports the error.
                queryThemeList(api);
                Call<MyInfoResult> myInfoResultCall = api.myInfo(preferenceUtil.getToken(), "application/json", new MyInfoRequest("getMyInfo"));
                MyInfoResult myInfoResult = myInfoResultCall.execute().body();
                if (myInfoResult != null) {
                    if (myInfoResult.isSuccess()) {
                        MyApplication.getInstance().setMyInfo(myInfoResult.getItems());
                    } else {
                        errorMsg = myInfoResult.getMessage();
                        return false;
                    }
                } else {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                // Reached only when the profile request succeeded and was stored.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text passes through ValidUtil.exceptionStr before it is shown to
                // the user.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Intent i=new Intent(MainActivity.this,IndexActivity.class);
                MainActivity.this.startActivity(i);
                // Finishing means that pressing back from IndexActivity does not return to this
                // screen.
                MainActivity.this.finish();
            } else {
                Toast.makeText(MainActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                // Clearing the flag makes the next launch show the buttons instead of retrying the
                // automatic load.
                preferenceUtil.setSettingParam("PK_IS_LOGIN", false);
                loginBtn.setVisibility(View.VISIBLE);
                registerBtn.setVisibility(View.VISIBLE);
                simpleLoading.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
