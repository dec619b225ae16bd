/*
 * Plays one member's recorded reading of a poem and lets the viewer send that member a flower.
 * onCreate reads the member and poem ids from the intent, wires the views, and starts
 * LoadDataTask, which fetches the poem text and audio URL and reveals the content. The play button
 * drives the inner MyPlayer: the first press prepares the stream on a worker thread, and later
 * presses pause or resume it. While audio plays, a one-second timer posts to a main-thread handler
 * that moves the seek bar and time labels. SendFlowerTask posts the flower request behind a
 * cancellable progress dialog.
 */
package com.miletro.poetry.activity.readcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.PoemRecordRequest;
import com.miletro.poetry.entity.PoemRecordResult;
import com.miletro.poetry.entity.SendFlowerRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.LetterSpacingTextView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReadCloudPlayActivity extends AppBaseActivity {

    /**
     * Taken from the intent extras; memberid and poetryid go into both the record query and the
     * flower request.
     */
    private String memberavatar;
    private String memberid;
    private String poetryid;
    private SimpleDraweeView headView;
    private ProgressBar loadProgress;
    private MyPlayer player;
    private TextView poemTitleView;
    private TextView poemAuthorView;
    private LetterSpacingTextView poemContentView;
    private ImageView playIcon;
    /**
     * Main-thread handler that the prepare thread posts its failure UI work to.
     */
    private Handler handler = new Handler();
    /**
     * Set once the first prepare succeeds; while false, a play press loads the URL instead of
     * resuming.
     */
    private boolean audioPrepared;
    private Button sendFlowerBtn;
    /**
     * True from playUrl until prepare succeeds or fails; play presses are ignored meanwhile, so a
     * second prepare cannot start over a running one.
     */
    private boolean isLoading;
    private TextView nowTimeView;
    private TextView endTimeView;
    private SeekBar skbProgress;
    /**
     * Null until LoadDataTask succeeds.
     */
    private String audioUrl;
    private View contentView;
    private View simpleLoading;
    private View playView;
    /**
     * Held so the progress dialog's cancel button can cancel the running request; cleared when the
     * task finishes or is cancelled.
     */
    private SendFlowerTask sendFlowerTask;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_cloud_play);

        setTitleText(getIntent().getStringExtra("membername"));
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        getWindow().setBackgroundDrawableResource(R.drawable.read_cloud_bg);
        memberid = getIntent().getStringExtra("memberid");
        poetryid = getIntent().getStringExtra("poetryid");
        memberavatar = getIntent().getStringExtra("memberavatar");

        simpleLoading = findViewById(R.id.simple_loading_view);
        contentView = findViewById(R.id.ll_content);
        // The loading view shows until LoadDataTask's onPostExecute hides it; the content stays
        // hidden if the load fails.
        simpleLoading.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        loadProgress = (ProgressBar) findViewById(R.id.progress_load);
        loadProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        // The large corner radius plus round-as-circle gives a circular avatar, which
        // startViewAnim spins during playback.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        headView.setImageURI(memberavatar);

        playView = findViewById(R.id.fl_play);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses during a prepare are dropped.
                if (!isLoading) {
                    // stop() nulls mediaPlayer after a failed prepare or teardown, so a fresh
                    // MyPlayer is built before any other call touches it.
                    if (player.mediaPlayer == null) {
                        player = new MyPlayer(skbProgress);
                    }
                    if (player.mediaPlayer.isPlaying()) {
                        headView.clearAnimation();
                        player.pause();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    } else {
                        // Resuming is only done once audio was prepared and playback has moved
                        // past its start; otherwise the URL is loaded from scratch and the spinner
                        // replaces the icon until onPrepared.
                        if (audioPrepared && player.mediaPlayer.getCurrentPosition() > 1) {
                            player.play();
                            startViewAnim();
                            playIcon.setImageResource(R.mipmap.icon_pause);
                            loadProgress.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setVisibility(View.GONE);
                            loadProgress.setVisibility(View.VISIBLE);
                            player.playUrl(audioUrl);
                        }
                    }
                }
            }
        });


        poemTitleView = (TextView) findViewById(R.id.txt_poem_title);
        poemAuthorView = (TextView) findViewById(R.id.txt_poem_author);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        nowTimeView = (TextView) findViewById(R.id.txt_now_time);
        playIcon = (ImageView) findViewById(R.id.img_play);
        poemContentView = (LetterSpacingTextView) findViewById(R.id.txt_poem_content);
        sendFlowerBtn = (Button) findViewById(R.id.img_send_flower);
        // Stays disabled until LoadDataTask succeeds, so a flower is never sent before the poem
        // record is loaded.
        sendFlowerBtn.setEnabled(false);
        // The stored role defaults to "2" when unset; a teacher gets the button hidden with
        // INVISIBLE, which keeps its layout space.
        if (Integer.parseInt(preferenceUtil.getSettingParam("PK_ROLE", "2")) == Const.ROLE_OF_TEACHER) {
            sendFlowerBtn.setVisibility(View.INVISIBLE);
        }
        sendFlowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlowerTask = new SendFlowerTask(ReadCloudPlayActivity.this);
                sendFlowerTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }
        });
        poemTitleView.setTypeface(MethodUtil.getFontSTBlack());
        poemAuthorView.setTypeface(MethodUtil.getFontSTBold());
        poemContentView.setTypeface(MethodUtil.getFontSTBold());
        // Spacing set here is kept when LoadDataTask sets the poem text.
        poemContentView.setLetterSpacing(10);

        skbProgress = (SeekBar) findViewById(R.id.seekbar);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // Built after skbProgress is found, because MyPlayer keeps that reference for its progress
        // updates.
        player = new MyPlayer(skbProgress);

        new LoadDataTask(this).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * Spins the avatar with an endlessly repeating, linear-speed rotation; pausing and completion
     * stop it with clearAnimation.
     */
    private void startViewAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setRepeatMode(Animation.RESTART);
        operatingAnim.setInterpolator(this, android.R.anim.linear_interpolator);
        headView.setAnimation(operatingAnim);
        headView.startAnimation(operatingAnim);
    }


    @Override
    protected void onDestroy() {
        // Stopping first cancels the progress timer and releases the MediaPlayer, so no more ticks
        // are posted to views of a destroyed activity.
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
    }

    /**
     * Sends one flower for the current member and poem and reports failure in an error dialog.
     */
    private class SendFlowerTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;

        /**
         * Runs on the calling thread before execution: any dialog still showing is dismissed and
         * replaced by a progress dialog whose cancel button cancels this task through the shared
         * sendFlowerTask field.
         */
        public SendFlowerTask(Context context) {
            super(context);
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(ReadCloudPlayActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("送花中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (sendFlowerTask != null) {
                        sendFlowerTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.app.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // The token comes from stored preferences; the request names the "sendFlower"
                // action with the member and poem ids.
                BaseResult result = api.sendFlower(preferenceUtil.getToken(), "application/json", new SendFlowerRequest("sendFlower", memberid, poetryid))
                        .execute()
                        .body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else if (result.isSuccess()) {
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Cleared so the dialog's cancel button no longer refers to a finished task.
            sendFlowerTask = null;
            if(pDialog!=null){
                pDialog.dismiss();
            }
            // On success the button is disabled, which limits each visit to one flower; on failure
            // it stays enabled so the user can retry.
            if (success) {
                sendFlowerBtn.setEnabled(false);
            } else {
                pDialog = new SweetAlertDialog(ReadCloudPlayActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("送花失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            sendFlowerTask = null;
        }
    }

    /**
     * Wraps one MediaPlayer and its progress timer; every method here runs on the main thread
     * except prepare, which playUrl runs on its own thread, and the timer tasks.
     */
    private class MyPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

        public MediaPlayer mediaPlayer;
        private Timer mTimer;
        private SeekBar skbProgress;

        public MyPlayer(SeekBar skbProgress) {
            this.skbProgress = skbProgress;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                // Returning false from the error listener makes MediaPlayer go on to call the
                // completion listener, if one is set.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (Exception e) {
                Log.e("mediaPlayer", "error", e);
            }

        }

        /**
         * Created on the main thread, so messages from the timer thread are handled there and may
         * touch views.
         */
        Handler handleProgress = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A tick sent before stop() released the player finds nothing to show.
                if (mediaPlayer == null) {
                    return;
                }
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                // The shown time is the position plus half a second, capped at the duration near
                // the end: at position 10000 ms of 120000 it shows 10500; at 119700 the sum 120200
                // passes 120000, so both labels show 120000.
                if ((mediaPlayer.getCurrentPosition() + 500) > mediaPlayer.getDuration()) {
                    nowTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getDuration()));
                    endTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getDuration()));
                } else {
                    nowTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getCurrentPosition() + 500));
                    endTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getDuration()));
                }

                // Scales the position to the bar's range: max 100, position 30000, duration 120000
                // gives 100 * 30000 / 120000 = 25. A zero duration skips this, avoiding division
                // by zero.
                if (duration > 0) {
                    long pos = skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                }
            }


        };

        /**
         * Resumes playback and restarts the one-second progress timer, cancelling an earlier one
         * so only one timer posts ticks.
         */
        public void play() {
            mediaPlayer.start();
            //every second get mediaPlayer current position to update progress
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
                        //if not set mediaPlayer or url, do nothing
                        if (mediaPlayer == null) {
                            return;
                        }
                        // No tick is sent while the user holds the seek bar, so the drag is not
                        // overwritten by the playing position.
                        if (mediaPlayer.isPlaying() && (skbProgress.isPressed() == false)) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            }, 0, 1000);
        }

        /**
         * prepare() blocks until the stream can play, so it runs on a new thread; on success
         * MediaPlayer calls onPrepared, which starts playback.
         */
        public void playUrl(final String videoUrl) {
            isLoading = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // reset returns the player to its idle state, which setDataSource requires
                        // even if a source was set before.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        // On failure the player is released and nulled, so the next press builds a
                        // new MyPlayer; the spinner is swapped back and a toast shown on the main
                        // thread.
                        MyPlayer.this.stop();
                        isLoading = false;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadProgress.setVisibility(View.GONE);
                                    playIcon.setVisibility(View.VISIBLE);
                                    Toast.makeText(ReadCloudPlayActivity.this, "无法播放该音频", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        public void pause() {
            mediaPlayer.pause();
        }

        /**
         * Stops the progress timer, releases the player and sets the field to null. The timer
         * tasks and the click handler check for that null. Synchronized, so the prepare thread's
         * failure path and onDestroy never release the same player twice.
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
            mp.setOnCompletionListener(this);
            startViewAnim();
            playIcon.setImageResource(R.mipmap.icon_pause);
            loadProgress.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            // Any earlier timer is cancelled before the new one starts, so ticks never come from
            // two timers.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    synchronized (MyPlayer.this) {
                        //if not set mediaPlayer or url, do nothing
                        if (mediaPlayer == null) {
                            return;
                        }
                        if (mediaPlayer.isPlaying() && (skbProgress.isPressed() == false)) {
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

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Shows how much of the stream is buffered as the bar's secondary progress.
            skbProgress.setSecondaryProgress(percent);
        }
    }

    /**
     * Turns seek bar positions into milliseconds and seeks when the user lets go of the bar.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Player calls are skipped while stop() has left no MediaPlayer.
            if (player.mediaPlayer == null) {
                return;
            }
            // Runs on every change, including the timer's own setProgress calls; with max 100,
            // progress 50 and duration 120000 it stores 50 * 120000 / 100 = 60000 ms.
            this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek waits for release, so dragging does not seek on each move.
            if (player.mediaPlayer == null) {
                return;
            }
            player.mediaPlayer.seekTo(progress);
        }
    }


    /**
     * Fetches the poem record for this member and poem and fills the page with it.
     */
    private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        private PoemRecordResult.PoemRecord poemRecord;

        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.app.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                // Asks with the "listenSound" action for the member's recording of the poem.
                PoemRecordResult result = api.queryPoemRecord(preferenceUtil.getToken(), "application/json", new PoemRecordRequest("listenSound", memberid, poetryid))
                        .execute()
                        .body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else if (result.isSuccess()) {
                    poemRecord = result.getItems();
                    if (poemRecord != null) {
                        return true;
                    } else {
                        errorMsg = getString(R.string.errmsg_result_null);
                    }
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The loading view is hidden in every case; the content only appears on success.
            simpleLoading.setVisibility(View.GONE);
            if (success) {
                contentView.setVisibility(View.VISIBLE);
                poemTitleView.setText(poemRecord.getPoetryName());
                poemAuthorView.setText(poemRecord.getAuthor());
                endTimeView.setText("");
                // The record's content is a list of lines, shown one per line.
                poemContentView.setText(TextUtils.join("\n", poemRecord.getContent()));
                // Stored for the first play press; the button does not load audio before then.
                audioUrl = poemRecord.getSound_path();
                sendFlowerBtn.setEnabled(true);
            } else if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                Toast.makeText(ReadCloudPlayActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReadCloudPlayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(success);
        }
    }

}
