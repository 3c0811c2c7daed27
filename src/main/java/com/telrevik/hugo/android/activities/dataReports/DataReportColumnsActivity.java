/*
 * Lists the data-report columns. It fills its adapter from the stored data-report topics and
 * refreshes them with a background topics job. The job's completion arrives as an event; only
 * events with the topics-reports code are handled, and both outcomes close the loading dialog and
 * stop the spinner.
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
import com.telrevik.hugo.android.adapters.dataReports.ColumnsAdapter;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;

public class DataReportColumnsActivity extends BaseListActivity {

    private ColumnsAdapter columnsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the title is already in place while the parent's creation
        // runs.
        this.title = "数据";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done after super.onResume so the gold colour overrides any toolbar colour applied during
        // the parent's resume handling.
        toolbar.setBackgroundColor(getResources().getColor(R.color.gold));
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        columnsAdapter = new ColumnsAdapter(this, Topic.getDataReportsTopics());
        return columnsAdapter;
    }

    @Override
    protected void loadData() {
        // The job is queued in the background and loadData returns at once; the result arrives
        // later as a JobSuccess or JobFailure event.
        Job getReportColumnsJob = new InformationJobs.GetTopicsJob("DT_data");
        SpiritApp.getSpirit().getJobManager().addJobInBackground(getReportColumnsJob);
    }

    @Override
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event != null) {
            switch (event.getJobCode()) {
                case HugoEvents.GET_TOPICS_REPORTS:
                    // No data is taken from the event: the redraw shows whatever the list passed
                    // to the adapter in getAdapter holds at that time.
                    columnsAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event != null) {
            switch (event.getJobCode()) {
                case HugoEvents.GET_TOPICS_REPORTS:
                    JobEvents.logJobFailure(this, event);
                    loadingDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }
}
