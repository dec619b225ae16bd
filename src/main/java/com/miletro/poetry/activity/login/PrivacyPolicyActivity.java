/*
 * Displays the privacy policy text fetched from the server. onCreate shows a loading view, wires
 * the confirm button to close the screen, and starts LoadingTask on the shared executor. The task
 * fetches the policy off the UI thread and stores either the content or an error message in its
 * own fields. onPostExecute then hides the loading view and shows the text or a short toast. The
 * views it touches are kept in fields so the inner task can reach them.
 */
package com.miletro.poetry.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.BaseRequest;
import com.miletro.poetry.entity.PolicyResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.JustifyTextView;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @title 隐私条款
 */
public class PrivacyPolicyActivity extends AppBaseActivity {
    private JustifyTextView contentView;
    private View simpleLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitleText("隐私条款");

        // Made visible before the request starts; only onPostExecute hides it again.
        simpleLoading = findViewById(R.id.simple_loading_view);
        simpleLoading.setVisibility(View.VISIBLE);

        Button button = (Button) findViewById(R.id.btn_confirm);
        button.setTypeface(MethodUtil.getFontSTBlack());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        contentView = (JustifyTextView) findViewById(R.id.txt_content);
        contentView.setTypeface(MethodUtil.getFontSTRegular());

        //请求隐私条款
        new LoadingTask(PrivacyPolicyActivity.this).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private class LoadingTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private String content;

        public LoadingTask(Context context) {
            super(context);
        }

        /**
         * Runs the request synchronously on the executor thread. A null body, which Retrofit
         * returns for non-2xx responses, yields the generic resource message. A body flagged
         * unsuccessful yields the server's message, and any thrown exception is turned into text
         * by ValidUtil.exceptionStr. Only a successful body returns true.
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

                Response<PolicyResult> response = api.queryPrivacyPolicy("application/json", new BaseRequest("privacyPolicy")).execute();
                PolicyResult result = response.body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else if (!result.isSuccess()) {
                    errorMsg = result.getMessage();
                } else {
                    content = result.getContent();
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

            // The loading view is hidden in both branches, so a failed request leaves an empty
            // text area plus the toast.
            simpleLoading.setVisibility(View.GONE);
            if (success) {
                contentView.setText(content);
            } else {
                Toast.makeText(PrivacyPolicyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
