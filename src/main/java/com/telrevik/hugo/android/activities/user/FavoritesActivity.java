/*
 * Shows the user's saved favorites in a single-page pager with the tab strip hidden, and switches
 * between that pager and an empty-state hint once the favorites-list job reports back. onCreate
 * builds the layout and shows a loading dialog. That dialog stays up until a success or failure
 * event carrying GET_FAVORITES_LIST arrives, and no call in this class enqueues that job. On
 * success, the stored favorites count decides whether the pager or the hint is visible.
 */
package com.telrevik.hugo.android.activities.user;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.telrevik.hugo.android.adapters.FragmentPagerListAdapter;
import com.telrevik.hugo.android.fragments.information.FavoritesFragment;
import com.telrevik.hugo.android.realm.Favorite;

public class FavoritesActivity extends BaseSwipeBackActivity {

    private ViewPager viewPager;
    private View hintView;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        hintView = findViewById(R.id.hint_ll);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        FragmentPagerListAdapter adapter =
                new FragmentPagerListAdapter(getSupportFragmentManager());
        adapter.addFragment(FavoritesFragment.newInstance("All"), "全部收藏");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Only the "All" page is added above, so getCount is 1 and this branch runs. Clearing the
        // scroll flags stops the toolbar from collapsing, and the lone tab is hidden.
        if (adapter.getCount() == 1) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
            tabLayout.setVisibility(View.GONE);
        }

        waitDialog = new LoadingDialog(this);
        waitDialog.show();
    }

    @Override
    protected boolean onClick(int id) {
        // No view in this screen routes clicks to this hook, so every id is reported as unhandled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // This is the toolbar back arrow, which closes the screen with the slide-out
            // transition. Every other item goes to the superclass, and its result is returned.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Event - JobEvents.JobSuccess
     *
     * @param event Event of job success.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobSuccess event) {

        switch (event.getJobCode()) {

            case HugoEvents.GET_FAVORITES_LIST: {
                // The count is read from local storage after the job has finished. For example, 0
                // shows the hint and hides the pager, while 3 does the reverse. The cast to int
                // matters only for the comparison with zero.
                int count = (int) Favorite.getFavoritesCount();
                hintView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                viewPager.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                waitDialog.dismiss();
                break;
            }
        }
    }

    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null) {
            return;
        }

        switch (event.getJobCode()) {
            case HugoEvents.GET_FAVORITES_LIST:
                // A failure only dismisses the loading dialog, so the hint and the pager keep the
                // visibility the layout gave them.
                waitDialog.dismiss();
                break;
        }
    }
}
