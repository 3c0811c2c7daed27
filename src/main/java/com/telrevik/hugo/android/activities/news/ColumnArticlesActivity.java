/*
 * Shows the articles of a single column. loadData reads the column's id, title, description and
 * image URL from the launching Intent and queues a background job for that column's articles. The
 * result comes back on the main thread as a JobSuccess event; the rows are added to the adapter
 * together with a Topic built from the same four values. onResume puts the column title in the
 * toolbar, and pull-to-refresh is turned off.
 */
package com.telrevik.hugo.android.activities.news;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseListActivity;
import com.telrevik.hugo.android.adapters.InformationListRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;

import java.util.ArrayList;
import java.util.List;

public class ColumnArticlesActivity extends BaseListActivity {
	/**
	 * These four keys are the Intent extra names a caller must supply. A missing extra leaves its
	 * field null, because getStringExtra returns null for absent keys.
	 */
	public static final String COLUMN_ID = "COLUMN_ID";
	public static final String COLUMN_TITLE = "COLUMN_TITLE";
	public static final String COLUMN_DESCS = "COLUMN_DESCS";
	public static final String COLUMN_IMAGE_URL = "COLUMN_IMAGE_URL";

	private String columnId;
	private String columnTitle;
	private String columnDescs;
	private String columnImgUrl;
    /**
     * Created in getAdapter. The success handler dereferences this field, so it relies on
     * getAdapter having run before the job result arrives.
     */
    private InformationListRecyclerViewAdapter columnArticlesAdapter;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Inherited fields are assigned ahead of super.onCreate so they already hold their values
        // while it runs.
        title = "数据列表";
		super.onCreate(savedInstanceState);

		// Disables the pull-to-refresh gesture for this screen. The only load comes from loadData.
		swipeRefreshLayout.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Replaces the generic title from onCreate with the column title that loadData read from
        // the Intent.
        toolbarTitle.setText(columnTitle);
	}

	@Override
	protected void loadData() {
		// The extras are kept in fields because the success handler needs all four later to build
		// the Topic.
		columnId = getIntent().getStringExtra(COLUMN_ID);
		columnTitle = getIntent().getStringExtra(COLUMN_TITLE);
		columnDescs = getIntent().getStringExtra(COLUMN_DESCS);
        columnImgUrl = getIntent().getStringExtra(COLUMN_IMAGE_URL);

		// The job runs off the main thread. Its outcome returns through the onEventMainThread
		// handlers below, matched by job code.
		Job job = new InformationJobs.GetTopicListJob(columnId);
		SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
	}

	@Override
	protected RecyclerView.Adapter getAdapter() {
        // Starts with an empty list; rows arrive only through addItems in the success handler.
        columnArticlesAdapter = new InformationListRecyclerViewAdapter(this, new ArrayList<Information>(), null, 0);
		return columnArticlesAdapter;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onEventMainThread(JobEvents.JobSuccess e) {
		if (e != null) {
			// Job events are delivered to every subscriber, so only this screen's job code is
			// acted on and all others are ignored.
			switch (e.getJobCode()) {
			case HugoEvents.GET_TOPIC_INFORMATION_LIST:
				swipeRefreshLayout.setRefreshing(false);
				// The result is cast without a check, so the job behind this code must deliver a
				// List of Information.
				List<Information> informations = (List<Information>) e.getResult();
                columnArticlesAdapter.addItems(informations);
                columnArticlesAdapter.setTopic(new Topic(columnId, columnTitle, columnDescs, columnImgUrl));

				hideLoadingDialog();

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
			case HugoEvents.GET_TOPIC_INFORMATION_LIST:
				// On failure the list is left as it is; only the spinner and the loading dialog
				// are cleared.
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
