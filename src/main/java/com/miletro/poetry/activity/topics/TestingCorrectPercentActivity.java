/*
 * Shows a paged list of per-question correct rates for one topic, fetched from the server.
 * onCreate wires an adapter with an empty list and pull-to-refresh, then loads page 1 after a 400
 * ms delay. Pull-to-refresh and footer taps each start a QueryTestCorrectPercentTask on
 * MethodUtil's executor. The task fetches one page on a background thread, then replaces or
 * appends the adapter's items on the UI thread, or shows a toast on failure. The activity and its
 * inner task share the fields pageindex and isloading.
 */
package com.miletro.poetry.activity.topics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.adapter.TestingCorrectPercentRVAdapter;
import com.miletro.poetry.entity.CorrectPercentRequest;
import com.miletro.poetry.entity.CorrectPercentResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.UIUtils;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestingCorrectPercentActivity extends AppBaseActivity implements OnFooterViewClickListener {

    private RecyclerView recyclerView;
    private TestingCorrectPercentRVAdapter rvAdapter;
    private PullRefreshLayout refreshLayout;
    /**
     * True from the moment a task is built until its onPostExecute runs; only the footer path
     * checks it.
     */
    private boolean isloading;
    /**
     * Last page requested: set to 1 by a refresh, raised by each footer tap, and lowered again
     * when that page fails.
     */
    private int pageindex;
    private int topic;

    private View simpleLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_correct_percent);
        setTitleText("正确率");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        // Falls back to topic 1 when the intent has no "topic" extra; the value picks the window
        // background in setupBG.
        topic = getIntent().getIntExtra("topic", 1);
        setupBG();
        simpleLoading=findViewById(R.id.simple_loading_view);
        refreshLayout = findViewById(R.id.prl_list);
        recyclerView = findViewById(R.id.rv_testing_result);
        rvAdapter = new TestingCorrectPercentRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);
        // Starts the adapter with an empty list until the first page arrives.
        rvAdapter.setItems(new ArrayList<CorrectPercentResult.CorrectPercentItem>());
        rvAdapter.notifyDataSetChanged();
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onrefreshList();
            }
        });
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        // The loading view stays visible until the first task finishes, which hides it in
        // onPostExecute.
        simpleLoading.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onrefreshList();
            }
        },400);
    }

    private void onrefreshList() {
        // Requests page 1, which replaces the list instead of adding to it.
        pageindex=1;
        new QueryTestCorrectPercentTask(TestingCorrectPercentActivity.this, pageindex).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        // Rejects a load while a request is in flight, because isloading becomes true as soon
        // as a task is constructed.
        if (isloading) return;
        // Each call asks for the page after the last one requested.
        pageindex=pageindex+1;
        new QueryTestCorrectPercentTask(TestingCorrectPercentActivity.this, pageindex).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    private class QueryTestCorrectPercentTask extends BaseAsyncTask<Void,Void,Boolean>{
        private String errorMsg;
        /**
         * The page this task was built for, kept apart from pageindex, which later taps or
         * refreshes may change before the result comes back.
         */
        private int currentPage;
        private List<CorrectPercentResult.CorrectPercentItem> items;

        public QueryTestCorrectPercentTask(Context context,int pageNum) {
            super(context);
            currentPage=pageNum;
            // Set on the calling thread before the background work starts, so the guard in
            // onFooterViewClick takes effect at once.
            isloading = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Retrofit client is built for every request.
                Api api = new Retrofit.Builder()
                        .baseUrl("https://server.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);

                // Sends the token, a JSON content type, and a request naming "questionCorrectRate"
                // with page size "15" and the page number as text. execute() blocks, which is
                // allowed here off the UI thread. Retrofit's body() is null for non-2xx responses,
                // which leads to the null-result message below.
                CorrectPercentResult result=api.queryTestCorrectPercent(preferenceUtil.getToken(), "application/json", new CorrectPercentRequest("questionCorrectRate","15",currentPage+"")).execute().body();
                if (result==null){
                    errorMsg=getString(R.string.errmsg_result_null);
                }else {
                    if (result.isSuccess()){
                        // A null item list becomes an empty one, so onPostExecute can always read
                        // its size.
                        items=result.getItems()==null?new ArrayList<CorrectPercentResult.CorrectPercentItem>():result.getItems();
                        return true;
                    }else {
                        errorMsg=result.getMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg= ValidUtil.exceptionStr(e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Loading view, loading flag, pull spinner and footer state are reset whether the
            // request succeeded or failed.
            simpleLoading.setVisibility(View.GONE);
            isloading = false;
            refreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();
            if (result){
                // Later pages are appended, while page 1 replaces the list, so a refresh drops
                // older pages.
                if (currentPage>1)
                    rvAdapter.getItems().addAll(items);
                else
                    rvAdapter.setItems(items);
                // A full page of 15 means more pages may follow
                if (items.size()==Const.PAGE_SIZE)
                    rvAdapter.setUseFooter(true);
                else
                    rvAdapter.setUseFooter(false);
                rvAdapter.notifyDataSetChanged();
            }else {
                // The failed page is asked for again by the next tap on the footer.
                if (pageindex == currentPage) {
                    pageindex--;
                }
                // Any error text containing "timeout", in any case, gets a fixed retry message;
                // other errors are shown as they are.
                if(errorMsg!=null&&errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(TestingCorrectPercentActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(TestingCorrectPercentActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Paints the whole window with the background image chosen for the current topic.
     */
    private void setupBG(){
        Window window=getWindow();
        window.setBackgroundDrawableResource(UIUtils.getTopicBackgroudImage(topic));
    }
}
