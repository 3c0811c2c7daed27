/*
 * Lists hot information items read from Realm and reloads them by queueing a background job.
 * onResume starts a load when the list is empty, and a pull starts another. The job's success
 * event redraws the list, and its failure event is logged. Both events, matched by job code, stop
 * the spinner.
 */
package com.telrevik.hugo.android.fragments.information;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.information.HotsRealmAdapter;
import com.telrevik.hugo.android.fragments.BaseFragment;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;

/**
 * 热门: the hot list that GetHotInformationListJob (205) stores in Realm, shown by HotsRealmAdapter.
 */
public class HotsFragment extends BaseFragment {

    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public static HotsFragment newInstance() {
        return new HotsFragment();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so one is kept
     * alongside newInstance.
     */
    public HotsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);

        swipeRefreshLayout = (XSwipeRefreshLayout) rootView.findViewById(R.id.ptrLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the spinner, so only the job is queued here.
                loadData();
            }
        });

        adapter = new HotsRealmAdapter(getActivity(), Information.getHotInformations());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        return rootView;
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
        // BaseFragment receives every job event, so other jobs' events arrive too and are filtered
        // out by code; delivery is on the main thread, so views can be changed here.
        if (e != null && e.getJobCode() == HugoEvents.GET_HOT_INFORMATION_LIST) {
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null && e.getJobCode() == HugoEvents.GET_HOT_INFORMATION_LIST) {
            JobEvents.logJobFailure(getActivity(), e);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads when nothing is stored yet; pull-to-refresh loads again.
        if (adapter.getItemCount() == 0) {
            // Shown by hand because no pull gesture started this load; the adapter already exists,
            // since onCreateView runs before onResume.
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    private void loadData() {
        // The outcome is handled by the onEventMainThread methods above, matched by
        // GET_HOT_INFORMATION_LIST.
        SpiritApp.getSpirit().getJobManager().addJobInBackground(new InformationJobs.GetHotInformationListJob());
    }
}
