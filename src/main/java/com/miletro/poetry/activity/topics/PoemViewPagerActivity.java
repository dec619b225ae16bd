/*
 * Pages through the poems of one topic, one poem per request. LoadDataTask fetches a page, appends
 * its poem to poemItems (the same list the ViewPager adapter holds) and jumps to it. The left and
 * right arrows move between loaded poems. A right tap on the last poem starts the next fetch using
 * nextpage, which comes from the newest poem and also decides whether the right arrow shows. While
 * a fetch runs, the content is blurred and the loading view is shown, and that visibility blocks a
 * second fetch. The play and record buttons open other screens with the current poem's details.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.PoemViewPagerAdapter;
import com.miletro.poetry.entity.PoemItem;
import com.miletro.poetry.entity.PoemRequest;
import com.miletro.poetry.entity.PoemResult;
import com.miletro.poetry.fragment.topic.UnionPlayItemFragment;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.widget.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PoemViewPagerActivity extends AppBaseActivity {

    private ViewPager viewPager;
    private ImageView tabLeftView;
    private ImageView tabRightView;
    private FrameLayout contentLayout;
    private View simpleLoading;
    /**
     * Loaded poems in page order, so each index matches a ViewPager position. The adapter holds
     * this same list object.
     */
    private List<PoemItem> poemItems = new ArrayList<>();
    /**
     * Page to fetch next, taken from the newest poem; it is null before the first load. The right
     * arrow shows only when this value is above 1: 3 shows it, while null, 0 or 1 hide it.
     */
    private Integer nextpage;
    /**
     * Topic id from the intent, or 0 if absent. It picks the background and is sent with every
     * request.
     */
    private int topic;
    private PoemViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poem_view_pager);
        getFinishBtn().setColorFilter(Color.WHITE);
        getTitleView().setTextColor(Color.WHITE);
        setTitleText("诗句联播");
        topic = getIntent().getIntExtra("topic", 0);

        setupBG();

        contentLayout = (FrameLayout) findViewById(R.id.frame_content);
        simpleLoading = findViewById(R.id.simple_loading_view);
        // Visible from the start because the first fetch begins at the end of onCreate.
        simpleLoading.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpager_main);
        pagerAdapter = new PoemViewPagerAdapter(getSupportFragmentManager(), this, poemItems);
        viewPager.setAdapter(pagerAdapter);
        // The true flag makes the pager draw its pages in reverse order.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow states: with 0 or 1 poems both arrows hide; on the first of several poems
                // only the right one shows; on the last poem the left shows and the right depends
                // on nextpage; anywhere else both show. E.g. with 3 poems, position 2 is the last
                // case.
                if (position == 0 && poemItems.size() > 1) {
                    tabLeftView.setVisibility(View.GONE);
                    tabRightView.setVisibility(View.VISIBLE);
                } else if (poemItems.size() <= 1) {
                    tabLeftView.setVisibility(View.GONE);
                    tabRightView.setVisibility(View.GONE);
                } else if (position > 0 && position == poemItems.size() - 1) {
                    tabLeftView.setVisibility(View.VISIBLE);
                    if (nextpage != null && nextpage > 0 && nextpage != 1) {
                        tabRightView.setVisibility(View.VISIBLE);
                    } else {
                        tabRightView.setVisibility(View.GONE);
                    }
                } else {
                    tabLeftView.setVisibility(View.VISIBLE);
                    tabRightView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLeftView = (ImageView) findViewById(R.id.img_tab_left);
        tabRightView = (ImageView) findViewById(R.id.img_tab_right);

        // Both arrows start hidden until the first poem is loaded.
        tabLeftView.setVisibility(View.GONE);
        tabRightView.setVisibility(View.GONE);
        tabLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before moving back, pauses the current page's voice playback if that page is a
                // UnionPlayItemFragment.
                if (viewPager.getCurrentItem() - 1 >= 0) {
                    if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof UnionPlayItemFragment) {
                        ((UnionPlayItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).pausePlayOverVoice();
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        tabRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while pausing is ignored, so the move or fetch below still
                // happens.
                try {
                    if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof UnionPlayItemFragment) {
                        ((UnionPlayItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).pausePlayOverVoice();
                    }
                } catch (Exception e) {

                }
                if (viewPager.getCurrentItem() + 1 < poemItems.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else if (simpleLoading.getVisibility() != View.VISIBLE) {
                    // past the last loaded poem: fetch the next page, unless a fetch is still
                    // running (the loading view shows for exactly that long)
                    LoadDataTask task = new LoadDataTask(PoemViewPagerActivity.this, nextpage);
                    task.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });

        ImageView playButton = (ImageView) findViewById(R.id.img_poem_play);
        ImageView recordButton = (ImageView) findViewById(R.id.poem_record);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a poem is loaded; after that it uses the poem at the pager's
                // current position.
                if(poemItems.size()>0){
                    PoemItem poem=poemItems.get(viewPager.getCurrentItem());
                    if(poem.getSound_path()==null||"".equals(poem.getSound_path())){
                        Toast.makeText(PoemViewPagerActivity.this,"该诗词没有范读文件",Toast.LENGTH_SHORT).show();
                    }else {

                        // With an empty shared-element list, the options carry only the window
                        // transitions set up in AppBaseActivity.
                        List<Pair<View, String>> elementList = new ArrayList<>();
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(PoemViewPagerActivity.this, elementList.toArray(new Pair[elementList.size()]));

                        Intent intent = new Intent(PoemViewPagerActivity.this, TopicPoemPlayActivity.class);
                        intent.putExtra("topicid", poem.getThemeId());
                        intent.putExtra("poemName", poem.getName());
                        intent.putExtra("poemAuthor", poem.getAuthor());
                        // The poem's lines are joined with newlines into one string extra.
                        intent.putExtra("poemContent", TextUtils.join("\n", poem.getContent()));
                        intent.putExtra("audioUrl",poem.getSound_path());
                        startActivity(intent, options.toBundle());
                    }
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(poemItems.size()>0){
                    PoemItem poem=poemItems.get(viewPager.getCurrentItem());
                    List<Pair<View, String>> elementList = new ArrayList<>();
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(PoemViewPagerActivity.this, elementList.toArray(new Pair[elementList.size()]));

                    // Same extras as the play screen plus the poem's id, but no audio URL.
                    Intent intent=new Intent(PoemViewPagerActivity.this,TopicPoemRecordActivity.class);
                    intent.putExtra("topicid",poem.getThemeId());
                    intent.putExtra("poemName",poem.getName());
                    intent.putExtra("poemAuthor",poem.getAuthor());
                    intent.putExtra("poemContent", TextUtils.join("\n", poem.getContent()));
                    intent.putExtra("poetryid",poem.getPoetryId());
                    startActivity(intent,options.toBundle());
                }
            }
        });
        // Loads page 1 to fill the first pager page.
        LoadDataTask task = new LoadDataTask(this, 1);
        task.executeOnExecutor(MethodUtil.getMyExecutor());

    }

    private void setupBG() {
        // Replaces the base background with the topic's image.
        getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topic));
    }

    /**
     * Fetches one page off the UI thread. Its constructor and onPostExecute both run on the UI
     * thread here and wrap the fetch in the blur and the loading view.
     */
    private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {
        private int page;
        private String errorMsg;
        private PoemItem poemItem;

        public LoadDataTask(Context context, int page) {
            super(context);
            this.page = page;
            // Blurs the content layout asynchronously (radius 4, downsampled by 8, light grey
            // tint); onPostExecute removes the blur again.
            Blurry.with(context)
                    .radius(4)
                    .sampling(8)
                    .color(Color.argb(62, 205, 205, 205))
                    .async()
                    .animate()
                    .onto(contentLayout);
            simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);

                // Sends the topic and the requested page along with the stored token.
                Call<PoemResult> query = api.queryPoems(preferenceUtil.getToken(), "application/json", new PoemRequest("poetryInfo", topic + "", "1", page + ""));
                Response<PoemResult> response = query.execute();
                PoemResult result = response.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    // Kept for onPostExecute, which adds it to the list shared with the adapter on
                    // the UI thread, so no layout pass sees the list change before the notify.
                    poemItem = result.getItems();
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

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The blur and loading view are cleared after success and failure alike, which lets
            // the right arrow start a fetch again.
            simpleLoading.setVisibility(View.GONE);
            Blurry.delete(contentLayout);
            if (result) {
                poemItems.add(poemItem);
                // The newest poem is the one just added, so its next page drives the next right
                // tap.
                nextpage = poemItems.get(poemItems.size() - 1).getNextPage();
                if (nextpage != null && nextpage > 0 && nextpage != 1) {
                    tabRightView.setVisibility(View.VISIBLE);
                } else {
                    tabRightView.setVisibility(View.GONE);
                }
                pagerAdapter.setPoemItems(poemItems);
                pagerAdapter.notifyDataSetChanged();
                // Moves to the new poem; when the position changes, onPageSelected recomputes both
                // arrows.
                viewPager.setCurrentItem(poemItems.size() - 1);
            } else {
                // nextpage keeps its old value, so the next right tap asks for the same page
                // again.
                Toast.makeText(PoemViewPagerActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs instead of onPostExecute after a cancel, so in that case the blur and loading view
         * are not cleared.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
