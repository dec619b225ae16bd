/*
 * Shows one topic page with an image, pinyin and a name, plus an optional subtitle image. The page
 * gets its index and subtitle through newInstance, and onCreate reads them back from the
 * arguments. On the first onCreateView, loadTopicData finds the theme tag for the index in the
 * application's tag map and picks the image and texts for it. A tap on the button opens
 * TopicIntroActivity with the index.
 */
package com.miletro.poetry.fragment.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.topics.TopicIntroActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.fragment.superclass.AppBaseFragment;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicItemFragment extends AppBaseFragment {
    private View fragmentView;
    /** 第几个主题 */
    private int topic;
    /**
     * "一" or "1" shows the first subtitle image and "二" or "2" the second; any other value, null
     * included, hides the subtitle and shows the trim image.
     */
    private String subTitle;

    /**
     * This field and py and themeName are filled by loadTopicData and only read in onCreateView
     * right after it runs.
     */
    private int imageResource;
    //拼音
    private String py;
    //主题名称
    private String themeName;

    //属性赋值
    public void setTopic(int topic) {
        // Plain setters; values set only through them are not kept in the arguments.
        this.topic = topic;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    //创建实例
    public static TopicItemFragment newInstance(int topic,String subtitle) {
        TopicItemFragment fragment = new TopicItemFragment();
        fragment.setTopic(topic);
        fragment.setSubTitle(subtitle);
        // Kept as arguments too, which the system hands back when it remakes the page.
        Bundle args = new Bundle();
        // onCreate reads these two keys back, so the names must match on both sides.
        args.putInt("topic", topic);
        args.putString("subTitle", subtitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, which would map the page to the tag for "0".
            setTopic(getArguments().getInt("topic"));
            setSubTitle(getArguments().getString("subTitle"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view and do not read the
        // topic or subtitle again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_topic_item, container, false);

            ImageView imageMain = (ImageView) fragmentView.findViewById(R.id.img_main);
            TextView tvPy = (TextView) fragmentView.findViewById(R.id.txt_py);
            TextView tvName = (TextView) fragmentView.findViewById(R.id.txt_theme_name);

            tvPy.setTypeface(MethodUtil.getFontSTBold());
            tvName.setTypeface(MethodUtil.getFontSTBlack());

            //点击事件
            fragmentView.findViewById(R.id.frame_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Pair<View, String>> targetViews = new ArrayList<>();
                    // No shared elements are passed, so the transition has nothing to match
                    // between screens.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), targetViews.toArray(new Pair[targetViews.size()]));
                    Intent intent = new Intent(getActivity(), TopicIntroActivity.class);
                    // Passes the numeric index under "topic", not the theme tag.
                    intent.putExtra("topic",topic);
                    startActivity(intent, options.toBundle());
                }
            });
            // Must run before the three setters below, because it fills the fields they read.
            loadTopicData();
            tvPy.setText(py);
            tvName.setText(themeName);
            imageMain.setImageResource(imageResource);

            ImageView imgTrim = (ImageView) fragmentView.findViewById(R.id.img_trim);
            // Calling equals on the literal keeps a null subTitle from throwing and sends it to
            // the trim branch.
            ImageView imgSub = (ImageView) fragmentView.findViewById(R.id.img_subtitle);

            //子标题设置内容
            if ("一".equals(subTitle) || "1".equals(subTitle)){
                imgSub.setImageResource(R.mipmap.theme_sub_1);
                imgSub.setVisibility(View.VISIBLE);
                imgTrim.setVisibility(View.GONE);
            }else if ("二".equals(subTitle) || "2".equals(subTitle)){
                imgSub.setImageResource(R.mipmap.theme_sub_2);
                imgSub.setVisibility(View.VISIBLE);
                imgTrim.setVisibility(View.GONE);
            }else {
                imgSub.setVisibility(View.GONE);
                imgTrim.setVisibility(View.VISIBLE);
            }

        }

        return fragmentView;
    }

    /**
     * 根据主题标签设置图片、拼音和主题名称
     */
    private void loadTopicData() {
        // The theme tag, looked up by the index as a string, for example 3 gives "3".
        String themeTag = MyApplication.getInstance().getThemeTagMap().get(topic+"");
        // The tag map is keyed by the index as a string, so index 3 looks up "3"; no entry falls
        // back to the homesick image with blank texts, the same as an unmatched tag.
        if (themeTag == null){
            imageResource = R.mipmap.theme_homesick;
            py = "";
            themeName = "";
        }else  if (themeTag.equals("风")) {
            // The branches are tried in order and the first match wins; most of them need an exact
            // match.
            imageResource = R.mipmap.theme_wind;
            py = "fēng";
            themeName = "风";
        } else if (themeTag.equals("花")) {
            imageResource = R.mipmap.theme_flower;
            py = "huā";
            themeName = "花";
        } else if (themeTag.equals("雨")) {
            imageResource = R.mipmap.theme_rain;
            py = "yǔ";
            themeName = "雨";
        } else if (themeTag.equals("月")) {
            imageResource = R.mipmap.theme_moon;
            py = "yuè";
            themeName = "月";
        } else if (themeTag.equals("春") || themeTag.startsWith("春")) {
            // Prefix matching also accepts longer tags here, so "春天" gives the spring page; the
            // same is done for 哲理, 诗景 and 道理.
            imageResource = R.mipmap.theme_spring;
            py = "chūn";
            themeName = "春";
        } else if (themeTag.equals("夏")) {
            imageResource = R.mipmap.theme_summer;
            py = "xià";
            themeName = "夏";
        } else if (themeTag.equals("秋")) {
            imageResource = R.mipmap.theme_autumn;
            py = "qiū";
            themeName = "秋";
        } else if (themeTag.equals("冬")) {
            imageResource = R.mipmap.theme_winter;
            py = "dōng";
            themeName = "冬";
        } else if (themeTag.equals("童趣")) {
            imageResource = R.mipmap.theme_childlike;
            py = "tóng qù";
            // Two-character names get a newline between the characters, so they show one character
            // per line.
            themeName = "童\n趣";
        } else if (themeTag.equals("思乡")) {
            imageResource = R.mipmap.theme_homesick;
            py = "sī xiāng";
            themeName = "思\n乡";
        } else if (themeTag.equals("哲理") || themeTag.startsWith("哲理")) {
            imageResource = R.mipmap.theme_zl;
            py = "zhé lǐ";
            themeName = "哲\n理";
        } else if (themeTag.equals("咏志")) {
            imageResource = R.mipmap.theme_yz;
            py = "yǒng zhì";
            themeName = "咏\n志";
        } else if (themeTag.equals("英雄")) {
            imageResource = R.mipmap.theme_hero;
            py = "yīng xióng";
            themeName = "英\n雄";
        } else if (themeTag.equals("田园")) {
            imageResource = R.mipmap.theme_rural;
            py = "tián yuán";
            themeName = "田\n园";
        } else if (themeTag.equals("诗景") || themeTag.startsWith("诗景")) {
            imageResource = R.mipmap.theme_poetry;
            py = "shī jǐng";
            themeName = "诗\n景";
        } else if (themeTag.equals("柳")) {
            imageResource = R.mipmap.theme_willow;
            py = "liǔ";
            themeName = "柳";
        } else if (themeTag.equals("离别")) {
            imageResource = R.mipmap.theme_leave;
            py = "lí bié";
            themeName = "离\n别";
        } else if (themeTag.equals("夸张")) {
            imageResource = R.mipmap.theme_kz;
            py = "kuā zhāng";
            themeName = "夸\n张";
        } else if (themeTag.equals("节令")) {
            imageResource = R.mipmap.theme_jl;
            py = "jié lìng";
            themeName = "节\n令";
        } else if (themeTag.equals("故事")) {
            imageResource = R.mipmap.theme_story;
            py = "gù shì";
            themeName = "故\n事";
        } else if (themeTag.equals("道理") || themeTag.startsWith("道理")) {
            imageResource = R.mipmap.theme_dl;
            py = "dào lǐ";
            themeName = "道\n理";
        } else if (themeTag.equals("愁绪")) {
            imageResource = R.mipmap.theme_cx;
            py = "chóu xù";
            themeName = "愁\n绪";
        } else if (themeTag.equals("边塞")) {
            imageResource = R.mipmap.theme_bs;
            py = "biān sāi";
            themeName = "边\n塞";
        } else if (themeTag.equals("爱国")) {
            imageResource = R.mipmap.theme_ag;
            py = "ài guó";
            themeName = "爱\n国";
        }else {
            // Any tag not listed above falls back to the homesick image with empty pinyin and
            // name.
            imageResource = R.mipmap.theme_homesick;
            py = "";
            themeName = "";
        }
    }

}
