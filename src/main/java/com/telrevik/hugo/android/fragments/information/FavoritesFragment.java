/*
 * Lists the user's saved favorites, filtered by a type argument of "All", "Information" or
 * "Paragraph", from a Realm-backed adapter, fetching newer favorites on refresh and older ones on
 * scroll through FavoriteJobs.GetFavoritesJob. The type passed to newInstance reaches onCreate
 * through the fragment arguments and selects both the Realm query and the job filter. Job success
 * events redraw the list, and success or failure re-enables paging and stops the spinner.
 * lastReturnedCount, taken from older-page results, stops paging once such a page comes back with
 * a count of 0. loadData also switches between the list and a type-specific empty message.
 */
package com.telrevik.hugo.android.fragments.information;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.adapters.HeaderFooterAdapter;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.adapters.information.FavoriteRealmAdapter;
import com.telrevik.hugo.android.fragments.BaseFragment;
import com.telrevik.hugo.android.realm.Favorite;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class FavoritesFragment extends BaseFragment{
    private boolean isLaunchCreate = true;
    private RecyclerView.Adapter adapter;
    private TextView tv;
    private TextView hintTv;
    private LinearLayout hintLl;
    public static final String EXTRA_FRAG_TYPE = "EXTRA_FRAG_TYPE";
    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Defaults to "All" when no arguments were set.
     */
    private String type = "All";
    /**
     * -1 until an older page returns; a count of 0 then blocks scroll paging, and since only
     * another older-page result changes it, paging stays off after that.
     */
    private int lastReturnedCount = -1;
    private boolean lastJobDone = true;

    private HeaderFooterAdapter headerFooterAdapter;

    /**
     * Stores the type in the arguments bundle so onCreate can read it back, including after the
     * system recreates the fragment.
     */
    public static FavoritesFragment newInstance(String type) {
        FavoritesFragment f = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FRAG_TYPE, type);
        f.setArguments(args);
        return f;
    }

    public FavoritesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null )
            type = getArguments().getString(EXTRA_FRAG_TYPE, "All");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection, container, false);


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

        if (recyclerView.getAdapter() == null) {
            // Each type value picks its own Realm favorite list; only these three values create an
            // adapter.
            switch (type) {
                case "Paragraph":
                    adapter = new FavoriteRealmAdapter(getActivity(), Favorite.getCardFavoriteList());
                    break;
                case "Information":
                    adapter = new FavoriteRealmAdapter(getActivity(), Favorite.getInformationFavoriteList());
                    break;
                case "All":
                    adapter = new FavoriteRealmAdapter(getActivity(), Favorite.getAllFavoriteList());
                    break;
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }


        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });


        // load older favorites when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging needs a non-zero last older-page count, no job in flight and at least one
                // item.
                if (lastReturnedCount != 0 && lastJobDone && adapter != null && adapter.getItemCount() > 0) {

                    int contentHeight = ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight());

                    if (contentHeight >= recyclerView.getHeight()) {

                        int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                        int totalCount = recyclerView.getLayoutManager().getItemCount();

                        // No footer wraps this adapter, so totalCount equals its item count; with
                        // 30 favorites a load fires when position 20 or 29 is the last visible
                        // one.
                        if (lastVisiblePosition == totalCount - 10 ||
                                lastVisiblePosition == totalCount - 1) {

                            // The last item is the oldest favorite; its creation time in seconds
                            // bounds the older page, e.g. 5000 ms gives upto 5.0.
                            Favorite favorite = (Favorite) ((RealmRecyclerViewAdapter) adapter).getItem(adapter.getItemCount() - 1);
                            double upto = favorite.getCreatedAt().getTime() / 1000.0;

                            Job job = new FavoriteJobs.GetFavoritesJob(type, false, upto);
                            SpiritApp.getSpirit().getJobManager().addJob(job);
                            lastJobDone = false;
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected boolean onClick(int id) {
        return false;
    }

    /**
     * Handles finished jobs of any code: only a favorites result updates paging state and
     * visibility, but the redraw and spinner stop after the switch run for every success event.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_FAVORITES_LIST:
                    FavoriteJobs.GetFavoritesJob.Results result = (FavoriteJobs.GetFavoritesJob.Results) e.getResult();
                    // Results whose getLatest is true leave lastReturnedCount alone, so only the
                    // other results' counts can end paging.
                    if ( !result.getLatest )
                        lastReturnedCount = result.count;
                    lastJobDone = true;
                    if (adapter != null && adapter.getItemCount() > 0) {
                        // Hides the empty message once data exists, undoing what loadData showed
                        // before the job ran.
                        tv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        if ( adapter != null ) adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The spinner stops for failures of any job code, while logging and re-enabling paging happen
     * only for the favorites job.
     */
    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_FAVORITES_LIST:
                    lastJobDone = true;
                    JobEvents.logJobFailure(getActivity(), e);
                    break;
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume always reloads; later resumes reload only when the list is empty.
        if (adapter.getItemCount() == 0 || isLaunchCreate) {
            isLaunchCreate = false;
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        }

        if ( adapter != null ) adapter.notifyDataSetChanged();

        MobclickAgent.onPageStart("Information");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Information");
    }

    public void loadData() {
        double from = -1;
        if ( adapter != null && adapter.getItemCount() > 0) {
            tv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            Favorite newest = (Favorite) ((RealmRecyclerViewAdapter) adapter).getItem(0);
            // Item 0 is the newest favorite; from is its creation time in seconds minus one, e.g.
            // 5000 ms gives 4.0, and it stays -1 when nothing is listed.
            from = (newest.getCreatedAt().getTime() / 1000.0) - 1;
        } else {
            // With nothing to show, the list is hidden and an empty-state text matching the type
            // is shown until a success event with items reverses it.
            recyclerView.setVisibility(View.GONE);
            switch (type) {
                case "All":
                    tv.setText("您没有任何收藏");
                    break;
                case "Information":
                    tv.setText("您还未收藏任何文章");
                    break;
                case "Paragraph":
                    tv.setText("您还未收藏任何卡片");
                    break;
            }
            tv.setVisibility(View.VISIBLE);
        }
        Job job = new FavoriteJobs.GetFavoritesJob(type, from);
        ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);
    }
}
