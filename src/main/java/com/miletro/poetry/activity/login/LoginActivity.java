/*
 * Signs a user in with an identity number and password, then loads the data the app needs before
 * leaving. The confirm handler validates the fields and starts UserLoginTask, which saves the
 * login name, role, avatar, display name and token to preferences. On success its onPostExecute
 * starts GetUserInfoTask, which fetches the theme list and the user's own info into MyApplication
 * using that token; on success loginSuccess closes this screen and opens LoginSuccessActivity. The
 * two tasks must run in that order because the second reads the token the first stores, and both
 * share pDialog, each replacing the previous dialog.
 */
package com.miletro.poetry.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.BaseRequest;
import com.miletro.poetry.entity.LoginRequest;
import com.miletro.poetry.entity.LoginResult;
import com.miletro.poetry.entity.MyInfoRequest;
import com.miletro.poetry.entity.MyInfoResult;
import com.miletro.poetry.entity.ThemeListResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.UnderlineTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppBaseActivity {
    /**
     * Set while a login request runs so the progress dialog's cancel button can reach it; cleared
     * when the task finishes or is cancelled.
     */
    private UserLoginTask mAuthTask;

    private EditText cidEdit;
    private EditText pidEdit;

    /**
     * Second stage, started only after a successful login and cleared the same way as mAuthTask.
     */
    private GetUserInfoTask getUserInfoTask;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText("欢迎回来");

        calculatePosition();

        cidEdit = (EditText) findViewById(R.id.edit_cid);
        pidEdit = (EditText) findViewById(R.id.edit_pwd);
        Button sureBtn = (Button) findViewById(R.id.btn_confirm);
        UnderlineTextView forgetPWDBtn = (UnderlineTextView) findViewById(R.id.btn_to_forget);

        cidEdit.setTypeface(MethodUtil.getFontSTRegular());
        pidEdit.setTypeface(MethodUtil.getFontSTRegular());
        sureBtn.setTypeface(MethodUtil.getFontSTBlack());
        forgetPWDBtn.setTypeface(MethodUtil.getFontSTBlack());

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the identity number's format is not validated before
                // the request.
                if("".equals(cidEdit.getText().toString())){
                    cidEdit.requestFocus();
                    Toast.makeText(LoginActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
                }else if("".equals(pidEdit.getText().toString())){
                    pidEdit.requestFocus();
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // The task constructor opens the progress dialog at once, before execution
                    // starts on MethodUtil's executor.
                    mAuthTask = new UserLoginTask(LoginActivity.this, cidEdit.getText().toString(), pidEdit.getText().toString());
                    mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });

        forgetPWDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到重置密码界面
                List<Pair<View, String >> pairList = new ArrayList<>();
                // An empty pair list gives a scene transition with no shared elements.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this,pairList.toArray(new Pair[pairList.size()]));
                Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                startActivity(intent, options.toBundle());
            }
        });
    }

    /**
     * Same scheme as ChangePWDActivity but with two fifths of the remaining height above the
     * inputs and a 60dp gap subtracted for the bottom margin. Example at 3 px per dp on a 1920 px
     * screen: vH = 1920 - 366 = 1554, marginMiddle = 1554/5*2 = 620, marginBottom = 1554 - 366 -
     * 620 - 180 = 388.
     */
    private void calculatePosition(){
        int centerScreenOffset = 60;
        LinearLayout.LayoutParams middleViewParams;
        LinearLayout.LayoutParams bottomLayoutParams;

        View middleView = findViewById(R.id.ll_input_view);
        View bottomLayout = findViewById(R.id.fl_bottom_btns);

        //获取屏幕尺寸
        WindowManager windowManager = getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int vH = point.y;

        centerScreenOffset = MethodUtil.dp2px(centerScreenOffset);
        int topOffset = MethodUtil.dp2px(122);
        int bottomOffset = MethodUtil.dp2px(122);

        vH = vH - topOffset;

        int marginMiddle = vH/5*2;
        int marginBottom = vH - bottomOffset - marginMiddle - centerScreenOffset;

        // When the top margin falls under 56dp both margins become 56dp, so the 30dp floor below
        // only matters when this branch is skipped.
        if(marginMiddle < MethodUtil.dp2px(56)) {
            marginMiddle = MethodUtil.dp2px(56);
            marginBottom = marginMiddle;
        }

        if(marginBottom < MethodUtil.dp2px(30))
            marginBottom = MethodUtil.dp2px(30);

        middleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        middleViewParams.setMargins(MethodUtil.dp2px(15), marginMiddle, MethodUtil.dp2px(15), 0);

        bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.setMargins(0, marginBottom, 0, 0);

        middleView.setLayoutParams(middleViewParams);
        bottomLayout.setLayoutParams(bottomLayoutParams);
    }

    private class UserLoginTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String username;
        private String pwd;
        private String errorMsg;
        private String token;

        /**
         * Built on the UI thread by the click handler, so it can create and show the progress
         * dialog here, dismissing any earlier one held in pDialog.
         */
        public UserLoginTask(Context mContext, String username, String pwd) {
            super(mContext);
            this.username = username;
            this.pwd = pwd;

            if (pDialog != null)
                pDialog.dismiss();
            pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("登录中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if (mAuthTask != null)
                        mAuthTask.cancel(true);
                    sDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LoginResult loginResult = null;
            try{
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api baseServiceInterface = retrofit.create(Api.class);
                // No token is sent on this call, unlike the later requests, which all pass
                // preferenceUtil.getToken().
                Call<LoginResult> baseCall = baseServiceInterface.toLogin("application/json", new LoginRequest("login", username, pwd));
                loginResult = baseCall.execute().body();
                if(loginResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                // The saved values are written only on success; the token stored here is what
                // GetUserInfoTask and queryThemeList read next.
                if(loginResult.isSuccess()) {
                    preferenceUtil.setSettingParam("PK_LOGINNAME", username);
                    preferenceUtil.setSettingParam("PK_ROLE", loginResult.getMemberType());
                    preferenceUtil.setSettingParam("PK_USER_AVATAR", loginResult.getAvatar());
                    preferenceUtil.setSettingParam("PK_USER_DISPLAYNAME", loginResult.getName());
                    preferenceUtil.setToken(loginResult.getToken());

                    return true;
                }else {
                    errorMsg = loginResult.getMessage();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network and parsing errors land here and become a readable message; the method
                // then falls through to return false.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mAuthTask = null;
            if (pDialog != null)
                pDialog.dismiss();
            // A successful login does not finish the screen yet; it chains to GetUserInfoTask,
            // which replaces the just-dismissed dialog with its own.
            if (success){
                //登陆成功
                getUserInfoTask = new GetUserInfoTask(LoginActivity.this);
                getUserInfoTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }else{
                pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("登录失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Stores the theme list in MyApplication, always as a non-null list: the server's items on
     * success, and an empty list when the body is missing, the call reports failure or items is
     * null. Exceptions from the call are not caught here but reach GetUserInfoTask's catch, so the
     * info request is then skipped.
     */
    private void queryThemeList(Api apiInterface) throws Exception{
        Call<ThemeListResult> themeCall = apiInterface.queryThemeList(preferenceUtil.getToken(), "application/json", new BaseRequest("themeList"));
        ThemeListResult themeListResult = themeCall.execute().body();
        if(themeListResult != null) {
            if(themeListResult.isSuccess()) {
                MyApplication.getInstance().setAllThemes(themeListResult.getItems() == null ? new ArrayList<>() : themeListResult.getItems());
            } else {
                MyApplication.getInstance().setAllThemes(new ArrayList<>());
            }
        } else {
            MyApplication.getInstance().setAllThemes(new ArrayList<>());
        }
    }

    private class GetUserInfoTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;

        public GetUserInfoTask(Context mContext) {
            super(mContext);

            if (pDialog != null)
                pDialog.dismiss();
            pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("加载数据...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Cancels the info task, not the login one; the preferences written by the
                    // login stay in place.
                    if (getUserInfoTask != null)
                        getUserInfoTask.cancel(true);
                    sDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api baseServiceInterface = retrofit.create(Api.class);

                // Themes load before the user's info; if queryThemeList throws, the whole task
                // reports failure with the exception message.
                queryThemeList(baseServiceInterface);

                Call<MyInfoResult> myInfoCall = baseServiceInterface.myInfo(preferenceUtil.getToken(), "application/json", new MyInfoRequest("getMyInfo"));
                MyInfoResult baseResult = myInfoCall.execute().body();
                if(baseResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if(baseResult.isSuccess()) {
                    // Only this path returns true, and it is what leads to loginSuccess.
                    MyApplication.getInstance().setMyInfo(baseResult.getItems());
                    return true;
                }else {
                    errorMsg = baseResult.getMessage();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            getUserInfoTask = null;
            if (pDialog != null)
                pDialog.dismiss();
            // On failure the login data saved in preferences stays, but loginSuccess, and with it
            // the PK_IS_LOGIN flag, is not reached.
            if (success){
                loginSuccess();
            }else{
                pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("加载数据失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            getUserInfoTask = null;
        }
    }

    /**
     * finish only schedules closing, so the event post, the PK_IS_LOGIN flag and the start of
     * LoginSuccessActivity still run after it; subscribers on the default EventBus receive the
     * plain string EVENT_LOGIN_SUCCESS.
     */
    private void loginSuccess(){
        //打开登录成功页面
        finish();
        EventBus.getDefault().post("EVENT_LOGIN_SUCCESS");
        preferenceUtil.setSettingParam("PK_IS_LOGIN", true);
        List<Pair<View, String >> pairList = new ArrayList<>();
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this,pairList.toArray(new Pair[pairList.size()]));
        Intent intent = new Intent(LoginActivity.this, LoginSuccessActivity.class);
        startActivity(intent, options.toBundle());
    }
}
