/*
 * Runs a search screen where the user types a query or taps a suggested tag, and each search is
 * queued as a background job on the application's job manager. Results come back as job success or
 * failure events through the onEventMainThread methods, which fill the list adapter page by page
 * and reset the progress, refresh and input state. The fields query, currentPage, totalPages and
 * lastJobDone are shared by doSearch, doTagSearch, the scroll listener and the event handlers, and
 * together they drive paging. Suggested tags are requested on resume and shown in a flow layout
 * above the results.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.TagJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.adapters.information.InformationSearchListAdapter;
import com.telrevik.hugo.android.net.retrofit.Information;
import com.telrevik.hugo.android.realm.Tag;
import com.telrevik.hugo.android.realm.Trace;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.SysUiUtils;
import com.lanbelor.android.views.swiperefresh.XSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the click listener for the backdrop, cancel and clear views; onClick tells them apart by
 * view id.
 */
public class SearchActivity extends BaseSwipeBackActivity {

    // ui
    private View content;
    private ImageView searchIcon;
    private EditText searchInput;
    private ImageButton cancelBtn;
    private Button clearBtn;
    private RecyclerView recyclerView;
    private InformationSearchListAdapter informationSearchListAdapter;
    private XSwipeRefreshLayout ptrLayout;
    private FlowLayout searchTagsFlow;
    private ProgressBar progressBar;

    /**
     * Holds the text of the latest search so the scroll listener can request later pages of it.
     */
    private String query;
    /**
     * Stays false until the first tag list succeeds, so tags are requested again on each resume
     * until then and are added only once.
     */
    private boolean onCreateInitDone = false;
    /**
     * False while a next-page job is queued, which stops the scroll listener from queueing a
     * duplicate; both the success and the failure handlers set it back to true.
     */
    private boolean lastJobDone = true;
    /**
     * Gives the next page to request: it is reset to 1 by each new search and goes up by one after
     * each successful page.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until a first page arrives, so before any result the paging check currentPage <=
     * totalPages fails and no extra page is requested.
     */
    private int totalPages = 0;

    private View searchResultHintView;
    private ImageView searchResultHintIcon;
    private TextView searchResultHintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        shouldAdjustToolbarToFitWindow = false;

        content = findViewById(R.id.content);
        searchIcon = (ImageView) findViewById(R.id.searchIcon);
        searchInput = (EditText) findViewById(R.id.searchInput);
        cancelBtn = (ImageButton) findViewById(R.id.cancel);
        clearBtn = (Button) findViewById(R.id.clear);
        ptrLayout = (XSwipeRefreshLayout) findViewById(R.id.ptrLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchTagsFlow = (FlowLayout) findViewById(R.id.searchTagsHistory);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchResultHintView = findViewById(R.id.searchResultHintLayout);
        searchResultHintIcon = (ImageView) findViewById(R.id.searchResultHintIcon);
        searchResultHintText = (TextView) findViewById(R.id.searchResultHintText);

        searchTagsFlow.removeAllViews();
        searchTagsFlow.setVisibility(View.GONE);

        content.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action with non-empty text starts a search; returning
                // false lets the system handle any other action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText() != null && v.getText().length() > 0) {
                        doSearch(v.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the input does not
                // shift when the text empties.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    clearBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchResultHintView.setVisibility(View.GONE);
            }
        });

        // Shows the soft keyboard when the input gains focus and hides it when focus is lost.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SysUiUtils.setImeVisibility(SearchActivity.this, searchInput, hasFocus);
            }
        });

        // The focus listener is registered above, so this request can raise the keyboard as the
        // screen opens.
        searchInput.requestFocus();
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the current text from page 1; with empty text the spinner
                // is stopped at once, since no job would ever stop it.
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    doSearch(searchInput.getText().toString());
                } else {
                    ptrLayout.setRefreshing(false);
                }
            }
        });

        informationSearchListAdapter = new InformationSearchListAdapter(this, new ArrayList());
        recyclerView.setAdapter(informationSearchListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when no page request is pending and the list has items.
                if (lastJobDone && informationSearchListAdapter != null && informationSearchListAdapter.getItemCount() > 0) {
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // Only two exact positions trigger a fetch. With 20 items loaded, it fires
                    // when the last visible position is 10 or 19. If totalPages is 3, pages 1 to 3
                    // can be requested, and after the third succeeds currentPage becomes 4, which
                    // stops paging.
                    if ((lastVisiblePosition == totalItemCount - 10 || (lastVisiblePosition == totalItemCount - 1)) && (currentPage <= totalPages)) {
                        Job job = new InformationJobs.SearchInformationJob(query, currentPage);
                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                        // Blocks further requests until this job's success or failure event
                        // arrives.
                        lastJobDone = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Tags are requested on every resume until a tag list succeeds; tag failures are not
        // handled below, so the next resume retries.
        if (!onCreateInitDone) {
            loadTags();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e == null) {
            return;
        }

        switch (e.getJobCode()) {
            case HugoEvents.GET_TAG_LIST:
                if (!onCreateInitDone) {
                    onCreateInitDone = true;
                    List<Tag> tagList = (List<Tag>) e.getResult();
                    int i = 0;
                    for (Tag tag : tagList) {
                        // The pre-increment counts tags before adding them, so the loop breaks on
                        // the 11th tag and at most 10 buttons are added.
                        if (++i > 10) {
                            break;
                        }
                        searchTagsFlow.addView(createTagButton(tag.getName()));
                    }
                }

                // Runs on every tag-list success, even after the first, so the flow becomes
                // visible again whenever a tag list arrives.
                searchTagsFlow.setVisibility(View.VISIBLE);

                break;
            case HugoEvents.SEARCH_INFORMATION:
                // Only the first page replaces the list; later pages are appended below the
                // existing items.
                if (currentPage == 1) {
                    informationSearchListAdapter.clear();
                }

                Information.SearchInformationParams ret = (Information.SearchInformationParams) e.getResult();
                // Each search's first page gives its own page count.
                if (currentPage == 1) {
                    totalPages = ret.getTotalPages();
                }
                informationSearchListAdapter.addItems(ret.getData());
                informationSearchListAdapter.notifyDataSetChanged();

                // Advances to the next page number only after this page's data has been added.
                currentPage++;

                lastJobDone = true;

                progressBar.setVisibility(View.GONE);
                searchInput.setEnabled(true);
                ptrLayout.setRefreshing(false);

                // An empty list after the first page means no matches; the hint shows its text
                // without the icon and the list is hidden.
                if (informationSearchListAdapter.getItemCount() == 0) {
                    ptrLayout.setVisibility(View.GONE);
                    searchResultHintView.setVisibility(View.VISIBLE);
                    searchResultHintIcon.setVisibility(View.GONE);
                    searchResultHintText.setText(getString(R.string.search_no_results));
                } else {
                    ptrLayout.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e == null) {
            return;
        }
        // Failures are logged for every job code before the search-specific handling below.
        JobEvents.logJobFailure(this, e);

        switch (e.getJobCode()) {
            case HugoEvents.SEARCH_INFORMATION:
                ptrLayout.setRefreshing(false);
                lastJobDone = true;

                // Only network errors show the hint with its icon; other errors just reset the
                // spinner, the progress bar and the input.
                if (e.getErr() == JobEvents.Error.NETWORK) {
                    searchResultHintView.setVisibility(View.VISIBLE);
                    searchResultHintIcon.setVisibility(View.VISIBLE);
                    searchResultHintText.setText(getString(R.string.error_network));
                }

                progressBar.setVisibility(View.GONE);
                searchInput.setEnabled(true);

                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the backdrop closes the screen the same way as the cancel button, with a
            // fade transition.
            case R.id.content:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.clear:
                // Setting empty text fires the text watcher, which hides the clear button again.
                searchInput.setText("");
                break;
            case R.id.cancel:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    protected void loadTags() {
        // Uses addJob, unlike the searches, which use addJobInBackground; the result arrives as a
        // GET_TAG_LIST success event.
        TagJobs.GetTagsJob job = new TagJobs.GetTagsJob(0);
        SpiritApp.getSpirit().getJobManager().addJob(job);
    }

    /**
     * Runs the same steps as doSearch for a tapped tag, but it sets query after queueing the job;
     * the result event can only be handled later on the main thread, so query is already set by
     * then.
     */
    protected void doTagSearch(String tag) {
        informationSearchListAdapter.clear();
        informationSearchListAdapter.notifyDataSetChanged();
        // Puts the tag in the input so it shows what was searched; the text watcher then shows the
        // clear button.
        searchInput.setText(tag);
        // The input stays disabled until the success or failure handler turns it back on.
        searchInput.setEnabled(false);
        searchTagsFlow.setVisibility(View.GONE);
        currentPage = 1;
        Job job = new InformationJobs.SearchInformationJob(tag, currentPage);
        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        SysUiUtils.setImeVisibility(SearchActivity.this, searchInput, false);
        progressBar.setVisibility(View.VISIBLE);
        query = tag;
    }

    /**
     * Starts a new search from page 1: it clears old results, hides the tag suggestions, queues
     * the first page, hides the keyboard and shows progress.
     */
    protected void doSearch(String query) {
        informationSearchListAdapter.clear();
        informationSearchListAdapter.notifyDataSetChanged();
        searchInput.setText(query);
        searchInput.setEnabled(false);
        searchTagsFlow.setVisibility(View.GONE);
        currentPage = 1;
        this.query = query;
        Job job = new InformationJobs.SearchInformationJob(query, currentPage);
        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        SysUiUtils.setImeVisibility(SearchActivity.this, searchInput, false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Inflated with no parent; each button's click runs doTagSearch with its own tag text.
     */
    private View createTagButton(final String tag) {
        View tagView = getLayoutInflater().inflate(R.layout.tag_button, null);
        TextView tagButton = (TextView) tagView.findViewById(R.id.tagButton);
        tagButton.setText(tag);
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTagSearch(tag);
            }
        });
        return tagView;
    }

    /**
     * Makes sure a Trace record exists, creating one with a default history entry when none is
     * stored, and then rebuilds the tag flow from its comma-separated history.
     */
    private void initSearchTagsHistory() {
        Realm realm = Realm.getInstance(this);
        Trace trace;
        // An empty Trace table is the only case that writes; the new record is stored inside a
        // transaction by copyToRealmOrUpdate.
        if (realm.where(Trace.class).findAll().size() == 0) {
            Trace newTrace = new Trace();
            newTrace.setId("thisistheonlytrace");
            newTrace.setSearchTagsHistory("阿里巴巴,");
            realm.beginTransaction();
            trace = realm.copyToRealmOrUpdate(newTrace);
            realm.commitTransaction();
        } else {
            trace = realm.where(Trace.class).findFirst();
        }
        realm.close();

        // Java's split drops trailing empty strings, so a history ending in a comma gives no blank
        // last tag; blank or whitespace-only entries in between are skipped after trimming.
        String[] tags = trace.getSearchTagsHistory().split(",");
        searchTagsFlow.removeAllViews();
        for (String tag: tags) {
            tag = tag.trim();
            if (TextUtils.isEmpty(tag)) continue;
            searchTagsFlow.addView(createTagButton(tag));
        }
    }

}
