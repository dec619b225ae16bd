/*
 * Feeds a fragment pager from a list of tip items. Each position gets a TopicTipsFragment built
 * from the item at that index and is titled with that item's own title. The page count is the list
 * size. Tab views are inflated on request and kept in a list the caller can fetch.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.QueryTipsResult;
import com.miletro.poetry.fragment.topic.TopicTipsFragment;
import com.miletro.poetry.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicTipsAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<View> tabViews=new ArrayList<>();
    private PreferenceUtil preferenceUtil;
    private List<QueryTipsResult.TipsItem> items;

    public TopicTipsAdapter(FragmentManager fm, Context context, List<QueryTipsResult.TipsItem> items) {
        super(fm);
        this.context = context;
        this.preferenceUtil = new PreferenceUtil(context);
        this.items = items;
    }

    public List<View> getTabViews() {
        return tabViews;
    }

    @Override
    public Fragment getItem(int position) {
        return TopicTipsFragment.newInstance(this.items.get(position));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.items.get(position).getTitle();
    }

    public View getTabView(int position) {
        // Inflates tab_of_tips without a parent and sets no content on it before adding it to
        // tabViews.
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.tab_of_tips, null, false);

        tabViews.add(view);
        return view;
    }
}
