/*
 * Backs a ViewPager with one UnionPlayItemFragment per PoemItem and uses each item's name as the
 * page title. getItem builds the fragment for a position once and keeps it in fragmentMap, so
 * later calls for that position return the same instance. getTabView builds a custom tab view
 * labelled with a Chinese numeral for the position, and it records every view it builds in
 * tabViews.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.PoemItem;
import com.miletro.poetry.fragment.topic.UnionPlayItemFragment;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoemViewPagerAdapter extends FragmentPagerAdapter {

    private Context     context;
    private List<View>  tabViews = new ArrayList<View>();
    private List<PoemItem> poemItems;
    private PreferenceUtil preferenceUtil;
    /**
     * Keyed by page position; entries are never removed here.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>();

    public PoemViewPagerAdapter(FragmentManager fm, Context context, List<PoemItem> poemItems) {
        super(fm);
        this.context = context;
        preferenceUtil = new PreferenceUtil(context);
        this.poemItems = poemItems;
    }

    public List<View> getTabViews() {
        return tabViews;
    }

    /**
     * Only swaps the list; fragments already cached in fragmentMap stay as they were.
     */
    public void setPoemItems(List<PoemItem> poemItems) {
        this.poemItems = poemItems;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds the fragment on the first request for a position. For example, position 2 reads
        // poemItems.get(2) once, and later requests get the cached fragment.
        if (fragmentMap.get(position) == null) {
            PoemItem item = poemItems.get(position);
            fragmentMap.put(position, UnionPlayItemFragment.newInstance(item));
        }
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return poemItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return poemItems.get(position).getName();
    }

    public View getTabView(int position){

        // Inflated from the application instance with no parent view.
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.tab_of_theme, null, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_tab_title);

        // Positions 0 to 9 map to the numerals one to ten; any other position keeps this empty
        // text.
        String text = "";
        switch (position) {
            case 0 :
                text = "一";
                break;
            case 1 :
                text = "二";
                break;
            case 2 :
                text = "三";
                break;
            case 3 :
                text = "四";
                break;
            case 4 :
                text = "五";
                break;
            case 5 :
                text = "六";
                break;
            case 6 :
                text = "七";
                break;
            case 7 :
                text = "八";
                break;
            case 8 :
                text = "九";
                break;
            case 9 :
                text = "十";
                break;
        }
        txtTitle.setTypeface(MethodUtil.getFontSTBold());
        txtTitle.setText(text);

        // Each call appends, so calling it twice for the same position leaves two views in
        // tabViews.
        tabViews.add(view);
        return view;
    }
}
