/*
 * Lists the user's followed information items from Realm and fetches more of them with background
 * jobs. Pull-to-refresh, the first onResume and the adapter's click-to-refresh callback call
 * loadData for items newer than the first row. Scrolling near the end queues a job for items older
 * than the last row. Job success and failure events for GET_FOLLOWED_INFORMATION_LIST notify the
 * adapter, stop the refresh spinner, dismiss the loading dialog and reset lastJobDone. A Realm
 * change listener switches between the list and the empty hint.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.adapters.information.EditorPickRealmAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.Date;

public class FollowedArticlesActivity extends BaseSwipeBackActivity {
    private RecyclerView recyclerView;
    private LinearLayout hintLl;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    private LoadingDialog loadingDialog;
    private TextView toolbarTitleTv;
    /**
     * Stays -1 until a fetch for older items reports its count. Once that count is 0, the scroll
     * listener stops paging.
     */
    private int lastReturnedCount = -1;//上次拉取是否还有数据
    /**
     * Makes the first onResume load even when Realm already holds items; it is cleared after that
     * load is queued.
     */
    private boolean isLaunchCreate = true;
    /**
     * Only the scroll listener sets this to false. The success and failure handlers set it back,
     * so at most one scroll-triggered job is pending at a time.
     */
    private boolean lastJobDone = true;//上次拉取工作是否完成
    /**
     * Added to the shared Realm in onCreate and removed in onDestroy.
     */
    private RealmChangeListener realmChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_articles);
        //设置Toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        this.toolbarTitleTv = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitleTv.setText("新闻跟踪");
        this.toolbarTitleTv.setVisibility(View.VISIBLE);
        //设置Adapter
        this.swipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.ptrLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.hintLl = (LinearLayout) findViewById(R.id.hint_ll);
        adapter = new EditorPickRealmAdapter(this, Information.getFollowedInformation(), "followings list", new EditorPickRealmAdapter.Interface() {
            @Override
            public void onClickToRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        //设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        //设置RecyclerView滚动监听器
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages only when the list is non-empty, the last fetch for older items did not
                // return 0, and the content is at least as tall as the view, so a list that fits
                // on screen does not page.
                if (adapter != null && adapter.getItemCount() > 0 && lastReturnedCount != 0 && ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight()) >= recyclerView.getHeight()) {
                    if (lastJobDone) {
                        int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int itemCount = recyclerView.getLayoutManager().getItemCount();
                        // Matches only exactly 10 rows from the end or the last row. With 30 rows
                        // that is position 20 or 29, so a fast scroll past 20 is still caught at
                        // 29.
                        if (lastPosition == itemCount - 10 || lastPosition == itemCount - 1) {
                            Information information = (Information) ((RealmRecyclerViewAdapter) adapter).getItem(adapter.getItemCount() - 1);
                            if (information != null) {
                                // The cursor is the last row's publish time in seconds; for
                                // example, 1,500,000 ms gives 1500.0. A zero result is skipped and
                                // no job is queued.
                                double upTo = information.getPublishedAt().getTime() / 1000.0;
                                if (upTo != 0) {
                                    Job job = new InformationJobs.GetFollowedInformationList(false, upTo);
                                    ((SpiritApp) getApplicationContext()).getJobManager().addJobInBackground(job);
                                    lastJobDone = false;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Set the hint or list visibility before any job returns.
        toggleContentVisibility();
        Realm realm = Realm.getInstance(this);
        // Any Realm change re-checks the item count, so rows written by a job switch the hint to
        // the list without help from the event handlers.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                toggleContentVisibility();
            }
        };
        realm.addChangeListener(realmChangeListener);
        realm.close();
        // Stays open until the first success or failure event for this job code dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        // Reloads when the list is empty or on the first resume; later resumes with items only
        // rebind the adapter.
        if (adapter.getItemCount() == 0 || isLaunchCreate) {
            swipeRefreshLayout.setRefreshing(true);
            loadData();
            isLaunchCreate = false;
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Realm realm = Realm.getInstance(this);
        realm.removeChangeListener(realmChangeListener);
        realm.close();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_FOLLOWED_INFORMATION_LIST:
                    InformationJobs.GetFollowedInformationList.Results results = (InformationJobs.GetFollowedInformationList.Results) e.getResult();
                    // Only results for older items update lastReturnedCount, so a refresh for the
                    // latest items leaves the paging stop as it was.
                    if (results != null && !results.getLatest) {//向下拉取记录
                        lastReturnedCount = results.count;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lastJobDone = true;
                    swipeRefreshLayout.setRefreshing(false);
                    loadingDialog.dismiss();
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_FOLLOWED_INFORMATION_LIST:
                    JobEvents.logJobFailure(this, e);
                    this.swipeRefreshLayout.setRefreshing(false);
                    loadingDialog.dismiss();
                    lastJobDone = true;
                    break;
            }
        }
    }

    /**
     * 请求拉取资讯列表
     */
    public void loadData() {
        // With no rows the cursor is -1. Otherwise it is one second before the first row's time;
        // for example, 1,000,000 ms gives 999.0.
        double latestDate = -1;
        if (adapter != null && adapter.getItemCount() > 0) {
            Date publishedAt = ((Information) ((RealmRecyclerViewAdapter) adapter).getItem(0)).getPublishedAt();
            latestDate = publishedAt.getTime() / 1000.0 - 1;
        }
        Job job = new InformationJobs.GetFollowedInformationList(latestDate);
        ((SpiritApp) getApplicationContext()).getJobManager().addJobInBackground(job);
    }

    /**
     * 显示内容、无内容视图 的切换
     */
    private void toggleContentVisibility() {
        // The hint and the list always take opposite visibilities, both decided by the adapter's
        // current item count.
        this.hintLl.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        this.swipeRefreshLayout.setVisibility(adapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
    }
}
