/*
 * Drives the 月 theme's test flow through the Host rule. Each test logs in as a student or a
 * teacher and reaches the test index with openTests. It then answers questions or reads the result
 * lists. Screens are checked against three sources: the backend's own answers (serverRates), the
 * seed read by Host.seed, and fixed numbers the seed is expected to give. A student gets only the
 * per-level rates and the tests. A teacher also reaches the score sheet and the per-question
 * rates, whose lists page by scrolling, reset by pulling and re-ask a failed page through the
 * footer.
 */
package com.miletro.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.miletro.poetry.activity.topics.TestingActivity;
import com.miletro.poetry.activity.topics.TestingCorrectPercentActivity;
import com.miletro.poetry.activity.topics.TestingResultActivity;
import com.miletro.poetry.activity.topics.TopicPoemTestingActivity;
import com.miletro.poetry.adapter.TestingCorrectPercentRVAdapter;
import com.miletro.poetry.adapter.TestingResultRVAdapter;
import com.miletro.poetry.entity.PoemTestIndexRequest;
import com.miletro.poetry.entity.PoemTestIndexResult;
import com.miletro.poetry.application.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Theme tests: the correct rates, taking a test, the score sheet and the correct rate per question. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {
    /**
     * Every helper below goes through this one rule instance, so logins and navigation share its
     * state within a test.
     */
    @Rule
    public final Host host = new Host();

    /** Logs in and opens the 月 theme's test screen. */
    private TopicPoemTestingActivity openTests(String idNumber, String password) {
        host.logIn(idNumber, password);
        // Index 3 is the 月 theme, the same theme the rate query below names as "4".
        host.openTheme(3);
        // The intro's continue leads to the theme menu, whose test button opens the index of
        // levels.
        host.tap(R.id.btn_continue);
        host.tap(R.id.btn_poem_testing);
        return host.top(TopicPoemTestingActivity.class);
    }

    /** The server's own correct rates of the member now logged in, for the 月 theme. */
    private PoemTestIndexResult serverRates() throws Exception {
        // Queries the backend directly with the token saved at login, so the screen can be
        // compared with what the server itself reports.
        return Host.api()
                .queryPoemTestIndex(MyApplication.getPreferenceUtil().getToken(), "application/json",
                        new PoemTestIndexRequest("questionIndex", "4")).execute().body();
    }

    /** The option button of the question on screen whose label starts so. */
    private Button option(String label) {
        // Each child of ll_options is one option row holding a btn_option; a label such as "B、"
        // matches by prefix, so the option text after it can be anything.
        ViewGroup options = host.top().findViewById(R.id.ll_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            Button button = options.getChildAt(i).findViewById(R.id.btn_option);
            if (button.getText().toString().startsWith(label)) {
                return button;
            }
        }
        // Failing with the label, rather than returning null, names the missing option in the
        // report.
        throw new AssertionError("no option " + label);
    }

    /**
     * Returns the resource id the answer mark was created from, so icn_correct and icn_wrong can
     * be told apart; the mark only has an image once an answer was submitted.
     */
    private int mark() {
        return shadowOf(((ImageView) host.top().findViewById(R.id.img_correct_tag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void testIndexShowsMyRatesPerLevel() throws Exception {
        TopicPoemTestingActivity index = openTests(Host.STUDENT, Host.STUDENT_PASSWORD);
        PoemTestIndexResult rates = serverRates();
        assertEquals("正确率：" + rates.getCorrectRate1(), host.text(R.id.txt_correct_percent_easy));
        // Both the server's rate and the fixed 75% must show, pinning the seed as well as the
        // screen.
        assertEquals("正确率：75%", host.text(R.id.txt_correct_percent_easy));
        assertEquals("正确率：" + rates.getCorrectRate2(), host.text(R.id.txt_correct_percent_middle));
        assertEquals("正确率：" + rates.getCorrectRate3(), host.text(R.id.txt_correct_percent_diff));
        // A student gets no button to the score sheet; the teacher test below checks it is
        // visible.
        assertEquals(View.GONE, index.findViewById(R.id.btn_to_test_result).getVisibility());
    }

    @Test
    public void easyTestAsksEachQuestionAndMarksTheAnswers() {
        openTests(Host.STUDENT, Host.STUDENT_PASSWORD);
        host.tap(R.id.btn_begin_easy);
        host.top(TestingActivity.class);

        assertEquals("单项选择题", host.text(R.id.txt_question_title));
        // On each question the first tap on next submits and marks it, the second moves on; with
        // nothing chosen the first tap only toasts.
        host.tap(R.id.btn_next);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        host.tap(option("B、"));
        host.tap(R.id.btn_next);
        assertEquals(R.mipmap.icn_correct, mark());
        assertEquals("恭喜你，答对了！", host.text(R.id.txt_notice_msg));
        assertEquals("下一题", host.text(R.id.btn_next));

        host.tap(R.id.btn_next);
        assertEquals("多项选择题", host.text(R.id.txt_question_title));
        host.tap(option("A、"));
        host.tap(option("D、"));
        host.tap(R.id.btn_next);
        // Choosing A and D against the answer A,C marks the whole question wrong and paints the
        // wrongly chosen D with option_error.
        assertEquals(R.mipmap.icn_wrong, mark());
        assertEquals("正确答案：A,C", host.text(R.id.txt_notice_msg));
        assertEquals(R.drawable.option_error, shadowOf(option("D、").getBackground()).getCreatedFromResId());

        host.tap(R.id.btn_next);
        assertEquals("判断题", host.text(R.id.txt_question_title));
        host.tap(option("正确"));
        host.tap(R.id.btn_next);
        assertEquals(R.mipmap.icn_correct, mark());

        host.tap(R.id.btn_next);
        assertEquals("填空题", host.text(R.id.txt_question_title));
        host.tap(R.id.btn_next);
        assertEquals("请填写答案", ShadowToast.getTextOfLatestToast());
        // Fill-in questions put one edit_user_input per blank in the same ll_options container;
        // both blanks are filled before submitting.
        ViewGroup blanks = host.top().findViewById(R.id.ll_options);
        ((EditText) blanks.getChildAt(0).findViewById(R.id.edit_user_input)).setText("明月");
        ((EditText) blanks.getChildAt(1).findViewById(R.id.edit_user_input)).setText("故乡");
        host.tap(R.id.btn_next);
        assertEquals(R.mipmap.icn_correct, mark());

        // A second single choice: nothing chosen on it yet, whatever the first one was.
        host.tap(R.id.btn_next);
        assertEquals("单项选择题", host.text(R.id.txt_question_title));
        host.tap(R.id.btn_next);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        // No mark shows before this question is answered, so the previous question's mark is not
        // carried over.
        assertEquals(View.GONE, host.top().findViewById(R.id.img_correct_tag).getVisibility());
        host.tap(option("A、"));
        host.tap(R.id.btn_next);
        assertEquals(R.mipmap.icn_correct, mark());
        // On the last question the button reads finish instead of next.
        assertEquals("完成答题", host.text(R.id.btn_next));

        host.tap(R.id.btn_next);
        host.top(TopicPoemTestingActivity.class);
        // Four of the five answers were marked correct and one wrong; back on the index the easy
        // rate reads 80%, against the 75% the index test expects at the start.
        assertEquals("正确率：80%", host.text(R.id.txt_correct_percent_easy));
    }

    @Test
    public void submitBeforeTheQuestionArrivesAsksForAnAnswer() {
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        TestingActivity test;
        // The backend holds the first question's request while the user taps submit.
        synchronized (host.server) {
            // Built straight from an intent carrying topic 4; setup runs it to resumed and sends
            // the first question's request, which the held backend cannot answer yet.
            test = Robolectric.buildActivity(TestingActivity.class, new Intent().putExtra("topic", 4)).setup().get();
            test.findViewById(R.id.btn_next).performClick();
            // The early tap must be refused like an empty answer rather than fail on a question
            // that has not arrived.
            assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        }
        // Leaving the lock lets the held response through; settle delivers it, and the first
        // question shows.
        host.settle();
        assertEquals("单项选择题", ((TextView) test.findViewById(R.id.txt_question_title)).getText().toString());
    }

    /**
     * Counts seeded members with memberType "2", the number of rows the score sheet holds once
     * every page is loaded.
     */
    private int students() {
        int count = 0;
        for (JsonElement member : Host.seed().getAsJsonArray("members")) {
            count += "2".equals(member.getAsJsonObject().get("memberType").getAsString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void scoreSheetFiltersSearchesRefreshesAndPages() {
        TopicPoemTestingActivity index = openTests(Host.TEACHER, Host.TEACHER_PASSWORD);
        assertEquals(View.VISIBLE, index.findViewById(R.id.btn_to_test_result).getVisibility());
        host.tap(R.id.btn_to_test_result);
        TestingResultActivity sheet = host.top(TestingResultActivity.class);
        TestingResultRVAdapter rows =
                (TestingResultRVAdapter) ((RecyclerView) sheet.findViewById(R.id.rv_testing_result)).getAdapter();
        assertEquals(15, rows.getItems().size());
        // The first page holds 15 entries, while the adapter reports one row more than the items
        // it holds.
        assertEquals(16, rows.getItemCount());

        host.scrollToEnd(R.id.rv_testing_result);
        // Scrolling to the end keeps loading pages until every counted member is listed.
        assertEquals(students(), rows.getItems().size());
        host.pull(R.id.prl_list);
        // Pulling to refresh drops the loaded pages and starts again from the first 15.
        assertEquals(15, rows.getItems().size());

        // Grade and class need the choices before them: grade asks for a school, class for a
        // school and a grade, and class still refuses after a school alone.
        host.tap(R.id.btn_select_grade);
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.btn_select_class);
        assertEquals("请先选择学校和年级", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.btn_select_school);
        host.choose(Host.seed("schools", "schoolId", "1").get("name").getAsString());
        host.tap(R.id.btn_select_class);
        assertEquals("请先选择学校和年级", ShadowToast.getTextOfLatestToast());
        host.tap(R.id.btn_select_grade);
        // When the grade button still reads 按年级 the seed's first grade is picked; otherwise the
        // grade already shown is chosen again.
        host.choose(host.text(R.id.btn_select_grade).equals("按年级") ? firstGrade() : host.text(R.id.btn_select_grade));
        host.tap(R.id.btn_select_class);
        host.choose(firstClass());
        // With a class chosen the list holds more than one student; the search below narrows
        // within it.
        assertTrue(rows.getItems().size() > 1);

        host.type(R.id.edit_search, "张");
        host.tap(R.id.img_btn_search);
        // Searching by the one character leaves exactly one match.
        assertEquals(1, rows.getItems().size());
        assertEquals("张小明", rows.getItems().get(0).getName());
    }

    /**
     * Both helpers read school 1 of the seed, the school chosen on the sheet, and take its first
     * grade and that grade's first class.
     */
    private String firstGrade() {
        return Host.seed("schools", "schoolId", "1").getAsJsonArray("grades").get(0).getAsJsonObject().get("name").getAsString();
    }

    private String firstClass() {
        return Host.seed("schools", "schoolId", "1").getAsJsonArray("grades").get(0).getAsJsonObject()
                .getAsJsonArray("classes").get(0).getAsJsonObject().get("name").getAsString();
    }

    @Test
    public void failedPageIsAskedForAgain() {
        openTests(Host.TEACHER, Host.TEACHER_PASSWORD);
        host.tap(R.id.btn_to_test_result);
        TestingResultRVAdapter results =
                (TestingResultRVAdapter) ((RecyclerView) host.top().findViewById(R.id.rv_testing_result)).getAdapter();
        // The scroll runs while the host makes requests fail, so the next page errors with the
        // expired-login toast.
        host.failing(() -> host.scrollToEnd(R.id.rv_testing_result));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录已失效"));
        // Tapping the footer asks for the failed page again, and paging then completes to every
        // counted member.
        host.tapFooter(R.id.rv_testing_result);
        assertEquals(students(), results.getItems().size());

        host.tap(R.id.btn_to_test_correct_percent);
        TestingCorrectPercentRVAdapter rates =
                (TestingCorrectPercentRVAdapter) ((RecyclerView) host.top().findViewById(R.id.rv_testing_result)).getAdapter();
        host.failing(() -> host.scrollToEnd(R.id.rv_testing_result));
        host.tapFooter(R.id.rv_testing_result);
        // The per-question list recovers the same way, ending at 30 entries.
        assertEquals(30, rates.getItems().size());
    }

    @Test
    public void correctRatePerQuestionPagesAndRefreshes() {
        openTests(Host.TEACHER, Host.TEACHER_PASSWORD);
        host.tap(R.id.btn_to_test_result);
        host.tap(R.id.btn_to_test_correct_percent);
        TestingCorrectPercentActivity rates = host.top(TestingCorrectPercentActivity.class);
        RecyclerView list = rates.findViewById(R.id.rv_testing_result);
        TestingCorrectPercentRVAdapter rows = (TestingCorrectPercentRVAdapter) list.getAdapter();
        assertEquals(15, rows.getItems().size());
        // findViewByPosition only returns rows already laid out; row 0 is, since the list opens at
        // its top.
        View first = list.getLayoutManager().findViewByPosition(0);
        // Rows follow the seeded questions, so the first shows question id 1's title.
        assertEquals(Host.seed("questions", "id", "1").get("title").getAsString(),
                ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        // The first question's difficulty tag is the one-star image, compared by its resource id.
        assertEquals(R.mipmap.icn_star_1_small,
                shadowOf(((ImageView) first.findViewById(R.id.img_easy_tag)).getDrawable()).getCreatedFromResId());
        // The rate depends on answers saved so far, so only its percent form is checked.
        assertTrue(((TextView) first.findViewById(R.id.txt_percent)).getText().toString().endsWith("%"));

        host.scrollToEnd(R.id.rv_testing_result);
        // Paging to the end gives 30 rows, and refreshing goes back to 15.
        assertEquals(30, rows.getItems().size());
        host.pull(R.id.prl_list);
        assertEquals(15, rows.getItems().size());
    }
}
