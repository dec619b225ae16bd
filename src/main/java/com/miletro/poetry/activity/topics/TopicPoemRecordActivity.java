/*
 * Records a spoken reading of a poem into a 3GP file in the app's external cache, plays it back,
 * and uploads it. One click listener on the play area moves through the states held in the fields
 * recording, finishRecord, audioPrepared and isLoading: start recording, stop, then play or pause,
 * while the re-record button returns to the start. Recording uses MediaRecorder with a one-second
 * Timer whose ticks reach the UI through a Handler. Playback goes through the inner MyPlayer,
 * which prepares the file on a worker thread and moves the seek bar each second. Upload chains
 * UpdateTask (fetch an upload token), the storage SDK upload and SaveRecordTask (store the
 * resulting URL), all sharing pDialog; onDestroy deletes the file.
 */
package com.miletro.poetry.activity.topics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.QNRequest;
import com.miletro.poetry.entity.QNResult;
import com.miletro.poetry.entity.SaveRecordRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.LetterSpacingTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen state lives in fields that the inner classes read and write directly, so a flag changed
 * in one callback steers what the next click or timer tick does.
 */
public class TopicPoemRecordActivity extends AppBaseActivity {


    private TextView poemTitleView;
    private TextView poemAuthorView;
    private TextView endTimeView;
    private TextView nowTimeView;

    private TextView recordTimeView;
    private SeekBar skbProgress;
    private ImageView playIcon;
    private ImageView rerecordImag;
    private LetterSpacingTextView poemContentView;

    private SimpleDraweeView headView;


    private Button uploadBtn;

    private View playView;

    /**
     * True from a successful recorder start until stopRecording or clearRecord; while it holds, a
     * play-area click stops the take.
     */
    private boolean recording;
    /**
     * Set by stopRecording and cleared by clearRecord or a new start; it switches the play-area
     * click from recording to playback and gates the upload button.
     */
    private boolean finishRecord;
    /**
     * Set in onPrepared and cleared on completion or re-record; together with a position past 1 ms
     * it lets a click resume playback instead of reloading the file.
     */
    private boolean audioPrepared;
    /**
     * Raised when playUrl starts loading and lowered in onPrepared or in the load failure path;
     * play-area clicks are dropped while it is set.
     */
    private boolean isLoading;


    /**
     * Request code sent with the permission request and matched when the result comes back.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    private ProgressBar loadProgress;

    /**
     * Stays false unless a permission result grants the first requested permission.
     */
    private boolean permissionToRecordAccepted = false;

    /**
     * Full path of the take, built once in onCreate from the external cache directory, the saved
     * login name and System.nanoTime(); every take on this screen is recorded to this same path
     * and onDestroy deletes it.
     */
    private String mFileName;

    private MediaRecorder mRecorder;
    private Timer mRecordTimer;

    private MyPlayer player;

    /**
     * Recording length in milliseconds, advanced by 1000 per timer tick; once recording stops it
     * also becomes the total time shown beside the seek bar.
     */
    private int recordTimes;

    /**
     * Poem id from the intent, 0 when the extra is missing; it is sent as text in the save
     * request.
     */
    private Integer poetryid;

    /**
     * Created with the activity on the main thread, so runnables posted to it from the loading
     * thread in playUrl run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Only grantResults[0], the microphone entry, decides whether the screen stays open; the
     * storage entries are requested alongside it.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String audioUrl;

    /**
     * Held so the progress dialog's cancel button can reach the running task; each task clears its
     * field when it finishes or is cancelled.
     */
    private UpdateTask updateTask;
    private SaveRecordTask saveRecordTask;

    /**
     * One dialog shared by both tasks and the upload callback; each step dismisses the old dialog
     * before creating its own, so a new dialog replaces the previous one.
     */
    private SweetAlertDialog pDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for any other request code leaves the flag as it was, so the check below then
        // closes the screen unless an earlier result granted access.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        // Without the microphone grant the screen closes, since recording is its first step.
        if (!permissionToRecordAccepted) {
            finish();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_poem_record);
        setTitleText("录音");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);

        poetryid=getIntent().getIntExtra("poetryid",0);
        // The path is fixed here, before the permission result arrives, and used by the recorder,
        // the player and the upload.
        mFileName = getExternalCacheDir().getPath() + File.separator;
        mFileName += preferenceUtil.getSettingParam("PK_LOGINNAME","") + "_" + System.nanoTime() + ".3gp";

        // The request is asynchronous; onCreate goes on building the UI and the answer arrives
        // later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);

        headView= (SimpleDraweeView) findViewById(R.id.sdv_head);

        loadProgress= (ProgressBar) findViewById(R.id.progress_load);
        loadProgress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        // A 1000 corner radius plus roundAsCircle crops the head image to a circle whatever its
        // size.
        RoundingParams rp = RoundingParams.fromCornersRadius(1000f);
        rp.setRoundAsCircle(true);

        headView.getHierarchy().setRoundingParams(rp);

        // Topic id defaults to 1 when the intent lacks it, as in setupBG.
        headView.setImageResource(MethodUtil.getTopicHeadImage(getIntent().getIntExtra("topicid",1)));

        playView=findViewById(R.id.fl_play);
        // The listener uses views and the player assigned further down; it only runs on a click
        // after onCreate returns, by which time they are all set.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during playUrl's background load are ignored so a second load cannot
                // start on the same player.
                if (isLoading){
                    return;
                }
                // With a finished take the area plays or pauses it; before that it starts or stops
                // recording.
                if (finishRecord){
                    // stop() leaves mediaPlayer null after a re-record or a failed load, so a
                    // fresh MyPlayer with its own progress timer is built here.
                    if (player.mediaPlayer==null){
                        player = new MyPlayer(skbProgress);
                    }

                    if (player.mediaPlayer.isPlaying()) {
                        headView.clearAnimation();
                        player.pause();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    } else {
                        // Resuming needs a player that is prepared and has moved past the start;
                        // otherwise, for example after completion cleared audioPrepared, the file
                        // is loaded again and onPrepared starts it from the beginning.
                        if (audioPrepared && player.mediaPlayer.getCurrentPosition()>1){
                            player.mediaPlayer.start();
                            startViewAnim();
                            playIcon.setImageResource(R.mipmap.icon_pause);
                            loadProgress.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                        }else {
                            // The spinner takes the icon's place until onPrepared or the failure
                            // path in playUrl swaps them back.
                            playIcon.setVisibility(View.GONE);
                            loadProgress.setVisibility(View.VISIBLE);
                            player.playUrl(mFileName);
                        }
                    }
                }else {
                    if (recording){
                        // Switch from the recording layout to the playback layout: seek bar at 0,
                        // elapsed 00:00, and the total from recordTimes, e.g. 5000 ms after five
                        // timer ticks.
                        stopRecording();
                        playIcon.setImageResource(R.mipmap.icon_play);
                        nowTimeView.setVisibility(View.VISIBLE);
                        endTimeView.setVisibility(View.VISIBLE);
                        skbProgress.setVisibility(View.VISIBLE);
                        recordTimeView.setVisibility(View.INVISIBLE);
                        nowTimeView.setText("00:00");
                        skbProgress.setProgress(0);
                        endTimeView.setText(MethodUtil.convertToMin(recordTimes));
                        rerecordImag.setVisibility(View.VISIBLE);
                    }else {
                        // startRecording can fail to prepare and leave recording false, so the
                        // icon is picked from the flag rather than assumed.
                        startRecording();
                        playIcon.setImageResource(recording ? R.mipmap.icon_record_stop : R.mipmap.icon_record);
                        rerecordImag.setVisibility(View.GONE);
                    }

                }

            }
        });

        poemTitleView= (TextView) findViewById(R.id.txt_poem_title);
        poemAuthorView= (TextView) findViewById(R.id.txt_poem_author);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        nowTimeView= (TextView) findViewById(R.id.txt_now_time);
        recordTimeView= (TextView) findViewById(R.id.txt_record_time);
        playIcon= (ImageView) findViewById(R.id.img_play);
        uploadBtn= (Button) findViewById(R.id.img_upload);
        rerecordImag= (ImageView) findViewById(R.id.img_re_record);

        poemContentView= (LetterSpacingTextView) findViewById(R.id.txt_poem_content);

        // Re-record stays hidden until a take has been stopped.
        rerecordImag.setVisibility(View.GONE);

        rerecordImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               clearRecord();
            }
        });

        poemTitleView.setTypeface(MethodUtil.getFontSTBlack());
        poemAuthorView.setTypeface(MethodUtil.getFontSTBold());
        poemContentView.setTypeface(MethodUtil.getFontSTBold());

        poemContentView.setLetterSpacing(10);

        poemTitleView.setText(getIntent().getStringExtra("poemName"));
        poemAuthorView.setText(getIntent().getStringExtra("poemAuthor"));

        endTimeView.setText("");
        poemContentView.setText(getIntent().getStringExtra("poemContent"));

        // The seek bar must be found before setupBG and the MyPlayer below, since both work on it.
        skbProgress=(SeekBar)findViewById(R.id.seekbar);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        setupBG();

        // The first player is built eagerly; its timer starts ticking now but sends nothing until
        // playback runs.
        player = new MyPlayer(skbProgress);

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Upload needs a stopped take whose file still exists; stopRecording deletes the
                // file of an empty take.
                if (finishRecord && new File(mFileName).exists()){
                   updateTask=new UpdateTask(TopicPoemRecordActivity.this,mFileName);
                    // Runs on the executor from MethodUtil via executeOnExecutor.
                    updateTask.executeOnExecutor(MethodUtil.getMyExecutor());
                }
            }
        });

        uploadBtn.setTypeface(MethodUtil.getFontSTBold());

    }

    /**
     * Resets every recording flag and returns the screen to the recording layout, so the next
     * play-area click records a new take to the same mFileName.
     */
    private void clearRecord() {
        // The old take's playback ends, so the next play loads the new take from the start.
        player.stop();
        audioPrepared = false;
        headView.clearAnimation();
        nowTimeView.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
        skbProgress.setVisibility(View.GONE);
        recordTimeView.setVisibility(View.VISIBLE);
        recordTimeView.setText("00:00");
        recordTimes=0;
        recording=false;
        finishRecord=false;
        playIcon.setImageResource(R.mipmap.icon_record);
        rerecordImag.setVisibility(View.GONE);
    }

    private void startRecording() {

        // A new recorder per take: microphone source, 3GP container and AMR narrowband encoder,
        // set in the order MediaRecorder requires, source before format and format before file and
        // encoder.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (Exception e) {
            Log.e("recorder", "prepare() failed");
            // An unprepared recorder can't start: nothing is recorded and the screen stays ready.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        // The flags change only after start() returns, so a failed prepare leaves the screen in
        // its earlier state.
        mRecorder.start();

        recording=true;
        finishRecord=false;
        recordTimes=0;

        // First tick after one second, then one each second; the task runs on the timer thread, so
        // it only sends a message to recordHandleProgress, which changes the view on the main
        // thread.
        mRecordTimer = new Timer();
        mRecordTimer.schedule(new TimerTask() {
            public void run() {
                // Covers ticks that fire after stopRecording has released the recorder.
                if (mRecorder == null)
                    return;
                recordHandleProgress.sendEmptyMessage(0);
            }
        }, 1000, 1000);

    }

    /**
     * Can be called with no recorder, as onDestroy does; it still marks the take as finished.
     */
    private void stopRecording() {

        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any sound arrived: the take is empty and its file goes, so it
                // can't be uploaded.
                new File(mFileName).delete();
            }
            mRecorder.release();
            mRecorder = null;
        }

        // The timer is cancelled but the field keeps it; the next start creates a new one.
        if (null != mRecordTimer){
            mRecordTimer.cancel();
            mRecordTimer.purge();
        }


        recording=false;
        finishRecord=true;
    }

    /**
     * Spins the head image during playback; linear interpolation with infinite restarts gives a
     * steady rotation until clearAnimation runs on pause, completion or re-record.
     */
    private void startViewAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(TopicPoemRecordActivity.this, R.anim.rotate);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setRepeatMode(Animation.RESTART);
        operatingAnim.setInterpolator(TopicPoemRecordActivity.this, android.R.anim.linear_interpolator);
        headView.setAnimation(operatingAnim);
        headView.startAnimation(operatingAnim);
    }


    @Override
    protected void onDestroy() {
        // The player and then the recorder with its timer are released before the take file they
        // may still hold is deleted.
        if (player!=null){
            player.stop();
        }
        stopRecording();

        File file = new File(mFileName);
        if (file.exists()){
            file.delete();
        }

        super.onDestroy();
    }
    /**
     * Built on the main thread; each empty message from the recording timer adds one second and
     * shows the new total, so after three ticks recordTimes is 3000.
     */
    Handler recordHandleProgress = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            recordTimes = recordTimes+1000;
            recordTimeView.setText(MethodUtil.convertToMin(recordTimes));
        }
    };

    /**
     * The window background comes from the topic id; the seek bar's thumb and progress drawables
     * come from the theme tag stored for that id.
     */
    private void setupBG() {
        int topicid=getIntent().getIntExtra("topicid",1);
        this.getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topicid));

        // The map is keyed by the topic id as text; an id with no entry gives null, which the
        // first branch handles.
        String theme=MyApplication.getInstance().getThemeTagMap().get("" + topicid);
        // Branches are tested top to bottom and the first match wins; a few also accept tags that
        // merely begin with their word. A null tag, an unmatched tag and one named tag all get the
        // same home thumb and progress pair.
        if (theme == null) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_home_progress));
        } else if (theme.equals("风")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_wind));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_wind_progress));
        } else if (theme.equals("花")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_flower));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_flower_progress));
        } else if (theme.equals("雨")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_rain));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_rain_progress));
        } else if (theme.equals("月")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_moon));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_moon_progress));
        } else if (theme.equals("春") || theme.startsWith("春")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_spring));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_spring_progress));
        } else if (theme.equals("夏")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_summer));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_summer_progress));
        } else if (theme.equals("秋") ) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_autumn));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_autumn_progress));
        } else if (theme.equals("冬")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_winter));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_winter_progress));
        } else if (theme.equals("童趣")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_child));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_child_progress));
        } else if (theme.equals("思乡")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_home_progress));
        } else if (theme.startsWith("哲理") || theme.equals("哲理")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_zl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_zl_progress));
        } else if (theme.equals("咏志")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_yz));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_yz_progress));
        } else if (theme.equals("英雄")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_hero));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_hero_progress));
        } else if (theme.equals("田园")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_rural));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_rural_progress));
        } else if (theme.equals("诗景") || theme.startsWith("诗景")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_poetry));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_poetry_progress));
        } else if (theme.equals("柳")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(), R.mipmap.thumb_willow));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.t_willow_progress));
        } else if (theme.equals("离别")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_leave));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_leave_progress));
        } else if (theme.equals("夸张")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_kz));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_kz_progress));
        } else if (theme.equals("节令")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_jl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_jl_progress));
        } else if (theme.equals("故事")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_story));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_story_progress));
        } else if (theme.equals("道理") || theme.startsWith("道理")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_dl));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_dl_progress));
        } else if (theme.equals("愁绪")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_cx));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_cx_progress));
        } else if (theme.equals("边塞")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_bs));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_bs_progress));
        } else if (theme.equals("爱国")) {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_ag));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_ag_progress));
        } else {
            skbProgress.setThumb(ContextCompat.getDrawable(MyApplication.getInstance(),R.mipmap.thumb_home));
            skbProgress.setProgressDrawable(ContextCompat.getDrawable(MyApplication.getInstance(),R.drawable.t_home_progress));
        }
    }


    /**
     * Wraps one MediaPlayer and a one-second Timer that pushes progress to the shared seek bar and
     * time labels; stop() releases both, after which this instance is spent and the play click
     * builds a new one.
     */
    private class MyPlayer implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
        /**
         * Public so the activity and SeekBarChangeEvent can query and drive it directly; null
         * after stop().
         */
        public MediaPlayer mediaPlayer;        //媒体播放器
        private SeekBar skbProgress;        //拖动条
        private Timer mTimer;        //计时器
        /*拖动条滚动消息*/
        Handler handleProgress = new Handler() {
            public void handleMessage(Message msg) {
                // A tick sent before stop() released the player finds nothing to show.
                if (mediaPlayer == null) {
                    return;
                }
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                nowTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getCurrentPosition()));
                endTimeView.setText(MethodUtil.convertToMin(mediaPlayer.getDuration()));

                if (duration > 0) {
                    // Maps the position onto the bar's scale, e.g. max 100, position 3000 ms and
                    // duration 12000 ms give 25; the duration check avoids dividing by zero while
                    // the length is still unknown.
                    long pos = skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                }
            };
        };
        public MyPlayer(SeekBar skbProgress) {
            this.skbProgress = skbProgress;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener if one has been set.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (Exception e) {
                Log.e("mediaPlayer", "error", e);
            }
            mTimer = new Timer();
            // Starts at once and fires each second, but sends a message only while playing and
            // while the seek bar is not pressed, so progress updates do not fight a drag.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer == null)
                            return;
                        if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 1000);
        }
        public void play() {
            mediaPlayer.start();
        }
        /**
         * Loads the source off the main thread because prepare() blocks; nothing here starts
         * playback, onPrepared does that, while a failure releases the player and restores the
         * icon with a toast.
         */
        public void playUrl(final String videoUrl) {
            isLoading = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // reset() returns the player to the idle state so a new data source can be
                        // set, including after an earlier completion.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        stop();
                        isLoading = false;
                        // The toast and view changes must happen on the UI thread, hence the post
                        // from this worker thread.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadProgress.setVisibility(View.GONE);
                                    playIcon.setVisibility(View.VISIBLE);
                                    Toast.makeText(TopicPoemRecordActivity.this, "无法播放该音频", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Keeps the position, so the next click takes the resume branch.
         */
        public void pause() {
            mediaPlayer.pause();
        }
        /**
         * The null check makes repeated calls harmless. The timer is cancelled only here, together
         * with the player. Synchronized, so the loader's failure path and the UI thread never
         * release the same player twice.
         */
        public synchronized void stop() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mTimer.cancel();
                mTimer.purge();
            }
        }
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Ends the loading state, starts the prepared audio and switches the spinner back to a
            // pause icon.
            isLoading =false;
            audioPrepared =true;
            mp.start();
            // Registered only after a prepare, so onCompletion runs just for audio that was
            // loaded.
            mp.setOnCompletionListener(this);
            startViewAnim();
            playIcon.setImageResource(R.mipmap.icon_pause);
            loadProgress.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            Log.e("mediaPlayer", "onPrepared");
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("mediaPlayer", "onCompletion");
            playIcon.setImageResource(R.mipmap.icon_play);
            headView.clearAnimation();
            audioPrepared =false;
        }
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
            // The buffering percentage is written straight into the bar's secondary progress.
            skbProgress.setSecondaryProgress(bufferingProgress);
            Log.e("% play", bufferingProgress + "% buffer");
        }
    }

    /**
     * This converts seek bar moves into player positions, while there is a player.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, recomputed on every change and applied only when the
         * drag ends.
         */
        int progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // A failed load leaves no player.
            if (player.mediaPlayer == null) {
                return;
            }
            // e.g. max 100, progress 50 and duration 8000 ms give 4000 ms.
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
     * Final upload step: posts the stored file's URL with the poem id to the server and closes the
     * screen on success.
     */
    private class SaveRecordTask extends AppBaseActivity.BaseAsyncTask<Void,Void, Boolean> {

        private String errorMsg;
        private String url;

        public SaveRecordTask(Context context, String url) {

            super(context);

            this.url=url;

            // Any dialog left by the earlier step is dismissed first, since pDialog holds only one
            // dialog at a time.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            pDialog = new SweetAlertDialog(TopicPoemRecordActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            // Cancel reaches this task through saveRecordTask and then closes the dialog.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if (saveRecordTask != null) {
                        saveRecordTask.cancel(true);

                    }
                    sDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Each run builds its own Retrofit client with the HTTPS client from NetUtils and
                // a Gson converter.
                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://poetry-server.example/").client(NetUtils.verifyHttpsClient()).addConverterFactory(GsonConverterFactory.create()).build();
                Api api = retrofit.create(Api.class);
                // The request carries the session token, a JSON content type and a body with an
                // action name, the poem id as text and the stored URL.
                retrofit2.Call<BaseResult> call = api.saveRecordPath(preferenceUtil.getToken(), "application/json", new SaveRecordRequest("uploadSound", poetryid+"", url));
                BaseResult result = call.execute().body();
                // Retrofit's body() is null for an unsuccessful HTTP response, which gets the
                // generic null-result message.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else {
                    if (result.isSuccess()) {

                        return true;

                    } else {
                        errorMsg = result.getMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from network or parsing, becomes the error message and the task
                // returns false.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Cleared first so the cancel button no longer points at a finished task.
            saveRecordTask = null;

            // On success the screen closes after a toast; on failure the progress dialog is
            // replaced by an error dialog showing errorMsg.
            if (success) {
                Toast.makeText(TopicPoemRecordActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                pDialog = new SweetAlertDialog(TopicPoemRecordActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();

            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled AsyncTask skips onPostExecute, so the reference is also cleared here.
            saveRecordTask = null;
        }
    }

    /**
     * First upload step: fetches an upload token from the server in the background; onPostExecute
     * then sends the file to storage with it.
     */
    private class UpdateTask extends AppBaseActivity.BaseAsyncTask<Void, Void, Boolean> {

        private String filePath;
        /**
         * Upload token from the server, set only on success and read in onPostExecute.
         */
        private String token;
        private String errorMsg;

        public UpdateTask(Context context, String filePath) {

            super(context);

            this.filePath=filePath;

            // This dismisses the previous dialog for the same reason as in SaveRecordTask, since
            // both tasks share pDialog.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            pDialog = new SweetAlertDialog(TopicPoemRecordActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    if (updateTask != null) {
                        updateTask.cancel(true);

                    }
                    sDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://poetry-server.example/").client(NetUtils.verifyHttpsClient()).addConverterFactory(GsonConverterFactory.create()).build();
                Api api = retrofit.create(Api.class);
                // Asks the server for a token with an action name and a second fixed argument,
                // authenticated by the session token.
                retrofit2.Call<QNResult> call = api.queryQNToken(preferenceUtil.getToken(), "application/json", new QNRequest("getUpToken", "poetry"));
                QNResult result = call.execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                } else {
                    if (result.isSuccess()) {
                        token = result.getUpToken();

                        return true;

                    } else {
                        errorMsg = result.getMessage();
                    }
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

            updateTask = null;

            // Upload runs in three steps: this task fetches an upload token, the file is sent to
            // storage with it, and then SaveRecordTask stores the resulting URL on the server.
            if (success) {
                // Storage upload settings: a fixed zone plus connect and response timeouts.
                Configuration config = new Configuration.Builder()
                        .connectTimeout(10)
                        .responseTimeout(60)
                        .zone(FixedZone.zone0)
                        .build();

                // Object key built from the login name and current time in milliseconds; the same
                // key is appended to the base URL handed to SaveRecordTask, so the saved URL names
                // the uploaded object.
                final String fileName = "Android_Audio_" +
                        preferenceUtil.getSettingParam("PK_LOGINNAME","") + "_" + System.currentTimeMillis() + ".3gp";
                UploadManager uploadManager = new UploadManager(config);
                // The callback runs when the upload ends; the trailing null passes no extra upload
                // options.
                uploadManager.put(filePath,fileName, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // Only a successful upload leads on to the save step; otherwise
                                // the SDK's error text is shown in an error dialog.
                                if (info.isOK()){
                                    Log.i("qiniu", "Upload Success");
                                    saveRecordTask=new SaveRecordTask(TopicPoemRecordActivity.this, "http://audio-bucket.example/" + fileName);
                                    saveRecordTask .executeOnExecutor(MethodUtil.getMyExecutor());

                                } else {
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }

                                    pDialog = new SweetAlertDialog(TopicPoemRecordActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("上传失败");
                                    pDialog.setContentText(info.error);
                                    pDialog.setCancelable(true);
                                    pDialog.show();
                                }
                            }
                        }, null);
            } else {
                // Token fetch failed, so no upload is tried and the error dialog shows errorMsg.
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                pDialog = new SweetAlertDialog(TopicPoemRecordActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();

            }
        }

        @Override
        protected void onCancelled() {
            // As in SaveRecordTask, onPostExecute does not run for a cancelled task, so the field
            // is cleared here.
            updateTask = null;
        }


    }


}
