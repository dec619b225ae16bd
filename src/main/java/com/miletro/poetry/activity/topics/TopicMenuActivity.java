/*
 * Shows a menu of four buttons for one topic and opens the matching screen with a scene
 * transition. onCreate reads the topic number from the launching Intent and sets the topic
 * background before wiring the buttons. Every button forwards the same topic extra. The first two
 * go to TopicModuleIntroActivity with a different moduleid, while the other two open
 * TopicPoemTestingActivity and TopicTipsActivity directly. Unlike the intro screens, this activity
 * does not finish itself after launching, so back returns here.
 */
package com.miletro.poetry.activity.topics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicMenuActivity extends AppBaseActivity {

    /**
     * Topic number from the "topic" extra, 0 when absent, forwarded unchanged by every button.
     */
    private int topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_menu);
        getFinishBtn().setColorFilter(Color.WHITE);

        topic = getIntent().getIntExtra("topic", 0);
        // The background depends on topic, so it is set only after topic is read.
        getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topic));

        Button btnPoemList = (Button) findViewById(R.id.btn_poem_list);
        btnPoemList.setTypeface(MethodUtil.getFontSTBold());
        btnPoemList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared-element list is empty, so the options hold a scene transition with no
                // shared views.
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TopicMenuActivity.this
                        , pairList.toArray(new Pair[pairList.size()]));
                Intent it = new Intent(TopicMenuActivity.this, TopicModuleIntroActivity.class);
                it.putExtra("topic", topic);
                // moduleid tells TopicModuleIntroActivity which title to show, which description
                // to load and which screen to open next; MODULE_OF_SJLB leads on to
                // PoemViewPagerActivity.
                it.putExtra("moduleid", TopicModuleIntroActivity.MODULE_OF_SJLB);
                startActivity(it, options.toBundle());
            }
        });

        Button btnOnePoem = (Button) findViewById(R.id.btn_one_poem);
        btnOnePoem.setTypeface(MethodUtil.getFontSTBold());
        btnOnePoem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TopicMenuActivity.this
                        , pairList.toArray(new Pair[pairList.size()]));
                Intent it = new Intent(TopicMenuActivity.this, TopicModuleIntroActivity.class);
                it.putExtra("topic", topic);
                // MODULE_OF_YSDX leads from the module intro on to OnePoemActivity.
                it.putExtra("moduleid", TopicModuleIntroActivity.MODULE_OF_YSDX);
                startActivity(it, options.toBundle());
            }
        });

        Button btnPoemTesting = (Button) findViewById(R.id.btn_poem_testing);
        btnPoemTesting.setTypeface(MethodUtil.getFontSTBold());
        btnPoemTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TopicMenuActivity.this
                        , pairList.toArray(new Pair[pairList.size()]));
                // Testing skips the module intro and opens TopicPoemTestingActivity directly,
                // although MODULE_OF_SCDB would route there through the intro.
                Intent it = new Intent(TopicMenuActivity.this, TopicPoemTestingActivity.class);
                it.putExtra("topic", topic);
                startActivity(it, options.toBundle());
            }
        });

        Button btnPoemTip = (Button) findViewById(R.id.btn_poem_tips);
        btnPoemTip.setTypeface(MethodUtil.getFontSTBold());
        btnPoemTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TopicMenuActivity.this
                        , pairList.toArray(new Pair[pairList.size()]));
                // Tips likewise open TopicTipsActivity directly rather than going through
                // MODULE_OF_SHSB.
                Intent it = new Intent(TopicMenuActivity.this, TopicTipsActivity.class);
                it.putExtra("topic", topic);
                startActivity(it, options.toBundle());
            }
        });
    }
}
