/*
 * Fetches the tips for one topic in the background and shows them as swipeable pages, with one tab
 * for each page. onCreate reads the topic, sets the matching background, shows a loading view and
 * starts LoadDataTask. When the task ends, its onPostExecute hides the loading view and then
 * builds the adapter, pager and tabs from the items, or shows a toast for an empty list or an
 * error.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.TopicTipsAdapter;
import com.miletro.poetry.entity.QueryTipsRequest;
import com.miletro.poetry.entity.QueryTipsResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.widget.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicTipsActivity extends AppBaseActivity {

  /**
   * Topic id from the intent, 0 when the extra is missing; used for the background and the
   * request.
   */
  private int topic;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TopicTipsAdapter pagerAdapter;
  private View simpleloading;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_tips);
    setTitleText("诗海拾贝");
    getTitleView().setTextColor(Color.WHITE);
    getFinishBtn().setColorFilter(Color.WHITE);
    topic = getIntent().getIntExtra("topic", 0);
    setupBG();
    tabLayout = (TabLayout) findViewById(R.id.tab_main);
    viewPager = (ViewPager) findViewById(R.id.viewpager_main);
    simpleloading = findViewById(R.id.simple_loading_view);
    simpleloading.setVisibility(View.VISIBLE);
    new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
  }

  private void setupBG() {
    getWindow().setBackgroundDrawableResource(
        UIUtils.getTopicBackgroudImage(topic));
  }

  private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {

    private String errorMsg;
    private List<QueryTipsResult.TipsItem> tipsItems;

    public LoadDataTask(Context context) {
      super(context);
    }

    @Override protected Boolean doInBackground(Void... params) {
      try {
        // Retrofit is built per request; the body holds the extended action and the topic as text,
        // sent with the stored token.
        QueryTipsResult result =
            new Retrofit.Builder().baseUrl("https://api.sample-host.example/")
                .client(NetUtils.verifyHttpsClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class)
                .queryTopicTipsData(preferenceUtil.getToken(),
                    "application/json",
                    new QueryTipsRequest("extended", topic + ""))
                .execute()
                .body();
        if (result == null) {
          errorMsg = getString(R.string.errmsg_result_null);
        } else if (result.isSuccess()) {
          // A success with no item list becomes an empty list, so onPostExecute can call size()
          // and show the no-data toast.
          tipsItems =
              (result.getItems() == null) ? new ArrayList<>() : result.getItems();
          return true;
        } else {
          errorMsg = result.getMessage();
        }
      } catch (Exception e) {
        e.printStackTrace();
        errorMsg = ValidUtil.exceptionStr(e.toString());
      }
      return false;
    }

    @Override protected void onPostExecute(Boolean success) {
      // Here the superclass hook runs first, before any view changes.
      super.onPostExecute(success);
      simpleloading.setVisibility(View.GONE);
      if (success) {
        if (tipsItems.size() > 0) {
          pagerAdapter = new TopicTipsAdapter(getSupportFragmentManager(),
              TopicTipsActivity.this, tipsItems);
          viewPager.setAdapter(pagerAdapter);
          // setupWithViewPager creates the tabs from the adapter, so the custom tab views below
          // can only be set after this call.
          tabLayout.setupWithViewPager(viewPager);
          // Passing true reverses the drawing order, so pages are drawn from last to first.
          viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
          // More than six items makes the tabs scroll: 7 items give MODE_SCROLLABLE, 6 give
          // MODE_FIXED.
          tabLayout.setTabMode(
              tipsItems.size() > 6 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
          for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
              tab.setCustomView(pagerAdapter.getTabView(i));
            }
          }
          // Marks the first tab's custom view as selected to match the pager's first page; this
          // branch runs only when there is at least one item.
          tabLayout.getTabAt(0).getCustomView().setSelected(true);
        } else {
          Toast.makeText(TopicTipsActivity.this, "没有数据", Toast.LENGTH_SHORT)
              .show();
        }
      } else {
        Toast.makeText(TopicTipsActivity.this, errorMsg, Toast.LENGTH_SHORT)
            .show();
      }
    }

    /**
     * No body; a cancelled task skips onPostExecute, so the loading view stays visible.
     */
    @Override protected void onCancelled() {

    }
  }
}
