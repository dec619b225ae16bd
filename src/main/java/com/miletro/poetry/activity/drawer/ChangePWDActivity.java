/*
 * Lets a signed-in user set a new password. The button handler checks that both fields are filled
 * and equal, then starts ResetPWDTask on MethodUtil's executor. The task opens a cancellable
 * progress dialog in its constructor and sends the new password with the stored token through
 * Retrofit on a background thread. Back on the UI thread it either closes the screen or replaces
 * the dialog with an error one. pDialog and mAuthTask are shared between the activity and the
 * task, and calculatePosition runs once in onCreate to place the input block and the button row by
 * screen height.
 */
package com.miletro.poetry.activity.drawer;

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
import com.miletro.poetry.entity.ChangePWDRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePWDActivity extends AppBaseActivity {
    private EditText pidEdit;
    private EditText confirmPidEdit;

    /**
     * Points at the running request so the dialog's cancel button can stop it; cleared in
     * onPostExecute and onCancelled.
     */
    private ResetPWDTask mAuthTask;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setTitleText("修改密码");

        calculatePosition();

        pidEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPidEdit = (EditText) findViewById(R.id.edit_confirm_pid);
        Button sureBtn = (Button) findViewById(R.id.btn_confirm);

        pidEdit.setTypeface(MethodUtil.getFontSTRegular());
        confirmPidEdit.setTypeface(MethodUtil.getFontSTRegular());
        sureBtn.setTypeface(MethodUtil.getFontSTBlack());

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty password, empty
                // confirmation, then mismatch, each moving focus to the field to fix.
                if("".equals(pidEdit.getText().toString())){
                    pidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else if("".equals(confirmPidEdit.getText().toString())){
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "请填写确认密码", Toast.LENGTH_SHORT).show();
                }else if(!pidEdit.getText().toString().equals(confirmPidEdit.getText().toString())){
                    confirmPidEdit.requestFocus();
                    Toast.makeText(ChangePWDActivity.this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    //修改密码
                    mAuthTask = new ResetPWDTask(ChangePWDActivity.this, pidEdit.getText().toString());
                    mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });
    }

    /**
     * Splits the screen height left after a 122dp offset: one fifth goes above the input block,
     * and the rest, less another 122dp and 30dp, above the button row. Example, if dp2px gives 3
     * px per dp on a 1920 px screen: vH = 1920 - 366 = 1554, marginMiddle = 1554/5 = 310,
     * marginBottom = 1554 - 366 - 310 - 90 = 788.
     */
    private void calculatePosition(){
        LinearLayout.LayoutParams middleViewParams;
        LinearLayout.LayoutParams bottomLayoutParams;

        View middleView = findViewById(R.id.ll_input_view);
        View bottomLayout = findViewById(R.id.fl_bottom_btns);

        //获取屏幕尺寸
        WindowManager windowManager = getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int vH = point.y;

        int centerScreenOffset = MethodUtil.dp2px(122);
        int bottomOffset = MethodUtil.dp2px(122);

        vH = vH - centerScreenOffset;

        // Integer division happens before the multiply, so the remainder is dropped.
        int marginMiddle = vH/5*1;
        int marginBottom = vH - bottomOffset - marginMiddle - MethodUtil.dp2px(30);

        // On short screens the top margin is raised to 56dp and the bottom margin is set to the
        // same value, replacing the computed one, so the 30dp floor below only applies when this
        // branch is skipped.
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

    private class ResetPWDTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String pwd;
        private String errorMsg;

        /**
         * Runs on the calling thread, the UI thread here, so the dialog can be built and shown at
         * once; any earlier dialog is dismissed first so pDialog holds only one.
         */
        public ResetPWDTask(Context mContext, String pwd) {
            super(mContext);
            this.pwd = pwd;

            if (pDialog != null)
                pDialog.dismiss();
            pDialog = new SweetAlertDialog(ChangePWDActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                    // dialog is dismissed here rather than there.
                    if (mAuthTask != null)
                        mAuthTask.cancel(true);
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
                // The new password fills both fields of the request; the two inputs were already
                // checked equal in the click handler.
                Call<BaseResult> baseCall = baseServiceInterface.changePassword(preferenceUtil.getToken(), "application/json", new ChangePWDRequest("changePassword", pwd, pwd));
                BaseResult baseResult = baseCall.execute().body();
                if(baseResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if(baseResult.isSuccess()) {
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
            mAuthTask = null;

            if (pDialog != null)
                pDialog.dismiss();

            // On success the screen closes with its reverse transition; otherwise the progress
            // dialog is replaced by an error dialog showing errorMsg.
            if (success){
                //修改密码成功
                supportFinishAfterTransition();
            } else {
                pDialog = new SweetAlertDialog(ChangePWDActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("密码修改失败");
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
}
