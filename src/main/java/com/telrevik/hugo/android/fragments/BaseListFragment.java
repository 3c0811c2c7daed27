/*
 * Base for full-screen list pages: onCreateView inflates `contentViewResId`, fills the title bar
 * and pads it under the status bar, then builds a vertical RecyclerView around the subclass's
 * `getAdapter()`. It then starts the first `loadData()` with the refresh spinner and a
 * `LoadingDialog` showing. Pull-to-refresh calls `loadData()` again, and the cancel row pops the
 * back stack. Subclasses set `title` (and optionally `contentViewResId`) before the view is
 * created, and handle job results in the two `onEventMainThread` overloads.
 */
package com.telrevik.hugo.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.lanbelor.android.utils.SysUiUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;

public abstract class BaseListFragment extends BaseFragment {

    /**
     * Layout inflated in onCreateView; a replacement layout must contain the ids titleTv, ll_top,
     * recyclerView, ptrLayout and cancelLl, or the casts and listener calls below fail.
     */
    protected int contentViewResId = R.layout.fragment_base_list;

    protected  TextView titleTv;
    /**
     * Read once when the view is created, so it must be set before onCreateView; changing it later
     * does not update `titleTv`.
     */
    protected  String title;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected XSwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView.Adapter adapter;

    public LoadingDialog loadingDialog;
    private LinearLayout titleLl;
    protected LinearLayout cancelLl;

    public BaseListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(contentViewResId, container, false);

        titleTv = (TextView)view.findViewById(R.id.titleTv);
        titleTv.setText(title);

        titleLl = (LinearLayout)view.findViewById(R.id.ll_top);
        adjustTitleToFitWindow(titleLl);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (XSwipeRefreshLayout)view.findViewById(R.id.ptrLayout);

        layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Each pull-to-refresh gesture reloads through the same subclass hook used for the first
        // load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The adapter is obtained before the first `loadData()`, so subclasses can fill it from
        // their load results.
        adapter = getAdapter();

        recyclerView.setAdapter(adapter);

        // The spinner is switched on by hand because the first `loadData()` below is not started
        // by a swipe gesture.
        swipeRefreshLayout.setRefreshing(true);

        loadData();

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        cancelLl = (LinearLayout)view.findViewById(R.id.cancelLl);
        // The fragment itself is the click handler; `onClick` maps this row's id to a back-stack
        // pop.
        cancelLl.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.cancelLl:
                // Pops synchronously, so this fragment is removed before the click handler
                // returns.
                this.getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void loadData();

    public abstract void onEventMainThread(JobEvents.JobSuccess jobSuccess);
    public abstract void onEventMainThread(JobEvents.JobFailure jobFailure);

    /**
     * Static, so it is shared by every subclass and instance and holds the bar height from the
     * first call. Later calls add the status bar to that cached base instead of to a height that
     * may already include it.
     */
    private static int sToolbarHeight = 0;

    /*
     * Add padding to the Toolbar based on the notification bar height
     */
    protected void adjustTitleToFitWindow(View title) {
        // Only runs on API 21 and above; on older versions the title bar keeps its layout height
        // and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();

            if (sToolbarHeight == 0) {
                sToolbarHeight = layoutParams.height;
            }

            title.setPadding(0, SysUiUtils.getStatusBarHeight(getActivity()), 0, 0);

            // Grows the bar by the status bar height so that, after the top padding, the content
            // keeps its original height. Example: 48 px bar and 24 px status bar give 24 px
            // padding and a 72 px bar.
            layoutParams.height = sToolbarHeight + SysUiUtils.getStatusBarHeight(getActivity());

            title.setLayoutParams(layoutParams);
        }
    }
}
