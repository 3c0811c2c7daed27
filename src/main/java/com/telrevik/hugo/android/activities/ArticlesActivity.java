/*
 * Shows a pull-to-refresh list of recommended articles read from Realm, and fetches more through
 * background jobs. Three paths call loadData, which queues a job for the newest recommendations:
 * pull-to-refresh, a tap on the adapter's refresh prompt, and a resume that is the first one or
 * finds the list empty. Scrolling near the end instead queues a job for items published before the
 * last one shown. Job results come back through the two onEventMainThread handlers, which stop the
 * refresh spinner, redraw the list and, for a recommendations result, flash a count banner. While
 * lastJobDone is false, no further paging job is queued.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.adapters.HeaderFooterAdapter;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.adapters.information.RecommendationsRealmAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;

import timber.log.Timber;

public class ArticlesActivity extends BaseSwipeBackActivity {
    private RecyclerView recyclerView;
    private LinearLayout hintLl;
    private TextView hintTv;
    private XSwipeRefreshLayout swipeRefreshLayout;

    /**
     * The inner recommendations adapter. Counts and getItem calls go through it, so they never
     * include the footer that headerFooterAdapter adds.
     */
    private RecyclerView.Adapter adapter;
    private HeaderFooterAdapter headerFooterAdapter;

    private TextView tv;

    /**
     * Forces one load on the first onResume even when Realm already holds items, and is cleared
     * there.
     */
    private boolean isLaunchCreate = true;//是否是第一次启动
    /**
     * False from the moment a paging job is queued until a GET_INFORMATION_LIST success or failure
     * event arrives. The scroll listener queues no other page while it is false.
     */
    private boolean lastJobDone = true;//上拉的任务是否完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Set before super.onCreate so the value is already in place when the base class's onCreate
	// runs.
	title = "为你推荐";
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_articles);

	swipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.ptrLayout);

	recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
	recyclerView.setItemAnimator(new DefaultItemAnimator());

	tv = (TextView) findViewById(R.id.information_tv);
	hintLl = (LinearLayout) findViewById(R.id.hint_ll);
	hintTv = (TextView) findViewById(R.id.hint_tv);

	swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	    @Override
	    public void onRefresh() {
		loadData();
	    }
	});

	if (recyclerView.getAdapter() == null) {
	    // Backed by the recommendations stored in Realm, so cached items show before any job
	    // returns. The callback lets the adapter's own refresh prompt start the spinner and a
	    // reload.
	    adapter = new RecommendationsRealmAdapter(this,
		    Information.getRecommendedInformations(), new RecommendationsRealmAdapter.Interface() {
		@Override
		public void onClickToRefresh() {
		    swipeRefreshLayout.setRefreshing(true);
		    loadData();
		}
	    });

	    View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);

	    // Wraps the inner adapter so the footer row sits after the last article. The RecyclerView
	    // gets the wrapper, so its layout manager counts the footer too.
	    headerFooterAdapter = new HeaderFooterAdapter(adapter);
	    headerFooterAdapter.addFooterView(footerView);

	    recyclerView.setAdapter(headerFooterAdapter);
	    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
	}

	recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
	    @Override
	    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// Paging is only considered when the previous page job has finished, there is at least one
		// article, and ViewUtils reports content at least as tall as the list itself.
		if (lastJobDone &&
			adapter != null &&
			adapter.getItemCount() > 0 &&
			ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight()) >= recyclerView.getHeight()) {
		    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
			    .findLastVisibleItemPosition();
		    int totalItemCount = recyclerView.getLayoutManager().getItemCount();

		    // totalItemCount comes from the layout manager and includes the footer. With 30
		    // articles it is 31, so a page is requested when the last visible position is exactly
		    // 21 or exactly 30.
		    if (lastVisiblePosition == totalItemCount - 10 ||
			    lastVisiblePosition == totalItemCount - 1) {
			// This is the last article of the inner adapter, not the footer, and its publish time
			// bounds the next page.
			Information information = (Information) ((RealmRecyclerViewAdapter) adapter).getItem(adapter.getItemCount() - 1);

			if (information != null) {
			    // Milliseconds are turned into seconds as a double, e.g. 2,500 ms gives 2.5.
			    double upto = information.getPublishedAt().getTime() / 1000d;
			    Job job = new InformationJobs.GetRecommendationsJob(upto);
			    SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
			    lastJobDone = false;
			}
		    }
		}
	    }

	    @Override
	    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
	    }
	});
    }

    @Override
    public void onResume() {
	super.onResume();

	// Loads when the list is empty or on the first resume after creation. Later resumes that find
	// items only redraw.
	if (adapter.getItemCount() == 0 || isLaunchCreate) {
	    isLaunchCreate = false;
	    swipeRefreshLayout.setRefreshing(true);
	    loadData();
	}

	if (adapter != null)
	    adapter.notifyDataSetChanged();
    }

    /**
     * Every success event ends in a redraw and stops the refresh spinner, whatever its job code.
     */
    public void onEventMainThread(JobEvents.JobSuccess event) {
	if (event != null) {
	    switch (event.getJobCode()) {
		case HugoEvents.GET_INFORMATION_LIST:
		    lastJobDone = true;
		    break;

		case HugoEvents.GET_USER_RECOMMENDATIONS:
		    // The result for this code is taken as the number of recommended articles shown in the
		    // banner.
		    int count = (int) event.getResult();
		    Timber.d("Recommended " + count + " articles");

		    hintLl.setVisibility(View.VISIBLE);

		    Animation animation = AnimationUtils.loadAnimation(this, R.anim.hint_top_in);
		    hintLl.startAnimation(animation);

		    hintTv.setText("推荐" + count + "条最新资讯");

		    // The banner slides in now and slides out 1700 ms later. Any exception thrown while
		    // hiding it is ignored.
		    hintLl.postDelayed(new Runnable() {
			@Override
			public void run() {
			    try {
				Animation animation = AnimationUtils.loadAnimation(ArticlesActivity.this, R.anim.hint_top_out);
				hintLl.startAnimation(animation);
				hintLl.setVisibility(View.GONE);
			    } catch (Exception e) {}
			}
		    }, 1700);
		    break;

		default:
		    break;
	    }
	}

	if (adapter != null)
	    adapter.notifyDataSetChanged();

	swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A recommendations failure leaves lastJobDone as it is, since only GET_INFORMATION_LIST
     * clears it. The spinner stops for every failure code.
     */
    public void onEventMainThread(JobEvents.JobFailure event) {
	if (event != null) {
	    switch (event.getJobCode()) {
		case HugoEvents.GET_INFORMATION_LIST:
		    JobEvents.logJobFailure(this, event);
		    lastJobDone = true;
		    break;

		case HugoEvents.GET_USER_RECOMMENDATIONS:
		    JobEvents.logJobFailure(this, event);
		    break;

		default:
		    break;
	    }
	}

	swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Queues a recommendations job with no time bound, used for refreshes rather than paging. The
     * result arrives through onEventMainThread.
     */
    public void loadData() {
	Job job = new InformationJobs.GetRecommendationsJob();
	SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
    }
}
