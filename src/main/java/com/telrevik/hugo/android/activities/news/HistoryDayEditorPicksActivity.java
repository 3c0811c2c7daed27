/*
 * Lists the editor picks for one day. loadData reads the day from the Intent as a millisecond
 * timestamp and queues a job for that day. The success handler appends the returned list to the
 * adapter, and failures are logged; both paths clear the spinner and the dialog. Pull-to-refresh
 * is disabled, so the list loads once per loadData call.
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
import com.path.android.jobqueue.Job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDayEditorPicksActivity extends BaseListActivity {

    /**
     * The value must be a long epoch-millisecond timestamp, because loadData reads it with
     * getLongExtra.
     */
    public static final String EXTRA_DAY = "EXTRA_DAY";

    /**
     * Kept so the selected day is stored in a field after loadData.
     */
    private Date date;

    private InformationListRecyclerViewAdapter editorPicksAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "文章列表";
        super.onCreate(savedInstanceState);

        // Disables the pull-to-refresh gesture; the list is filled only by the job from loadData.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void loadData() {
        // Without the extra, the default is now minus 86,400,000 ms (24*60*60*1000). For a launch
        // at 10:00 this gives 10:00 on the previous day.
        long timeLong = getIntent().getLongExtra(EXTRA_DAY, new Date().getTime() - (long)(24 * 60 * 60 * 1000));
        date = new Date(timeLong);
        Job job = new InformationJobs.GetHistoryDayEditorPickListJob(date);
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Starts empty; items arrive only through addItems in the success handler.
        editorPicksAdapter = new InformationListRecyclerViewAdapter(this, new ArrayList<Information>(), null, 0);
        return editorPicksAdapter;
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                // Only this screen's job code is handled; events from other jobs fall through to
                // default.
                case HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST:
                    swipeRefreshLayout.setRefreshing(false);

                    // The result is cast without a check, so the job must deliver a List of
                    // Information.
                    List<Information> list = (List<Information>) e.getResult();

                    editorPicksAdapter.addItems(list);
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
                case HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST:
                    // On failure the list is left unchanged, and both progress indicators are
                    // cleared.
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
