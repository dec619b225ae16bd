/*
 * Shows one poem for the topic id passed in the intent, fetched once by a background task, and
 * lets the user switch between six tab buttons that show the verse lines, extra text parts, a
 * pinyin grid or per-line notes. onCreate finds every view, wires every listener and then starts
 * LoadDataTask, whose onPostExecute fills the views that come from poemItem. Until then, tab
 * handlers either return early while poemItem is null or only touch views that are still empty.
 * poemContentView holds one text view per verse line, and its child indices are shared by line
 * colouring, line taps and the per-line note index currentJJPosition. A separate voice-over
 * MediaPlayer is built lazily from the poem's voice-over URL, paused in onPause and released in
 * onDestroy.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.UnionPlayItemPinYinRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.PoemItem;
import com.miletro.poetry.entity.PoemRequest;
import com.miletro.poetry.entity.PoemResult;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.JustifyTextView;
import com.miletro.poetry.view.LetterSpacingTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OnePoemActivity extends AppBaseActivity {

    /**
     * Shown by the ty, bj and yw tabs and hidden by the others; it starts hidden once onCreate
     * looks it up.
     */
    private ScrollView subScroll;//附加内容
    private ImageButton swbtn, tybtn, bjbtn, zybtn, jjbtn, ywbtn;
    private View toTopView;
    private RecyclerView pinyinRV;
    private View dividerView;
    private View contentView;
    private JustifyTextView descriptionView;

    private TextView poemTitleView, poemAuthorView;
    private LinearLayout poemContentView;
    /**
     * Stays null until LoadDataTask succeeds; it is assigned on the worker thread in
     * doInBackground and first read on the main thread in onPostExecute.
     */
    private PoemItem poemItem;
    private UnionPlayItemPinYinRVAdapter pinyinRVAdapter;
    /**
     * Read from the "topic" intent extra (0 when absent); it picks the window background and is
     * sent as a string in the poem request.
     */
    private int topic;

    private View jjContentView;
    private ImageButton jjLastBtn, jjNextBtn;

    private TextView jjZSTitleText;
    private TextView jjPJTitleText;
    private TextView jjSXTitleText;
    private JustifyTextView jjZSContentText;
    private JustifyTextView jjPJContentText;
    private JustifyTextView jjSXContentText;
    /**
     * Index of the verse line shown by the jj tab; it indexes both poemContentView's children and
     * the poem's jieju list.
     */
    private int currentJJPosition;
    private View simpleLoading; //简单得加载View
    private ImageButton overVoiceBtn;
    /**
     * True while the user wants the voice-over playing; onPrepared reads it to decide whether to
     * start. onCreate sets it to false before any listener can read it, so the initial true is
     * never used.
     */
    private boolean playingOverVoice = true;
    private MediaPlayer overVoicePlayer;
    /**
     * Set only by onPrepared and cleared by dropOverVoice; start and pause are called only while
     * it is true, because MediaPlayer rejects them before preparation ends.
     */
    private boolean isVoicePrepared;
    private ProgressBar voiceLoadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_poem);
        getFinishBtn().setColorFilter(Color.WHITE);
        getTitleView().setTextColor(Color.WHITE);
        setTitleText("一诗独秀");
        topic = getIntent().getIntExtra("topic", 0);

        setupBG();

        voiceLoadProgress = (ProgressBar) findViewById(R.id.progress_voiceover_loading);
        // Tints the indeterminate spinner black with SRC_IN, which keeps the drawable's shape but
        // replaces its colour.
        voiceLoadProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        jjContentView = findViewById(R.id.scroll_jj);
        jjContentView.setVisibility(View.GONE);

        jjZSTitleText = (TextView) findViewById(R.id.txt_jj_zs_title);
        jjPJTitleText = (TextView) findViewById(R.id.txt_jj_pj_title);
        jjSXTitleText = (TextView) findViewById(R.id.txt_jj_sx_title);
        jjZSContentText = (JustifyTextView) findViewById(R.id.txt_jj_zs_content);
        jjPJContentText = (JustifyTextView) findViewById(R.id.txt_jj_pj_content);
        jjSXContentText = (JustifyTextView) findViewById(R.id.txt_jj_sx_content);
        jjZSTitleText.setTypeface(MethodUtil.getFontSTBlack());
        jjPJTitleText.setTypeface(MethodUtil.getFontSTBlack());
        jjSXTitleText.setTypeface(MethodUtil.getFontSTBlack());
        jjZSContentText.setTypeface(MethodUtil.getFontSTBold());
        jjPJContentText.setTypeface(MethodUtil.getFontSTBold());
        jjSXContentText.setTypeface(MethodUtil.getFontSTBold());

        simpleLoading = findViewById(R.id.simple_loading_view);
        simpleLoading.setBackgroundResource(R.drawable.input_bg);
        // The loading view covers the screen until onPostExecute hides it, whether the load
        // succeeds or fails.
        simpleLoading.setVisibility(View.VISIBLE);
        overVoiceBtn = (ImageButton) findViewById(R.id.ibtn_voiceover);

        pinyinRV = (RecyclerView) findViewById(R.id.rv_pinyin);
        pinyinRV.setVisibility(View.GONE);
        pinyinRVAdapter = new UnionPlayItemPinYinRVAdapter(this);

        dividerView = findViewById(R.id.divider);
        dividerView.setVisibility(View.GONE);
        swbtn = (ImageButton) findViewById(R.id.img_btn_sw);
        tybtn = (ImageButton) findViewById(R.id.img_btn_ty);
        bjbtn = (ImageButton) findViewById(R.id.img_btn_bj);
        zybtn = (ImageButton) findViewById(R.id.img_btn_zy);
        jjbtn = (ImageButton) findViewById(R.id.img_btn_jj);
        ywbtn = (ImageButton) findViewById(R.id.img_btn_yw);
        contentView = findViewById(R.id.scroll_content);

        toTopView = findViewById(R.id.view_to_top);

        jjLastBtn = (ImageButton) findViewById(R.id.ibtn_last);
        jjNextBtn = (ImageButton) findViewById(R.id.ibtn_next);

        ImageView playPoemBtn = (ImageView) findViewById(R.id.img_poem_play);
        ImageView recordPoemBtn = (ImageView) findViewById(R.id.poem_record);

        // Opens the playback screen only once the poem is loaded and has a non-empty sound path;
        // otherwise a toast reports that no reading file exists.
        playPoemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poemItem != null) {
                    if (poemItem.getSound_path() != null && !"".equals(poemItem.getSound_path())) {
                        // The pair list stays empty, so the scene transition runs with no shared
                        // elements.
                        List<Pair> pairs = new ArrayList<>();
                        ActivityOptionsCompat optionsCompat =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(OnePoemActivity.this,
                                        pairs.toArray(new Pair[pairs.size()]));
                        Intent intent = new Intent(OnePoemActivity.this, TopicPoemPlayActivity.class);
                        intent.putExtra("topicid", poemItem.getThemeId());
                        intent.putExtra("poemName", poemItem.getName());
                        intent.putExtra("poemAuthor", poemItem.getAuthor());
                        // Verse lines are joined with newlines, so a two-line poem ["a", "b"] is
                        // passed as "a\nb".
                        intent.putExtra("poemContent", TextUtils.join("\n", poemItem.getContent()));
                        intent.putExtra("audioUrl", poemItem.getSound_path());
                        startActivity(intent, optionsCompat.toBundle());
                    } else {
                        Toast.makeText(OnePoemActivity.this, "该诗词没有范读文件", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Unlike the play button, recording needs no sound path and passes the poetry id instead
        // of an audio URL.
        recordPoemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poemItem != null) {
                    List<Pair> pairs = new ArrayList<>();
                    ActivityOptionsCompat optionsCompat =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(OnePoemActivity.this,
                                    pairs.toArray(new Pair[pairs.size()]));

                    Intent intent = new Intent(OnePoemActivity.this, TopicPoemRecordActivity.class);
                    intent.putExtra("topicid", poemItem.getThemeId());
                    intent.putExtra("poemName", poemItem.getName());
                    intent.putExtra("poemAuthor", poemItem.getAuthor());
                    intent.putExtra("poemContent", TextUtils.join("\n", poemItem.getContent()));
                    intent.putExtra("poetryid", poemItem.getPoetryId());
                    startActivity(intent, optionsCompat.toBundle());
                }
            }
        });

        // The sw tab starts selected to match the initial layout, where only the verse content is
        // visible.
        swbtn.setSelected(true);
        // Back to the plain verse view: extra text, pinyin and notes are hidden. subScroll is
        // assigned later in onCreate, but clicks can only run after onCreate returns, so it is set
        // by then.
        swbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swbtn.setSelected(true);
                tybtn.setSelected(false);
                bjbtn.setSelected(false);
                zybtn.setSelected(false);
                jjbtn.setSelected(false);
                ywbtn.setSelected(false);
                contentView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
                subScroll.setVisibility(View.GONE);
                pinyinRV.setVisibility(View.GONE);
                jjContentView.setVisibility(View.GONE);
                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);
                // Restores the colorRow highlighting, which the jj tab replaces with its
                // single-line highlight.
                displayImportantItem();

                changTopViewHeight(1.1f);

                descriptionView.setText("");
                // This undoes the centred wrap-width layout set by the yw tab.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                descriptionView.setLayoutParams(layoutParams);
            }
        });
        // Shows the poem's part 3 text in subScroll with the verse hidden.
        tybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the play and record buttons, this tab waits for the poem to load.
                if (poemItem == null) {
                    return;
                }
                swbtn.setSelected(false);
                tybtn.setSelected(true);
                bjbtn.setSelected(false);
                zybtn.setSelected(false);
                jjbtn.setSelected(false);
                ywbtn.setSelected(false);

                dividerView.setVisibility(View.VISIBLE);
                subScroll.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                pinyinRV.setVisibility(View.GONE);
                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);
                jjContentView.setVisibility(View.GONE);
                displayImportantItem();

                // The verse is hidden here, so the spacer above the content gets a smaller weight
                // than the 1.1 used by tabs that show the verse.
                changTopViewHeight(.2f);

                descriptionView.setText(poemItem.getPart3());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                descriptionView.setLayoutParams(layoutParams);
            }
        });

        // Same layout as the ty tab, but shows part 4 of the poem.
        bjbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poemItem == null) {
                    return;
                }
                swbtn.setSelected(false);
                tybtn.setSelected(false);
                bjbtn.setSelected(true);
                zybtn.setSelected(false);
                jjbtn.setSelected(false);
                ywbtn.setSelected(false);
                dividerView.setVisibility(View.VISIBLE);
                subScroll.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                pinyinRV.setVisibility(View.GONE);
                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);
                jjContentView.setVisibility(View.GONE);

                changTopViewHeight(.2f);
                displayImportantItem();
                descriptionView.setText(poemItem.getPart4());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                descriptionView.setLayoutParams(layoutParams);
            }
        });
        // Shows the pinyin grid below the verse; with no null check it can run before loading,
        // when the grid has no adapter and displayImportantItem loops over zero rows.
        zybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swbtn.setSelected(false);
                tybtn.setSelected(false);
                bjbtn.setSelected(false);
                zybtn.setSelected(true);
                jjbtn.setSelected(false);
                ywbtn.setSelected(false);

                dividerView.setVisibility(View.VISIBLE);
                subScroll.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                pinyinRV.setVisibility(View.VISIBLE);
                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);
                jjContentView.setVisibility(View.GONE);

                changTopViewHeight(1.1f);

                displayImportantItem();
            }
        });
        // Steps through the verse one line at a time, showing each line's notes in the three jj
        // text views.
        jjbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poemItem == null) {
                    return;
                }
                swbtn.setSelected(false);
                tybtn.setSelected(false);
                bjbtn.setSelected(false);
                zybtn.setSelected(false);
                jjbtn.setSelected(true);
                ywbtn.setSelected(false);

                //显示解句内容
                contentView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                subScroll.setVisibility(View.GONE);
                pinyinRV.setVisibility(View.GONE);
                jjContentView.setVisibility(View.VISIBLE);

                changTopViewHeight(1.1f);

                // Clears the colorRow highlighting so that showJJITem's single red line is the
                // only one.
                removeImportantItem();

                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);

                // Listeners are set again on every selection of this tab; each call replaces the
                // previous listener, so only one pair is ever active.
                jjLastBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last button is INVISIBLE at index 0 and invisible views get no
                        // touches, so this decrement never goes below 0.
                        showJJITem(--currentJJPosition);
                    }
                });

                jjNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showJJITem(++currentJJPosition);
                    }
                });
                // Each selection of the tab starts again at the first line.
                currentJJPosition = 0;
                showJJITem(currentJJPosition);

                descriptionView.setText(poemItem.getPart4());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                descriptionView.setLayoutParams(layoutParams);
            }
        });
        // Shows part 2 of the poem under the verse, centred rather than stretched.
        ywbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poemItem == null) {
                    return;
                }
                swbtn.setSelected(false);
                tybtn.setSelected(false);
                bjbtn.setSelected(false);
                zybtn.setSelected(false);
                jjbtn.setSelected(false);
                ywbtn.setSelected(true);

                contentView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                subScroll.setVisibility(View.VISIBLE);
                jjContentView.setVisibility(View.GONE);
                pinyinRV.setVisibility(View.GONE);
                jjLastBtn.setVisibility(View.GONE);
                jjNextBtn.setVisibility(View.GONE);


                changTopViewHeight(1.1f);

                displayImportantItem();

                descriptionView.setText(poemItem.getPart2());
                // A wrap-content width with CENTER_HORIZONTAL gravity centres the text block; the
                // sw, ty, bj and jj tabs set MATCH_PARENT again.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                descriptionView.setLayoutParams(layoutParams);
            }
        });

        // These lookups come after the listeners are set, which works because none of the
        // listeners can run before onCreate finishes.
        subScroll = (ScrollView) findViewById(R.id.scroll_sub);

        poemTitleView = (TextView) findViewById(R.id.txt_poem_title);
        poemAuthorView = (TextView) findViewById(R.id.txt_poem_author);
        poemContentView = (LinearLayout) findViewById(R.id.ll_poem_content);

        descriptionView = (JustifyTextView) findViewById(R.id.txt_description);

        poemTitleView.setTypeface(MethodUtil.getFontSTBlack());
        poemAuthorView.setTypeface(MethodUtil.getFontSTBold());
        descriptionView.setTypeface(MethodUtil.getFontSTBold());


        //默认隐藏附加内容
        subScroll.setVisibility(View.GONE);

        // The voice-over starts switched off, whatever the field initializer says.
        overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
        playingOverVoice = false;
        overVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the wish flag first; startPlay and onPrepared both read it.
                playingOverVoice = !playingOverVoice;
                if (playingOverVoice) {
                    overVoiceBtn.setImageResource(R.mipmap.voiceoveron);
                    startPlay();
                } else {
                    overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
                    pausePlay();
                }

            }
        });

        // Loading runs on the app's shared executor rather than on AsyncTask's default serial one.
        new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * Fetches the poem on a worker thread, then fills the views on the main thread; the Boolean
     * result tells onPostExecute which branch to take.
     */
    class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {
        /**
         * Set on every path that returns false, so the failure toast always has a message to show.
         */
        private String errorMsg;

        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // A new Retrofit instance is built on every run; the HTTPS client comes from
                // NetUtils.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://py2.service.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                Api api = retrofit.create(Api.class);
                // The token goes in as a header argument and the topic is sent as a decimal
                // string, e.g. topic 5 becomes "5".
                Call<PoemResult> call = api.queryPoems(preferenceUtil.getToken(),
                        "application/json",
                        new PoemRequest("poetryInfo", "" + topic, "2", "1"));
                // Runs synchronously, which is allowed here because doInBackground is off the main
                // thread; Retrofit's body() is null for a non-2xx response, which the next check
                // catches.
                PoemResult result = call.execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }

                if (result.isSuccess()) {
                    // Only this success path returns true, so onPostExecute can rely on poemItem
                    // being non-null.
                    poemItem = result.getItems();
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parsing exception becomes a message through ValidUtil instead of
                // leaving the task.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }


            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            simpleLoading.setVisibility(View.GONE);
            if (aBoolean) {
                // Clears any earlier lines so that each verse line is added exactly once.
                poemContentView.removeAllViews();
                for (int i = 0; i < poemItem.getContent().size(); i++) {
                    String s = poemItem.getContent().get(i);
                    poemContentView.addView(setupPoemContent(s));
                }
                poemTitleView.setText(poemItem.getName());
                poemAuthorView.setText(poemItem.getAuthor());
                pinyinRVAdapter.setItems(poemItem.getPinyin());

                // The column count matches the pinyin count when there are 1 to 3 entries, e.g. 2
                // entries give 2 columns. An empty list or 4 or more entries get 4 columns, so 7
                // entries fill two rows.
                if (poemItem.getPinyin().size() > 0 && poemItem.getPinyin().size() < 4) {
                    pinyinRV.setLayoutManager(new GridLayoutManager(OnePoemActivity.this, poemItem.getPinyin()
                            .size()));
                } else {
                    pinyinRV.setLayoutManager(new GridLayoutManager(OnePoemActivity.this, 4));
                }
                pinyinRV.setAdapter(pinyinRVAdapter);
                // Applies the first colorRow highlighting now that the lines exist.
                displayImportantItem();
            } else {
                // Hides the tab button row so that no tab can act on a poem that never loaded.
                findViewById(R.id.ll_buttons).setVisibility(View.GONE);
                Toast.makeText(OnePoemActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Highlights verse line index in red, shows that line's notes, and sets which navigation
     * buttons can be used at that position.
     */
    private void showJJITem(int index) {

        // With zero or one line there is nowhere to move, so both arrows are removed from the
        // layout.
        if (poemContentView.getChildCount() <= 1) {
            jjLastBtn.setVisibility(View.GONE);
            jjNextBtn.setVisibility(View.GONE);
        } else if (index == 0) {
            // INVISIBLE rather than GONE keeps the button's space, so the other arrow does not
            // shift position at either end.
            jjLastBtn.setVisibility(View.INVISIBLE);
            jjNextBtn.setVisibility(View.VISIBLE);
        } else if (index == poemContentView.getChildCount() - 1) {
            jjLastBtn.setVisibility(View.VISIBLE);
            jjNextBtn.setVisibility(View.INVISIBLE);
        } else {
            jjLastBtn.setVisibility(View.VISIBLE);
            jjNextBtn.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < poemContentView.getChildCount(); i++) {
            if (i == index) {
                ((TextView) poemContentView.getChildAt(i)).setTextColor(ContextCompat.getColor(MyApplication
                        .getInstance(), R.color.important_red));
            } else {
                ((TextView) poemContentView.getChildAt(i)).setTextColor(ContextCompat.getColor(MyApplication
                        .getInstance(), R.color.textColorBlack));
            }
        }
        // The notes list may be shorter than the verse: with 4 lines and 2 notes, index 3 clears
        // all three note texts instead of reading past the list.
        if (index < poemItem.getJieju().size()) {
            PoemItem.JieJu jiejuItem = poemItem.getJieju().get(index);
            jjZSContentText.setText(jiejuItem.getZhushi());
            jjPJContentText.setText(jiejuItem.getPingju());
            jjSXContentText.setText(jiejuItem.getShangxi());
        } else {
            jjZSContentText.setText("");
            jjPJContentText.setText("");
            jjSXContentText.setText("");
        }

    }

    /**
     * Colours each verse row red when colorRow contains its index as a string (row 2 is looked up
     * as "2") and black otherwise. Children that are not TextViews are skipped.
     */
    private void displayImportantItem() {
        for (int i = 0; i < poemContentView.getChildCount(); i++) {
            if (poemContentView.getChildAt(i) instanceof TextView) {
                if (poemItem.getColorRow().contains("" + i)) {
                    ((TextView) poemContentView.getChildAt(i)).setTextColor(ContextCompat.getColor(MyApplication
                            .getInstance(), R.color.important_red));
                } else {
                    ((TextView) poemContentView.getChildAt(i)).setTextColor(ContextCompat.getColor(MyApplication
                            .getInstance(), R.color.textColorBlack));
                }

            }
        }
    }

    /**
     * Sets every TextView row back to black so that the jj tab can highlight a single line.
     */
    private void removeImportantItem() {
        for (int i = 0; i < poemContentView.getChildCount(); i++) {
            if (poemContentView.getChildAt(i) instanceof TextView) {
                ((TextView) poemContentView.getChildAt(i)).setTextColor(ContextCompat.getColor(MyApplication
                        .getInstance(), R.color.textColorBlack));
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag before pausing means that a prepare still pending will not start
        // playback when onPrepared fires.
        if (overVoiceBtn != null) {
            playingOverVoice = false;
            overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
            pausePlay();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released but not nulled, since the activity is being destroyed and no
        // further start can follow.
        if (overVoicePlayer != null) {
            overVoicePlayer.release();
        }
        super.onDestroy();
    }

    /**
     * With a height of 0, the spacer's height comes only from its weight, as a share of the parent
     * LinearLayout's spare height, so a larger weight pushes the content lower.
     */
    private void changTopViewHeight(float weight) {
        LinearLayout.LayoutParams toTopParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        toTopParamas.weight = weight;
        toTopView.setLayoutParams(toTopParamas);
    }

    /**
     * Builds one verse row; a tap on it moves the jj tab to that line, but only while the notes
     * are visible.
     */
    private LetterSpacingTextView setupPoemContent(String s) {
        LetterSpacingTextView textView = new LetterSpacingTextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextSize(20);
        // Only the left edge is padded, by 20dp converted to pixels.
        textView.setPadding(MethodUtil.dp2px(20), 0, 0, 0);
        // Adds 8dp of extra line spacing, converted to pixels, and keeps the spacing multiplier at
        // 1.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()), 1);
        textView.setLetterSpacing(10);
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(MethodUtil.getFontSTBold());
        textView.setText(s);
        textView.setMinHeight(MethodUtil.dp2px(36));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the jj tab, taps on a verse row do nothing.
                if (jjContentView.getVisibility() == View.VISIBLE) {
                    int index = -1;
                    // Finds the tapped row by identity among poemContentView's children; index
                    // stays -1 only if the view has been removed.
                    for (int i = 0; i < poemContentView.getChildCount(); i++) {
                        if (poemContentView.getChildAt(i) == v) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        currentJJPosition = index;
                        showJJITem(currentJJPosition);
                    }
                }
            }
        });
        return textView;
    }

    private void setupBG() {
        // The window background is chosen from the topic id read in onCreate.
        int resID = UIUtils.getTopicBackgroudImage(topic);
        getWindow().setBackgroundDrawableResource(resID);
    }

    /**
     * The player is built lazily, on the first start and again after a failure. prepareAsync returns at once, and
     * onPrepared starts playback only if the flag is still set. Turning the voice-over off while
     * it loads therefore never starts it. Later calls resume only once isVoicePrepared is true,
     * since starting an unprepared MediaPlayer is illegal.
     */
    private void startPlay() {
        // Without a loaded poem or a non-empty voice-over URL the tap only flips the button image.
        if (poemItem == null || poemItem.getVoiceOver() == null || "".equals(poemItem.getVoiceOver())) {
            return;
        }
        try {
            // A null player means either the first start or a start after dropOverVoice released
            // the player.
            if (overVoicePlayer == null) {
                voiceLoadProgress.setVisibility(View.VISIBLE);
                overVoicePlayer = new MediaPlayer();
                overVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                overVoicePlayer.setDataSource(poemItem.getVoiceOver());
                overVoicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isVoicePrepared = true;
                        if (playingOverVoice) {
                            mp.start();
                            // The spinner is hidden here only when playback starts; if the user
                            // switched off during loading, pausePlay has already hidden it.
                            voiceLoadProgress.setVisibility(View.GONE);
                        }
                    }
                });
                overVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With the flag false and the button off, the next tap turns it back on
                        // and start() replays from the beginning.
                        playingOverVoice = false;
                        overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
                    }
                });
                overVoicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        dropOverVoice();
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                overVoicePlayer.prepareAsync();
            } else {
                // A tap while still preparing does nothing here; onPrepared will start playback if
                // the flag is still set by then.
                if (isVoicePrepared) {
                    overVoicePlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures, such as a data source that cannot be set, reset the voice-over the
            // same way as a playback error.
            dropOverVoice();
        }
    }

    /**
     * After a voice-over failure: the player is let go and the voice-over switched off, so the
     * next tap loads it anew.
     */
    private void dropOverVoice() {
        voiceLoadProgress.setVisibility(View.GONE);
        if (overVoicePlayer != null) {
            overVoicePlayer.release();
            overVoicePlayer = null;
        }
        isVoicePrepared = false;
        playingOverVoice = false;
        overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
    }

    private void pausePlay() {
        // The spinner is hidden first, so switching off during loading also stops the loading
        // indicator.
        voiceLoadProgress.setVisibility(View.GONE);
        if (poemItem == null || poemItem.getVoiceOver() == null || "".equals(poemItem.getVoiceOver())
                ) {
            return;
        }
        // pause() is called only on a prepared player that is playing; in any other state the call
        // is skipped.
        if (overVoicePlayer != null && isVoicePrepared) {
            if (overVoicePlayer.isPlaying())
                overVoicePlayer.pause();
        }
    }

}
