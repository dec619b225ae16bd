/*
 * Resets the password for an ID number, using the same flow as registration but without the role
 * and the clause link. onCreate sizes the layout to the screen, validates the ID, password and
 * confirmation on tap, and starts ResetPWDTask. The task shows a cancellable progress dialog from
 * its constructor and sends the reset request in the background. onPostExecute then either closes
 * the screen or replaces the progress dialog with an error dialog. pDialog and mAuthTask are
 * shared between the activity and the task, and each task clears mAuthTask when it ends.
 */
package com.miletro.poetry.activity.login;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.ResetPwdRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @title 重置密码
 */
public class ResetPwdActivity extends AppBaseActivity {
    private EditText cidEdit;//证件号
    private EditText pidEdit;//密码
    private EditText confirmPidEdit;//确认密码

    /**
     * Read by the progress dialog's cancel button; cleared when the task finishes or is cancelled.
     */
    private ResetPWDTask mAuthTask;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setTitleText("重置密码");

        calculatePosition();
        cidEdit = (EditText) findViewById(R.id.edit_cid);
        pidEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPidEdit = (EditText) findViewById(R.id.edit_confirm_pid);
        Button button = (Button) findViewById(R.id.btn_confirm);

        cidEdit.setTypeface(MethodUtil.getFontSTRegular());
        pidEdit.setTypeface(MethodUtil.getFontSTRegular());
        confirmPidEdit.setTypeface(MethodUtil.getFontSTRegular());
        button.setTypeface(MethodUtil.getFontSTBlack());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first failing check and focuses that field; only an exactly empty
                // string is rejected.
                if ("".equals(cidEdit.getText().toString())) {
                    cidEdit.requestFocus();
                    Toast.makeText(ResetPwdActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(pidEdit.getText().toString())) {
                    pidEdit.requestFocus();
                    Toast.makeText(ResetPwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ResetPwdActivity.this, "请填写确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The two passwords must match exactly, and only one copy is sent to the server.
                if (!pidEdit.getText().toString().equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ResetPwdActivity.this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Assigned after the constructor has shown the dialog; the cancel listener reads
                // the field only when clicked.
                mAuthTask = new ResetPWDTask(ResetPwdActivity.this, cidEdit.getText().toString(), pidEdit.getText().toString());
                mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        });
    }

    /**
     * Uses the same split as registration, but the input block gets one fifth of the content
     * height. With a 1920px screen and dp2px scaling by 3: content = 1404, top = 1404 / 5 * 1 =
     * 280, bottom = 1404 - 366 - 280 - 90 = 668, so the buttons sit lower than in registration.
     * Floors of 56dp for top (bottom then equals top) and 30dp for bottom apply here too.
     */
    private void calculatePosition() {
        View inputView = findViewById(R.id.ll_input_view);
        View bottomBtns = findViewById(R.id.fl_bottom_btns);

        WindowManager wm = ResetPwdActivity.this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int topViewHeight = MethodUtil.dp2px(172);
        int bottomViewHeight = MethodUtil.dp2px(122);
        int contentHeight = screenHeight - topViewHeight;
        int top = contentHeight / 5 * 1;
        int bottom = contentHeight - bottomViewHeight - top - MethodUtil.dp2px(30);
        if (top < MethodUtil.dp2px(56)) {
            top = MethodUtil.dp2px(56);
            bottom = top;
        }
        if (bottom < MethodUtil.dp2px(30)) {
            bottom = MethodUtil.dp2px(30);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(MethodUtil.dp2px(15), top, MethodUtil.dp2px(15), 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, bottom, 0, 0);
        inputView.setLayoutParams(params);
        bottomBtns.setLayoutParams(params2);
    }

    private class ResetPWDTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private String username;
        private String pwd;

        /**
         * Dismisses any earlier dialog before building the progress one, so at most one dialog
         * from this screen stays open.
         */
        public ResetPWDTask(Context context, String username, String pwd) {
            super(context);

            this.username = username;
            this.pwd = pwd;

            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(ResetPwdActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        /**
         * Blocks this background thread on execute(). Only a non-null body with isSuccess true
         * returns true. Otherwise errorMsg holds the generic null-result text, the server's
         * message, or the exception text from ValidUtil.exceptionStr.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                Api api = retrofit.create(Api.class);

                Response<BaseResult> response = api.resetPassword("application/json", new ResetPwdRequest("resetPassword", username, pwd)).execute();

                BaseResult baseResult = response.body();

                if (baseResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else if (!baseResult.isSuccess()) {
                    errorMsg = baseResult.getMessage();
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Cleared before anything else so a later cancel click cannot target this finished
            // task.
            mAuthTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (success) {
                // On success no message is shown; the screen just closes, returning to whatever
                // started it.
                supportFinishAfterTransition();
            } else {
                // Replaces the dismissed progress dialog, so pDialog refers to the dialog now on
                // screen.
                pDialog = new SweetAlertDialog(ResetPwdActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("重置密码失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Only clears the field, so the activity no longer holds the cancelled task.
            mAuthTask = null;
        }
    }
}
