/*
 * Shows three paged lists from the server: a hot list and a popularity list behind two tabs, and a
 * member list filtered by school, grade and class that replaces the tabs while the filter icon is
 * selected. Each list is loaded by its own background task, which raises a loading flag in its
 * constructor and clears it in onPostExecute; refresh, footer taps and class choices read that
 * flag and the page counter before starting a new task. Footer taps advance a list's page counter,
 * a refresh resets it to 1, and a failure steps it back. School, grade and class lists are cached
 * in MyApplication and fetched only on demand, under a blurred loading overlay, before their popup
 * menu opens. For the filter list, the last task started is kept in filterTask so results from
 * superseded queries are dropped.
 */
package com.miletro.poetry.activity.readcloud;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.ReadCloudFilterRVAdapter;
import com.miletro.poetry.adapter.ReadCloudHotRVAdapter;
import com.miletro.poetry.adapter.ReadCloudTopsRVAdapter;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.ClassListResult;
import com.miletro.poetry.entity.FilterListRequest;
import com.miletro.poetry.entity.FilterListResult;
import com.miletro.poetry.entity.GradeListResult;
import com.miletro.poetry.entity.HotListRequest;
import com.miletro.poetry.entity.HotListResult;
import com.miletro.poetry.entity.SchoolListRequest;
import com.miletro.poetry.entity.SchoolListResult;
import com.miletro.poetry.entity.TopsListRequest;
import com.miletro.poetry.entity.TopsListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnFooterViewClickListener so the footer taps of all three adapters come back to one
 * method, which tells the lists apart by comparing adapter identity.
 */
public class ReadCloudActivity extends AppBaseActivity implements OnFooterViewClickListener{

    public static final int DISPLAY_TYPE_HOT = 0;
    public static final int DISPLAY_TYPE_RQ = 1;


    private PullRefreshLayout hotRefreshLayout;
    private PullRefreshLayout topsRefreshLayout;
    private PullRefreshLayout filterRefreshLayout;
    private RecyclerView recyclerView;
    private ReadCloudHotRVAdapter rvAdapter;

    private RecyclerView topsRecyclerView;
    private ReadCloudTopsRVAdapter topsRvAdapter;

    private RecyclerView filterRecyclerView;
    private ReadCloudFilterRVAdapter filterRvAdapter;
    private View simpleLoading;
    private FrameLayout mainLayout;
    private Button hotBtn;
    private Button selectSchoolBtn;
    private Button selectGradeBtn;
    private Button selectClassBtn;
    private View tabView;
    private View dropdownView;
    private Button rqBtn;
    /**
     * Page counters hold the last page number requested for each list; they start at 1 and always
     * move together with the task that loads that page.
     */
    private int hotCurrentPage = 1;
    private int topsCurrentPage = 1;
    private int filterCurrentPage = 1;
    /**
     * Raised by each task's constructor and cleared in its onPostExecute, so a refresh or footer
     * tap that arrives mid-load does not start a second request for the same list.
     */
    private boolean isloadingHot;
    private boolean isloadingTops;
    /**
     * Visibility of the hot and tops layouts, saved when the filter view opens and restored when
     * it closes, so the tab shown before returns.
     */
    private int hotLayoutVisibility;
    private int topsLayoutVisibility;
    /**
     * Lets the popularity list load lazily on the first switch to its tab; after that, only a
     * pull-to-refresh reloads it.
     */
    private boolean topsListHasLoad;
    private boolean isloadingFilter;
    /** The filter query started last; only its result reaches the list. */
    private QueryFilterListTask filterTask;
    /**
     * Current filter selection. 0 means nothing chosen, because each menu's header item also has
     * id 0, so picking the header resets the selection. Changing the school resets the grade and
     * class, and changing the grade resets the class.
     */
    private int selectedSchoolId;
    private int selectedGradeId;
    private int selectedClassId;
    /**
     * Built on first use from the cached school list and reused afterwards, unlike the grade and
     * class menus, which are rebuilt on each call.
     */
    private PopupMenu schoolPopupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_cloud);
        setTitleText("朗读会");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        getWindow().setBackgroundDrawableResource(R.drawable.read_cloud_bg);


        hotRefreshLayout = (PullRefreshLayout) findViewById(R.id.prl_hot_list);
        hotRefreshLayout.setColorSchemeColors(Color.WHITE, Color.parseColor("#EEEEEE"), Color.WHITE, Color.parseColor("#EEEEEE"));

        topsRefreshLayout = (PullRefreshLayout) findViewById(R.id.prl_tops_list);
        topsRefreshLayout.setColorSchemeColors(Color.WHITE, Color.parseColor("#EEEEEE"), Color.WHITE, Color.parseColor("#EEEEEE"));

        filterRefreshLayout = (PullRefreshLayout) findViewById(R.id.prl_filter_list);
        filterRefreshLayout.setColorSchemeColors(Color.WHITE, Color.parseColor("#EEEEEE"), Color.WHITE, Color.parseColor("#EEEEEE"));

        simpleLoading = findViewById(R.id.simple_loading_view);
        mainLayout = (FrameLayout) findViewById(R.id.frame_main);
        hotBtn = (Button) findViewById(R.id.btn_hot);
        rqBtn = (Button) findViewById(R.id.btn_rq);
        hotBtn.setTypeface(MethodUtil.getFontSTBlack());
        rqBtn.setTypeface(MethodUtil.getFontSTBlack());

        // The hot tab starts selected because the hot list is the one loaded at startup.
        hotBtn.setSelected(true);

        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotBtnClicked();

            }
        });

        rqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rqBtnClicked();
            }
        });

        tabView = findViewById(R.id.ll_tab);
        dropdownView = findViewById(R.id.ll_dorp_down);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        rvAdapter = new ReadCloudHotRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
        // Each adapter starts with an empty ArrayList rather than none, so a later
        // getItems().addAll in a task's onPostExecute has a mutable list to add to.
        rvAdapter.setItems(new ArrayList<HotListResult.HotItem>());
        rvAdapter.notifyDataSetChanged();

        topsRecyclerView = (RecyclerView) findViewById(R.id.rv_tops);
        topsRvAdapter = new ReadCloudTopsRVAdapter(this);
        topsRvAdapter.setOnFooterViewClickListener(this);
        topsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        topsRecyclerView.setAdapter(topsRvAdapter);
        topsRvAdapter.setItems(new ArrayList<TopsListResult.TopsItem>());
        topsRvAdapter.notifyDataSetChanged();

        filterRecyclerView = (RecyclerView) findViewById(R.id.rv_filter);
        filterRvAdapter = new ReadCloudFilterRVAdapter(this);
        filterRvAdapter.setOnFooterViewClickListener(this);
        filterRvAdapter.setItems(new ArrayList<FilterListResult.FilterItem>());
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        filterRecyclerView.setAdapter(filterRvAdapter);

        // Toggles between the tab lists and the school/grade/class filter list
        ImageView filterImg = (ImageView) findViewById(R.id.img_filter);
        filterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon's selected state, and that state decides which branch runs: the
                // filter view opens when it becomes selected and closes when it is cleared.
                v.setSelected(!v.isSelected());
                if(v.isSelected()) {
                    dropdownView.setVisibility(View.VISIBLE);
                    tabView.setVisibility(View.GONE);
                    // The current visibilities are recorded before both are hidden; otherwise
                    // closing the filter view could not tell which tab had been showing.
                    hotLayoutVisibility = hotRefreshLayout.getVisibility();
                    topsLayoutVisibility = topsRefreshLayout.getVisibility();
                    hotRefreshLayout.setVisibility(View.GONE);
                    topsRefreshLayout.setVisibility(View.GONE);
                    filterRefreshLayout.setVisibility(View.VISIBLE);
                }else{
                    dropdownView.setVisibility(View.GONE);
                    tabView.setVisibility(View.VISIBLE);
                    hotRefreshLayout.setVisibility(hotLayoutVisibility);
                    topsRefreshLayout.setVisibility(topsLayoutVisibility);
                    filterRefreshLayout.setVisibility(View.GONE);
                }
            }
        });

        hotRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefreshHotList();
            }
        });
        hotRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        // onrefreshHotList does not turn the indicator on itself, so it is turned on here for the
        // first load started at the end of onCreate.
        hotRefreshLayout.setRefreshing(true);

        topsRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefreshTopsList();
            }
        });
        topsRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);

        filterRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefreshFilterList();
            }
        });
        filterRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);

        selectSchoolBtn = (Button) findViewById(R.id.btn_select_school);
        selectGradeBtn = (Button) findViewById(R.id.btn_select_grade);
        selectClassBtn = (Button) findViewById(R.id.btn_select_class);

        selectSchoolBtn.setTypeface(MethodUtil.getFontSTBold());
        selectGradeBtn.setTypeface(MethodUtil.getFontSTBold());
        selectClassBtn.setTypeface(MethodUtil.getFontSTBold());

        selectSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty school cache is treated as not yet fetched, so if the server returns no
                // schools, every tap fetches again. On success the task opens the menu itself.
                if(MyApplication.getInstance().getAllSchool().size() == 0){
                    new QueryAllSchoolDataTask(ReadCloudActivity.this).executeOnExecutor(MethodUtil.getMyExecutor());
                }else{
                    showSchoolMenu();
                }
            }
        });

        selectGradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedSchoolId == 0){
                    Toast.makeText(ReadCloudActivity.this,"请先选择学校",Toast.LENGTH_SHORT).show();
                }else {
                    // The grade cache is keyed by the school id as a string. null means this
                    // school has not been fetched, while an empty list that was fetched is kept
                    // and shown as a menu with only its header.
                    if (MyApplication.getInstance().getGrades(selectedSchoolId + "") == null) {
                        new QueryAllGradeDataTask(ReadCloudActivity.this, selectedSchoolId).executeOnExecutor(MethodUtil.getMyExecutor());
                    } else {
                        showGradeMenu(selectedSchoolId + "");
                    }
                }
            }
        });

        selectClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedSchoolId == 0 || selectedGradeId == 0){
                    Toast.makeText(ReadCloudActivity.this,"请先选择学校和年级",Toast.LENGTH_SHORT).show();
                }else{
                    // Classes are cached per school and grade pair, and null again means not yet
                    // fetched. Both ids must be nonzero, which the check above guarantees.
                    if(MyApplication.getInstance().getClasses(selectedSchoolId + "",selectedGradeId + "") == null){
                        new QueryAllClassDataTask(ReadCloudActivity.this,selectedSchoolId,selectedGradeId)
                                .executeOnExecutor(MethodUtil.getMyExecutor());
                    }else{
                        showClassMenu(selectedSchoolId + "",selectedGradeId + "");
                    }
                }
            }
        });

        // Loads page 1 of the hot list. The indicator turned on above is turned off by the task's
        // onPostExecute.
        onrefreshHotList();

    }

    /**
     * On the first call, builds the menu from whatever school list is cached at that moment, with
     * a header item of id 0 followed by one item per school, using the school id as the item id
     * and the list index as the order. Later calls show the same menu again.
     */
    private void showSchoolMenu() {
        if(schoolPopupMenu == null) {
            final List<SchoolListResult.School> allSchool = MyApplication.getInstance().getAllSchool();
            ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.popupMenuStyle);
            schoolPopupMenu = new PopupMenu(context, selectSchoolBtn);
            schoolPopupMenu.setGravity(Gravity.END);
            schoolPopupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, "按学校");
            schoolPopupMenu.getMenu().getItem(0).setChecked(true);
            for (int i = 0; i < allSchool.size(); i++) {
                SchoolListResult.School school = allSchool.get(i);
                schoolPopupMenu.getMenu().add(Menu.NONE, school.getSchoolId(), i, school.getName());
            }
            schoolPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    selectSchoolBtn.setText(item.getTitle());
                    // Picking the header sets the id to 0, and the grade button then refuses to
                    // open until a school is chosen.
                    selectedSchoolId = item.getItemId();
                    selectGradeBtn.setText("按年级");
                    selectedGradeId = 0;
                    item.setChecked(true);
                    selectClassBtn.setText("按班级");
                    // Resetting the class to 0 also makes any filter query still running for the
                    // old class drop its result, because the query's own class id no longer
                    // matches.
                    selectedClassId = 0;
                    // The filter list is cleared but no query starts here; a query starts only
                    // once a class is picked.
                    filterRvAdapter.setItems(new ArrayList<FilterListResult.FilterItem>());
                    filterRvAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            schoolPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // Undoes the setSelected(true) done when the menu was shown, so the button
                    // looks pressed only while its menu is open.
                    selectSchoolBtn.setSelected(false);
                }
            });
        }

        schoolPopupMenu.show();
        selectSchoolBtn.setSelected(true);
    }

    /**
     * Expects the grades for this school to be cached already: both callers check the cache or
     * have just filled it. A new menu is built on every call, headed by an item with id 0.
     */
    private void showGradeMenu(String schoolId) {
        List<GradeListResult.Grade> grades = MyApplication.getInstance().getGrades(schoolId);
        PopupMenu popupMenu = new PopupMenu(this,selectGradeBtn, Gravity.BOTTOM);
        popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, "按年级");
        for(int i=0;i<grades.size();i++){
            GradeListResult.Grade grade = grades.get(i);
            popupMenu.getMenu().add(Menu.NONE, grade.getGradeId(), i, grade.getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectGradeBtn.setText(item.getTitle());
                // A new grade makes the old class meaningless, so the class and the list are
                // reset. The school selection is left unchanged.
                selectedGradeId = item.getItemId();
                selectClassBtn.setText("按班级");
                selectedClassId = 0;
                filterRvAdapter.setItems(new ArrayList<FilterListResult.FilterItem>());
                filterRvAdapter.notifyDataSetChanged();
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                selectGradeBtn.setSelected(false);
            }
        });
        popupMenu.show();
        selectGradeBtn.setSelected(true);
    }

    /**
     * Expects the classes for this school and grade to be cached, and follows the same pattern as
     * the grade menu: a header with id 0, then one item per class keyed by its class id.
     */
    private void showClassMenu(String schoolId, String gradeId) {
        List<ClassListResult.Class> classes = MyApplication.getInstance().getClasses(schoolId, gradeId);
        PopupMenu popupMenu = new PopupMenu(this,selectClassBtn, Gravity.BOTTOM);
        popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, "按班级");
        for(int i=0;i<classes.size();i++){
            ClassListResult.Class aClass = classes.get(i);
            popupMenu.getMenu().add(Menu.NONE, aClass.getClassId(), i, aClass.getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectClassBtn.setText(item.getTitle());
                selectedClassId = item.getItemId();
                // A real class turns on the indicator and loads page 1 for it. The header, with id
                // 0, just empties the list without asking the server.
                if(selectedClassId != 0){
                    filterRefreshLayout.setRefreshing(true);
                    onrefreshFilterList();
                }else{
                    filterRvAdapter.setItems(new ArrayList<FilterListResult.FilterItem>());
                    filterRvAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                selectClassBtn.setSelected(false);
            }
        });
        popupMenu.show();
        selectClassBtn.setSelected(true);
    }

    private void onrefreshHotList() {
        // A refresh during a load is ignored rather than queued. The running task's onPostExecute
        // still stops the indicator the pull turned on.
        if(!isloadingHot){
            hotCurrentPage = 1;
            new QueryHotDataTask(this,hotCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

    private void onrefreshTopsList() {
        if(!isloadingTops){
            topsCurrentPage = 1;
            new QueryTopsDataTask(this,topsCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

    private void onrefreshFilterList(){
        // A query still running for another class does not hold back the one for the class now
        // chosen.
        if(!isloadingFilter || filterTask.classId != selectedClassId){
            filterCurrentPage = 1;
            new QueryFilterListTask(this,filterCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
        }
    }

    /**
     * Only toggles tab state and visibility; the hot list is not reloaded, since it was loaded in
     * onCreate and is refreshed by pulling.
     */
    private void hotBtnClicked() {
        hotBtn.setSelected(true);
        rqBtn.setSelected(false);
        hotRefreshLayout.setVisibility(View.VISIBLE);
        topsRefreshLayout.setVisibility(View.GONE);
    }

    private void rqBtnClicked() {
        hotBtn.setSelected(false);
        rqBtn.setSelected(true);
        hotRefreshLayout.setVisibility(View.GONE);
        topsRefreshLayout.setVisibility(View.VISIBLE);
        // The flag is set before the load starts, so switching tabs again while the first load
        // runs does not start another.
        if(!topsListHasLoad) {
            topsListHasLoad = true;
            topsRefreshLayout.setRefreshing(true);
            onrefreshTopsList();
        }
    }

    /**
     * Increments the matching page counter before starting the task, so the task asks for the next
     * page. Example: the hot list shows pages 1 and 2, a tap asks for page 3, and if page 3 fails
     * the counter drops back to 2, so the next tap asks for 3 again. A tap during a load of the
     * same list is ignored.
     */
    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        if(adapter == rvAdapter){
            if(!isloadingHot) {
                hotCurrentPage += 1;
                new QueryHotDataTask(this, hotCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
            }
        }else if(adapter == topsRvAdapter){
            if(!isloadingTops) {
                topsCurrentPage += 1;
                new QueryTopsDataTask(this, topsCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
            }
        }else if(adapter == filterRvAdapter){
            if(!isloadingFilter) {
                filterCurrentPage += 1;
                // The new filter task takes its class from selectedClassId when it is built, so it
                // pages through the class now selected.
                new QueryFilterListTask(this, filterCurrentPage).executeOnExecutor(MethodUtil.getMyExecutor());
            }
        }
    }

    /**
     * Loads one page of the hot list. The constructor runs on the calling thread and raises
     * isloadingHot at once. doInBackground posts the request and leaves either items or errorMsg
     * behind. onPostExecute merges the page into the adapter or reports the error.
     */
    private class QueryHotDataTask extends BaseAsyncTask<Void,Void,Boolean>{

        private int currentPage;
        private List<HotListResult.HotItem> items;
        private String errorMsg;

        public QueryHotDataTask(Context context,int currentPage) {
            super(context);
            this.currentPage = currentPage;
            // Raised here rather than when the task starts running, so the flag is already set
            // between construction and execution on the executor.
            isloadingHot = true;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // The request asks for the "hot" list with a page size of "15" and the page number
                // as a string, and sends the token from preferences along with a JSON content
                // type.
                Response<HotListResult> res = retrofit.create(Api.class).queryHotList(preferenceUtil.getToken(), "application/json",
                        new HotListRequest("hot", "15",currentPage + "")).execute();
                HotListResult result = res.body();
                // Retrofit gives a null body when the HTTP status is not successful, so that case
                // becomes the generic message from resources.
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    // Missing items on a successful reply count as an empty page, so onPostExecute
                    // still runs its success path and hides the footer.
                    items = result.getItems() == null ? new ArrayList<HotListResult.HotItem>() : result.getItems();
                    return true;
                }else{
                    // A reply the server marks as failed keeps its message and falls through to
                    // return false.
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                // Any exception, whether network or parsing, is turned into a message, so
                // onPostExecute always gets a Boolean and never sees a thrown error.
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The flag, the indicator and the footer's loading state are cleared whatever the
            // outcome, so the list can be refreshed or paged again after a failure.
            isloadingHot = false;
            hotRefreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();
            if(success) {
                // Later pages are appended, while page 1 replaces the list, so a refresh drops all
                // pages loaded before it.
                if (currentPage > 1) {
                    rvAdapter.getItems().addAll(items);
                }else{
                    rvAdapter.setItems(items);
                }

                // The footer is kept only when a full page of Const.PAGE_SIZE items came back; a
                // shorter page is taken as the last one.
                if (items.size() == Const.PAGE_SIZE) {
                    rvAdapter.setUseFooter(true);
                }else{
                    rvAdapter.setUseFooter(false);
                }
                rvAdapter.notifyDataSetChanged();
            }else{
                // The failed page is asked for again by the next tap on the footer.
                if (hotCurrentPage == currentPage) {
                    // The counter is stepped back only while it still points at the page that
                    // failed.
                    hotCurrentPage--;
                }
                // The match is case-insensitive, so any error text containing "timeout" gets the
                // fixed retry message. Other errors show their text as it is.
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads one page of the popularity list in the same way as the hot task, but with the
     * "popularity" list type and the tops flag, counter and adapter.
     */
    private class QueryTopsDataTask extends BaseAsyncTask<Void,Void,Boolean>{

        private int currentPage;
        private String errorMsg;
        private List<TopsListResult.TopsItem> items;

        public QueryTopsDataTask(Context context,int currentPage) {
            super(context);
            this.currentPage = currentPage;
            isloadingTops = true;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Response<TopsListResult> res = retrofit.create(Api.class).queryTopsList(preferenceUtil.getToken(), "application/json",
                        new TopsListRequest("popularity", "15",currentPage + "")).execute();
                TopsListResult result = res.body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    items = result.getItems() == null ? new ArrayList<TopsListResult.TopsItem>() : result.getItems();
                    return true;
                }else{
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            isloadingTops = false;
            topsRefreshLayout.setRefreshing(false);
            topsRvAdapter.finishLoad();
            if(success) {
                if (currentPage > 1) {
                    topsRvAdapter.getItems().addAll(items);
                }else{
                    topsRvAdapter.setItems(items);
                }

                if (items.size() == Const.PAGE_SIZE) {
                    topsRvAdapter.setUseFooter(true);
                }else{
                    topsRvAdapter.setUseFooter(false);
                }
                topsRvAdapter.notifyDataSetChanged();
            }else{
                if (topsCurrentPage == currentPage) {
                    topsCurrentPage--;
                }
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class QueryAllSchoolDataTask extends BaseAsyncTask<Void,Void,Boolean>{

        private String errorMsg;
        private List<SchoolListResult.School> items;

        public QueryAllSchoolDataTask(Context context) {
            super(context);
            // Blurs the main layout and shows the loading view as soon as the task is built.
            // onPostExecute removes both, whether the fetch succeeded or failed.
            Blurry.with(ReadCloudActivity.this).radius(4).sampling(8).color(Color.argb(62,255,255,255)).async().animate().onto(mainLayout);
            simpleLoading.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Response<SchoolListResult> res = retrofit.create(Api.class).queryAllSchool(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getAllSchool", null,null)).execute();
                SchoolListResult result = res.body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    items = result.getItems() == null ? new ArrayList<SchoolListResult.School>() : result.getItems();
                    return true;
                }else{
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Blurry.delete(mainLayout);
            simpleLoading.setVisibility(View.GONE);
            if(success) {
                // Caches the list for the whole app before opening the menu, so the first tap on
                // the school button completes once the fetch returns, and later taps skip the
                // network.
                MyApplication.getInstance().setAllSchool(items);
                showSchoolMenu();
            }else{
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the grades of one school. The school id is captured at construction, so the result
     * is cached and shown for the school requested, whatever is selected by the time it returns.
     */
    private class QueryAllGradeDataTask extends BaseAsyncTask<Void,Void,Boolean>{

        private String errorMsg;
        private List<GradeListResult.Grade> items;
        private int schoolid;

        public QueryAllGradeDataTask(Context context,int schoolid) {
            super(context);
            this.schoolid = schoolid;
            Blurry.with(ReadCloudActivity.this).radius(4).sampling(8).color(Color.argb(62,255,255,255)).async().animate().onto(mainLayout);
            simpleLoading.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Response<GradeListResult> res = retrofit.create(Api.class).queryAllGrade(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getSchoolGrade",schoolid + "",null)).execute();
                GradeListResult result = res.body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    items = result.getItems() == null ? new ArrayList<GradeListResult.Grade>() : result.getItems();
                    return true;
                }else{
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Blurry.delete(mainLayout);
            simpleLoading.setVisibility(View.GONE);
            if(success) {
                // Cached under the requested school, and a fetched empty list is also cached, so
                // the menu opens without fetching again on later taps.
                MyApplication.getInstance().addGrade(schoolid + "",items);
                showGradeMenu(schoolid + "");
            }else{
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the classes of one school and grade pair, with both ids captured at construction,
     * and caches the result under that pair before opening the class menu.
     */
    private class QueryAllClassDataTask extends BaseAsyncTask<Void,Void,Boolean>{

        private String errorMsg;
        private List<ClassListResult.Class> items;
        private int schoolid;
        private int gradeid;

        public QueryAllClassDataTask(Context context,int schoolid,int gradeid) {
            super(context);
            this.schoolid = schoolid;
            this.gradeid = gradeid;
            Blurry.with(ReadCloudActivity.this).radius(4).sampling(8).color(Color.argb(62,255,255,255)).async().animate().onto(mainLayout);
            simpleLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Response<ClassListResult> res = retrofit.create(Api.class).queryAllClass(preferenceUtil.getToken(), "application/json",
                        new SchoolListRequest("getGradeClass",schoolid + "",gradeid + "")).execute();
                ClassListResult result = res.body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    items = result.getItems() == null ? new ArrayList<ClassListResult.Class>() : result.getItems();
                    return true;
                }else{
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Blurry.delete(mainLayout);
            simpleLoading.setVisibility(View.GONE);
            if(success) {
                MyApplication.getInstance().addClass(schoolid + "",gradeid + "",items);
                showClassMenu(schoolid + "",gradeid + "");
            }else{
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads one page of members for a single class. Unlike the other list tasks, it records itself
     * as the latest query, and its onPostExecute checks both that it is still the latest and that
     * its class is still the one selected.
     */
    private class QueryFilterListTask extends BaseAsyncTask<Void,Void,Boolean>{

        private int currentPage;
        private List<FilterListResult.FilterItem> items;
        private String errorMsg;
        /** The class this query is for, taken when it starts. */
        private int classId = selectedClassId;

        public QueryFilterListTask(Context context,int currentPage) {
            super(context);
            this.currentPage = currentPage;
            isloadingFilter = true;
            // Becoming filterTask here is what lets onrefreshFilterList start a newer query over
            // this one and lets onPostExecute tell this query apart from a newer one.
            filterTask = this;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // No class chosen yet: nothing to query, show an empty list
            if(classId == 0){
                items = new ArrayList<>();
                // Returning true sends this through the success path, so page 1 replaces the list
                // with nothing and the footer is hidden.
                return true;
            }
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Response<FilterListResult> res = retrofit.create(Api.class).queryFilterList(preferenceUtil.getToken(), "application/json",
                        new FilterListRequest("memberQuery", "15",currentPage + "",classId + "")).execute();
                FilterListResult result = res.body();
                if(result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }else if(result.isSuccess()) {
                    items = result.getItems() == null ? new ArrayList<FilterListResult.FilterItem>() : result.getItems();
                    return true;
                }else{
                    errorMsg = result.getMessage();
                }
            }catch (Exception e){e.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(e.toString());}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A query started later has taken over the list and the loading flags.
            if (this != filterTask) {
                return;
            }
            // Only the latest query clears the flag. If an older query finishing first could clear
            // it, a footer tap could start while the newer query is still running.
            isloadingFilter = false;
            filterRefreshLayout.setRefreshing(false);
            filterRvAdapter.finishLoad();
            // The school, grade or class was changed while this page loaded, so it is dropped.
            if (classId != selectedClassId) {
                return;
            }
            if(success) {
                // Same merge as the other lists: later pages are appended and page 1 replaces the
                // list. This runs only when the class selected still matches.
                if (currentPage > 1) {
                    filterRvAdapter.getItems().addAll(items);
                }else{
                    filterRvAdapter.setItems(items);
                }

                if (items.size() == Const.PAGE_SIZE) {
                    filterRvAdapter.setUseFooter(true);
                }else{
                    filterRvAdapter.setUseFooter(false);
                }
                filterRvAdapter.notifyDataSetChanged();
            }else{
                if (filterCurrentPage == currentPage) {
                    // The counter is stepped back only when it still names this page, so the next
                    // footer tap asks for the failed page again.
                    filterCurrentPage--;
                }
                // Shows the fixed message for timeouts and the server or exception text otherwise,
                // as the other list tasks do.
                if(errorMsg != null && errorMsg.toLowerCase().contains(("timeout"))){
                    Toast.makeText(ReadCloudActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ReadCloudActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
