/*
 * Shows one poem's reading list: a header with a circular topic image, the poem's name, its author
 * and a count, all taken from Intent extras, above a paged list of readers. Pulling to refresh
 * reloads from page 1, and each footer tap asks for the next page. Both paths start a
 * QueryReaderTask, which calls the readers endpoint through Retrofit on a background executor and
 * then updates the adapter on the main thread. The shared isloading flag lets only one task run at
 * a time, and the activity's currentPage records which page was last requested.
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
import com.miletro.poetry.adapter.HotDetailRVAdapter;
import com.miletro.poetry.entity.ReaderListRequest;
import com.miletro.poetry.entity.ReaderListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 朗读会详情列表页
 */
public class HotDetailListActivity extends AppBaseActivity implements OnFooterViewClickListener {

    private SimpleDraweeView headView;
    private TextView titleView,autherView,numberView;
    /**
     * Set from the "poetryId" extra and sent with every page request, so all pages belong to the
     * same poem.
     */
    private String poetryId;

    private RecyclerView recyclerView;
    private HotDetailRVAdapter rvAdapter;
    private PullRefreshLayout refreshLayout;

    /**
     * Set true in the task constructor and cleared in onPostExecute; both load paths return early
     * while it is set.
     */
    private boolean isloading;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_detail_list);
        setTitleText("朗读会");
        getTitleView().setTextColor(Color.WHITE);
        getFinishBtn().setColorFilter(Color.WHITE);
        getWindow().setBackgroundDrawableResource(R.drawable.read_cloud_bg);

        poetryId=getIntent().getStringExtra("poetryId");
        String name=getIntent().getStringExtra("name");
        String author=getIntent().getStringExtra("author");
        String number=getIntent().getStringExtra("number");
        String topicId=getIntent().getStringExtra("topicid");
        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        titleView=(TextView)findViewById(R.id.txt_poem_name);
        autherView=(TextView)findViewById(R.id.txt_author);
        numberView=(TextView)findViewById(R.id.txt_number);
        //设置字体
        titleView.setTypeface(MethodUtil.getFontSTBlack());
        autherView.setTypeface(MethodUtil.getFontSTRegular());
        numberView.setTypeface(MethodUtil.getFontSTBold());
        //设置圆形头像
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        // The "topicid" extra must hold a decimal integer, otherwise parseInt throws and onCreate
        // fails before the list is built.
        headView.setImageResource(MethodUtil.getTopicHeadImage(Integer.parseInt(topicId)));



        titleView.setText(" "+name);
        autherView.setText(author);
        numberView.setText(number+"首");


        // 实例化refreshLayout
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl_reader_list);
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.parseColor("#212121"), Color.BLACK, Color.parseColor("#212121"));
        //实例化recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        // 创建Adapter
        rvAdapter = new HotDetailRVAdapter(this);
        rvAdapter.setOnFooterViewClickListener(this);
        // 设置LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置Adapter
        recyclerView.setAdapter(rvAdapter);

        // 初始化列表
        rvAdapter.setItems(new ArrayList<>());
        rvAdapter.notifyDataSetChanged();

        // 为refreshLayout设置刷新监听
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshList();
            }
        });
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        // Shows the spinner and fetches page 1 straight away, without waiting for the user to
        // pull.
        refreshLayout.setRefreshing(true);
        onRefreshList();
    }

    /**
     * 刷新列表，支持下拉刷新动作
     */
    private void onRefreshList() {
        // A pull that arrives while a task is running starts nothing new; the spinner stops when
        // that task finishes.
        if (isloading) {
            return;
        }
        // Page 1 makes onPostExecute replace the list instead of appending to it.
        currentPage = 1;
        new QueryReaderTask(this, currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * 添加更多数据
     */
    @Override
    public void onFooterViewClick(RecyclerView.Adapter adapter) {
        if (isloading) {
            return;
        }
        // The page is raised before the task starts, and onPostExecute lowers it again on failure.
        // For example, a failed request for page 3 sets it back to 2, so the next tap asks for
        // page 3 again.
        currentPage++;
        new QueryReaderTask(this, currentPage).executeOnExecutor(MethodUtil.getMyExecutor());
    }

    /**
     * 在后台查询朗读列表，每页15条
     */
    private class QueryReaderTask extends BaseAsyncTask<Void, Void, Boolean> {

        private String errorMsg;
        /**
         * Holds the page this task was created for, so that onPostExecute can compare it with the
         * activity's own counter.
         */
        private int currentPage;
        private List<ReaderListResult.Reader> items;

        /**
         * 构造器初始化
         */
        public QueryReaderTask(Context context, int currentPage) {
            super(context);
            this.currentPage = currentPage;
            // The flag is set here, on the calling thread, before the task is queued, so a second
            // tap made before doInBackground starts is already ignored.
            isloading = true;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://py2.readcloud.example/")
                        .client(NetUtils.verifyHttpsClient())// 设置网络请求框架OkHttpClient
                        .addConverterFactory(GsonConverterFactory.create()) // 使用Gson解析返回数据
                        .build();
                        Call<ReaderListResult> call=
                                retrofit.create(Api.class)
                                        .queryReaderList(
                                                preferenceUtil.getToken(),
                                                "application/json",
                                                new ReaderListRequest("poetrySound","15",""+currentPage,poetryId));
                        // Runs synchronously on the background thread; body() is null when the
                        // response is not successful, and that case is handled just below.
                        ReaderListResult result = call.execute().body();

                        //无数据返回
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                }
                //请求成功
                if (result.isSuccess()) {
                    items = result.getItems();
                    // An empty list in place of null lets onPostExecute call size() and addAll()
                    // without checks.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    return true;
                } else {
                    errorMsg = result.getMessage();
                }
            } catch (Exception e) {
                // Any exception, whether from the network or from parsing, ends in a false result
                // with a readable errorMsg.
                e.printStackTrace();
                //返回自定义的异常类型
                errorMsg = ValidUtil.exceptionStr(e.toString());
            }

            return false;
        }


        // 在主线程中执行，更新列表
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Cleared before the result is handled, on success and on failure alike, so the next
            // pull or tap can start a new task.
            isloading = false;

            //设置刷新完毕
            refreshLayout.setRefreshing(false);
            rvAdapter.finishLoad();

            if (result) {
                // Later pages are added to the end of the shown list, and page 1 replaces it
                // entirely.
                if (currentPage > 1) {
                    rvAdapter.getItems().addAll(items);
                } else {
                    rvAdapter.setItems(items);
                }

                // For example, 15 items leave the footer on and 7 turn it off. If the last page
                // holds exactly 15 items, the next tap returns an empty page, and that turns the
                // footer off.
                if (items.size() == Const.PAGE_SIZE) { // 满一页15条才可能有更多数据
                    rvAdapter.setUseFooter(true); //开启上拉加载
                } else {
                    rvAdapter.setUseFooter(false);  //关闭上拉加载
                }

                rvAdapter.notifyDataSetChanged();
            } else {     //请求超时，给用户的友好提醒
                // The failed page is asked for again by the next tap on the footer.
                if (HotDetailListActivity.this.currentPage == currentPage) {
                    HotDetailListActivity.this.currentPage--;
                }
                // A "timeout" found anywhere in the message, in any case, gets a fixed retry
                // message; any other error shows the server or exception text as it is.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    Toast.makeText(HotDetailListActivity.this, "请求超时，请稍后重试。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HotDetailListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
