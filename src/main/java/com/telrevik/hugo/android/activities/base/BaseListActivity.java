/*
 * Builds a vertical pull-to-refresh list screen and starts its first load during creation.
 * Subclasses supply the adapter and the loading routine. loadData is expected to start work whose
 * outcome arrives later through the two onEventMainThread callbacks, where the subclass ends the
 * spinner and dialog begun here.
 */
package com.telrevik.hugo.android.activities.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;

public abstract class BaseListActivity extends BaseSwipeBackActivity {

    /**
     * Read only after super.onCreate, so a subclass can assign another layout before calling
     * super.onCreate; that layout must still contain the recyclerView and ptrLayout ids, or the
     * casts and calls below fail.
     */
    protected int contentViewResId = R.layout.activity_base_list;

    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected XSwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentViewResId);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.ptrLayout);

        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // getAdapter runs once per creation, and that one instance stays attached for the
        // activity's life.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        // The spinner and the loading dialog are both switched on before the first load, so the
        // event handlers must turn both off on success and on failure.
        swipeRefreshLayout.setRefreshing(true);
        showLoadingDialog();
        loadData();
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void loadData();

    public abstract void onEventMainThread(JobEvents.JobSuccess event);

    public abstract void onEventMainThread(JobEvents.JobFailure event);
}
