/*
 * Shows the description of one module within a topic, fetched from the server, and then opens that
 * module's screen. onCreate reads topic and moduleid from the launching Intent, sets the
 * background and a title chosen by moduleid, wires the continue button, shows a loading overlay
 * and starts LoadDataTask. The task asks the server for the module description using both numbers
 * and returns either the text or an error message. onPostExecute shows whichever one it got on the
 * main thread. The continue button maps moduleid to one of four activities, passes the topic on,
 * and finishes this screen a second later.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.TopicIntroRequest;
import com.miletro.poetry.entity.TopicIntroResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicModuleIntroActivity extends AppBaseActivity {

    /**
     * Module ids sent to the server and used by both switch statements to pick the title and the
     * next activity; TopicMenuActivity passes only the first two.
     */
    public static final int MODULE_OF_SJLB = 1;
    public static final int MODULE_OF_YSDX = 2;
    public static final int MODULE_OF_SCDB = 3;
    public static final int MODULE_OF_SHSB = 4;

    private int topic;
    /**
     * Module id from the "moduleid" extra, defaulting to MODULE_OF_SJLB when the extra is absent.
     */
    private int moduleid;
    private TextView introText;
    private View simpleLoading;
    private AVLoadingIndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of TopicIntroActivity, so the same view ids apply.
        setContentView(R.layout.activity_topic_intro);
        getFinishBtn().setColorFilter(Color.WHITE);

        topic = getIntent().getIntExtra("topic", 0);
        moduleid = getIntent().getIntExtra("moduleid", MODULE_OF_SJLB);

        setupBG();

        // The title is made white like the finish button tinted above.
        getTitleView().setTextColor(Color.WHITE);
        // The title text depends only on moduleid; for example, moduleid 2 takes the
        // MODULE_OF_YSDX branch.
        switch (moduleid) {
            case MODULE_OF_SJLB:
                setTitleText("诗句联播");
                break;
            case MODULE_OF_YSDX:
                setTitleText("一诗独秀");
                break;
            case MODULE_OF_SCDB:
                setTitleText("诗场点兵");
                break;
            case MODULE_OF_SHSB:
                setTitleText("诗海拾贝");
                break;
            default:
                // An id outside 1 to 4 returns from onCreate here, so the continue button is never
                // wired, the overlay is not shown and no description is loaded.
                return;
        }

        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setTypeface(MethodUtil.getFontSTBlack());
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TopicModuleIntroActivity.this
                        , pairList.toArray(new Pair[pairList.size()]));
                Intent it;
                // moduleid does not change after onCreate, and onCreate has already returned for
                // unknown ids, so only the four listed cases reach this handler.
                switch (moduleid) {
                    case MODULE_OF_SJLB:
                        it = new Intent(TopicModuleIntroActivity.this, PoemViewPagerActivity.class);
                        break;
                    case MODULE_OF_YSDX:
                        it = new Intent(TopicModuleIntroActivity.this, OnePoemActivity.class);
                        break;
                    case MODULE_OF_SCDB:
                        it = new Intent(TopicModuleIntroActivity.this, TopicPoemTestingActivity.class);
                        break;
                    case MODULE_OF_SHSB:
                        it = new Intent(TopicModuleIntroActivity.this, TopicTipsActivity.class);
                        break;
                    default:// should never happen.
                        return;
                }
                // Only the topic is forwarded; the next screen receives no moduleid.
                it.putExtra("topic", topic);
                startActivity(it, options.toBundle());
                // Finishes one second after starting the next screen, so going back from it skips
                // this intro.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TopicModuleIntroActivity.this.finish();
                    }
                }, 1000);
            }
        });

        introText = (TextView) findViewById(R.id.txt_intro);
        introText.setTypeface(MethodUtil.getFontSTRegular());


        simpleLoading = findViewById(R.id.simple_loading_view);
        // Stays visible until onPostExecute hides it, on success or failure.
        simpleLoading.setVisibility(View.VISIBLE);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        indicatorView.setIndicatorColor(Color.WHITE);

        // Started after all views are assigned, because onPostExecute touches simpleLoading and
        // introText.
        new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private void setupBG() {
        getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topic));
    }

    private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {

        /**
         * content is set only on success and errorMsg only on failure; onPostExecute reads the one
         * that matches the result.
         */
        private String content;
        private String errorMsg;

        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.poetry.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // Same call as the theme intro, but with the "getModuleDescription" action and
                // both ids as strings; topic 3 with module 2 sends "3" and "2".
                Response<TopicIntroResult> topicIntroResponse = api.queryTopicIntro(preferenceUtil.getToken()
                        , "application/json"
                        , new TopicIntroRequest("getModuleDescription", "" + topic, "" + moduleid)).execute();
                TopicIntroResult topicIntroResult = topicIntroResponse.body();
                // body() is null for a non-2xx response, which is reported with a fixed string
                // resource.
                if (topicIntroResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (topicIntroResult.isSuccess()) {
                    content = topicIntroResult.getDescription();
                    return true;
                } else {
                    // The server's own message is used, and the method falls through to return
                    // false.
                    errorMsg = topicIntroResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from the request or parsing are turned into a message by
                // ValidUtil.exceptionStr, and the task reports failure.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Hidden first, on the main thread, whatever the outcome.
            simpleLoading.setVisibility(View.GONE);
            if (aBoolean) {
                introText.setText(content);
            } else {
                Toast.makeText(TopicModuleIntroActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aBoolean);
        }
    }
}
