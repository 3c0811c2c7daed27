/*
 * Shows the editor-pick information feed for the "app" channel as a Realm-backed list wrapped in a
 * header/footer adapter, with pull-to-refresh for newer items and scroll-triggered paging for
 * older ones. Both directions enqueue an InformationJobs.GetInformationListJob on the
 * application's job manager, and the list is redrawn when the matching job success event arrives.
 * The lastJobDone flag links the scroll listener to the job event handlers, so scrolling queues no
 * further job until a list job reports back. onCreateView has to run before onResume, since
 * onResume reads the adapter and footer it builds.
 */
package com.telrevik.hugo.android.fragments.information;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.HeaderFooterAdapter;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.adapters.information.EditorPickRealmAdapter;
import com.telrevik.hugo.android.fragments.BaseFragment;
import com.telrevik.hugo.android.realm.Information;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 精选
 */
public class EditorPickFragment extends BaseFragment {

    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View footerView;

    private HeaderFooterAdapter headerFooterAdapter;
    private RecyclerView.Adapter adapter;

    private TextView tv;
    private TextView hintTv;
    private LinearLayout hintLl;

    /**
     * True until the first onResume, which then reloads even when cached items exist.
     */
    private boolean isLaunchCreate = true;


    private String channelId = "app";
    /**
     * Cleared when a paging job is queued and set again by either job event handler; while false,
     * scrolling queues nothing.
     */
    private boolean lastJobDone = true;

    /**
     * Time in milliseconds of the toolbar tap that opened the current two-second double-tap
     * window.
     */
    private long toolbarclickTime = 0;

    public static EditorPickFragment newInstance() {
        return new EditorPickFragment();
    }

    public EditorPickFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // a second tap on the toolbar within two seconds scrolls back to the top
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a tap outside the window restarts it; a quick second tap scrolls without
                // updating the time, so further quick taps keep scrolling until two seconds have
                // passed since the first.
                if ((System.currentTimeMillis() - toolbarclickTime) > 2000) {
                    toolbarclickTime = System.currentTimeMillis();
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        swipeRefreshLayout = (XSwipeRefreshLayout) rootView.findViewById(R.id.ptrLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        tv = (TextView) rootView.findViewById(R.id.information_tv);


        hintLl = (LinearLayout) rootView.findViewById(R.id.hint_ll);
        hintTv = (TextView) rootView.findViewById(R.id.hint_tv);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The freshly inflated list has no adapter, so this builds the channel's Realm-backed
        // adapter and the footer each time the view is created.
        if (recyclerView.getAdapter() == null) {

            // Tapping the adapter's refresh control shows the spinner here, since this path does
            // not come from a pull gesture.
            adapter = new EditorPickRealmAdapter(getActivity(), Information.getInformation(channelId), new EditorPickRealmAdapter.Interface() {
                @Override
                public void onClickToRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadData();
                }
            });

            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);

            headerFooterAdapter = new HeaderFooterAdapter(adapter);

            // The footer sits after the inner adapter's items; onResume removes it when there are
            // none and the success handler puts it back.
            headerFooterAdapter.addFooterView(footerView);

            recyclerView.setAdapter(headerFooterAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }


        // load older items when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter != null && adapter.getItemCount() > 0) {

                    int contentHeight = ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight());

                    // Paging only starts once the content fills the list's visible height, so a
                    // short list does not page on small scrolls.
                    if (contentHeight >= recyclerView.getHeight()) {

                        if (lastJobDone) {

                            int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                            int totalCount = recyclerView.getLayoutManager().getItemCount();

                            // totalCount comes from the layout manager and includes the footer, so
                            // with 20 items plus the footer (21) a load fires when position 11 or
                            // 20 becomes the last visible one. Equality is tested, so only these
                            // two positions trigger it.
                            if (lastVisiblePosition == totalCount - 10 ||
                                    lastVisiblePosition == totalCount - 1) {


                                // The inner adapter's last item is the oldest shown article; its
                                // publish time in seconds becomes the upper bound for the older
                                // page, e.g. 5000 ms gives upto 5.0.
                                Information information = (Information) ((RealmRecyclerViewAdapter) adapter).getItem(adapter.getItemCount() - 1);

                                if (information != null) {
                                    double upto = information.getPublishedAt().getTime() / 1000.0;

                                    Job job = new InformationJobs.GetInformationListJob(false, upto, channelId);
                                    ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);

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

        return rootView;
    }

    protected boolean onClick(int id) {
        return false;
    }

    /**
     * On a finished list job the Realm-backed list is redrawn, paging is re-enabled, and the
     * footer is added back if items now exist and no footer is present.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_INFORMATION_LIST:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                        lastJobDone = true;

                        if (adapter.getItemCount() > 0) {
                            if (headerFooterAdapter.getFootersCount() == 0) {
                                headerFooterAdapter.addFooterView(footerView);
                            }
                        }
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    /**
     * A failed list job is logged and paging is re-enabled so the next scroll can retry.
     */
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_INFORMATION_LIST:
                    JobEvents.logJobFailure(getActivity(), e);

                    lastJobDone = true;

                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on the first resume or whenever the list is empty; later resumes with cached
        // items only redraw.
        if (adapter.getItemCount() == 0 || isLaunchCreate) {
            isLaunchCreate = false;
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        }

        // Umeng page tracking: onPageStart here and onPageEnd in onPause bracket the time the page
        // is shown, under the name "Information".
        MobclickAgent.onPageStart("Information");

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


        // An empty list drops the footer so it is not shown on its own.
        if (adapter.getItemCount() == 0) {
            headerFooterAdapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Information");
    }

    /**
     * Item 0 holds the newest article; from is its publish time in seconds plus one, e.g. 5000 ms
     * gives 6.0, and it stays -1 when there is no adapter or the list is empty.
     */
    public void loadData() {
        double from = -1;
        if (adapter != null && adapter.getItemCount() > 0) {
            Date latestArticleDate = ((Information) ((RealmRecyclerViewAdapter) adapter).getItem(0)).getPublishedAt();
            from = (latestArticleDate.getTime() / 1000.0) + 1;
        }
        Job job = new InformationJobs.GetInformationListJob(from, channelId);
        ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);
    }

}
