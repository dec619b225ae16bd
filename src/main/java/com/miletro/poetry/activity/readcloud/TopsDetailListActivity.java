/*
 * Shows one member's avatar, name and counts taken from the launching intent, then a paged list of
 * that member's records fetched by QueryRecordTask. Pull-to-refresh reloads page 1, and a tap on
 * the list footer asks for the next page. Both paths check the isloading flag, so only one query
 * runs at a time. Each finished task either replaces the list (page 1) or appends to it (later
 * pages), refreshes the two counts from the server, and shows the footer only after a full page.
 * On failure the page counter is stepped back and the error is shown as a toast.
 */
package com.miletro.poetry.activity.readcloud;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.TopsDetailRVAdapter;
import com.miletro.poetry.entity.RecordListRequest;
import com.miletro.poetry.entity.RecordListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopsDetailListActivity extends AppBaseActivity implements OnFooterViewClickListener {
    /**
     * Member whose records are listed. It is read from the intent extra "memberid", sent with
     * every query and handed to the adapter.
     */
    private String memberid;
    private SimpleDraweeView headView;
    private TextView titleView;
    private TextView flowerCountView;
    private TextView voiceCountView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopsDetailRVAdapter rvAdapter;
    /**
     * True from a task's construction until its onPostExecute; while it is set, onFooterViewClick
     * and onRefreshList both return early.
     */
    private boolean isloading;
    /**
     * Page most recently asked for, starting at 1. The footer pre-increments it and a failed load
     * may step it back.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tops_detail_list);
        setTitleText("朗读会");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        // Replaces the background set by AppBaseActivity.onCreate.
        getWindow().setBackgroundDrawableResource(R.drawable.read_cloud_bg);

        // All profile values arrive as string extras and are shown as is until the first
        // successful response brings fresh counts.
        memberid = getIntent().getStringExtra("memberid");
        String memberName = getIntent().getStringExtra("memberName");
        String avatar = getIntent().getStringExtra("avatar");
        String flowers = getIntent().getStringExtra("flowers");
        String works = getIntent().getStringExtra("works");

        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        titleView = (TextView) findViewById(R.id.txt_user_name);
        flowerCountView = (TextView) findViewById(R.id.txt_flower_num);
        voiceCountView = (TextView) findViewById(R.id.txt_voice_num);
        titleView.setTypeface(MethodUtil.getFontSTBlack());
        flowerCountView.setTypeface(MethodUtil.getFontSTBold());
        voiceCountView.setTypeface(MethodUtil.getFontSTBold());

        // A very large corner radius together with round-as-circle draws the avatar as a circle.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000.0F);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        headView.setImageURI(avatar);
        titleView.setText(memberName);
        flowerCountView.setText(flowers);
        voiceCountView.setText(works);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl_record_list);
        refreshLayout.setColorSchemeColors(Color.BLACK,Color.parseColor("#212121"),Color.BLACK,Color.parseColor("#212121"));

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        rvAdapter = new TopsDetailRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);
        rvAdapter.setMemberInfo(memberName, memberid,avatar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        // Gives the adapter an empty list to draw before the first page arrives.
        rvAdapter.setItems(new ArrayList<RecordListResult.Record>());
        rvAdapter.notifyDataSetChanged();

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);

        // The spinner is turned on by hand because the first load is started directly rather than
        // by a pull; onPostExecute turns it off.
        refreshLayout.setRefreshing(true);
        onRefreshList();
    }

    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        // Ignored while a query runs. Otherwise, with currentPage at 2, the counter becomes 3 and
        // the task asks for page 3.
        if (isloading) return;
        QueryRecordTask task = new QueryRecordTask(this, ++currentPage);
        task.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private void onRefreshList() {
        // A refresh resets to page 1, and that page's result replaces the list rather than
        // extending it.
        if (isloading) return;
        currentPage = 1;
        QueryRecordTask task = new QueryRecordTask(this, currentPage);
        task.executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * Fetches one page off the UI thread and applies it on the UI thread. Through BaseAsyncTask it
     * registers itself with the base activity's task list.
     */
    private class QueryRecordTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        /**
         * Shadows the activity's counter: this is the page this task asked for, so later changes
         * to the activity's counter don't change how its result is applied.
         */
        private int currentPage;
        private List<RecordListResult.Record> items;
        private String flowers;
        private String works;

        public QueryRecordTask(Context context, int currentPage) {
            super(context);
            this.currentPage = currentPage;
            // Set in the constructor, before the task is executed, so a second tap that comes
            // before the task starts is already blocked.
            isloading = true;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                Api api = retrofit.create(Api.class);

                // A new Retrofit client is built for each request. The query carries the stored
                // token and a JSON content type.
                Call<RecordListResult> query = api.queryRecordList(preferenceUtil.getToken(),"application/json",new RecordListRequest("memberSound","15",currentPage+"",memberid));
                Response<RecordListResult> response = query.execute();
                RecordListResult result = response.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                if (result.isSuccess()) {
                    // A missing record list becomes an empty one, so the size check and addAll
                    // below need no null test.
                    items = result.getMemberSound() == null ? new ArrayList<RecordListResult.Record>() : result.getMemberSound();
                    // Counts from the response replace the ones passed in the intent. An exception
                    // here, as at any step, is caught below and turned into errorMsg.
                    flowers = result.getMemberInfo().getFlowers();
                    works=result.getMemberInfo().getWorks();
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
            // Lets the base class drop this task from the list it cancels in onDestroy.
            super.onPostExecute(result);
            // The spinner, the loading flag and the adapter's load state are reset whether or not
            // the load worked.
            isloading = false;
            refreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();
            if (result) {
                flowerCountView.setText(flowers);
                voiceCountView.setText(works);
                // Page 1 replaces the list; any later page is appended, e.g. page 2's records go
                // after page 1's.
                if (currentPage > 1) {
                    rvAdapter.getItems().addAll(items);
                } else {
                    rvAdapter.setItems(items);
                }

                // a full page of 15 means more records may follow
                if (items.size() == Const.PAGE_SIZE) {
                    rvAdapter.setUseFooter(true);
                } else {
                    rvAdapter.setUseFooter(false);
                }
                rvAdapter.notifyDataSetChanged();
            } else {
                // The failed page is asked for again by the next tap on the footer.
                if (TopsDetailListActivity.this.currentPage == currentPage) {
                    TopsDetailListActivity.this.currentPage--;
                }
                // Messages that contain "timeout" in any letter case get a fixed retry message;
                // all other messages are shown as returned.
                if(errorMsg!=null&&errorMsg.toLowerCase().contains("timeout")){
                    Toast.makeText(TopsDetailListActivity.this,"请求超时，请稍后重试。",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(TopsDetailListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
