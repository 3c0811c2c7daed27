/*
 * Lists news topics. The adapter is bound once to the list returned by Topic.getNewsTopics(), and
 * loadData queues a topics job for the "DT_news" key. On success the handler does not read the job
 * result; it only makes the adapter redraw from the list it already holds. Failures are logged and
 * the progress indicators are cleared.
 */
package com.telrevik.hugo.android.activities.news;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseListActivity;
import com.telrevik.hugo.android.adapters.news.ColumnsAdapter;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;

public class ColumnsActivity extends BaseListActivity {
	public static final String COLUMN_ID = "COLUMN_ID";
    private ColumnsAdapter columnsAdapter;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title are set before super.onCreate so both are in place while the base
		// setup runs.
		contentViewResId = R.layout.activity_base_list;
        title = "主题列表";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadData() {
		Job job = new InformationJobs.GetTopicsJob("DT_news");
		SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
	}

	@Override
	protected RecyclerView.Adapter getAdapter() {
        // The adapter receives its list at creation; later redraws in the success handler reuse
        // that same reference.
        columnsAdapter = new ColumnsAdapter(this, Topic.getNewsTopics());
		return columnsAdapter;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onEventMainThread(JobEvents.JobSuccess e) {
		if (e != null) {
			switch (e.getJobCode()) {
			case HugoEvents.GET_TOPICS_NEWS:
				swipeRefreshLayout.setRefreshing(false);
				hideLoadingDialog();
                // Redraws after the job finishes. No items are passed in here, so the adapter
                // shows whatever its bound list now holds.
                columnsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onEventMainThread(JobEvents.JobFailure e) {
		if (e != null) {
			switch (e.getJobCode()) {
			case HugoEvents.GET_TOPICS_NEWS:
				// On failure only the spinner and the dialog are dismissed; the topics already
				// shown stay as they are.
				JobEvents.logJobFailure(this, e);

				swipeRefreshLayout.setRefreshing(false);
				hideLoadingDialog();
				break;
			default:
				break;
			}
		}
	}
}
