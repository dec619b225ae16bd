/*
 * Walks the read-cloud screens as a student or a teacher. The hot list orders poems by recordings,
 * the popularity list orders members by flowers, and the school, grade and class filter lists one
 * class; each list opens a detail list, and a reader opens the play screen. Lists are read through
 * their adapters and through the views RecyclerView has laid out, and tapRow scrolls a row into
 * place before tapping it. Expected values come from the seed, from the backend's live member
 * records and from direct API calls with the saved token, so flowers sent during a test show in
 * later checks.
 */
package com.miletro.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miletro.poetry.activity.readcloud.HotDetailListActivity;
import com.miletro.poetry.activity.readcloud.ReadCloudActivity;
import com.miletro.poetry.activity.readcloud.ReadCloudPlayActivity;
import com.miletro.poetry.activity.readcloud.TopsDetailListActivity;
import com.miletro.poetry.adapter.HotDetailRVAdapter;
import com.miletro.poetry.adapter.ReadCloudFilterRVAdapter;
import com.miletro.poetry.adapter.ReadCloudHotRVAdapter;
import com.miletro.poetry.adapter.ReadCloudTopsRVAdapter;
import com.miletro.poetry.adapter.TopsDetailRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.FilterListResult;
import com.miletro.poetry.entity.ReaderListRequest;
import com.miletro.poetry.entity.ReaderListResult;
import com.miletro.poetry.entity.TopsListResult;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The read cloud: hot poems, popularity, the class filter, readers, recordings, playing and flowers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadCloudTest {
    @Rule
    public final Host host = new Host();

    private ReadCloudActivity openReadCloud(String idNumber, String password) {
        host.logIn(idNumber, password);
        // img_ldh on the home screen opens the read cloud, which starts on the hot list.
        host.tap(R.id.img_ldh);
        return host.top(ReadCloudActivity.class);
    }

    /**
     * Returns whatever adapter the list on the top screen has, for the caller to cast to the type
     * it expects.
     */
    private RecyclerView.Adapter<?> adapter(int id) {
        return ((RecyclerView) host.top().findViewById(id)).getAdapter();
    }

    /** Taps the list's row at this position. */
    private void tapRow(int id, int position) {
        RecyclerView list = host.top().findViewById(id);
        // Rows off screen have no view, so without scrolling and settling first findViewByPosition
        // would return null.
        list.scrollToPosition(position);
        host.settle();
        host.tap(list.getLayoutManager().findViewByPosition(position));
    }

    /** Opens the read cloud, the hot list's first poem (静夜思) and its first reader. */
    private ReadCloudPlayActivity openFirstReading(String idNumber, String password) {
        openReadCloud(idNumber, password);
        // The first tap opens the hot list's first poem, the second its first reader, each on the
        // screen then on top.
        tapRow(R.id.rv_main, 0);
        tapRow(R.id.rv_main, 0);
        return host.top(ReadCloudPlayActivity.class);
    }

    private List<ReaderListResult.Reader> readersOfJingyesi() throws Exception {
        // Asks the backend for the 静夜思 reader list with the saved token, giving the server's order
        // and flower counts to compare the screens with.
        return Host.api()
                .queryReaderList(MyApplication.getPreferenceUtil().getToken(), "application/json",
                        new ReaderListRequest("poetrySound", "15", "1", "1")).execute().body().getItems();
    }

    @Test
    public void hotListsPoemsByRecordingsAndRefreshes() {
        openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        ReadCloudHotRVAdapter hot = (ReadCloudHotRVAdapter) adapter(R.id.rv_main);
        // The first page holds 15 poems, each with a recording count no greater than the one
        // before.
        assertEquals(15, hot.getItems().size());
        for (int i = 1; i < hot.getItems().size(); i++) {
            assertTrue(Integer.parseInt(hot.getItems().get(i - 1).getCount()) >= Integer.parseInt(hot.getItems().get(i).getCount()));
        }
        View first = ((RecyclerView) host.top().findViewById(R.id.rv_main)).getLayoutManager().findViewByPosition(0);
        // The shown title carries a leading space, so the expected text includes it.
        assertEquals(" 静夜思", Host.text(first, R.id.txt_poem_name));
        assertEquals("李白", Host.text(first, R.id.txt_author));
        assertEquals("20首", Host.text(first, R.id.txt_number));
        // The head image must be the moon theme's picture, compared by the resource it was made
        // from.
        assertEquals(R.mipmap.theme_moon,
                shadowOf(((ImageView) first.findViewById(R.id.sdv_head)).getDrawable()).getCreatedFromResId());

        host.scrollToEnd(R.id.rv_main);
        // Paging to the end adds two poems, 17 in all; pulling to refresh returns to 15.
        assertEquals(17, hot.getItems().size());
        host.pull(R.id.prl_hot_list);
        assertEquals(15, hot.getItems().size());
    }

    @Test
    public void hotPoemOpensItsReaders() {
        openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        tapRow(R.id.rv_main, 0);
        host.top(HotDetailListActivity.class);
        // The detail screen repeats the hot row's title, author and count.
        assertEquals(" 静夜思", host.text(R.id.txt_poem_name));
        assertEquals("李白", host.text(R.id.txt_author));
        assertEquals("20首", host.text(R.id.txt_number));
        HotDetailRVAdapter readers = (HotDetailRVAdapter) adapter(R.id.rv_main);
        assertEquals(15, readers.getItems().size());
        View row = ((RecyclerView) host.top().findViewById(R.id.rv_main)).getLayoutManager().findViewByPosition(0);
        // The first row shows the first reader's name and flower count as the adapter holds them.
        assertEquals(readers.getItems().get(0).getMemberName(), Host.text(row, R.id.txt_user_name));
        assertEquals(readers.getItems().get(0).getFlowers(), Host.text(row, R.id.txt_flower_num));
    }

    @Test
    public void popularityListsMembersByFlowersAndOpensTheirRecordings() {
        ReadCloudActivity cloud = openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        host.tap(R.id.btn_rq);
        // btn_rq shows the popularity list and hides the hot list.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.prl_tops_list).getVisibility());
        assertEquals(View.GONE, cloud.findViewById(R.id.prl_hot_list).getVisibility());
        List<TopsListResult.TopsItem> tops = ((ReadCloudTopsRVAdapter) adapter(R.id.rv_tops)).getItems();
        assertEquals(15, tops.size());
        for (int i = 1; i < tops.size(); i++) {
            assertTrue(Integer.parseInt(tops.get(i - 1).getFlowers()) >= Integer.parseInt(tops.get(i).getFlowers()));
        }

        TopsListResult.TopsItem best = tops.get(0);
        // best is read before the tap so the detail screen can be compared with the top row.
        tapRow(R.id.rv_tops, 0);
        host.top(TopsDetailListActivity.class);
        assertEquals(best.getMemberName(), host.text(R.id.txt_user_name));
        JsonObject member = memberById(best.getMemberId());
        // The flower count is compared with the member's live record on the backend, not the seed.
        assertEquals(member.get("flowers").getAsString(), host.text(R.id.txt_flower_num));
        int works = recordingsOf(best.getMemberId());
        assertEquals(String.valueOf(works), host.text(R.id.txt_voice_num));
        // The count shows every recording, but the list holds one page of at most 15: a member
        // with 20 recordings shows 20 and lists 15.
        assertEquals(Math.min(works, 15), ((TopsDetailRVAdapter) adapter(R.id.rv_main)).getItems().size());
    }

    /**
     * Finds the member by id in the seed, then returns the backend's current record by idNumber,
     * so values changed during the test, such as flowers, are seen.
     */
    private JsonObject memberById(String memberId) {
        for (JsonElement member : Host.seed().getAsJsonArray("members")) {
            if (memberId.equals(member.getAsJsonObject().get("id").getAsString())) {
                return host.server.member(member.getAsJsonObject().get("idNumber").getAsString());
            }
        }
        throw new AssertionError("no member " + memberId);
    }

    /**
     * Counts the seeded recordings whose memberId matches, the number the detail screen shows.
     */
    private int recordingsOf(String memberId) {
        int count = 0;
        for (JsonElement recording : Host.seed().getAsJsonArray("recordings")) {
            count += memberId.equals(recording.getAsJsonObject().get("memberId").getAsString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void filterNeedsSchoolGradeAndClassThenListsTheClass() {
        ReadCloudActivity cloud = openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        host.tap(R.id.img_filter);
        // Opening the filter shows its drop-down and its own list.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.ll_dorp_down).getVisibility());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.prl_filter_list).getVisibility());
        // Grade asks for a school first, and class for both a school and a grade.
        host.tap(R.id.btn_select_grade);
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.btn_select_school);
        host.choose("明德小学");
        host.tap(R.id.btn_select_class);
        assertEquals("请先选择学校和年级", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.btn_select_grade);
        host.choose("三年级");
        host.tap(R.id.btn_select_class);
        host.choose("三年级一班");

        ReadCloudFilterRVAdapter members = (ReadCloudFilterRVAdapter) adapter(R.id.rv_filter);
        // The class list's first page holds 15 members, and tapping one opens the same detail
        // screen the popularity list uses.
        assertEquals(15, members.getItems().size());
        String name = members.getItems().get(0).getName();
        tapRow(R.id.rv_filter, 0);
        host.top(TopsDetailListActivity.class);
        assertEquals(name, host.text(R.id.txt_user_name));
    }

    /** Opens the filter and picks 明德小学 and its 三年级, ready for a class. */
    private void filterThirdGrade() {
        host.tap(R.id.img_filter);
        host.tap(R.id.btn_select_school);
        host.choose("明德小学");
        host.tap(R.id.btn_select_grade);
        host.choose("三年级");
    }

    /** On the popularity tab, opens the recordings of the student logged in. */
    private void openMyRecordings() {
        host.tap(R.id.btn_rq);
        // Matches by the student's id from the backend, since the popularity list is ordered by
        // flowers and the student's row can be at any position.
        String memberId = host.server.member(Host.STUDENT).get("id").getAsString();
        List<TopsListResult.TopsItem> tops = ((ReadCloudTopsRVAdapter) adapter(R.id.rv_tops)).getItems();
        for (int i = 0; i < tops.size(); i++) {
            if (memberId.equals(tops.get(i).getMemberId())) {
                tapRow(R.id.rv_tops, i);
                return;
            }
        }
    }

    @Test
    public void everyListBringsItsNextPage() {
        ReadCloudActivity cloud = openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        // Every list pages the same way: the hot list to 17, the popularity list to every seeded
        // member, the class list to every member with classId 101.
        host.scrollToEnd(R.id.rv_main);
        assertEquals(17, ((ReadCloudHotRVAdapter) adapter(R.id.rv_main)).getItems().size());
        host.tap(R.id.btn_rq);
        host.scrollToEnd(R.id.rv_tops);
        assertEquals(Host.seed().getAsJsonArray("members").size(), ((ReadCloudTopsRVAdapter) adapter(R.id.rv_tops)).getItems().size());
        filterThirdGrade();
        host.tap(R.id.btn_select_class);
        host.choose("三年级一班");
        host.scrollToEnd(R.id.rv_filter);
        // Counted from the seed, so the assertion follows the seed data rather than a fixed
        // number.
        int inClass = 0;
        for (JsonElement member : Host.seed().getAsJsonArray("members")) {
            inClass += member.getAsJsonObject().get("classId").getAsInt() == 101 ? 1 : 0;
        }
        assertEquals(inClass, ((ReadCloudFilterRVAdapter) adapter(R.id.rv_filter)).getItems().size());

        host.tap(R.id.img_filter);
        // Back on the hot tab, the hot list is paged to its end before its first poem is opened,
        // and that poem's readers are then paged to 20.
        host.tap(R.id.btn_hot);
        host.scrollToEnd(R.id.rv_main);
        tapRow(R.id.rv_main, 0);
        host.scrollToEnd(R.id.rv_main);
        assertEquals(20, ((HotDetailRVAdapter) adapter(R.id.rv_main)).getItems().size());

        // Back returns to the read cloud, which must still be the instance opened at the start.
        host.top().onBackPressed();
        host.settle();
        host.top(ReadCloudActivity.class);
        openMyRecordings();
        host.scrollToEnd(R.id.rv_main);
        // The student's own recordings page to 17.
        assertEquals(17, ((TopsDetailRVAdapter) adapter(R.id.rv_main)).getItems().size());
        assertFalse(cloud.isDestroyed());
    }

    @Test
    public void failedPageIsAskedForAgain() {
        openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        // While the host makes requests fail, paging errors with the expired-login toast and keeps
        // the first 15 poems.
        host.failing(() -> host.scrollToEnd(R.id.rv_main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录已失效"));
        assertEquals(15, ((ReadCloudHotRVAdapter) adapter(R.id.rv_main)).getItems().size());
        // A footer tap asks for the lost page again; the same holds below for a poem's readers and
        // for a member's recordings.
        host.tapFooter(R.id.rv_main);
        assertEquals(17, ((ReadCloudHotRVAdapter) adapter(R.id.rv_main)).getItems().size());

        tapRow(R.id.rv_main, 0);
        host.failing(() -> host.scrollToEnd(R.id.rv_main));
        host.tapFooter(R.id.rv_main);
        assertEquals(20, ((HotDetailRVAdapter) adapter(R.id.rv_main)).getItems().size());

        host.top().onBackPressed();
        host.settle();
        openMyRecordings();
        host.failing(() -> host.scrollToEnd(R.id.rv_main));
        host.tapFooter(R.id.rv_main);
        assertEquals(17, ((TopsDetailRVAdapter) adapter(R.id.rv_main)).getItems().size());
    }

    @Test
    public void classChosenWhileAnotherLoadsIsTheOneListed() {
        openReadCloud(Host.STUDENT, Host.STUDENT_PASSWORD);
        filterThirdGrade();
        host.tap(R.id.btn_select_class);
        // The first class is picked and the class button clicked again at once, so the second
        // class is chosen while the first class's list is still loading.
        host.pick("三年级一班");
        host.top().findViewById(R.id.btn_select_class).performClick();
        host.choose("三年级二班");
        // Sets compare names regardless of order: the list must hold exactly the members with
        // classId 102 and none from the class chosen first.
        Set<String> names = new HashSet<>();
        for (JsonElement member : Host.seed().getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("classId").getAsInt() == 102) {
                names.add(member.getAsJsonObject().get("name").getAsString());
            }
        }
        Set<String> listed = new HashSet<>();
        for (FilterListResult.FilterItem item : ((ReadCloudFilterRVAdapter) adapter(R.id.rv_filter)).getItems()) {
            listed.add(item.getName());
        }
        assertEquals(names, listed);
    }

    @Test
    public void readingPlaysAndPauses() throws Exception {
        // Counts the timers before the test, so the end can check that the play screen's progress
        // timer has stopped.
        long timers = Host.timers();
        ReadCloudPlayActivity play = openFirstReading(Host.STUDENT, Host.STUDENT_PASSWORD);
        ReaderListResult.Reader reader = readersOfJingyesi().get(0);
        // The play screen's title is the reader's name, the first in the server's reader list.
        assertEquals(reader.getMemberName(), host.text(R.id.txt_title));
        assertEquals("静夜思", host.text(R.id.txt_poem_title));
        assertEquals("李白", host.text(R.id.txt_poem_author));
        List<String> lines = new java.util.ArrayList<>();
        for (JsonElement line : Host.seed("poems", "poetryId", "1").getAsJsonArray("content")) {
            lines.add(line.getAsString());
        }
        // The poem body is the seeded lines joined by newlines.
        assertEquals(TextUtils.join("\n", lines), host.text(R.id.txt_poem_content));

        host.tap(R.id.fl_play);
        // Playback starts asynchronously, so the icon change is awaited rather than asserted.
        host.await("the reading to play", () -> drawable(play) == R.mipmap.icon_pause);
        // The reading lasts 10:00, and the current time leaving 00:00 shows that progress is
        // tracked.
        host.await("the times to move", () -> "10:00".equals(host.text(R.id.txt_end_time)) && !"00:00".equals(host.text(R.id.txt_now_time)));
        // Pausing and resuming switch the icon at once, with no waiting.
        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_play, drawable(play));
        host.tap(R.id.fl_play);
        assertEquals(R.mipmap.icon_pause, drawable(play));

        host.top().onBackPressed();
        host.settle();
        // Leaving the screen must stop its timer, bringing the count back to what it was.
        host.await("the progress timer to stop", () -> Host.timers() <= timers);
    }

    private static int drawable(ReadCloudPlayActivity play) {
        return shadowOf(((ImageView) play.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void studentSendsOneFlowerPerReading() throws Exception {
        ReadCloudPlayActivity play = openFirstReading(Host.STUDENT, Host.STUDENT_PASSWORD);
        ReaderListResult.Reader reader = readersOfJingyesi().get(0);
        // before is read ahead of the tap, to compare the flower count after it.
        JsonObject before = memberById(reader.getMemberId());
        View send = play.findViewById(R.id.img_send_flower);
        assertEquals(View.VISIBLE, send.getVisibility());
        host.tap(send);
        // One flower per reading: the button is disabled once a flower is sent.
        assertFalse(send.isEnabled());
        // The member's flowers on the backend rise by one, and so does that reader's count in the
        // reader list.
        assertEquals(before.get("flowers").getAsInt() + 1, memberById(reader.getMemberId()).get("flowers").getAsInt());
        for (ReaderListResult.Reader after : readersOfJingyesi()) {
            if (after.getMemberId().equals(reader.getMemberId())) {
                assertEquals(Integer.parseInt(reader.getFlowers()) + 1, Integer.parseInt(after.getFlowers()));
            }
        }

        host.top().onBackPressed();
        host.settle();
        // Opening the same reading again and tapping send brings a refusal dialog, and the count
        // stays one above before.
        tapRow(R.id.rv_main, 0);
        host.tap(R.id.img_send_flower);
        SweetAlertDialog refusal = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("送花失败", refusal.getTitleText());
        assertEquals("你已经给这段朗读送过花了", refusal.getContentText());
        assertEquals(before.get("flowers").getAsInt() + 1, memberById(reader.getMemberId()).get("flowers").getAsInt());
    }

    @Test
    public void teachersSendNoFlowers() {
        ReadCloudPlayActivity play = openFirstReading(Host.TEACHER, Host.TEACHER_PASSWORD);
        // Teachers have the button hidden but still taking its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.img_send_flower).getVisibility());
    }
}
