/*
 * Walks a student through the 月 theme's study screens. These are the intro, the menu and its four
 * parts, the 诗句联播 pager with pinyin, notes, arrows and voice-over, the 一诗独秀 tabs, the model
 * reading, recording and upload, and the tips. Each test logs in first in logIn and reaches a
 * screen through openMenu or openModule, and expected texts come from the seeded theme and poem
 * held in moon and jingyesi. Playing, recording and uploading finish later than the tap, so those
 * steps wait with host.await. Robolectric's shadows of MediaPlayer, Toast and Dialog are used to
 * read players, force errors and check what was shown.
 */
package com.miletro.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletro.poetry.activity.topics.OnePoemActivity;
import com.miletro.poetry.activity.topics.PoemViewPagerActivity;
import com.miletro.poetry.activity.topics.TopicIntroActivity;
import com.miletro.poetry.activity.topics.TopicMenuActivity;
import com.miletro.poetry.activity.topics.TopicModuleIntroActivity;
import com.miletro.poetry.activity.topics.TopicPoemPlayActivity;
import com.miletro.poetry.activity.topics.TopicPoemRecordActivity;
import com.miletro.poetry.activity.topics.TopicPoemTestingActivity;
import com.miletro.poetry.activity.topics.TopicTipsActivity;
import com.miletro.poetry.adapter.UnionPlayItemPinYinRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.PoemRecordRequest;
import com.miletro.poetry.entity.PoemRecordResult;
import com.miletro.poetry.fragment.topic.UnionPlayItemFragment;
import com.miletro.poetry.net.Api;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

/** Studying a theme: intro, menu, 诗句联播, 一诗独秀, model reading, recording and tips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyTest {
    /** The 月 theme: the fourth tab, themeId 4. */
    private static final int MOON = 3;
    /**
     * The seeded 月 theme and 静夜思 (poetryId 1), read when each test starts, give the expected
     * texts.
     */
    private final JsonObject moon = Host.seed("themes", "themeId", "4");
    private final JsonObject jingyesi = Host.seed("poems", "poetryId", "1");

    @Rule
    public final Host host = new Host();

    @Before
    public void logIn() {
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
    }

    /**
     * Returns the resource id an ImageView's drawable came from, so icons can be compared with R
     * ids.
     */
    private static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private void openMenu() {
        // Opening the theme shows its intro, and its continue leads to the menu.
        host.openTheme(MOON);
        host.tap(R.id.btn_continue);
    }

    /** From the menu, through the module intro's 继续. */
    private void openModule(int button) {
        openMenu();
        host.tap(button);
        // The module intro has its own continue, which opens the module itself.
        host.tap(R.id.btn_continue);
    }

    /** The page of 诗句联播 now shown. */
    private View currentPoem() {
        ViewPager pager = host.top().findViewById(R.id.viewpager_main);
        // instantiateItem for the current index returns the fragment already at that position,
        // whose view is the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private int lineColor(View page, int line) {
        // Each poem line is a TextView child of ll_poem_content in order, so line n is child n.
        return ((TextView) ((ViewGroup) page.findViewById(R.id.ll_poem_content)).getChildAt(line)).getCurrentTextColor();
    }

    @Test
    public void introShowsTheThemeAndContinuesToItsMenu() {
        host.openTheme(MOON);
        host.top(TopicIntroActivity.class);
        assertEquals(moon.get("description").getAsString(), host.text(R.id.txt_intro));
        host.tap(R.id.btn_continue);
        // The menu receives theme id 4 in its topic extra, from the tab index MOON.
        assertEquals(4, host.top(TopicMenuActivity.class).getIntent().getIntExtra("topic", 0));
        // The intro must finish itself on continue, so none is left among the open activities.
        for (Object activity : host.activities()) {
            assertFalse(activity instanceof TopicIntroActivity);
        }
    }

    @Test
    public void menuOpensItsFourParts() {
        openMenu();
        int[] buttons = {R.id.btn_poem_list, R.id.btn_one_poem, R.id.btn_poem_testing, R.id.btn_poem_tips};
        Class<?>[] screens = {TopicModuleIntroActivity.class, TopicModuleIntroActivity.class,
                TopicPoemTestingActivity.class, TopicTipsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            host.tap(buttons[i]);
            assertEquals(screens[i], host.top().getClass());
            assertEquals(4, host.top().getIntent().getIntExtra("topic", 0));
            // Only the first two parts go through the module intro, which also carries moduleid 1
            // and 2.
            if (i < 2) {
                assertEquals(i + 1, host.top().getIntent().getIntExtra("moduleid", 0));
            }
            // Back from each part returns to the menu before the next button is tried.
            host.top().onBackPressed();
            host.settle();
            host.top(TopicMenuActivity.class);
        }
    }

    @Test
    public void moduleIntroShowsItsDescriptionAndContinues() {
        openMenu();
        host.tap(R.id.btn_poem_list);
        assertEquals("诗句联播", host.text(R.id.txt_title));
        // The module intro's text is the theme's module description at the same index.
        assertEquals(moon.getAsJsonArray("modules").get(0).getAsString(), host.text(R.id.txt_intro));
        host.tap(R.id.btn_continue);
        host.top(PoemViewPagerActivity.class);

        // Back from the pager returns to the menu, ready for the second module.
        host.top().onBackPressed();
        host.settle();
        host.tap(R.id.btn_one_poem);
        assertEquals("一诗独秀", host.text(R.id.txt_title));
        assertEquals(moon.getAsJsonArray("modules").get(1).getAsString(), host.text(R.id.txt_intro));
        host.tap(R.id.btn_continue);
        host.top(OnePoemActivity.class);
    }

    @Test
    public void poemsPageWithPinyinNotesArrowsAndVoiceOver() throws Exception {
        openModule(R.id.btn_poem_list);
        View page = currentPoem();
        assertEquals("静夜思", Host.text(page, R.id.txt_poem_title));
        assertEquals("李白", Host.text(page, R.id.txt_poem_author));
        int red = host.top().getResources().getColor(R.color.important_red);
        int black = host.top().getResources().getColor(R.color.textColorBlack);
        // Four lines, coloured red, black, red from the first line on.
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.ll_poem_content)).getChildCount());
        assertEquals(red, lineColor(page, 0));
        assertEquals(black, lineColor(page, 1));
        assertEquals(red, lineColor(page, 2));
        UnionPlayItemPinYinRVAdapter pinyin =
                (UnionPlayItemPinYinRVAdapter) ((RecyclerView) page.findViewById(R.id.rv_pinyin)).getAdapter();
        // The pinyin list has 20 items, the first pairing 床 with its pinyin.
        assertEquals(20, pinyin.getItemCount());
        assertEquals("chuáng", pinyin.getItems().get(0).getPinyin());
        assertEquals("床", pinyin.getItems().get(0).getWord());

        // The notes button shows the description view with the poem's part1 text, and the pinyin
        // button brings the pinyin list back.
        host.tap(page.findViewById(R.id.img_btn_zs));
        assertEquals(View.VISIBLE, page.findViewById(R.id.description_view).getVisibility());
        assertEquals(jingyesi.get("part1").getAsString(), Host.text(page, R.id.txt_description));
        host.tap(page.findViewById(R.id.img_btn_zy));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rv_pinyin).getVisibility());

        // Turning voice-over on switches the icon and starts a player on the seeded voice-over
        // source.
        host.tap(page.findViewById(R.id.ibtn_voiceover));
        assertEquals(R.mipmap.voiceoveron, drawable(page.findViewById(R.id.ibtn_voiceover)));
        // The player is a private field of the fragment, so it is read by reflection from the page
        // at index 0.
        Field field = UnionPlayItemFragment.class.getDeclaredField("overVoicePlayer");
        field.setAccessible(true);
        ViewPager pager = host.top().findViewById(R.id.viewpager_main);
        MediaPlayer voice = (MediaPlayer) field.get(pager.getAdapter().instantiateItem(pager, 0));
        assertEquals(DataSource.toDataSource(jingyesi.get("voiceOver").getAsString()), shadowOf(voice).getDataSource());
        assertTrue(voice.isPlaying());
        // The voice-over's stream breaks: the button goes off and the next tap loads it anew.
        shadowOf(voice).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        host.settle();
        assertEquals(R.mipmap.voiceoveroff, drawable(page.findViewById(R.id.ibtn_voiceover)));
        host.tap(page.findViewById(R.id.ibtn_voiceover));
        // The field is read again, since after the reload it may hold a different player than
        // before.
        voice = (MediaPlayer) field.get(pager.getAdapter().instantiateItem(pager, 0));
        assertTrue(voice.isPlaying());

        host.tap(R.id.img_tab_right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("古朗月行（节选）", Host.text(currentPoem(), R.id.txt_poem_title));
        // Moving to the next poem stops the voice-over.
        assertFalse(voice.isPlaying());
        host.tap(R.id.img_tab_left);
        assertEquals(0, pager.getCurrentItem());
        // Two taps right from the first poem reach index 2.
        host.tap(R.id.img_tab_right);
        host.tap(R.id.img_tab_right);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("峨眉山月歌", Host.text(currentPoem(), R.id.txt_poem_title));
    }

    @Test
    public void onePoemShowsItsSixTabs() {
        openModule(R.id.btn_one_poem);
        assertEquals("静夜思", host.text(R.id.txt_poem_title));
        // The poem body on this screen also has four lines.
        assertEquals(4, ((ViewGroup) host.top().findViewById(R.id.ll_poem_content)).getChildCount());

        // Each text tab fills txt_description from its own seeded part: ty part3, bj part4, yw
        // part2.
        host.tap(R.id.img_btn_ty);
        assertEquals(jingyesi.get("part3").getAsString(), host.text(R.id.txt_description));
        host.tap(R.id.img_btn_bj);
        assertEquals(jingyesi.get("part4").getAsString(), host.text(R.id.txt_description));
        host.tap(R.id.img_btn_yw);
        assertEquals(jingyesi.get("part2").getAsString(), host.text(R.id.txt_description));
        host.tap(R.id.img_btn_zy);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.rv_pinyin).getVisibility());
        assertEquals(20, ((RecyclerView) host.top().findViewById(R.id.rv_pinyin)).getAdapter().getItemCount());

        host.tap(R.id.img_btn_jj);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.scroll_jj).getVisibility());
        assertEquals(note(0), host.text(R.id.txt_jj_zs_content));
        // The notes open on the first line's note with the back arrow hidden; next and back step
        // through the poem's jieju notes.
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.ibtn_last).getVisibility());
        host.tap(R.id.ibtn_next);
        assertEquals(note(1), host.text(R.id.txt_jj_zs_content));
        host.tap(R.id.ibtn_last);
        assertEquals(note(0), host.text(R.id.txt_jj_zs_content));

        host.tap(R.id.img_btn_sw);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.scroll_content).getVisibility());
        // The sw tab shows the main content scroll and hides the notes scroll.
        assertEquals(View.GONE, host.top().findViewById(R.id.scroll_jj).getVisibility());
    }

    @Test
    public void onePoemTabsWaitForThePoem() {
        OnePoemActivity poem;
        // The backend holds the poem's request while the user taps the tabs.
        synchronized (host.server) {
            // Built from an intent with topic 4 while the poem request is held, so the tabs are
            // tapped before any poem has arrived.
            poem = Robolectric.buildActivity(OnePoemActivity.class, new Intent().putExtra("topic", 4)).setup().get();
            for (int tab : new int[] {R.id.img_btn_ty, R.id.img_btn_bj, R.id.img_btn_jj, R.id.img_btn_yw}) {
                poem.findViewById(tab).performClick();
            }
        }
        host.settle();
        // Once settled the poem loads normally, and a tab tapped then shows its text.
        assertEquals("静夜思", ((TextView) poem.findViewById(R.id.txt_poem_title)).getText().toString());
        poem.findViewById(R.id.img_btn_ty).performClick();
        assertEquals(jingyesi.get("part3").getAsString(), Host.text(poem.getWindow().getDecorView(), R.id.txt_description));
    }

    /**
     * Reads one line's note from the seeded poem's jieju array.
     */
    private String note(int line) {
        return jingyesi.getAsJsonArray("jieju").get(line).getAsJsonObject().get("zhushi").getAsString();
    }

    @Test
    public void modelReadingPlaysPausesAndEnds() {
        // The timer count taken before the test is compared after leaving the screen.
        long timers = Host.timers();
        openModule(R.id.btn_one_poem);
        host.tap(R.id.img_poem_play);
        TopicPoemPlayActivity play = host.top(TopicPoemPlayActivity.class);
        assertEquals("静夜思", host.text(R.id.txt_poem_title));
        // The reading screen's head image is the moon theme's picture.
        assertEquals(R.mipmap.theme_moon, drawable(play.findViewById(R.id.sdv_head)));

        host.tap(R.id.fl_play);
        host.await("the reading to start", () -> drawable(play.findViewById(R.id.img_play)) == R.mipmap.icon_pause);
        SeekBar seek = play.findViewById(R.id.seekbar);
        // The reading lasts 10:00; the bar and the current time must both move.
        host.await("the times and the bar to move", () -> "10:00".equals(host.text(R.id.txt_end_time))
                && !"00:00".equals(host.text(R.id.txt_now_time)) && seek.getProgress() > 0);

        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_play, drawable(play.findViewById(R.id.img_play)));
        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_pause, drawable(play.findViewById(R.id.img_play)));
        // Dragging to 99% leaves the last share to play out; at the end the bar is full, the icon
        // is back to play and the current time equals the total.
        drag(seek, 0.99f);
        host.await("the end", () -> seek.getProgress() == seek.getMax());
        assertEquals(R.mipmap.icon_play, drawable(play.findViewById(R.id.img_play)));
        assertEquals(host.text(R.id.txt_end_time), host.text(R.id.txt_now_time));

        // The reading is started again before leaving, so the back press has a running timer to
        // stop.
        host.tap(R.id.fl_play);
        host.top().onBackPressed();
        host.settle();
        host.await("the progress timer to stop", () -> Host.timers() <= timers);
    }

    /** The user drags the seek bar's thumb to this share of its length. */
    private void drag(SeekBar seek, float share) {
        // x is the share of the track between the paddings: with width 300, 16 on each side and
        // share 0.5, x = 16 + 0.5 * 268 = 150.
        float x = seek.getPaddingLeft() + share * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        float y = seek.getHeight() / 2f;
        // Down and up at the same point, 50 ms apart, make a tap on the track that sets the thumb
        // there.
        long now = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    @Test
    public void poemWithoutAReadingSaysSo() {
        openModule(R.id.btn_poem_list);
        host.tap(R.id.img_tab_right);
        // The second poem has no model reading, so the tap stays on the pager and only toasts.
        host.tap(R.id.img_poem_play);
        host.top(PoemViewPagerActivity.class);
        assertEquals("该诗词没有范读文件", ShadowToast.getTextOfLatestToast());
    }

    /** Records, stops, plays back, records again and stops, on the record screen on top. */
    private TopicPoemRecordActivity recordATake() {
        // A fresh record screen shows 00:00.
        TopicPoemRecordActivity record = host.top(TopicPoemRecordActivity.class);
        assertEquals("00:00", host.text(R.id.txt_record_time));
        // The first tap records; the icon turns to stop and the time runs.
        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_record_stop, drawable(record.findViewById(R.id.img_play)));
        host.await("the recording time", () -> !"00:00".equals(host.text(R.id.txt_record_time)));
        // Stopping shows the re-record button and sets the take's length as the end time.
        host.tap(R.id.fl_play);
        assertEquals(View.VISIBLE, record.findViewById(R.id.img_re_record).getVisibility());
        assertEquals(host.text(R.id.txt_record_time), host.text(R.id.txt_end_time));

        // The same button then plays the take and pauses it.
        host.tap(R.id.fl_play);
        host.await("the take to play", () -> drawable(record.findViewById(R.id.img_play)) == R.mipmap.icon_pause);
        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_play, drawable(record.findViewById(R.id.img_play)));

        // Re-record clears back to the record icon and 00:00, after which a new take is recorded
        // and stopped, leaving the screen ready to upload.
        host.tap(R.id.img_re_record);
        assertEquals(R.mipmap.icon_record, drawable(record.findViewById(R.id.img_play)));
        assertEquals("00:00", host.text(R.id.txt_record_time));
        host.tap(R.id.fl_play);
        host.tap(R.id.fl_play);
        return record;
    }

    @Test
    public void newTakeIsPlayedFromItsStart() {
        openModule(R.id.btn_poem_list);
        host.tap(R.id.poem_record);
        TopicPoemRecordActivity record = host.top(TopicPoemRecordActivity.class);
        // Record, stop, then play.
        host.tap(R.id.fl_play);
        host.tap(R.id.fl_play);
        host.tap(R.id.fl_play);
        host.await("the take to play", () -> drawable(record.findViewById(R.id.img_play)) == R.mipmap.icon_pause);
        // The take plays on to past 09:00 of its ten minutes, and is paused there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        host.tap(R.id.fl_play);

        // A new take is recorded, stopped and played; its time must be below 09:00 (zero-padded,
        // so "08:59" sorts before "09:00"), showing it did not resume where the old take was
        // paused.
        host.tap(R.id.img_re_record);
        host.tap(R.id.fl_play);
        host.tap(R.id.fl_play);
        host.tap(R.id.fl_play);
        host.await("the new take to play", () -> !"00:00".equals(host.text(R.id.txt_now_time)));
        assertTrue(host.text(R.id.txt_now_time).compareTo("09:00") < 0);
    }

    @Test
    public void failedRecordingsLeaveTheScreenReady() {
        openModule(R.id.btn_poem_list);
        host.tap(R.id.poem_record);
        TopicPoemRecordActivity record = host.top(TopicPoemRecordActivity.class);
        View button = record.findViewById(R.id.fl_play);
        // No storage to write the take to: the recorder can't be prepared.
        File takes = record.getExternalCacheDir();
        assertTrue(takes.delete());
        // Recording cannot start, and the icon stays on record.
        host.tap(button);
        assertEquals(R.mipmap.icon_record, drawable(record.findViewById(R.id.img_play)));

        // Stopped at once, before any sound arrived: no take is kept to upload.
        assertTrue(takes.mkdirs());
        // The first click creates the take's file in the restored directory; the second stops
        // before any sound, and that file is deleted.
        button.performClick();
        File take = takes.listFiles()[0];
        button.performClick();
        host.settle();
        assertFalse(take.exists());
        assertEquals(View.VISIBLE, record.findViewById(R.id.img_re_record).getVisibility());

        // Nothing to play, then the bar is dragged.
        ShadowMediaPlayer.addException(DataSource.toDataSource(take.getPath()), new IllegalStateException("no take"));
        // Preparing the take's path now throws, so play toasts the error, and the drag afterwards
        // must leave the screen open.
        host.tap(button);
        host.await("the playing error", () -> "无法播放该音频".equals(ShadowToast.getTextOfLatestToast()));
        drag(record.findViewById(R.id.seekbar), 0.5f);
        // Still on the record screen: neither failure closed it.
        host.top(TopicPoemRecordActivity.class);
    }

    @Test
    public void recordingIsUploadedAndBecomesTheServers() throws Exception {
        openModule(R.id.btn_poem_list);
        host.tap(R.id.poem_record);
        recordATake();
        // Upload runs in the background and the screen closes when it is done, so leaving the
        // screen is what is awaited.
        host.tap(R.id.img_upload);
        host.await("the upload", () -> !(host.top() instanceof TopicPoemRecordActivity));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());

        String memberId = host.server.member(Host.STUDENT).get("id").getAsString();
        Api api = Host.api();
        // The stored record is read back from the server for this member and poem.
        PoemRecordResult.PoemRecord take = api.queryPoemRecord(MyApplication.getPreferenceUtil().getToken(),
                "application/json", new PoemRecordRequest("listenSound", memberId, "1")).execute().body().getItems();
        // The stored path carries the student's id number in its file name.
        assertTrue(take.getSound_path().startsWith("http://audio-bucket.example/Android_Audio_" + Host.STUDENT + "_"));
        // The key after the last slash is fetched from the test server and its first byte
        // compared, showing something is stored under it.
        String key = take.getSound_path().substring(take.getSound_path().lastIndexOf('/') + 1);
        try (InputStream in = new URL(host.server.getUrl() + "/" + key).openStream()) {
            assertEquals('#', in.read());
        }
    }

    @Test
    public void failedRecordingUploadKeepsItsErrorOnScreen() throws Exception {
        openModule(R.id.btn_poem_list);
        host.tap(R.id.poem_record);
        recordATake();
        host.top().findViewById(R.id.img_upload).performClick();
        // The upload token is fetched, then the backend restarts and no longer knows it.
        host.awaitBackground();
        // Restarting after the token fetch makes the upload fail; the error dialog must stay
        // showing and the screen stay open.
        host.restartServer();
        host.await("the upload error", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "上传失败".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传失败", error.getTitleText());
        assertTrue(error.isShowing());
        host.top(TopicPoemRecordActivity.class);
    }

    @Test
    public void tipsShowOneTabEachOrSayThereAreNone() {
        openMenu();
        host.tap(R.id.btn_poem_tips);
        TabLayout tabs = host.top(TopicTipsActivity.class).findViewById(R.id.tab_main);
        // Theme 4 has three tips, one tab each, the first titled from the seed.
        assertEquals(3, tabs.getTabCount());
        JsonObject first = Host.seed("tips", "themeId", "4");
        assertEquals(first.get("title").getAsString(), Host.text(tabs.getTabAt(0).getCustomView(), android.R.id.text1));
        ViewPager pager = host.top().findViewById(R.id.viewpager_main);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals(first.get("title").getAsString(), Host.text(page, R.id.txt_title));
        assertEquals(first.get("content").getAsString(), Host.text(page, R.id.txt_content));
        // After the activity is recreated, the pager still shows the first tip.
        host.recreate();
        pager = host.top().findViewById(R.id.viewpager_main);
        page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals(first.get("title").getAsString(), Host.text(page, R.id.txt_title));

        // The theme at index 0 has no tips, so its tips screen only toasts.
        host.closeAll();
        host.launch();
        host.openTheme(0);
        host.tap(R.id.btn_continue);
        host.tap(R.id.btn_poem_tips);
        host.top(TopicTipsActivity.class);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
