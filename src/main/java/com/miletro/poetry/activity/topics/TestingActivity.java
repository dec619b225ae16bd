/*
 * Runs a quiz screen that fetches one question at a time from a remote API by sequence number,
 * builds input views to suit the question type, sends the user's answer back and shows whether it
 * was right. onCreate reads the difficulty and topic from the intent, then starts a LoadDataTask
 * for sequence "1". The single nextBtn cycles through submit, next and finish modes held in
 * currentButtonType. The background tasks do their network calls in doInBackground and update the
 * views in onPostExecute. The question, the chosen answers and the selected buttons are shared
 * fields; each successful load resets them before the next question is built.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.entity.AnswerQuestionRequest;
import com.miletro.poetry.entity.AnswerQuestionResult;
import com.miletro.poetry.entity.QuerstionInfoBaseResult;
import com.miletro.poetry.entity.QuerstionInfoOptionsResult;
import com.miletro.poetry.entity.QuestionInfoRequest;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;
import com.miletro.poetry.view.ParamButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestingActivity extends AppBaseActivity {

    /**
     * Difficulty levels read from the intent extra "type". They pick the title and are sent to the
     * server one-based as testType + 1, so TEST_TYPE_DIFFICULT is sent as "3".
     */
    public final static int TEST_TYPE_EASY = 0;
    public final static int TEST_TYPE_MIDDLE = 1;
    public final static int TEST_TYPE_DIFFICULT = 2;
    /**
     * 当前是下一题模式
     */
    private static final int BUTTON_TYPE_TO_NEXT = 0;
    /**
     * 当前是提交答案模式
     */
    private static final int BUTTON_TYPE_TO_SUBMIT = 1;
    /**
     * 当前是完成答题模式
     */
    private static final int BUTTON_TYPE_TO_FINISH = 2;
    /**
     * Current question, replaced by every LoadDataTask run. The submit handler reads its type and
     * id, and setupErrorMsg reads its correct answer.
     */
    private QuerstionInfoBaseResult querstionInfo;

    private List<String> multiOptionAnswers = new ArrayList<>();// 多项选择题选择的答案
    private String singleOptionAnswer;// 单项选择题选择的答案
    private String trueOrFalseAnswer;// 判断题答案
    private List<String> fillBlankAnswer = new ArrayList<>();// 填空题答案
    private String currentAnswer;
    private TextView questionTitleView, questionInfoView, noticeMsgText;
    private Button nextBtn;
    private LinearLayout optionsView;
    private ImageView correctTagView;

    /**
     * Sequence number of the following question as the server reports it. "0" marks the current
     * question as the last one, which turns the button into finish mode.
     */
    private String nextSequence;

    /**
     * Submit task that is still running, kept so the progress dialog's cancel button can reach it.
     * It is cleared when the task finishes or is cancelled.
     */
    private AnswerQuestionTask answerQuestionTask;
    /**
     * One field holds both the progress dialog and the error dialog, so a new submit can dismiss
     * whichever dialog is still showing.
     */
    private SweetAlertDialog pDialog;
    /**
     * 表示当前按钮显示的是什么内容
     */
    private int currentButtonType;
    private View simpleLoading;
    private FrameLayout contentLayout;
    private List<EditText> editTexts;
    private int topic;
    private boolean answered;
    /**
     * Choice buttons of the current question. A single-choice click walks this list to deselect
     * every other option.
     */
    private List<Button> buttons;
    private Button singleOptionSelectedBtn, trueOrFalseSelectedBtn;
    /**
     * Multiple-choice picks keyed by option key, so setupErrorMsg can mark each wrong pick without
     * scanning all the buttons.
     */
    private Map<String, ParamButton> multiOptionSelectedBtns = new HashMap<>();
    /**
     * Input views of the current question, rebuilt by each add*Optionviews method. They are
     * disabled once a result arrives. For fill-in questions they are read in order to build the
     * answer.
     */
    private List<View> editOptionViews = new ArrayList<>();

    private int testType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        contentLayout = (FrameLayout) findViewById(R.id.frame_content);
        // The default 0 falls back to the easy level when no type is passed. Any value outside 0
        // to 2 gets the plain title but is still sent to the server as testType + 1.
        testType = getIntent().getIntExtra("type", 0);
        switch (testType) {
            case TEST_TYPE_EASY:
                setTitleText("诗场点兵-易");
                break;
            case TEST_TYPE_MIDDLE:
                setTitleText("诗场点兵-中");
                break;
            case TEST_TYPE_DIFFICULT:
                setTitleText("诗场点兵-难");
                break;
            default:
                setTitleText("诗场点兵");
                break;
        }

        //标题
        getTitleView().setTextColor(Color.WHITE);
        //退出按钮
        getFinishBtn().setColorFilter(Color.WHITE);

        // The topic defaults to 1. It selects the window background in setupBG and is sent with
        // every question request.
        topic = getIntent().getIntExtra("topic", 1);
        setupBG();
        correctTagView = (ImageView) findViewById(R.id.img_correct_tag);
        correctTagView.setVisibility(View.GONE);
        noticeMsgText = (TextView) findViewById(R.id.txt_notice_msg);
        noticeMsgText.setTypeface(MethodUtil.getFontSTBlack());
        questionTitleView = (TextView) findViewById(R.id.txt_question_title);
        questionInfoView = (TextView) findViewById(R.id.txt_question_info);
        nextBtn = (Button) findViewById(R.id.btn_next);
        optionsView = (LinearLayout) findViewById(R.id.ll_options);

        questionTitleView.setTypeface(MethodUtil.getFontSTBlack());
        questionInfoView.setTypeface(MethodUtil.getFontSTRegular());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action depends on the mode. Submit sends the answer, next loads
                // nextSequence, and finish closes the screen. The mode only leaves submit after a
                // successful answer, so a failed submit can simply be retried.
                switch (currentButtonType) {
                    case BUTTON_TYPE_TO_SUBMIT:
                        String answer = "";
                        // Question types are 1 single choice, 2 multiple choice, 3 true/false and
                        // 4 fill in the blanks. Any other type, or no question loaded yet, leaves
                        // the answer empty, so it is rejected below.
                        switch (querstionInfo == null ? 0 : querstionInfo.getQuestionType()) {
                            case 1:
                                answer = singleOptionAnswer;
                                break;
                            case 2:
                                answer = TextUtils.join(",", multiOptionAnswers);
                                break;
                            case 3:
                                answer = trueOrFalseAnswer;
                                break;
                            case 4:
                                // The list is rebuilt on every submit attempt so text from an
                                // earlier attempt is never joined in. The loop stops at the first
                                // empty blank and focuses it. For example, with three blanks where
                                // the second is empty, the toast shows and nothing is sent.
                                fillBlankAnswer = new ArrayList<>();
                                for (View view : editOptionViews) {
                                    EditText editText = (EditText) view;
                                    fillBlankAnswer.add(editText.getText().toString());
                                    if ("".equals(editText.getText().toString())) {
                                        editText.requestFocus();
                                        Toast.makeText(TestingActivity.this, "请填写答案", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // Blanks are joined with "||", so the inputs "a" and "b" are sent
                                // as "a||b". A question with zero blanks yields an empty string,
                                // which the check below rejects.
                                answer = TextUtils.join("||", fillBlankAnswer);
                                break;
                            default:
                                break;
                        }
                        // A null answer means no option was picked since the last load. An empty
                        // answer comes from deselecting the only pick, or from an unknown type.
                        if (answer == null || "".equals(answer)) {
                            Toast.makeText(TestingActivity.this, "请选择答案", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // querstionInfo is non-null here, because a null question leaves the
                        // answer empty and the handler returns above.
                        answerQuestionTask = new AnswerQuestionTask(TestingActivity.this, answer, querstionInfo.getId());
                        answerQuestionTask.executeOnExecutor(MethodUtil.getMyExecutor());
                        break;
                    case BUTTON_TYPE_TO_NEXT:
                        // The guard skips loading when the server reported no further question.
                        // Before loading, the content is blurred; LoadDataTask.onPostExecute
                        // removes the blur whether the load succeeds or fails.
                        if (!"0".equals(nextSequence)) {
                            Blurry.with(TestingActivity.this).radius(4).sampling(8).color(Color.argb(0x3E, 255, 255, 255)).async().animate().onto(contentLayout);
                            LoadDataTask loadDataTask = new LoadDataTask(TestingActivity.this, nextSequence);
                            loadDataTask.executeOnExecutor(MethodUtil.getMyExecutor());
                        }
                        break;
                    case BUTTON_TYPE_TO_FINISH:
                        supportFinishAfterTransition();
                        break;
                    default:
                        break;
                }
            }
        });
        // The first question starts in submit mode before it has loaded. Pressing the button now
        // finds querstionInfo null and only shows the "choose an answer" toast.
        currentButtonType = BUTTON_TYPE_TO_SUBMIT;
        nextBtn.setText("提交答案");

        simpleLoading = findViewById(R.id.simple_loading_view);
        //  读取题目内容
        LoadDataTask loadDataTask = new LoadDataTask(this, "1");
        loadDataTask.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * Shows the current selection while the user is still choosing, and hides any correct or wrong
     * mark left over from earlier.
     */
    private void setupChoiceMsg(String answer) {
        correctTagView.setVisibility(View.GONE);
        noticeMsgText.setVisibility(View.VISIBLE);
        noticeMsgText.setTextColor(Color.parseColor("#EACD76"));
        noticeMsgText.setText("选择答案：" + answer);
    }

    /**
     * Locks the inputs and sets answered before showing the result, so the answer can no longer be
     * changed once it has been graded.
     */
    private void setupCorrectMsg() {
        disableEditOptionViews();
        answered = true;
        correctTagView.setVisibility(View.VISIBLE);
        noticeMsgText.setVisibility(View.VISIBLE);
        correctTagView.setImageResource(R.mipmap.icn_correct);
        noticeMsgText.setTextColor(Color.parseColor("#EACD76"));
        noticeMsgText.setText("恭喜你，答对了！");
    }

    /**
     * Shows the server's correct answer and then marks the user's wrong input in a way that fits
     * the question type.
     */
    private void setupErrorMsg() {
        disableEditOptionViews();
        answered = true;
        correctTagView.setVisibility(View.VISIBLE);
        noticeMsgText.setVisibility(View.VISIBLE);
        correctTagView.setImageResource(R.mipmap.icn_wrong);
        noticeMsgText.setTextColor(Color.parseColor("#C83C23"));
        noticeMsgText.setText("正确答案：" + querstionInfo.getAnswer());
        switch (querstionInfo.getQuestionType()) {
            case 1:
                // A single-choice submit needs a non-empty singleOptionAnswer, and that is only
                // set together with this button, so the button is set here.
                singleOptionSelectedBtn.setBackgroundResource(R.drawable.option_error);
                break;
            case 2:
                // Only picks outside the comma-separated correct answer turn red. For example,
                // with the correct answer "A,C" and the picks A and B, only B is marked, and the
                // missed C is not highlighted.
                List<String> answers = Arrays.asList(TextUtils.split(querstionInfo.getAnswer(), ","));
                for (ParamButton button : multiOptionSelectedBtns.values()) {
                    if (!answers.contains(button.getKey())) {
                        button.setBackgroundResource(R.drawable.option_error);
                    }
                }

                break;
            case 3:
                trueOrFalseSelectedBtn.setBackgroundResource(R.drawable.option_error);
                break;
            case 4:
                try {
                    // The correct answer is split on two spaces and matched to the blank rows by
                    // index. If it has fewer parts than there are rows, get(i) throws, and the
                    // catch leaves the rows already checked marked while the rest stay unmarked.
                    List<String> correctAnswers = Arrays.asList(TextUtils.split(querstionInfo.getAnswer(), "  "));
                    for (int i = 0; i < optionsView.getChildCount(); i++) {
                        View childView = optionsView.getChildAt(i);
                        String correctAnswer = correctAnswers.get(i);
                        TextView title = (TextView) childView.findViewById(R.id.txt_item_title);
                        EditText editText = (EditText) childView.findViewById(R.id.edit_user_input);
                        if (!correctAnswer.equals(editText.getText().toString())) {
                            title.setTextColor(Color.parseColor("#C83C23"));
                            editText.setTextColor(Color.parseColor("#C83C23"));
                            editText.setBackgroundResource(R.drawable.test_input_error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also covers choice and true/false buttons, because those add*Optionviews methods store their
     * buttons in editOptionViews.
     */
    private void disableEditOptionViews() {
        for (View view : editOptionViews) {
            view.setEnabled(false);
        }
    }

    /**
     * Called after each graded answer. A nextSequence of "0" offers finish; any other value,
     * including null, offers the next question.
     */
    private void setupNextButtonStyle() {
        if ("0".equals(nextSequence)) {
            currentButtonType = BUTTON_TYPE_TO_FINISH;
            nextBtn.setText("完成答题");
        } else {
            currentButtonType = BUTTON_TYPE_TO_NEXT;
            nextBtn.setText("下一题");
        }
    }

    /**
     * Builds one button per map entry, in the map's key order, and labels it key, separator and
     * text. The key is stored on the ParamButton so setupErrorMsg can compare it with the correct
     * answer. A null map leaves the option area empty.
     */
    private void addChoiceOptionviews(final Map<String, String> optionsMap, final boolean single) {
        optionsView.removeAllViews();
        if (optionsMap == null) return;
        String[] keys = optionsMap.keySet().toArray(new String[optionsMap.keySet().size()]);
        buttons = new ArrayList<>();
        editOptionViews = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            View view = LinearLayout.inflate(this, R.layout.item_test_options, null);
            ParamButton button = (ParamButton) view.findViewById(R.id.btn_option);
            button.setBackgroundResource(R.drawable.option_btn_bg_selector);
            final String answerKey = keys[i];
            String answerValue = optionsMap.get(keys[i]);
            button.setKey(answerKey);
            button.setText(answerKey + "、" + answerValue);
            button.setTypeface(MethodUtil.getFontSTBlack());
            buttons.add(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParamButton btn = (ParamButton) v;
                    // The new state is taken from the clicked button before the single-choice
                    // branch clears every button. Clicking the selected option again therefore
                    // deselects it and sets the answer to "".
                    boolean selected = !btn.isSelected();
                    String message = "";
                    if (single) {
                        // Single choice: every button is cleared, then only the clicked one is set
                        // below. For example, with A selected, a click on B selects B, unselects A
                        // and sets the answer to B.
                        for (Button b : buttons) {
                            b.setSelected(false);
                        }
                        if (selected) {
                            singleOptionAnswer = answerKey;
                            singleOptionSelectedBtn = btn;
                        } else {
                            singleOptionSelectedBtn = null;
                            singleOptionAnswer = "";
                        }
                        message = singleOptionAnswer;
                    } else {
                        // Multiple choice keeps picks in click order. Clicking C and then A
                        // submits "C,A". Unclicking removes the key from both the list and the
                        // button map.
                        if (selected) {
                            multiOptionAnswers.add(answerKey);
                            multiOptionSelectedBtns.put(answerKey, btn);
                        } else {
                            multiOptionAnswers.remove(answerKey);
                            multiOptionSelectedBtns.remove(answerKey);
                        }
                        message = TextUtils.join("、", multiOptionAnswers);
                    }
                    btn.setSelected(selected);
                    setupChoiceMsg(message);
                }
            });
            editOptionViews.add(button);
            optionsView.addView(view);
        }
    }

    /**
     * Builds the two true/false buttons. A true pick is recorded as "1" and a false pick as "0".
     * Each button clears the other, so at most one stays selected, and clicking the selected one
     * again clears the answer to "".
     */
    private void addCheckOptionviews() {
        optionsView.removeAllViews();
        View view1 = LinearLayout.inflate(this, R.layout.item_test_options, null);
        final Button optionBtn1 = (Button) view1.findViewById(R.id.btn_option);
        optionBtn1.setBackgroundResource(R.drawable.option_btn_bg_selector);
        optionBtn1.setText("正确");
        View view2 = LinearLayout.inflate(this, R.layout.item_test_options, null);
        final Button optionBtn2 = (Button) view2.findViewById(R.id.btn_option);
        optionBtn2.setBackgroundResource(R.drawable.option_btn_bg_selector);
        optionBtn2.setText("错误");
        optionBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                boolean selected = !btn.isSelected();
                optionBtn2.setSelected(false);
                if (selected) {
                    trueOrFalseAnswer = "1";
                    trueOrFalseSelectedBtn = btn;
                    setupChoiceMsg("正确");
                } else {
                    trueOrFalseAnswer = "";
                    trueOrFalseSelectedBtn = null;
                    setupChoiceMsg("");
                }
                btn.setSelected(selected);
            }
        });
        optionsView.addView(view1);
        optionBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                boolean selected = !btn.isSelected();
                optionBtn1.setSelected(false);
                if (selected) {
                    trueOrFalseAnswer = "0";
                    trueOrFalseSelectedBtn = btn;
                    setupChoiceMsg("错误");
                } else {
                    trueOrFalseAnswer = "";
                    trueOrFalseSelectedBtn = null;
                    setupChoiceMsg("");
                }
                btn.setSelected(selected);
            }
        });
        optionsView.addView(view2);
        // Both buttons are stored so they are disabled once the answer has been graded.
        editOptionViews = new ArrayList<>();
        editOptionViews.add(optionBtn1);
        editOptionViews.add(optionBtn2);
    }

    /**
     * Builds one numbered input row per blank. Every row except the last gets the keyboard's next
     * action, which moves to the following blank; the last gets the done action. A count of zero
     * builds no rows.
     */
    private void addFillingOptionviews(int count) {
        optionsView.removeAllViews();
        editOptionViews = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = LinearLayout.inflate(this, R.layout.item_test_edit, null);
            TextView title = (TextView) view.findViewById(R.id.txt_item_title);
            EditText et = (EditText) view.findViewById(R.id.edit_user_input);
            title.setText((i + 1) + ".");
            title.setTypeface(MethodUtil.getFontSTBlack());
            et.setTypeface(MethodUtil.getFontSTBold());
            if (i == count - 1) {
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            editOptionViews.add(et);
            optionsView.addView(view);
        }
    }

    /**
     * The window background is chosen by topic through UIUtils, so each topic shows its own image
     * behind the quiz.
     */
    private void setupBG() {
        getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topic));
    }

    /**
     * Fetches the question at a given sequence number. The result goes into querstionInfo, plus an
     * options map for choice questions. On success, onPostExecute rebuilds the screen for that
     * question.
     */
    private class LoadDataTask extends BaseAsyncTask<Void, Void, Boolean> {

        private String sequence, errorMsg;
        private Map<String, String> options;

        /**
         * The loading view is shown in the constructor, which runs on the UI thread at each call
         * site. onPostExecute hides it again.
         */
        public LoadDataTask(Context context, String sequence) {
            super(context);
            this.sequence = sequence;
            simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.poetry-quiz.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                Call<ResponseBody> baseCall = api.queryQuestionInfo(preferenceUtil.getToken(),
                        "application/json", new QuestionInfoRequest("questionInfo", topic + "", (testType + 1) + "", sequence));
                // A null body throws here. The catch turns that, like any other failure, into
                // errorMsg.
                String response = baseCall.execute().body().string();
                querstionInfo = new Gson().fromJson(response, QuerstionInfoBaseResult.class);
                if (querstionInfo == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                // && binds tighter than ||, so the question counts as loaded if the server flags
                // success or if a non-empty title came back.
                if (querstionInfo.isSuccess() || querstionInfo.getTitle() != null && !"".equals(querstionInfo.getTitle())) {
                    if (querstionInfo.getQuestionType() == 1 || querstionInfo.getQuestionType() == 2) {
                        // Options exist only for choice questions. The same JSON is parsed again
                        // into the options type to read them, so for the other types options stays
                        // null.
                        QuerstionInfoOptionsResult optionsResult = new Gson().fromJson(response, QuerstionInfoOptionsResult.class);
                        options = optionsResult.getOptions();
                    }
                    return true;
                } else {
                    errorMsg = querstionInfo.getMessage();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The loading view and the blur are removed on failure too. On failure the old
            // question stays on screen and the button stays in next mode, so the user can try
            // again.
            simpleLoading.setVisibility(View.GONE);
            Blurry.delete(contentLayout);
            if (aBoolean) {
                // The previous question's answers and selections are cleared before the views are
                // rebuilt. Otherwise a stale pick could be submitted for the new question or
                // marked by setupErrorMsg.
                answered = false;
                singleOptionAnswer = null;
                trueOrFalseAnswer = null;
                multiOptionAnswers.clear();
                singleOptionSelectedBtn = null;
                trueOrFalseSelectedBtn = null;
                multiOptionSelectedBtns.clear();
                switch (querstionInfo.getQuestionType()) {
                    case 1:
                        questionTitleView.setText("单项选择题");
                        addChoiceOptionviews(options, true);
                        break;
                    case 2:
                        questionTitleView.setText("多项选择题");
                        addChoiceOptionviews(options, false);
                        break;
                    case 3:
                        questionTitleView.setText("判断题");
                        addCheckOptionviews();
                        break;
                    case 4:
                        questionTitleView.setText("填空题");
                        addFillingOptionviews(querstionInfo.getNumberOfSpaces());
                        break;
                    default:
                        questionTitleView.setText("");
                        break;
                }
                questionInfoView.setText(querstionInfo.getTitle());
                // Every newly loaded question starts in submit mode with no result mark.
                // nextSequence is only acted on after this question has been graded.
                nextSequence = querstionInfo.getNextSequence();
                currentButtonType = BUTTON_TYPE_TO_SUBMIT;
                correctTagView.setVisibility(View.GONE);
                noticeMsgText.setVisibility(View.GONE);
                nextBtn.setText("提交答案");
            } else {
                Toast.makeText(TestingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends the user's answer for one question id under a cancelable progress dialog. It then
     * shows either the graded result or an error dialog.
     */
    private class AnswerQuestionTask extends BaseAsyncTask<Void, Void, Boolean> {

        private String questionId, errorMsg;
        private String answerStr;
        private AnswerQuestionResult result;

        public AnswerQuestionTask(Context context, String answerStr, String questionId) {
            super(context);
            this.answerStr = answerStr;
            this.questionId = questionId;
            // Any dialog still open from an earlier submit is closed first, because the field is
            // about to point at the new progress dialog.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(TestingActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("提交中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The cancel button reaches the task through the field, because the listener
                    // is set up inside the task's own constructor.
                    if (answerQuestionTask != null) {
                        answerQuestionTask.cancel(true);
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
                        .baseUrl("https://api.poetry-quiz.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);
                Call<AnswerQuestionResult> answerCall = api.answerQuestion(preferenceUtil.getToken(),
                        "application/json", new AnswerQuestionRequest("answerQuestion", questionId, answerStr));
                // A null body is reported as an empty result. A non-success response keeps the
                // server's message for the error dialog.
                result = answerCall.execute().body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    return true;
                } else {
                    errorMsg = result.getMessage();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The field is cleared before the dialog is dismissed, so a cancel click arriving now
            // finds no task to cancel.
            answerQuestionTask = null;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (aBoolean) {
                // Only an isCorrect value of 1 counts as right. Any other value shows the correct
                // answer and marks the wrong input. Either way the button then moves on to next or
                // finish.
                if (result.getIsCorrect() == 1) {
                    setupCorrectMsg();
                } else {
                    setupErrorMsg();
                }
                setupNextButtonStyle();
            } else {
                // A failed submit leaves the button in submit mode and the inputs enabled, so the
                // user can close the error and submit again.
                pDialog = new SweetAlertDialog(TestingActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("提交失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled submit leaves the button in submit mode and the inputs untouched, so the
            // same answer can be sent again.
            answerQuestionTask = null;
        }

    }
}
