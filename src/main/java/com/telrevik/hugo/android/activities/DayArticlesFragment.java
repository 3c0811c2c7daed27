/*
 * Lists the editor-picked articles for one day, given in the fragment arguments, using the list
 * setup of BaseListFragment. getInstance stores the day as epoch milliseconds. getAdapter and
 * loadData each rebuild date from that argument, and the adapter starts empty. loadData queues a
 * GetHistoryDayEditorPickListJob whose success event appends the results to the adapter.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.news.DayArticlesAdapter;
import com.telrevik.hugo.android.fragments.BaseListFragment;
import com.telrevik.hugo.android.realm.Information;
import com.path.android.jobqueue.Job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayArticlesFragment extends BaseListFragment {
    private DayArticlesAdapter dayArticlesAdapter;
    private Date date;
    public static final String EXTRA_DAY = "EXTRA_DAY";

    /**
     * The long is a time in milliseconds, read back later through new Date(long).
     */
    public static DayArticlesFragment getInstance(long date) {
        DayArticlesFragment dayArticlesFragment = new DayArticlesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_DAY, date);
        dayArticlesFragment.setArguments(bundle);
        return dayArticlesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title = "今日新闻";
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is turned off for this list.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        // defaults to one day (in milliseconds) before now
        long timeLong = bundle.getLong(EXTRA_DAY, new Date().getTime() - 86400000L);
        date = new Date(timeLong);

        Job job = new InformationJobs.GetHistoryDayEditorPickListJob(date);
        // The job runs in the background, and its result comes back as a JobSuccess event with
        // code GET_HISTORY_DAY_EDITOR_PICK_LIST.
        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        Bundle bundle = getArguments();
        long timeLong = bundle.getLong(EXTRA_DAY, new Date().getTime() - 86400000L);
        date = new Date(timeLong);
        // The adapter starts with an empty list and receives the date alongside it; items arrive
        // later from the job result.
        dayArticlesAdapter = new DayArticlesAdapter(getActivity(), new ArrayList<Information>(), date);
        return dayArticlesAdapter;
    }

    @Override
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event == null)
            return;
        switch (event.getJobCode()) {
            case HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST:
                swipeRefreshLayout.setRefreshing(false);
                // The result is cast unchecked to List<Information> and appended. The list then
                // scrolls to the last item, e.g. position 9 when the adapter holds 10 items.
                List<Information> results = (List<Information>) event.getResult();
                dayArticlesAdapter.addItems(results);
                recyclerView.scrollToPosition(dayArticlesAdapter.getItemCount()-1);
                loadingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null)
            return;
        switch (event.getJobCode()) {
            case HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST:
                JobEvents.logJobFailure(getActivity(), event);
                // On failure the spinner and dialog are stopped and the adapter is left unchanged.
                swipeRefreshLayout.setRefreshing(false);
                loadingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
        super.onClick(v);
    }
}
