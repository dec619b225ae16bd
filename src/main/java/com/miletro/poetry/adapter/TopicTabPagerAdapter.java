/*
 * Supplies a tabbed pager with one page per theme item. Each position gets a TopicItemFragment
 * built from that theme's id and sub-name. FragmentStatePagerAdapter creates fragments on demand
 * through getItem and saves the state of pages that leave the screen. The page count follows the
 * size of themeItems. Tab labels are Chinese numerals for positions 1 to 30, returned as plain
 * titles by getPageTitle or built as custom bold-font views by getTabView. The custom views are
 * kept in tabViews for the caller.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.ThemeListResult;
import com.miletro.poetry.fragment.topic.TopicItemFragment;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicTabPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Collects every view built by getTabView, in call order; getTabViews returns this same list.
     */
    private List<View> tabViews=new ArrayList<>();
    private PreferenceUtil preferenceUtil;
    /**
     * Supplies both the page count and each page's theme, held by reference, so a caller that
     * changes the list must refresh the pager.
     */
    private List<ThemeListResult.ThemeItem> themeItems;

    public TopicTabPagerAdapter(FragmentManager fm, Context context, List<ThemeListResult.ThemeItem> themeItems) {
        super(fm);
        this.context = context;
        this.preferenceUtil = new PreferenceUtil(context);
        this.themeItems = themeItems;
    }

    public List<View> getTabViews() {
        return tabViews;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // Positions map one-to-one onto themeItems. The theme id arrives as a string and is parsed
        // to int, so a non-numeric id throws NumberFormatException here.
        ThemeListResult.ThemeItem  themeItem = this.themeItems.get(position);
        return TopicItemFragment.newInstance(Integer.parseInt(themeItem.getThemeId()), themeItem.getThemeSubName());
    }

    /**
     * Only delegates to FragmentStatePagerAdapter, which restores saved state for the position or
     * calls getItem to create the fragment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return this.themeItems.size();
    }

    /**
     * Builds a fresh tab view for one position: it inflates tab_of_theme without a parent, sets
     * the bold font and the position's numeral, and records the view in tabViews. Each call
     * appends another entry, so calling it twice for one position stores two views.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.tab_of_theme, null, false);
        TextView titleView = (TextView) view.findViewById(R.id.txt_tab_title);
        String  s = "";
        // Maps a zero-based position to the numeral one higher, e.g. position 0 gives 一 and
        // position 12 gives 十三. Positions outside 0 to 29 leave s empty, so that tab shows no
        // text.
        switch (position){
            case 0:
                s="一";
                break;
            case 1:
                s="二";
                break;
            case 2:
                s="三";
                break;
            case 3:
                s="四";
                break;
            case 4:
                s="五";
                break;
            case 5:
                s="六";
                break;
            case 6:
                s="七";
                break;
            case 7:
                s="八";
                break;
            case 8:
                s="九";
                break;
            case 9:
                s="十";
                break;
            case 10:
                s="十一";
                break;
            case 11:
                s="十二";
                break;
            case 12:
                s="十三";
                break;
            case 13:
                s="十四";
                break;
            case 14:
                s="十五";
                break;
            case 15:
                s="十六";
                break;
            case 16:
                s="十七";
                break;
            case 17:
                s="十八";
                break;
            case 18:
                s="十九";
                break;
            case 19:
                s="二十";
                break;
            case 20:
                s="二十一";
                break;
            case 21:
                s="二十二";
                break;
            case 22:
                s="二十三";
                break;
            case 23:
                s="二十四";
                break;
            case 24:
                s="二十五";
                break;
            case 25:
                s="二十六";
                break;
            case 26:
                s="二十七";
                break;
            case 27:
                s="二十八";
                break;
            case 28:
                s="二十九";
                break;
            case 29:
                s="三十";
                break;
        }
        titleView.setTypeface(MethodUtil.getFontSTBold());
        titleView.setText(s);
        tabViews.add(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same numeral table as getTabView, used when a tab strip asks the adapter for titles;
        // e.g. position 21 returns 二十二, and any position past 29 returns an empty string.
        switch (position){
            case 0:
                return "一";
            case 1:
                return "二";
            case 2:
                return "三";
            case 3:
                return "四";
            case 4:
                return "五";
            case 5:
                return "六";
            case 6:
                return "七";
            case 7:
                return "八";
            case 8:
                return "九";
            case 9:
                return "十";
            case 10:
                return "十一";
            case 11:
                return "十二";
            case 12:
                return "十三";
            case 13:
                return "十四";
            case 14:
                return "十五";
            case 15:
                return "十六";
            case 16:
                return "十七";
            case 17:
                return "十八";
            case 18:
                return "十九";
            case 19:
                return "二十";
            case 20:
                return "二十一";
            case 21:
                return "二十二";
            case 22:
                return "二十三";
            case 23:
                return "二十四";
            case 24:
                return "二十五";
            case 25:
                return "二十六";
            case 26:
                return "二十七";
            case 27:
                return "二十八";
            case 28:
                return "二十九";
            case 29:
                return "三十";
            default:
                return "";
        }
    }
}
