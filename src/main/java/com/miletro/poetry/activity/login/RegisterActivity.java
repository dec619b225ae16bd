/*
 * Registers a teacher or student account from an ID number and a password typed twice. onCreate
 * reads the role extra, picks the title and image for it, sizes the layout margins to the screen,
 * and validates the fields on confirm before starting RegisterTask. The task shows a cancellable
 * progress dialog from its constructor and sends the registration request on a background thread.
 * On success registerSuccess opens LoginActivity and closes this screen; on failure an error
 * dialog replaces the progress one. pDialog and mAuthTask are shared between the activity and the
 * task, and each task clears mAuthTask when it ends.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.RegisterRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.UnderlineTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppBaseActivity {
    private EditText cidEdit;//证件号
    private EditText pidEdit;//密码
    private EditText confirmPidEdit;//确认密码

    /**
     * Holds the running task so the progress dialog's cancel button can reach it; set to null in
     * onPostExecute and onCancelled.
     */
    private RegisterTask mAuthTask;
    /**
     * Each place that creates a new dialog dismisses the previous one first, so only one is open
     * at a time.
     */
    private SweetAlertDialog pDialog;
    /**
     * Kept as an int and sent to the server as its decimal string in RegisterRequest.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // 1 = 教师, 2 = 学生
        role = getIntent().getIntExtra("role", Const.ROLE_OF_STUDENT);

        // Any role value other than ROLE_OF_TEACHER, including a missing extra, gets the student
        // title and image.
        if (role == Const.ROLE_OF_TEACHER) {
            setTitleText("教师");
            findViewById(R.id.img_teacher).setVisibility(View.VISIBLE);
        } else {
            setTitleText("学生");
            findViewById(R.id.img_student).setVisibility(View.VISIBLE);
        }

        // Runs after setContentView because it looks up the layout's views to replace their layout
        // params.
        calculatePosition();
        cidEdit = (EditText) findViewById(R.id.edit_cid);
        pidEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPidEdit = (EditText) findViewById(R.id.edit_confirm_pid);
        Button button = (Button) findViewById(R.id.btn_confirm);
        TextView clauseText = (TextView) findViewById(R.id.btn_clause);
        final UnderlineTextView toClauseView = (UnderlineTextView) findViewById(R.id.btn_to_clause);

        cidEdit.setTypeface(MethodUtil.getFontSTRegular());
        pidEdit.setTypeface(MethodUtil.getFontSTRegular());
        confirmPidEdit.setTypeface(MethodUtil.getFontSTRegular());
        button.setTypeface(MethodUtil.getFontSTBlack());
        clauseText.setTypeface(MethodUtil.getFontSTBlack());
        toClauseView.setTypeface(MethodUtil.getFontSTBlack());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in field order and stop at the first failure, focusing that field.
                // Only the exact empty string counts as empty, so a value made of spaces passes.
                if ("".equals(cidEdit.getText().toString())) {
                    cidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(pidEdit.getText().toString())) {
                    pidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "请填写确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared only after both fields are known to be non-empty; on a mismatch focus
                // goes to the confirm field.
                if (!pidEdit.getText().toString().equals(confirmPidEdit.getText().toString())) {
                    confirmPidEdit.requestFocus();
                    Toast.makeText(RegisterActivity.this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The task is assigned to mAuthTask after its constructor has already shown the
                // progress dialog. The cancel listener reads the field at click time, so it sees
                // this assignment.
                mAuthTask = new RegisterTask(RegisterActivity.this, cidEdit.getText().toString(), pidEdit.getText().toString());
                mAuthTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        });

        toClauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list stays empty, so the scene transition carries no shared elements.
                List<Pair<View, String>> pairList = new ArrayList<>();

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(RegisterActivity.this, pairList.toArray(new Pair[pairList.size()]));
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent, options.toBundle());
            }
        });
    }

    /**
     * Splits the height left under a 172dp top area between the top margin of the input block and
     * the top margin of the bottom buttons. With a 1920px screen and dp2px scaling by 3: content =
     * 1920 - 516 = 1404, top = 1404 / 5 * 2 = 560 (integer division truncates before multiplying),
     * bottom = 1404 - 366 - 560 - 90 = 388. On short screens top is floored at 56dp and bottom is
     * then set to match it. Bottom is finally floored at 30dp.
     */
    private void calculatePosition() {
        View inputView = findViewById(R.id.ll_input_view);
        View bottomBtns = findViewById(R.id.fl_bottom_btns);

        WindowManager wm = RegisterActivity.this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        int topViewHeight = MethodUtil.dp2px(172);
        int bottomViewHeight = MethodUtil.dp2px(122);
        int contentHeight = screenHeight - topViewHeight;
        int top = contentHeight / 5 * 2;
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

    private class RegisterTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private String username;
        private String pwd;

        /**
         * Runs on the UI thread, where the click handler creates the task, so it can dismiss an
         * earlier dialog and show the progress dialog before the request begins.
         */
        public RegisterTask(Context context, String username, String pwd) {
            super(context);

            this.username = username;
            this.pwd = pwd;

            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("请求中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The null check covers a click that arrives after the task already finished
                    // and cleared the field.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        /**
         * Builds a fresh Retrofit client for each attempt and calls execute(), which blocks this
         * background thread. Success is returned only when the body is non-null and reports
         * success. A null body gives the generic message, an unsuccessful body gives the server's
         * message, and any exception gives its string form via ValidUtil.exceptionStr.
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

                Response<BaseResult> response = api.toRegister("application/json", new RegisterRequest("reg", role + "", username, pwd)).execute();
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
            // Clearing the field first means a later cancel click on a stale dialog does nothing.
            mAuthTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }

            if (success) {
                registerSuccess();
            } else {
                // The progress dialog was dismissed above, so pDialog is reused for the error
                // dialog carrying errorMsg.
                pDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("注册失败");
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
     * Opens LoginActivity, sets RESULT_OK for a caller that started this screen for a result, then
     * finishes, leaving LoginActivity on top.
     */
    private void registerSuccess() {
        List<Pair<View, String>> pairList = new ArrayList<>();

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairList.toArray(new Pair[pairList.size()]));
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent, options.toBundle());
        setResult(RESULT_OK);
        finish();
    }
}
