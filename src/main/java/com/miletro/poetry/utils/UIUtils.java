/*
 * Chooses a drawable resource id for a topic's background from the topic's tag text. The tag comes
 * from the application's theme tag map, keyed by the topic id as a decimal string. A missing tag
 * gives the wind background, and a tag that matches none of the branches gives the homesick one.
 */
package com.miletro.poetry.utils;

import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;

public class UIUtils {


    public static int getTopicBackgroudImage(int tid) {

        // The id becomes a map key through tid + "", so 7 looks up "7"; keys stored in any other
        // form, such as with leading zeros, are not found.
        String tag = MyApplication.getInstance().getThemeTagMap().get(tid + "");

        int backgroudImageResId = R.mipmap.wind_topic_bg;

        // Null means the id has no tag in the map, so the default set above is returned.
        if (tag == null)
            return backgroudImageResId;

        // Branches are tested in order and the first match wins. Most need an exact match, but 春,
        // 哲理, 诗景 and 道理 also accept any tag that starts with them, so a longer tag beginning with
        // 春 maps to the spring image.
        if (tag.equals("风")) {
            backgroudImageResId = R.mipmap.wind_topic_bg;
        } else if (tag.equals("花")) {
            backgroudImageResId = R.mipmap.flower_topic_bg;
        } else if (tag.equals("雨")) {
            backgroudImageResId = R.mipmap.rain_topic_bg;
        } else if (tag.equals("月")) {
            backgroudImageResId = R.mipmap.moon_topic_bg;
        } else if (tag.equals("春") || tag.startsWith("春")) {
            backgroudImageResId = R.mipmap.spring_topic_bg;
        } else if (tag.equals("夏")) {
            backgroudImageResId = R.mipmap.summer_topic_bg;
        } else if (tag.equals("秋")) {
            backgroudImageResId = R.mipmap.autumn_topic_bg;
        } else if (tag.equals("冬")) {
            backgroudImageResId = R.mipmap.winter_topic_bg;
        } else if (tag.equals("童趣")) {
            backgroudImageResId = R.mipmap.childlike_topic_bg;
        } else if (tag.equals("思乡")) {
            backgroudImageResId = R.mipmap.homesick_topic_bg;
        } else if (tag.equals("哲理") || tag.startsWith("哲理")) {
            backgroudImageResId = R.mipmap.zl_topic_bg;
        } else if (tag.equals("咏志")) {
            backgroudImageResId = R.mipmap.yz_topic_bg;
        } else if (tag.equals("英雄")) {
            backgroudImageResId = R.mipmap.hero_topic_bg;
        } else if (tag.equals("田园")) {
            backgroudImageResId = R.mipmap.rural_topic_bg;
        } else if (tag.equals("诗景") || tag.startsWith("诗景")) {
            backgroudImageResId = R.mipmap.poetry_topic_bg;
        } else if (tag.equals("柳")) {
            backgroudImageResId = R.mipmap.willow_topic_bg;
        } else if (tag.equals("离别")) {
            backgroudImageResId = R.mipmap.leave_topic_bg;
        } else if (tag.equals("夸张")) {
            backgroudImageResId = R.mipmap.kz_topic_bg;
        } else if (tag.equals("节令")) {
            backgroudImageResId = R.mipmap.jl_topic_bg;
        } else if (tag.equals("故事")) {
            backgroudImageResId = R.mipmap.story_topic_bg;
        } else if (tag.equals("道理") || tag.startsWith("道理")) {
            backgroudImageResId = R.mipmap.dl_topic_bg;
        } else if (tag.equals("愁绪")) {
            backgroudImageResId = R.mipmap.cx_topic_bg;
        } else if (tag.equals("边塞")) {
            backgroudImageResId = R.mipmap.bs_topic_bg;
        } else if (tag.equals("爱国")) {
            backgroudImageResId = R.mipmap.ag_topic_bg;
        } else {
            // 未匹配的主题使用思乡背景
            backgroudImageResId = R.mipmap.homesick_topic_bg;
        }
        return backgroudImageResId;
    }
}
