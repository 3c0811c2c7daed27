/*
 * Shows the reports of one column, which the caller identifies through the intent extras named by
 * the four constants. The list starts empty, and one background job fetches the column's reports
 * by id. On success the items are appended and the column details are attached as the adapter's
 * topic. Success and failure both hide the loading dialog.
 */
package com.telrevik.hugo.android.activities.dataReports;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseListActivity;
import com.telrevik.hugo.android.adapters.InformationListRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;

import java.util.ArrayList;
import java.util.List;

public class DataReportsActivity extends BaseListActivity {

    /**
     * Intent extra keys; a caller starting this activity puts the column's title, id, descriptions
     * and image URL under them.
     */
    public static final String COLUMN_TITLE = "COLUMN_TITLE";
    public static final String COLUMN_ID = "COLUMN_ID";
    public static final String COLUMN_DESCS = "COLUMN_DESCS";
    public static final String COLUMN_IMAGE_URL = "COLUMN_IMAGE_URL";

    private InformationListRecyclerViewAdapter reportsAdapter;

    private String columnId;
    private String columnTitle;
    private String columnDescs;
    private String columnImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.title = "报告列表";
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is turned off, so loadData runs only the once called from
        // BaseListActivity.onCreate, and results are never appended twice.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(getResources().getColor(R.color.gold));
        // columnTitle is filled by loadData during onCreate, so it is set by the time onResume
        // runs; it is null if the extra was missing.
        toolbarTitle.setText(this.columnTitle);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Starts with an empty list and no topic; both are filled in when the list job succeeds.
        reportsAdapter = new InformationListRecyclerViewAdapter(this, new ArrayList<>(), null, 1);
        return reportsAdapter;
    }

    @Override
    protected void loadData() {
        // The extras are read here rather than in onCreate because BaseListActivity.onCreate calls
        // loadData before this class's onCreate can run more code.
        this.columnId = getIntent().getStringExtra(COLUMN_ID);
        this.columnTitle = getIntent().getStringExtra(COLUMN_TITLE);
        this.columnDescs = getIntent().getStringExtra(COLUMN_DESCS);
        this.columnImgUrl = getIntent().getStringExtra(COLUMN_IMAGE_URL);

        Job getReportsJob = new InformationJobs.GetTopicListJob(columnId);
        SpiritApp.getSpirit().getJobManager().addJobInBackground(getReportsJob);
    }

    @Override
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event != null) {
            switch (event.getJobCode()) {
                case HugoEvents.GET_TOPIC_INFORMATION_LIST:
                    // addItems appends to the list; the result is cast to a raw List without
                    // checking its element type.
                    reportsAdapter.addItems((List) event.getResult());
                    // The topic is built from the intent extras, not from the job result, so it
                    // carries exactly what the caller passed.
                    reportsAdapter.setTopic(new Topic(columnId, columnTitle, columnDescs, columnImgUrl));
                    reportsAdapter.notifyDataSetChanged();
                    hideLoadingDialog();
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event != null) {
            switch (event.getJobCode()) {
                case HugoEvents.GET_TOPIC_INFORMATION_LIST:
                    JobEvents.logJobFailure(this, event);
                    hideLoadingDialog();
                    break;
            }
        }
    }
}
