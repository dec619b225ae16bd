/*
 * Shows a paged list of test scores that can be filtered by school, grade and class drop-down
 * buttons and by a name search. Every filter change, search or pull-to-refresh goes through
 * onrefreshList, which resets to page 1 and starts a QueryTestResultTask; the footer click asks
 * for the next page the same way. The selected ids, pageindex and isloading are activity fields
 * shared between the main thread handlers and the tasks' onPostExecute. The filter menus read
 * lists cached in MyApplication, and when a list is not cached yet, one of three query tasks
 * fetches it, stores it in the cache and then opens the menu. Choosing a school clears the grade
 * and class, and choosing a grade clears the class.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.TestingResultRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.ClassListResult;
import com.miletro.poetry.entity.GradeListResult;
import com.miletro.poetry.entity.SchoolListRequest;
import com.miletro.poetry.entity.SchoolListResult;
import com.miletro.poetry.entity.TestRequest;
import com.miletro.poetry.entity.TestResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//成绩单
public class TestingResultActivity extends AppBaseActivity implements OnFooterViewClickListener {
    /**
     * Built on the first showSchoolMenu call and reused after that, so it keeps the schools the
     * cache held at that moment.
     */
    private PopupMenu schoolPopupMenu;
    /**
     * Loading overlay that is shown from onCreate until the first page arrives and again while a
     * filter list is fetched; each task's onPostExecute hides it.
     */
    private View simpleLoading;
    /**
     * Target of the blur that the three filter-list tasks add in their constructors and remove
     * with Blurry.delete in onPostExecute.
     */
    private FrameLayout mainLayout;

    /**
     * Read from the "topic" intent extra (1 when absent); it picks the window background and is
     * passed on to the correct-percent screen.
     */
    private int topic;
    /**
     * 1-based number of the last page requested. onrefreshList resets it to 1,
     * onFooterViewClick increments it and a failed page takes it back.
     */
    private int pageindex;

    /**
     * Set to true when a QueryTestResultTask is constructed and back to false in its
     * onPostExecute; onFooterViewClick returns early while it is true, but onrefreshList does not
     * check it.
     */
    private boolean isloading;
    private PullRefreshLayout refreshLayout;
    private TestingResultRVAdapter rvAdapter;
    private RecyclerView recyclerView;

    private EditText searchEdit;
    private Button selectSchoolBtn;
    private Button selectGradeBtn;
    private Button selectClassBtn;
    /**
     * 0 means nothing is chosen. The grade button refuses to open while the school id is 0, and
     * the class button refuses while the school or grade id is 0. Each id is sent to the server as
     * its decimal string, so "no filter" goes out as "0".
     */
    private int selectedSchoolId; //选择的学校id
    private int selectedGradeId; //选择的年级id
    private int selectedClassId;//选择的班级id


    /**
     * The views, adapter and listeners are all set up before the first load, which is posted with
     * a delay at the end, so the task's onPostExecute always finds refreshLayout and rvAdapter
     * assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_result);
        setTitleText("成绩单");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);

        this.topic = getIntent().getIntExtra("topic", 1);
        setupBG();
        this.searchEdit = (EditText) findViewById(R.id.edit_search);
        this.searchEdit.setTypeface(MethodUtil.getFontSTBold());

        // Any IME action, such as the search key, starts a fresh page-1 query with the current
        // text; returning false leaves the default editor handling in place.
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Shows the refresh spinner by hand, because only the pull gesture shows it on its
                // own; QueryTestResultTask.onPostExecute turns it off.
                TestingResultActivity.this.refreshLayout.setRefreshing(true);
                TestingResultActivity.this.onrefreshList();
                return false;
            }
        });

        ((ImageButton) findViewById(R.id.img_btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestingResultActivity.this.refreshLayout.setRefreshing(true);
                TestingResultActivity.this.onrefreshList();
            }
        });

        //正确率列表
        ((ImageButton) findViewById(R.id.btn_to_test_correct_percent)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The list stays empty, so the transition options carry no shared elements and
                // only the activity transition itself is applied.
                List<Pair<View, String>> pairs = new ArrayList<>();

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(TestingResultActivity.this,
                                pairs.toArray(new Pair[pairs.size()])
                        );
                intent = new Intent(TestingResultActivity.this, TestingCorrectPercentActivity.class);
                // The next screen gets the same topic, so it can use the same background choice.
                intent.putExtra("topic", topic);

                TestingResultActivity.this.startActivity(intent, options.toBundle());
            }
        });

        this.simpleLoading = findViewById(R.id.simple_loading_view);
        this.mainLayout = (FrameLayout) findViewById(R.id.ll_main);
        this.refreshLayout = (PullRefreshLayout) findViewById(R.id.prl_list);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_testing_result);
        this.rvAdapter = new TestingResultRVAdapter(this);
        this.rvAdapter.setOnFooterViewClickListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(rvAdapter);
        // An empty list is given to the adapter before any load so that later pages can be
        // appended through getItems() without a null check.
        this.rvAdapter.setItems(new ArrayList<TestResult.ResultItem>());
        this.rvAdapter.notifyDataSetChanged();

        this.refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already shown the spinner, so only the query is started
                // here.
                TestingResultActivity.this.onrefreshList();
            }
        });
        this.refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);

        setupDorpdownView();
        // Shown before the delayed first load; QueryTestResultTask.onPostExecute hides it whether
        // the load succeeds or fails.
        this.simpleLoading.setVisibility(View.VISIBLE);

        // The first page is requested 400 ms after onCreate through a Handler on the main thread,
        // so the task is started on that thread like every other call to onrefreshList.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TestingResultActivity.this.onrefreshList();
            }
        }, 400);
    }

    /**
     * Each button first checks the MyApplication cache for its list. When the list is missing, it
     * starts the matching query task, which caches the list and opens the menu itself; otherwise
     * the menu opens at once.
     */
    private void setupDorpdownView() {
        this.selectSchoolBtn = (Button) findViewById(R.id.btn_select_school);
        this.selectGradeBtn = (Button) findViewById(R.id.btn_select_grade);
        this.selectClassBtn = (Button) findViewById(R.id.btn_select_class);
        this.selectSchoolBtn.setTypeface(MethodUtil.getFontSTBold());
        this.selectGradeBtn.setTypeface(MethodUtil.getFontSTBold());
        this.selectClassBtn.setTypeface(MethodUtil.getFontSTBold());

        this.selectSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty school list counts as not loaded, so the fetch is started again.
                if (MyApplication.getInstance().getAllSchool().size() == 0) {
                    new QueryAllSchoolDataTask(TestingResultActivity.this).executeOnExecutor(MethodUtil.getMyExecutor());
                } else {
                    showSchoolMenu();
                }
            }
        });

        this.selectGradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TestingResultActivity.this.selectedSchoolId == 0) {
                    Toast.makeText(TestingResultActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Grades are cached per school and keyed by the school id as a string; null means
                // this school's grades have not been fetched yet.
                if (MyApplication.getInstance().getGrades("" + selectedSchoolId) == null) {
                    new QueryAllGradeDataTask(TestingResultActivity.this, TestingResultActivity.this.selectedSchoolId).executeOnExecutor(MethodUtil.getMyExecutor());
                } else {
                    showGradeMenu("" + selectedSchoolId);
                }
            }
        });

        this.selectClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Classes depend on both ids, so the menu needs a chosen school and a chosen
                // grade.
                if (TestingResultActivity.this.selectedSchoolId == 0 || TestingResultActivity.this.selectedGradeId == 0) {
                    Toast.makeText(TestingResultActivity.this, "请先选择学校和年级", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MyApplication.getInstance().getClasses("" + selectedSchoolId, "" + selectedGradeId) == null) {
                    new QueryAllClassDataTask(TestingResultActivity.this, TestingResultActivity.this.selectedSchoolId, TestingResultActivity.this.selectedGradeId)
                            .executeOnExecutor(MethodUtil.getMyExecutor());
                } else {
                    showClassMenu("" + selectedSchoolId, "" + selectedGradeId);
                }
            }
        });
    }

    /**
     * The menu is built only once from the cached schools. Each item id is a school id, so the
     * click handler can store item.getItemId() as the selection directly.
     */
    private void showSchoolMenu() {
        if (schoolPopupMenu == null) {
            List<SchoolListResult.School> data = MyApplication.getInstance().getAllSchool();
            Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
            schoolPopupMenu = new PopupMenu(wrapper, this.selectSchoolBtn);
            schoolPopupMenu.setGravity(Gravity.END);
            Menu menu = schoolPopupMenu.getMenu();
            // The fixed first entry has id 0, so choosing it sets selectedSchoolId back to 0 and
            // removes the school filter.
            menu.add(0, 0, 0, "按学校");
            menu.getItem(0).setChecked(true);
            for (int i = 0; i < data.size(); i++) {
                SchoolListResult.School school = data.get(i);
                // The item order is the list index, so the first school shares order 0 with the
                // fixed entry.
                menu.add(0, school.getSchoolId(), i, school.getName());
            }

            schoolPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    TestingResultActivity.this.selectSchoolBtn.setText(item.getTitle());
                    TestingResultActivity.this.selectedSchoolId = item.getItemId();
                    // Grade and class are cleared here, so ids that belong to the previous school
                    // are never sent together with the new one.
                    TestingResultActivity.this.selectGradeBtn.setText("按年级");
                    TestingResultActivity.this.selectedGradeId = 0;
                    item.setChecked(true);
                    TestingResultActivity.this.selectClassBtn.setText("按班级");
                    TestingResultActivity.this.selectedClassId = 0;
                    // The spinner is shown before the page-1 reload that runs with the new filter.
                    TestingResultActivity.this.refreshLayout.setRefreshing(true);
                    TestingResultActivity.this.onrefreshList();
                    return false;
                }
            });

            schoolPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // Undoes the highlight set after show(); this runs however the menu closes.
                    TestingResultActivity.this.selectSchoolBtn.setSelected(false);
                }
            });
        }
        schoolPopupMenu.show();
        this.selectSchoolBtn.setSelected(true);
    }

    /**
     * Rebuilt on every call from the grades cached for schoolid, unlike the school menu. The
     * caller must make sure that getGrades(schoolid) is not null.
     */
    private void showGradeMenu(String schoolid) {
        List<GradeListResult.Grade> data = MyApplication.getInstance().getGrades(schoolid);
        PopupMenu popupMenu = new PopupMenu(this, this.selectGradeBtn, Gravity.BOTTOM);
        Menu menu = popupMenu.getMenu();
        // Id 0 is the all-grades entry, and choosing it sets selectedGradeId to 0, which blocks
        // the class button again.
        menu.add(0, 0, 0, "按年级");
        for (int i = 0; i < data.size(); i++) {
            GradeListResult.Grade grade = data.get(i);
            menu.add(0, grade.getGradeId(), i, grade.getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TestingResultActivity.this.selectGradeBtn.setText(item.getTitle());
                // Only the class is reset; the school selection stays as it is.
                TestingResultActivity.this.selectedGradeId = item.getItemId();
                TestingResultActivity.this.selectClassBtn.setText("按班级");
                TestingResultActivity.this.selectedClassId = 0;
                TestingResultActivity.this.refreshLayout.setRefreshing(true);
                TestingResultActivity.this.onrefreshList();
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                TestingResultActivity.this.selectGradeBtn.setSelected(false);
            }
        });
        popupMenu.show();
        // Keeps the button highlighted while the menu is open; the dismiss listener clears it.
        this.selectGradeBtn.setSelected(true);
    }

    /**
     * Expects getClasses(schoolid, gradeid) to be non-null, which the callers ensure. It is rebuilt on
     * every call. Item ids are class ids, and the fixed entry has id 0 for all classes.
     */
    private void showClassMenu(String schoolid, String gradeid) {
        List<ClassListResult.Class> data = MyApplication.getInstance().getClasses(schoolid, gradeid);
        PopupMenu popupMenu = new PopupMenu(this, this.selectClassBtn, Gravity.BOTTOM);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 0, 0, "按班级");
        for (int i = 0; i < data.size(); i++) {
            ClassListResult.Class aClass = data.get(i);
            menu.add(0, aClass.getClassId(), i, aClass.getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TestingResultActivity.this.selectClassBtn.setText(item.getTitle());
                // The item id is the class id, or 0 for the fixed entry, which removes the class
                // filter.
                TestingResultActivity.this.selectedClassId = item.getItemId();
                TestingResultActivity.this.refreshLayout.setRefreshing(true);
                TestingResultActivity.this.onrefreshList();
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                TestingResultActivity.this.selectClassBtn.setSelected(false);
            }
        });
        popupMenu.show();
        this.selectClassBtn.setSelected(true);
    }

    /**
     * Loads the next page with the current filters. The isloading guard stops taps that come while
     * a page query is still running.
     */
    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        if (this.isloading)
            return;
        //加载更多

        this.pageindex++;

        // The filter ids and search text are copied as strings when the task is created, so
        // changes made while the request runs do not affect it.
        new QueryTestResultTask(this, this.pageindex, "" + this.selectedSchoolId, "" + this.selectedGradeId, "" + this.selectedClassId, this.searchEdit.getText().toString())
                .executeOnExecutor(MethodUtil.getMyExecutor());
        //虚拟键盘
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //刷新列表
    private void onrefreshList() {
        // Any change of filter or search starts again from page 1; onPostExecute then replaces the
        // adapter's list instead of appending to it.
        this.pageindex = 1;
        new QueryTestResultTask(this, this.pageindex, "" + this.selectedSchoolId, "" + this.selectedGradeId, "" + this.selectedClassId, this.searchEdit.getText().toString())
                .executeOnExecutor(MethodUtil.getMyExecutor());
        //虚拟键盘
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //设置背景
    private void setupBG() {
        // The background resource comes from the topic, so topic must be read before this is
        // called.
        this.getWindow().setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(this.topic));
    }

    /**
     * Fetches the classes of one school and grade, caches them in MyApplication and then opens the
     * class menu. The constructor runs on the main thread from the click handler and blurs the
     * screen and shows the overlay before the request starts.
     */
    private class QueryAllClassDataTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private List<ClassListResult.Class> items;
        private int schoolid;
        private int gradeid;

        public QueryAllClassDataTask(Context context, int schoolid, int gradeid) {
            super(context);
            this.schoolid = schoolid;
            this.gradeid = gradeid;
            // Blur with radius 4 and sampling 8 and a translucent white tint over mainLayout;
            // Blurry.delete in onPostExecute removes it.
            Blurry.with(TestingResultActivity.this).radius(4).sampling(8).color(Color.argb(62, 255, 255, 255)).async().animate().onto(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit client is built on each run, inside the try, so a failure while
                // building it also ends up in errorMsg.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api service = retrofit.create(Api.class);
                // The request is tagged "getGradeClass" and carries the school and grade ids as
                // strings along with the saved token.
                Call<ClassListResult> call = service.queryAllClass(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getGradeClass", "" + this.schoolid, "" + this.gradeid));
                // call.execute() is synchronous, which is why it runs in doInBackground; Retrofit
                // gives a null body for a non-2xx response, and that case is handled just below.
                Response<ClassListResult> response = call.execute();
                ClassListResult result = response.body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    // A successful reply without items is stored as an empty list, so the cache
                    // and the menu always get a non-null list.
                    if (result.getItems() == null) {
                        items = new ArrayList<>();
                    } else {
                        items = result.getItems();
                    }
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a timeout, becomes errorMsg through
                // ValidUtil.exceptionStr, and the task reports failure.
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Blurry.delete(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.GONE);
            if (result) {
                // The list is cached before the menu is shown, so showClassMenu finds it and the
                // next tap does not need another fetch.
                MyApplication.getInstance().addClass("" + this.schoolid, "" + this.gradeid, items);
                TestingResultActivity.this.showClassMenu("" + this.schoolid, "" + this.gradeid);
            } else {
                // A message that contains "timeout", in any case, is replaced by a fixed timeout
                // toast; any other message is shown as it is.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(TestingResultActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(TestingResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as the class task, for the grades of one school; the list is cached by school id
     * and the grade menu opens afterwards.
     */
    private class QueryAllGradeDataTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private List<GradeListResult.Grade> items;
        private int schoolid;

        public QueryAllGradeDataTask(Context context, int schoolid) {
            super(context);
            this.schoolid = schoolid;
            Blurry.with(TestingResultActivity.this).radius(4).sampling(8).color(Color.argb(62, 255, 255, 255)).async().animate().onto(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api service = retrofit.create(Api.class);
                Call<GradeListResult> call = service.queryAllGrade(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getSchoolGrade", "" + this.schoolid, null));
                Response<GradeListResult> response = call.execute();
                GradeListResult result = response.body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    if (result.getItems() == null) {
                        items = new ArrayList<>();
                    } else {
                        items = result.getItems();
                    }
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Blurry.delete(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.GONE);
            if (result) {
                // Cached under the school id string that the grade button later looks up.
                MyApplication.getInstance().addGrade("" + this.schoolid, items);
                TestingResultActivity.this.showGradeMenu("" + this.schoolid);
            } else {
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(TestingResultActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(TestingResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches every school once for the school menu. It runs only while the cached school list is
     * empty and stores the result with setAllSchool.
     */
    private class QueryAllSchoolDataTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private List<SchoolListResult.School> items;

        public QueryAllSchoolDataTask(Context context) {
            super(context);
            Blurry.with(TestingResultActivity.this).radius(4).sampling(8).color(Color.argb(62, 255, 255, 255)).async().animate().onto(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api service = retrofit.create(Api.class);
                Call<SchoolListResult> call = service.queryAllSchool(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getAllSchool", null, null));
                Response<SchoolListResult> response = call.execute();
                SchoolListResult schoolResult = response.body();

                if (schoolResult == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (schoolResult.isSuccess()) {
                    if (schoolResult.getItems() == null) {
                        items = new ArrayList<>();
                    } else {
                        items = schoolResult.getItems();
                    }

                    return true;
                } else {

                    errorMsg = schoolResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Blurry.delete(TestingResultActivity.this.mainLayout);
            TestingResultActivity.this.simpleLoading.setVisibility(View.GONE);
            if (result) {
                // The cache is filled first, because showSchoolMenu builds its menu from
                // getAllSchool.
                MyApplication.getInstance().setAllSchool(items);
                TestingResultActivity.this.showSchoolMenu();
            } else {
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(TestingResultActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(TestingResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries one page of scores for the filters and search text copied at construction. On
     * success, page 1 replaces the adapter's list and later pages are appended to it.
     */
    private class QueryTestResultTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private int currentPage;
        private String schoolId;
        private String gradeId;
        private String classId;
        private String searchName;

        private List<TestResult.ResultItem> items;

        public QueryTestResultTask(Context context, int currentPage, String schoolId, String gradeId, String classId, String searchName) {
            super(context);
            this.currentPage = currentPage;
            this.schoolId = schoolId;
            this.gradeId = gradeId;
            this.classId = classId;
            this.searchName = searchName;
            // Set here on the main thread, before executeOnExecutor, so a footer tap that comes
            // right after is already ignored.
            TestingResultActivity.this.isloading = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create()).build();
                Api service = retrofit.create(Api.class);
                Call<TestResult> call = service.queryTestResult(preferenceUtil.getToken(), "application/json",
                        new TestRequest("memberScore", schoolId, gradeId, classId, searchName, "15", "" + this.currentPage));
                Response<TestResult> response = call.execute();
                TestResult result = response.body();

                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    if (result.getItems() == null) {
                        items = new ArrayList<>();
                    } else {
                        items = result.getItems();
                    }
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // This hides the overlay left from onCreate after the first load; for later loads it
            // is already hidden.
            TestingResultActivity.this.simpleLoading.setVisibility(View.GONE);
            TestingResultActivity.this.isloading = false;
            TestingResultActivity.this.refreshLayout.setRefreshing(false); //刷新完毕
            // Ends the footer's loading state and clears the spinner on success and on failure
            // alike.
            TestingResultActivity.this.rvAdapter.finishLoad(); //加载完毕
            if (result) {
                if (currentPage > 1) {
                    // Appends in place to the list the adapter already holds, so earlier pages
                    // stay above the new rows.
                    TestingResultActivity.this.rvAdapter.getItems().addAll(items);
                } else {
                    TestingResultActivity.this.rvAdapter.setItems(items);
                }
                // a full page (15 items) means more may follow
                if (items.size() == Const.PAGE_SIZE) {
                    TestingResultActivity.this.rvAdapter.setUseFooter(true);
                } else {
                    // A shorter or empty page hides the footer, so no further page can be asked
                    // for until the next refresh. For example, 7 items on page 3 end the list.
                    TestingResultActivity.this.rvAdapter.setUseFooter(false);
                }

                TestingResultActivity.this.rvAdapter.notifyDataSetChanged();
            } else {
                // The failed page is asked for again by the next tap on the footer.
                if (TestingResultActivity.this.pageindex == currentPage) {
                    // Example: if page 3 fails while pageindex is still 3, pageindex goes back to
                    // 2 and the next footer tap asks for 3 again. If a refresh has reset pageindex
                    // to 1 in the meantime, the values differ and the counter is left alone.
                    TestingResultActivity.this.pageindex--;
                }
                // Failures use the same timeout check and toast as the filter-list tasks, and the
                // adapter's current list is left unchanged.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(TestingResultActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(TestingResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
