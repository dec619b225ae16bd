/*
 * Shows one poem as a page: title, author and one view per line with marked rows in red, a panel
 * that switches between a pinyin grid and the notes text, and a button that streams the poem's
 * voice-over. onCreateView builds and wires all of it once and caches the view. The voice button
 * flips playingOverVoice and calls startPlay or pausePlay, which share one MediaPlayer and its
 * prepare, completion and error callbacks. isVoicePrepared decides whether a resume or pause may
 * touch that player, and dropOverVoice resets player, flags and icon together. onPause turns the
 * voice-over off and onDestroy releases the player.
 */
package com.miletro.poetry.fragment.topic;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.adapter.UnionPlayItemPinYinRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.PoemItem;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.view.JustifyTextView;
import com.miletro.poetry.view.LetterSpacingTextView;

public class UnionPlayItemFragment extends Fragment {

    /**
     * Set only by newInstance, not kept in the arguments bundle; if it is null, onCreateView
     * returns the bare layout and the widget fields stay null.
     */
    private PoemItem poemItem;
    /**
     * Inflated on the first onCreateView and returned unchanged on later calls, so widgets and
     * listeners are built only once.
     */
    private View fragmentView;

    private ProgressBar voiceLoadProgress;

    private ImageButton overVoiceBtn;
    private RecyclerView recyclerView;
    private UnionPlayItemPinYinRVAdapter rvAdapter;
    private LinearLayout poemContentView;
    private JustifyTextView descriptionView;
    private ImageButton zsbtn, zybtn;
    private View descriptionLayout;

    /**
     * Null until the first start and again after dropOverVoice; released in onDestroy.
     */
    private MediaPlayer overVoicePlayer;

    public static UnionPlayItemFragment newInstance(PoemItem poemItem) {
        UnionPlayItemFragment f = new UnionPlayItemFragment();
        f.poemItem = poemItem;
        return f;
    }

    //是否加载完成了网络音频
    private boolean isVoicePrepared;
    //现正处于播放状态中
    private boolean playingOverVoice = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_union_play_item, container, false);
            // Without a poem nothing can be filled in; pausePlayOverVoice then finds overVoiceBtn
            // null and does nothing.
            if (poemItem == null) return fragmentView;
            voiceLoadProgress = (ProgressBar) fragmentView.findViewById(R.id.progress_voiceover_loading);
            voiceLoadProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

            descriptionLayout = fragmentView.findViewById(R.id.description_view);

            overVoiceBtn = (ImageButton) fragmentView.findViewById(R.id.ibtn_voiceover);
            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_pinyin);
            rvAdapter = new UnionPlayItemPinYinRVAdapter(getActivity());
            rvAdapter.setItems(poemItem.getPinyin());
            // Columns match the pinyin count up to three, else four: 2 entries give 2 columns, and
            // 7 give 4 columns over two rows. An empty list also gets 4, because GridLayoutManager
            // rejects a span count below one.
            if (poemItem.getPinyin().size() > 0 && poemItem.getPinyin().size() < 4) {
                GridLayoutManager glm = new GridLayoutManager(getActivity(), poemItem.getPinyin().size());
                recyclerView.setLayoutManager(glm);
            } else {
                GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);
                recyclerView.setLayoutManager(glm);
            }
            recyclerView.setAdapter(rvAdapter);
            zsbtn = (ImageButton) fragmentView.findViewById(R.id.img_btn_zs);
            zybtn = (ImageButton) fragmentView.findViewById(R.id.img_btn_zy);

            //默认拼音为选择状态
            zybtn.setSelected(true);
            // Notes tab: selects itself, hides the grid and shows the notes with part1.
            // descriptionView is looked up further down in onCreateView, which has finished before
            // any tap can run this.
            zsbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zsbtn.setSelected(true);
                    zybtn.setSelected(false);
                    //显示"注释"布局
                    recyclerView.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.VISIBLE);
                    //设置文本
                    descriptionView.setText(poemItem.getPart1());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    descriptionView.setLayoutParams(params);
                }
            });

            // Pinyin tab: shows the grid and hides the notes panel; the notes text stays as last
            // set.
            zybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zsbtn.setSelected(false);
                    zybtn.setSelected(true);
                    //显示"拼音"布局
                    recyclerView.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.GONE);
                }
            });


            TextView poemTitle = (TextView) fragmentView.findViewById(R.id.txt_poem_title);
            TextView poemAuthor = (TextView) fragmentView.findViewById(R.id.txt_poem_author);
            poemContentView = (LinearLayout) fragmentView.findViewById(R.id.ll_poem_content);
            // Clears any children from the layout, so the container holds only the generated
            // lines, in content order.
            poemContentView.removeAllViews();
            for (int i = 0; i < poemItem.getContent().size(); i++) {
                String line = poemItem.getContent().get(i);
                // The zero-based index goes to getColorRow().contains as a decimal string, e.g.
                // the third line is tested as "2"; a match uses the important_red color.
                if (poemItem.getColorRow().contains(i + "")) {
                    poemContentView.addView(setupPoemContent(line, true));
                } else {
                    poemContentView.addView(setupPoemContent(line, false));
                }
            }

            descriptionView = (JustifyTextView) fragmentView.findViewById(R.id.txt_description);

            poemTitle.setTypeface(MethodUtil.getFontSTBlack());

            poemAuthor.setTypeface(MethodUtil.getFontSTBold());
            descriptionView.setTypeface(MethodUtil.getFontSTBold());
            descriptionView.setGravity(Gravity.LEFT);

            poemTitle.setText(poemItem.getName());
            poemAuthor.setText(poemItem.getAuthor());

            //默认显示拼音部分
            recyclerView.setVisibility(View.VISIBLE);
            //"注释"布局不显示
            descriptionLayout.setVisibility(View.GONE);

            // The voice-over starts off regardless of the field's initial value, and nothing loads
            // until the first tap.
            overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
            playingOverVoice = false;
            overVoiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips first, so the icon and the call follow the new state.
                    // Completion, error and onPause set it false, so the next tap turns playback
                    // on.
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
        }
        return fragmentView;
    }

    private void startPlay() {
        // Without a URL the tap only changes the icon, and no player is made.
        if (poemItem.getVoiceOver() != null && !"".equals(poemItem.getVoiceOver())) {
            try {
                // The player is created on the first start, and again after a failure. Later starts
                // resume it once it is prepared; a tap during loading does nothing more.
                if (overVoicePlayer == null) {
                    // The spinner shows only while a new player prepares; onPrepared, pausePlay or
                    // dropOverVoice hide it.
                    voiceLoadProgress.setVisibility(View.VISIBLE);
                    overVoicePlayer = new MediaPlayer();
                    overVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    overVoicePlayer.setDataSource(poemItem.getVoiceOver());
                    overVoicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            isVoicePrepared = true;
                            // If the user switched off during loading, the flag is false: the
                            // player stays prepared but silent, and the next tap starts it through
                            // the isVoicePrepared branch.
                            if (playingOverVoice) {
                                mediaPlayer.start();
                                voiceLoadProgress.setVisibility(View.GONE);
                            }
                        }
                    });
                    overVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // The button goes off. The next tap sets the flag true again, and
                            // start after completion plays from the beginning.
                            playingOverVoice = false;
                            overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
                        }
                    });
                    overVoicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            dropOverVoice();
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            return true;
                        }
                    });
                    overVoicePlayer.prepareAsync();
                } else {
                    if (isVoicePrepared) {
                        overVoicePlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dropOverVoice();
            }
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
        // Cleared together with the player, so a new player is not resumed before its own
        // onPrepared.
        isVoicePrepared = false;
        playingOverVoice = false;
        overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
    }

    private void pausePlay() {
        // Hidden unconditionally, so switching off during loading clears the spinner while
        // preparation goes on.
        voiceLoadProgress.setVisibility(View.GONE);
        if (poemItem.getVoiceOver() != null && !"".equals(poemItem.getVoiceOver())) {
            // Before preparation ends there is nothing to pause; onPrepared then sees the flag
            // false and does not start.
            if (overVoicePlayer != null && isVoicePrepared) {
                if (overVoicePlayer.isPlaying()) {
                    overVoicePlayer.pause();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the foreground turns the voice-over off; on return it stays paused until tapped.
        pausePlayOverVoice();
        super.onPause();
    }

    /**
     * Public, so it can be called from outside the fragment. overVoiceBtn is null when no view was
     * built or no poem was set, and then nothing changes; otherwise the flag and icon go off
     * before the player is paused.
     */
    public void pausePlayOverVoice() {
        if (overVoiceBtn != null) {
            playingOverVoice = false;
            overVoiceBtn.setImageResource(R.mipmap.voiceoveroff);
            pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        if (overVoicePlayer != null) {
            overVoicePlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Builds one poem line: centered 20sp text in the bold face, 20dp left padding, 8dp extra
     * spacing between wrapped lines with multiplier 1, letter spacing 10 and a 36dp minimum
     * height. The dp values become pixels by screen density, e.g. 8dp is 16px at density 2.0.
     */
    private LetterSpacingTextView setupPoemContent(String line, boolean highlighted) {
        LetterSpacingTextView poemContent = new LetterSpacingTextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        poemContent.setGravity(Gravity.CENTER);
        poemContent.setTextSize(20f);
        poemContent.setPadding(MethodUtil.dp2px(20), 0, 0, 0);
        poemContent.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics()), 1);
        poemContent.setLetterSpacing(10f);
        poemContent.setLayoutParams(params);

        poemContent.setTypeface(MethodUtil.getFontSTBold());

        poemContent.setText(line);
        poemContent.setMinHeight(MethodUtil.dp2px(36));
        if (highlighted) {
            poemContent.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.important_red));
        } else {
            poemContent.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.textColorBlack));
        }
        return poemContent;
    }
}
