/*
 * Shows the topic drawer page: a scrollable tab strip over a ViewPager with one page per theme,
 * plus an image that opens ReadCloudActivity. onCreateView shows a loading view and starts
 * LoadDataTask. After a short pause the task builds the pager adapter off the main thread from the
 * application's theme list. Its onPostExecute then hides the loading view, binds the adapter and
 * tabs, swaps in custom tab views and marks the first tab selected. The task registers itself with
 * AppBaseFragment, which cancels it if the fragment is destroyed first.
 */
package com.miletro.poetry.fragment.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.readcloud.ReadCloudActivity;
import com.miletro.poetry.adapter.TopicTabPagerAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.fragment.superclass.AppBaseFragment;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.widget.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class DrawerOfTopicFragment extends AppBaseFragment {

    /**
     * Each constant holds a topic word; the same words appear as literal tags matched in
     * TopicItemFragment.loadTopicData.
     */
    public static final String TopicBS = "边塞";
    public static final String TopicYZ = "咏志";
    public static final String TopicMoon = "月";
    public static final String TopicFlower = "花";
    public static final String TopicRain = "雨";
    public static final String TopicWind = "风";
    public static final String TopicSpring = "春";
    public static final String TopicSummer = "夏";
    public static final String TopicAutumn = "秋";
    public static final String TopicWinter = "冬";
    public static final String TopicRural = "田园";
    public static final String TopicZL = "哲理";
    public static final String TopicAG = "爱国";
    public static final String TopicHomesick = "思乡";
    public static final String TopicCX = "愁绪";
    public static final String TopicHero = "英雄";
    public static final String TopicStory = "故事";
    public static final String TopicDL = "道理";
    public static final String TopicChildlike = "童趣";
    public static final String TopicKZ = "夸张";
    public static final String TopicWillow = "柳";
    public static final String TopicPoetry = "诗景";
    public static final String TopicLeave = "离别";
    public static final String TopicJL = "节令";


    /**
     * These views are looked up in onCreateView and used again in LoadDataTask.onPostExecute, so
     * the task relies on onCreateView having run first.
     */
    private View fragmentView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View simpleLoading;

    /**
     * Built in doInBackground on a worker thread and read in onPostExecute on the main thread;
     * AsyncTask makes that write visible to the later callback.
     */
    private TopicTabPagerAdapter pagerAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_drawer_of_topic, container, false);
        ImageView imageView = (ImageView)fragmentView.findViewById(R.id.img_ldh);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Pair<View, String>> targetViews = new ArrayList<>();
                // The list of shared views is empty, so the transition bundle carries no shared
                // elements.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), targetViews.toArray(new Pair[targetViews.size()]));
                Intent intent = new Intent(getActivity(), ReadCloudActivity.class);
                startActivity(intent, options.toBundle());
            }
        });

        simpleLoading = fragmentView.findViewById(R.id.simple_loading_view);
        // Stays visible until onPostExecute hides it once the adapter is ready.
        simpleLoading.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tab_main);
        viewPager = (ViewPager) fragmentView.findViewById(R.id.viewpager_main);

        // The task's constructor adds it to the base fragment's task list, and it runs on the
        // executor from MethodUtil instead of AsyncTask's default one.
        new LoadDataTask(getActivity()).executeOnExecutor(MethodUtil.getMyExecutor());
        return fragmentView;
    }


    /**
     * Extends the raw BaseAsyncTask, so its parameter and result types are plain Object.
     */
    private class LoadDataTask extends BaseAsyncTask {

        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // A 200 ms pause before the adapter is built; if the sleep is interrupted the
                // trace is printed and the build still goes ahead.
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Builds one page per entry of the application's theme list, using this fragment's
            // FragmentManager for the pages.
            pagerAdapter = new TopicTabPagerAdapter(getFragmentManager(), getActivity(), MyApplication.getInstance().getAllThemes());
            // The base doInBackground returns null, and that null is the result passed to
            // onPostExecute.
            return super.doInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            simpleLoading.setVisibility(View.GONE);
            viewPager.setAdapter(pagerAdapter);
            // Creates one tab per adapter page, so the custom views below must be set after this
            // call.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            //为每个标签设置自定义视图
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Replaces each tab's default look with the view the adapter builds for the same
                // index, for example tab 2 gets getTabView(2).
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.getTabView(i));
                }
            }
            //选中默认第一个
            tabLayout.getTabAt(0).getCustomView().setSelected(true);

            // The line above assumes at least one page exists; the base call then removes this
            // task from the fragment's task list.
            super.onPostExecute(result);
        }
    }
}
