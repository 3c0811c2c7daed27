/*
 * Shows recommended information items in a pull-to-refresh list, fetching the newest through
 * background jobs and paging in older items as the user scrolls near the end. Job outcomes arrive
 * in the onEventMainThread handlers on the main thread. They stop the refresh spinner, redraw the
 * list and, for new recommendations, briefly show a hint with the count. The fragment never hands
 * results to the adapter itself; it only asks it to redraw. The lastJobDone flag stops a second
 * paging job from being queued while one is pending.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.HeaderFooterAdapter;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.adapters.information.RecommendationsRealmAdapter;
import com.telrevik.hugo.android.fragments.BaseFragment;
import com.telrevik.hugo.android.realm.Information;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import timber.log.Timber;

public class PersonalFragment extends BaseFragment {
    public static final int TYPE_PERSONAL_CHANNEL = 3;

    private HeaderFooterAdapter headerFooterAdapter;

    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private LinearLayout hintLl;
    private TextView hintTv;

    private TextView tv;
    private ScrollView scrollView;

    /**
     * Stays true until the first onResume, so the first resume always refreshes, even when the
     * adapter already holds items.
     */
    private boolean isLaunchCreate = true;
    /**
     * Cleared when a paging job is queued and set again when a GET_INFORMATION_LIST job succeeds
     * or fails; while false, scrolling queues nothing.
     */
    private boolean lastJobDone = true;

    /**
     * The inner Realm adapter, not the header/footer wrapper set on the RecyclerView, so its item
     * count leaves out the footer.
     */
    private RecyclerView.Adapter adapter;

    // The click time to the toolbar
    private long toolbarclickTime = 0;

    public static PersonalFragment newInstance() {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_information, container, false);

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click within two seconds scrolls back to the top
                if (System.currentTimeMillis() - toolbarclickTime > 2000) {
                    toolbarclickTime = System.currentTimeMillis();
                } else {
                    // The stored time is not updated here, so after a click at 0 ms, clicks at
                    // 1500 and 1800 ms each scroll, while one at 2500 ms only records a new time.
                    recyclerView.smoothScrollToPosition(0);
                }

            }
        });

        swipeRefreshLayout = (XSwipeRefreshLayout) v.findViewById(R.id.ptrLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        tv = (TextView) v.findViewById(R.id.information_tv);
        hintLl = (LinearLayout) v.findViewById(R.id.hint_ll);
        hintTv = (TextView) v.findViewById(R.id.hint_tv);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // A freshly inflated RecyclerView has no adapter, so this branch builds a new adapter each
        // time the view is created.
        if (recyclerView.getAdapter() == null) {

            adapter = new RecommendationsRealmAdapter(getActivity(), Information.getRecommendedInformations(), new RecommendationsRealmAdapter.Interface() {
                @Override
                public void onClickToRefresh() {
                    // Setting refreshing from code does not call the refresh listener, so the
                    // spinner is shown here and loadData is called directly.
                    swipeRefreshLayout.setRefreshing(true);
                    loadData();
                }
            });

            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
            headerFooterAdapter = new HeaderFooterAdapter(adapter);
            headerFooterAdapter.addFooterView(footerView);
            recyclerView.setAdapter(headerFooterAdapter);
            // onScrolled casts the layout manager to LinearLayoutManager, so it must stay linear.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skip paging while a job is pending, when the list is empty, or when the content
                // is shorter than the view and cannot scroll.
                if (!lastJobDone || adapter == null || adapter.getItemCount() <= 0 || ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight()) < recyclerView.getHeight()) {
                    return;
                }

                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // This count comes from the layout manager and includes the footer: with 30 items
                // plus the footer it is 31, so paging triggers when position 21 or 30 is the last
                // visible.
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // Load older recommendations when nearing the end of the list
                if (lastVisibleItem == (totalItemCount - 10) || lastVisibleItem == totalItemCount - 1) {
                    // The last inner item is used as the paging cursor, so the adapter must be a
                    // RealmRecyclerViewAdapter.
                    Information information = ((RealmRecyclerViewAdapter<Information>) adapter).getItem(adapter.getItemCount() - 1);
                    if (information != null) {
                        // Milliseconds become fractional seconds, so 1500000000123 ms gives
                        // 1500000000.123.
                        double upto = information.getPublishedAt().getTime() / 1000.0;

                        Job job = new InformationJobs.GetRecommendationsJob(upto);
                        ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);
                        // Cleared after queueing so the scroll events that follow queue no
                        // duplicate job before the job's event arrives.
                        lastJobDone = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        return v;
    }

    @Override
    protected boolean onClick(int id) {
        return false;
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {

        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_INFORMATION_LIST:
                    lastJobDone = true;
                    break;

                case HugoEvents.GET_USER_RECOMMENDATIONS:
                    // For this job code the result is read as the number of recommended items.
                    int num = (int) e.getResult();
                    Timber.d("Recommended " + num + " articles");

                    hintLl.setVisibility(View.VISIBLE);
                    Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hint_top_in);
                    hintLl.startAnimation(showAnimation);
                    hintTv.setText("推荐" + num + "条最新资讯");

                    // The hint hides after 1700 ms; any exception while hiding is ignored so a
                    // late callback cannot crash.
                    hintLl.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hint_top_out);
                                hintLl.startAnimation(hideAnimation);
                                hintLl.setVisibility(View.GONE);
                            } catch (Exception ignore) {
                            }
                        }
                    }, 1700);

                    break;

            }
        }

        // Runs for every success event, whatever its code, so the list redraws and the spinner
        // stops.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only a failed GET_INFORMATION_LIST job resets lastJobDone; a failed recommendations job is
     * just logged.
     */
    public void onEventMainThread(JobEvents.JobFailure e) {

        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_INFORMATION_LIST:
                    JobEvents.logJobFailure(getActivity(), e);
                    lastJobDone = true;
                    break;

                case HugoEvents.GET_USER_RECOMMENDATIONS:
                    JobEvents.logJobFailure(getActivity(), e);
                    break;

            }
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh when the list is empty or on the first resume after creation.
        if (adapter.getItemCount() == 0 || isLaunchCreate) {
            isLaunchCreate = false;
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        }
        // Page timing started here is ended in onPause.
        MobclickAgent.onPageStart("Information");

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Information");
    }

    public void loadData() {
        // A job with no cursor fetches the newest recommendations; the scroll listener passes a
        // time to fetch older ones.
        Job job = new InformationJobs.GetRecommendationsJob();
        ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);
    }
}
