/*
 * Shows a poem passed in by the launching intent (title, author, text) and streams its reading
 * audio, with a play/pause button, a spinning round head image, elapsed and total time labels, and
 * a themed seek bar. A tap on the play area does one of three things: it pauses, it loads the
 * audio on a worker thread through MyPlayer.playUrl, or it resumes. Once loading finishes,
 * onPrepared starts playback and a one-second Timer; each tick posts to handleProgress, which
 * updates the labels and the seek bar on the main thread. MyPlayer.stop releases the MediaPlayer
 * and sets it to null. The click handler, the seek listener and the ticks all check for that null,
 * and the click handler builds a fresh MyPlayer when it finds one.
 */
package com.miletro.poetry.activity.topics;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.view.LetterSpacingTextView;

import java.util.Timer;
import java.util.TimerTask;

public class TopicPoemPlayActivity extends AppBaseActivity {

    /**
     * Read once in onCreate from the "audioUrl" extra and passed to playUrl on every fresh load.
     */
    private String audioUrl;
    /**
     * Replaced by a new MyPlayer when a tap finds its MediaPlayer already released.
     */
    private MyPlayer player;
    private ImageView playIcon;
    private SimpleDraweeView headView;
    private TextView poemTitleView, poemAuthorView, endTimeView,nowTimeView;
    private LetterSpacingTextView poemContentView;
    private SeekBar skbProgress;
    private View playView;
    /**
     * isLoading is true from playUrl until onPrepared or the load failure path, and taps are
     * ignored meanwhile. audioPrepared is set only in onPrepared and is never cleared in this
     * class, so after the first successful load a tap resumes instead of reloading.
     */
    private boolean isLoading, audioPrepared;
    /**
     * Created with the activity on the main thread, so the loader thread can post its failure UI
     * changes through it.
     */
    private Handler handler = new Handler();
    private ProgressBar loadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_poem_play);
        setTitleText("范读");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        headView = (SimpleDraweeView) this.findViewById(R.id.sdv_head);
        loadProgress = (ProgressBar) this.findViewById(R.id.progress_load);
        loadProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        // A missing "topicid" extra falls back to 0x01; setupBG uses the same default, so the head
        // image and the theme stay consistent.
        headView.setImageResource(MethodUtil.getTopicHeadImage(getIntent().getIntExtra("topicid", 0x01)));
        playView = this.findViewById(R.id.fl_play);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping during a load would start a second reset/prepare on the same player, so
                // taps are dropped until loading ends.
                if (isLoading) {
                    return;
                }
                // stop() leaves mediaPlayer null after a failed load or teardown; a fresh MyPlayer
                // restores a usable player bound to the same seek bar.
                if(player.mediaPlayer==null){
                    player=new MyPlayer(skbProgress);
                }
                if (player.mediaPlayer.isPlaying()) {//正在播放，则暂停
                    headView.clearAnimation();
                    player.pause();
                    playIcon.setImageResource(R.mipmap.icon_play);
                } else if (!audioPrepared || player.mediaPlayer.getCurrentPosition() <= 1) {
                    playIcon.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.VISIBLE);
                    player.playUrl(audioUrl);
                } else {
                    // Resuming restarts the ticker through play() and restores the spin and pause
                    // icon that were cleared on pause.
                    player.play();
                    startViewAnim();
                    playIcon.setImageResource(R.mipmap.icon_pause);
                    loadProgress.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        poemTitleView = (TextView) findViewById(R.id.txt_poem_title);
        poemAuthorView = (TextView) findViewById(R.id.txt_poem_author);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        nowTimeView = (TextView) findViewById(R.id.txt_now_time);
        playIcon = (ImageView) findViewById(R.id.img_play);
        poemContentView = (LetterSpacingTextView) findViewById(R.id.txt_poem_content);
        poemTitleView.setTypeface(MethodUtil.getFontSTBlack());
        poemAuthorView.setTypeface(MethodUtil.getFontSTBold());
        poemContentView.setTypeface(MethodUtil.getFontSTBold());
        poemContentView.setLetterSpacing(10f);
        poemTitleView.setText(this.getIntent().getStringExtra("poemName"));
        poemAuthorView.setText(this.getIntent().getStringExtra("poemAuthor"));
        // Stays blank until the first progress tick fills in the duration.
        endTimeView.setText("");
        poemContentView.setText(this.getIntent().getStringExtra("poemContent"));
        audioUrl = getIntent().getStringExtra("audioUrl");

        skbProgress = (SeekBar) findViewById(R.id.seekbar);
        // Seek changes are applied only when the drag ends; see SeekBarChangeEvent.
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        setupBG();
        // Must come after skbProgress is looked up, because MyPlayer keeps the seek bar reference
        // it is given here; building it earlier would store null.
        player = new MyPlayer(skbProgress);
    }

    /**
     * Spins the round head image without end at constant speed while audio plays; pause and
     * completion stop it with clearAnimation.
     */
    private void startViewAnim() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotate.setRepeatCount(Animation.INFINITE);//设置了动画的重复次数
        rotate.setRepeatMode(RotateAnimation.RESTART);//设置动画的重复模式
        rotate.setInterpolator(this, android.R.anim.linear_interpolator);
        headView.setAnimation(rotate);
        headView.startAnimation(rotate);
    }

    @Override
    protected void onDestroy() {
        // Releasing here cancels the ticker and frees the native player, so no tick or callback
        // reaches views after the activity is gone.
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
    }

    /**
     * Converts the seek bar position into a media time while it changes and seeks only when the
     * touch is released, so dragging doesn't cause a stream of seeks.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, last computed in onProgressChanged and consumed by
         * onStopTrackingTouch.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // 播放器已释放时不换算
            if (player.mediaPlayer == null) {
                return;
            }
            // Also runs when the ticker sets the bar's progress, so this value keeps tracking
            // playback between drags. Example: max 100, duration 180000 ms, progress 25 gives 25 *
            // 180000 / 100 = 45000 ms.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player.mediaPlayer == null) {
                return;
            }
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            player.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Wraps one MediaPlayer together with the seek bar it drives and the Timer that polls
     * playback. It also receives the player's buffering, prepared and completion callbacks. Access
     * from the Timer thread and from stop() is serialized on this object's monitor.
     */
    private class MyPlayer implements OnBufferingUpdateListener,
            OnCompletionListener, MediaPlayer.OnPreparedListener {
        /**
         * Public so the activity can check isPlaying, read the position and seek; it is null after
         * stop().
         */
        public MediaPlayer mediaPlayer; // 媒体播放器
        private SeekBar skbProgress; // 进度条

        /**
         * The current one-second poller; each start path cancels the previous one first, so only
         * one is ever scheduled.
         */
        private Timer mTimer;

        /**
         * Created on the main thread with the player, so tick messages sent from the Timer thread
         * update views on the UI thread.
         */
        Handler handleProgress = new Handler() {
            public void handleMessage(Message msg) {
                // A tick sent before stop() released the player finds nothing to show.
                if (mediaPlayer == null) {
                    return;
                }
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Shows the position rounded up by 500 ms, and shows the full duration once within
                // 500 ms of the end. Example: position 179700, duration 180000 gives 180200 >
                // 180000, so both labels read the duration.
                if ((mediaPlayer.getCurrentPosition() + 500) > mediaPlayer
                        .getDuration()) {
                    nowTimeView.setText(MethodUtil.convertToMin(mediaPlayer
                            .getDuration()));
                    endTimeView.setText(MethodUtil.convertToMin(mediaPlayer
                            .getDuration()));
                } else {
                    nowTimeView
                            .setText(MethodUtil.convertToMin(mediaPlayer
                                    .getCurrentPosition() + 500));
                    endTimeView.setText(MethodUtil.convertToMin(mediaPlayer
                            .getDuration()));
                }

                // Before the duration is known it can be 0, and dividing by it would throw, so the
                // bar is left alone.
                if (duration > 0) {
                    // Maps milliseconds onto the bar's scale. Example: max 100, position 45000,
                    // duration 180000 gives 25.
                    long pos = skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                }
            }
        };

        public MyPlayer(SeekBar skbProgress) {
            super();
            this.skbProgress = skbProgress;
            try {
                mediaPlayer = new MediaPlayer();
                // Plays on the music stream, so the device's media volume controls it.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置媒体流类型
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener, which is attached only once onPrepared has run.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        return false;
                    }
                });

            } catch (Exception e) {
                // On failure mediaPlayer may still be null, and later calls depend on the null
                // checks elsewhere.
                Log.e("mediaPlayer", "error", e);
            }
        }

        /**
         * Resumes playback and restarts the poller; the first tick fires at once, then every 1000
         * ms.
         */
        public void play() {
            mediaPlayer.start();
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Held against stop(), so the player is not released between these calls.
                    synchronized (MyPlayer.this) {
                        if (mediaPlayer == null)
                            return;
                        // Ticks are skipped while paused or while the user holds the seek bar, so
                        // the display doesn't jump under the user's finger mid-drag.
                        if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            }, 0, 1000);
        }

        /**
         * prepare() blocks while the stream is fetched, so it runs on a worker thread. On success
         * nothing more happens here; onPrepared takes over playback.
         */
        public void playUrl(final String videoUrl) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // reset() returns a used player to the idle state, so a new data source
                        // can be set on it again.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.prepare();// 缓冲
                    } catch (Exception e) {
                        // Releases the player and clears isLoading. The next tap therefore builds
                        // a new MyPlayer and tries the URL again.
                        stop();
                        isLoading = false;
                        if (handler != null) {
                            // View changes must happen on the main thread, so the spinner is
                            // swapped back to the play icon through the activity's handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadProgress.setVisibility(View.GONE);
                                    playIcon.setVisibility(View.VISIBLE);
                                    Toast.makeText(TopicPoemPlayActivity.this, "无法播放该音频", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * The poller keeps running but sends nothing, because isPlaying() is false while paused.
         */
        public void pause() {
            mediaPlayer.pause();
        }

        /**
         * Stops the ticker. mediaPlayer is nulled after release so repeated calls do nothing. The
         * ticker, click handler and seek listener check for null instead of touching a released
         * player; the ticker and the loader's failure path wait for a release under way.
         */
        public synchronized void stop() {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            isLoading = false;
            audioPrepared = true;
            mp.start();
            // The completion listener is attached only here, so completion is reported only after
            // a successful prepare.
            mp.setOnCompletionListener(this);
            startViewAnim();
            playIcon.setImageResource(R.mipmap.icon_pause);
            loadProgress.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);

            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (MyPlayer.this) {
                        if (mediaPlayer == null)
                            return;
                        if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            }, 0, 1000);
            Log.e("mediaPlayer", "onPrepared");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("mediaPlayer", "onCompletion");
            playIcon.setImageResource(R.mipmap.icon_play);
            headView.clearAnimation();
            skbProgress.setProgress(skbProgress.getMax());
            nowTimeView.setText(endTimeView.getText().toString());
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
        }

        /**
         * The buffered percentage (0–100) is used as-is, so it lines up with the bar only when the
         * bar's max is 100.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            skbProgress.setSecondaryProgress(percent);
            Log.e("% play", percent + "% buffer");
        }
    }

    /**
     * Sets the window background from the topic id and skins the seek bar from the topic's theme
     * tag. The tag is looked up in the application's map under the id as a string.
     */
    private void setupBG() {
        int topicId = getIntent().getIntExtra("topicid", 0x01);
        getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topicId));
        String type = MyApplication.getInstance().getThemeTagMap().get("" + topicId);
        // A topic with no tag gets the home skin, the same skin the final else gives an
        // unrecognized tag.
        if (type == null) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_home_progress));
            return;
        }
        // The tests run in order and stop at the first match. The spring, philosophy, poetry-scene
        // and reasoning checks also accept any tag that begins with that word.
        if (type.equals("风")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_wind));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_wind_progress));
        } else if (type.equals("花")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_flower));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_flower_progress));
        } else if (type.equals("雨")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_rain));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_rain_progress));
        } else if (type.equals("月")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_moon));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_moon_progress));
        } else if (type.equals("春") || type.startsWith("春")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_spring));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_spring_progress));
        } else if (type.equals("夏")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_summer));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_summer_progress));
        } else if (type.equals("秋")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_autumn));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_autumn_progress));
        } else if (type.equals("冬")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_winter));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_winter_progress));
        } else if (type.equals("童趣")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_child));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_child_progress));
        } else if (type.equals("思乡")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_home_progress));
        } else if (type.equals("哲理") || type.startsWith("哲理")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_zl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_zl_progress));
        } else if (type.equals("咏志")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_yz));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_yz_progress));
        } else if (type.equals("英雄")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_hero));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_hero_progress));
        } else if (type.equals("田园")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_rural));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_rural_progress));
        } else if (type.equals("诗景") || type.startsWith("诗景")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_poetry));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_poetry_progress));
        } else if (type.equals("柳")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_willow));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_willow_progress));
        } else if (type.equals("离别")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_leave));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_leave_progress));
        } else if (type.equals("夸张")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_kz));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_kz_progress));
        } else if (type.equals("节令")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_jl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_jl_progress));
        } else if (type.equals("故事")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_story));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_story_progress));
        } else if (type.equals("道理") || type.startsWith("道理")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_dl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_dl_progress));
        } else if (type.equals("愁绪")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_cx));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_cx_progress));
        } else if (type.equals("边塞")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_bs));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_bs_progress));
        } else if (type.equals("爱国")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_ag));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_ag_progress));
        } else {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_home_progress));
        }
    }

}
