/*
 * Shows three difficulty levels of a poem test for one topic, each with the user's correct rate,
 * and starts the test at the level the user picks. onCreate wires the views, then disables the
 * three start buttons behind loading indicators and runs LoadDataTask, which fetches the rates off
 * the main thread. Its onPostExecute hides the indicators, re-enables the buttons, and either
 * fills in the rates or sets them to zero and shows the error in a toast. The topic field is read
 * once from the launching intent and is shared by the background image, the request and every
 * intent this screen starts. onRestart runs the fetch again so the rates refresh when the user
 * comes back.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.PoemTestIndexRequest;
import com.miletro.poetry.entity.PoemTestIndexResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicPoemTestingActivity extends AppBaseActivity {

  /**
   * Topic id from the intent extra, 1 when the extra is absent; passed on as the topic extra to
   * TestingActivity and TestingResultActivity.
   */
  private int topic;
  private TextView easyCorrectPercentText, middleCorrectPercentText,
      difficultCorrectPercentText;
  private Button beginEasyBtn, beginMiddleBtn, beginDifficultBtn;
  /**
   * One loading indicator per difficulty level, shown only while the first fetch runs.
   */
  private View loading1, loading2, loading3;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_poem_testing);
    setTitleText("诗场点兵");
    getTitleView().setTextColor(Color.WHITE);
    getFinishBtn().setColorFilter(Color.WHITE);
    topic = getIntent().getIntExtra("topic", 1);
    // Must follow the read of topic, because the background image is chosen by topic.
    setupBG();
    easyCorrectPercentText =
        (TextView) findViewById(R.id.txt_correct_percent_easy);
    beginEasyBtn = (Button) findViewById(R.id.btn_begin_easy);
    easyCorrectPercentText.setTypeface(MethodUtil.getFontSTBlack());
    beginEasyBtn.setTypeface(MethodUtil.getFontSTBlack());
    beginEasyBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The list stays empty, so the transition options carry no shared-element pairs.
        List<Pair<View, String>> transitions = new ArrayList<>();
        final ActivityOptionsCompat transitionActivityOptions =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                TopicPoemTestingActivity.this,
                transitions.toArray(new Pair[transitions.size()]));
        Intent intent = new Intent(TopicPoemTestingActivity.this, TestingActivity.class);
        intent.putExtra("topic", topic);
        // The type extra is the only value that differs between the three start buttons.
        intent.putExtra("type", TestingActivity.TEST_TYPE_EASY);
        startActivity(intent, transitionActivityOptions.toBundle());
      }
    });


    middleCorrectPercentText =
        (TextView) findViewById(R.id.txt_correct_percent_middle);
    beginMiddleBtn = (Button) findViewById(R.id.btn_begin_middle);
    middleCorrectPercentText.setTypeface(MethodUtil.getFontSTBlack());
    beginMiddleBtn.setTypeface(MethodUtil.getFontSTBlack());
    beginMiddleBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Pair<View, String>> transitions = new ArrayList<>();
        final ActivityOptionsCompat transitionActivityOptions =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                TopicPoemTestingActivity.this,
                transitions.toArray(new Pair[transitions.size()]));
        Intent intent = new Intent(TopicPoemTestingActivity.this, TestingActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", TestingActivity.TEST_TYPE_MIDDLE);
        startActivity(intent, transitionActivityOptions.toBundle());
      }
    });

    difficultCorrectPercentText =
        (TextView) findViewById(R.id.txt_correct_percent_diff);
    beginDifficultBtn = (Button) findViewById(R.id.btn_begin_diff);
    difficultCorrectPercentText.setTypeface(MethodUtil.getFontSTBlack());
    beginDifficultBtn.setTypeface(MethodUtil.getFontSTBlack());
    beginDifficultBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Pair<View, String>> transitions = new ArrayList<>();
        final ActivityOptionsCompat transitionActivityOptions =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                TopicPoemTestingActivity.this,
                transitions.toArray(new Pair[transitions.size()]));
        Intent intent = new Intent(TopicPoemTestingActivity.this, TestingActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", TestingActivity.TEST_TYPE_DIFFICULT);
        startActivity(intent, transitionActivityOptions.toBundle());
      }
    });

    // The stored PK_ROLE setting is parsed as an integer, with "2" used when nothing is saved, and
    // compared with Const.ROLE_OF_TEACHER.
    ImageButton toResultActivityBtn = (ImageButton) findViewById(R.id.btn_to_test_result);
    // The results button is only shown for teachers
    if (Integer.parseInt(preferenceUtil.getSettingParam("PK_ROLE", "2")) ==
        Const.ROLE_OF_TEACHER) {
      toResultActivityBtn.setVisibility(View.VISIBLE);
    } else {
      toResultActivityBtn.setVisibility(View.GONE);
    }

    // The listener is attached whatever the role; a view set to GONE receives no clicks.
    toResultActivityBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Pair<View, String>> transitions = new ArrayList<>();
        final ActivityOptionsCompat transitionActivityOptions =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                TopicPoemTestingActivity.this,
                transitions.toArray(new Pair[transitions.size()]));
        Intent intent = new Intent(TopicPoemTestingActivity.this, TestingResultActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent, transitionActivityOptions.toBundle());
      }
    });

    loading1 = findViewById(R.id.sim_load_1);
    loading2 = findViewById(R.id.sim_load_2);
    loading3 = findViewById(R.id.sim_load_3);
    // Indicators are shown and buttons disabled until LoadDataTask's onPostExecute undoes both, on
    // success and failure alike, so no test can start before the fetch ends.
    loading1.setVisibility(View.VISIBLE);
    loading2.setVisibility(View.VISIBLE);
    loading3.setVisibility(View.VISIBLE);
    beginEasyBtn.setEnabled(false);
    beginMiddleBtn.setEnabled(false);
    beginDifficultBtn.setEnabled(false);
    new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
  }

  @Override protected void onRestart() {
    super.onRestart();
    // Reloads the rates each time the activity returns from being stopped, for example after a
    // test; this reload does not show the indicators again or disable the buttons.
    new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
  }

  private void setupBG() {
    getWindow().setBackgroundDrawableResource(
        UIUtils.getTopicBackgroudImage(topic));
  }

  /**
   * Result and error message are kept in fields: doInBackground sets them on a worker thread and
   * onPostExecute reads them on the main thread, and AsyncTask makes those writes visible there.
   */
  private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {

    private String errorMsg;
    private PoemTestIndexResult result;

    public LoadDataTask(Context context) {
      super(context);
    }

    @Override protected Boolean doInBackground(Void... params) {
      try {
        // A new Retrofit client is built for each request; the body holds the fixed action name
        // and the topic as text (topic 3 becomes "3"), and the stored token and a JSON content
        // type are passed with it.
        result =
            new Retrofit.Builder().baseUrl("https://api.sample-host.example/")
                .client(NetUtils.verifyHttpsClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class)
                .queryPoemTestIndex(preferenceUtil.getToken(),
                    "application/json", new PoemTestIndexRequest(
                        "questionIndex", topic + ""))
                .execute()
                .body();
        // An empty body takes its message from a string resource, a success flag returns true, and
        // any other response uses the server's message.
        if (result == null) {
          errorMsg = getString(R.string.errmsg_result_null);
        } else if (result.isSuccess()) {
          return true;
        } else {
          errorMsg = result.getMessage();
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Any network or parsing failure ends here, and its text, passed through
        // ValidUtil.exceptionStr, becomes the toast message.
        errorMsg = ValidUtil.exceptionStr(e.toString());
      }
      // Reached for an empty body, an unsuccessful response and an exception.
      return false;
    }

    @Override protected void onPostExecute(Boolean success) {
      loading1.setVisibility(View.GONE);
      loading2.setVisibility(View.GONE);
      loading3.setVisibility(View.GONE);
      // Buttons are re-enabled even after a failed fetch, so a test can still be started without
      // the rates.
      beginEasyBtn.setEnabled(true);
      beginMiddleBtn.setEnabled(true);
      beginDifficultBtn.setEnabled(true);
      if (success) {
        easyCorrectPercentText.setText("正确率：" + result.getCorrectRate1());
        middleCorrectPercentText.setText("正确率：" + result.getCorrectRate2());
        difficultCorrectPercentText.setText("正确率：" + result.getCorrectRate3());
      } else {
        // On failure all three rates read 0% instead of keeping their earlier text.
        easyCorrectPercentText.setText("正确率：0%");
        middleCorrectPercentText.setText("正确率：0%");
        difficultCorrectPercentText.setText("正确率：0%");
        Toast.makeText(TopicPoemTestingActivity.this, errorMsg,
            Toast.LENGTH_SHORT).show();
      }
      super.onPostExecute(success);
    }

    /**
     * No body; AsyncTask skips onPostExecute for a cancelled task, so a cancelled load leaves the
     * indicators and buttons as they were.
     */
    @Override protected void onCancelled() {

    }
  }
}
