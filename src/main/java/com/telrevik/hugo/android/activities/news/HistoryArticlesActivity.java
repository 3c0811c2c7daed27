/*
 * Browses past editor picks with a ViewPager of article blocks and a horizontal date strip that
 * follows the pager, offset by one position. Both adapters start from
 * Information.getHistoryEditorPickList(). loadData has two modes, chosen by isOnCreateLoading. The
 * first call, made from onCreate, brings the cache up to today. Later calls, triggered when a page
 * is selected near the end, fetch older items from a given date. Successful results are appended
 * to the pager adapter, and then the date strip is redrawn.
 */
package com.telrevik.hugo.android.activities.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseAppCompatActivity;
import com.telrevik.hugo.android.adapters.news.HistoryArticleBlocksAdapter;
import com.telrevik.hugo.android.adapters.news.HistoryDatesAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.view.ParallaxPagerTransformer;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 往期内容日期选择排列页面，
 */
public class HistoryArticlesActivity extends BaseAppCompatActivity {



	private ViewPager viewPager;

	private RecyclerView recyclerView;
    FragmentManager fragmentManager;

	private HistoryDatesAdapter historyDatesAdapter;
	private HistoryArticleBlocksAdapter historyArticlesAdapter;

	private RecyclerView.LayoutManager layoutManager;

	/**
	 * Stays true only until the first loadData call finishes its branch. It selects the catch-up
	 * mode over the older-items mode.
	 */
	private boolean isOnCreateLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "往期内容";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_articles);

        fragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// A horizontal strip of dates; its scroll position is driven by the pager, not by the
		// user.
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
        historyArticlesAdapter = new HistoryArticleBlocksAdapter(this, Information.getHistoryEditorPickList(), fragmentManager);

        historyDatesAdapter = new HistoryDatesAdapter(this, Information.getHistoryEditorPickList());
		viewPager.setAdapter(historyArticlesAdapter);

        viewPager.setCurrentItem(0);

        // The false argument keeps the default drawing order. The transformer is given the id of
        // the view it shifts on each page.
        viewPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.bgiv));


		recyclerView.setAdapter(historyDatesAdapter);
        // Blocks all touches on the strip, so it moves only through smoothScrollToPosition. The
        // returned listener is not kept.
        disableRecyclerViewTouch(recyclerView);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
			public void onPageSelected(int position) {
                //recyclerView 滚动 + 1
				recyclerView.smoothScrollToPosition(position + 1);
                //当前状态Highlight
                historyDatesAdapter.setSelectedPosition(position + 1);
				// Older items load only when landing exactly on the last or third-from-last page,
				// e.g. pages 9 or 7 of 10, from the last item's date.
				if (position == historyArticlesAdapter.getCount() - 1
						|| position == historyArticlesAdapter.getCount() - 3) {
					// The last loaded item's publish date becomes the anchor for fetching older
					// picks. This argument takes effect only after the first loadData call.
					Information i = historyArticlesAdapter.getItem(historyArticlesAdapter.getCount() - 1);
					loadData(i.getPublishedAt());
				}
			}

			@Override
            public void onPageScrollStateChanged(int state) {
			}
		});

		// The date passed here is not read, because the first call always takes the
		// isOnCreateLoading branch.
		loadData(new Date());
	}

	// 刷新
	protected void loadData(Date date) {
		// The dialog is shown on every call. It is hidden right away in the up-to-date branch, and
		// otherwise by the success or failure handler.
		showLoadingDialog();

		if (isOnCreateLoading) {
			// 从最近一次缓存到当前日期的日期横条
			if (historyArticlesAdapter.getCount() == 0) {
				// An empty cache is filled by a single-date job anchored at today.
				Job job = new InformationJobs.GetHistoryEditorPickListJob(new Date());
				SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
			} else if (!DateUtils.isSameDay(historyArticlesAdapter.getItem(0).getPublishedAt(), new Date())){
                //不是最新 表示过期
                Date from = historyArticlesAdapter.getItem(0).getPublishedAt();
                // Item 0 is treated as the newest cached pick. If its day is not today, the gap
                // from that date up to now is fetched.
                Job job = new InformationJobs.GetHistoryEditorPickListJob(from, new Date());
                SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
            } else {
				hideLoadingDialog();
			}
			// Cleared in every branch, so every later call goes to the older-items job.
			isOnCreateLoading = false;
		} else {
			// Uses the caller's date, which is the publish date of the last pager item.
			Job job = new InformationJobs.GetHistoryEditorPickListJob(date);
			SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
		}

	}

	// 正常回调结果
	public void onEventMainThread(JobEvents.JobSuccess e) {
		if (e != null) {
			switch (e.getJobCode()) {
			case HugoEvents.GET_HISTORY_EDITOR_PICK_LIST:
                // The result is cast unchecked to a List of Information and appended to the pager
                // data.
                historyArticlesAdapter.addData((List<Information>)e.getResult());


                // The date strip is redrawn only after the pager data has grown.
                historyDatesAdapter.notifyDataSetChanged();
				hideLoadingDialog();
				break;
			default:
				break;
			}
		}
	}

	// 错误回调结果
	public void onEventMainThread(JobEvents.JobFailure e) {
		if (e != null) {
			switch (e.getJobCode()) {
			case HugoEvents.GET_HISTORY_EDITOR_PICK_LIST:
				JobEvents.logJobFailure(this, e);

				hideLoadingDialog();
				break;
			default:
				break;
			}
		}
	}


    /**
     * The interceptor returns true for every event, so the RecyclerView consumes all touches and
     * its children never receive them. The listener is returned so a caller could remove it later.
     */
    public static RecyclerView.OnItemTouchListener disableRecyclerViewTouch(RecyclerView rV){
        RecyclerView.OnItemTouchListener l = new RecyclerView.OnItemTouchListener(){

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

        };
        rV.addOnItemTouchListener(l);
        return l;
    }
}
