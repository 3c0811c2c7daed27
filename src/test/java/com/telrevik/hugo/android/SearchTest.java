package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.SearchActivity;
import com.google.gson.JsonObject;
import com.telrevik.hugo.server.StandInServer;
import com.telrevik.hugo.server.Store;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search (from the home menu): the tags from the server, a search by keyword or tag, no results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rebuilt by setUp before every test, so no search state carries over between tests.
     */
    private SearchActivity search;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        // Connects before the activity is built, because the activity starts loading its tags as
        // soon as it is set up, as the first test shows by only waiting for them.
        AppTests.connect();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The one list that both keyword and tag searches fill, read by every test through
        // searchFor or directly.
        results = (RecyclerView) search.findViewById(R.id.recyclerView);
    }

    /**
     * Returns only after the request has ended, so callers can read the list and the views
     * straight away.
     */
    private List<String> searchFor(String query) throws Exception {
        EditText input = (EditText) search.findViewById(R.id.searchInput);
        input.setText(query);
        // Stands for pressing the search key on the soft keyboard.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A GONE progress bar marks the end of the request; the short idle after it lets the list
        // lay out and bind its rows before texts reads them.
        AppTests.waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        AppTests.idle(100);
        return AppTests.texts(results);
    }

    @Test
    public void tagChipsComeFromTheServerAndATapSearchesThatTag() throws Exception {
        FlowLayout tags = (FlowLayout) search.findViewById(R.id.searchTagsHistory);
        AppTests.waitFor(() -> tags.getVisibility() == View.VISIBLE);
        List<String> shown = AppTests.texts(tags);
        // containsAll checks the names but not their order, so shown.get(0) below is whichever
        // chip the layout put first.
        assertEquals(6, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("宏观经济", "房地产", "互联网", "股市", "数据可视化", "消费")));
        // findViewById returns the first view with this id, which the assertion on the input text
        // takes to be the first chip.
        search.findViewById(R.id.tagButton).performClick();
        // The input is locked while the tag search runs.
        assertFalse(search.findViewById(R.id.searchInput).isEnabled());
        AppTests.waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(shown.get(0), ((TextView) search.findViewById(R.id.searchInput)).getText().toString());
        // Once results arrive the chip area is hidden.
        assertEquals(View.GONE, tags.getVisibility());
    }

    @Test
    public void keywordSearchListsTheResultsAndATapOpensTheArticleScreenOfItsType() throws Exception {
        List<String> texts = searchFor("楼市");
        // the query and the cancel label show on the toolbar
        int bar = ((ColorDrawable) search.findViewById(R.id.toolbar).getBackground()).getColor();
        ArrayList<View> cancel = new ArrayList<>();
        // Finds every view in the window whose text contains the label; the loop uses the first
        // match.
        search.getWindow().getDecorView().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        for (View v : List.of(search.findViewById(R.id.searchInput), cancel.get(0))) {
            assertNotEquals(bar, ((TextView) v).getCurrentTextColor());
        }
        assertTrue(texts.toString(), texts.contains("一张图看懂今年的楼市"));
        InputMethodManager ime = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        // After a search the soft keyboard must be hidden.
        assertFalse(shadowOf(ime).isSoftInputVisible());
        results.getChildAt(0).performClick();
        // getNextStartedActivity takes the next started intent off the shadow's queue, so each
        // later call sees only newer starts.
        assertEquals(ParagraphedArticleActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // each result opens the screen of its type
        assertTrue(searchFor("消费").size() > 0);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so each
        // row is scrolled to and given time to bind before it is tapped; the row's texts name the
        // failing row in the assertion message.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.scrollToPosition(i);
            AppTests.idle(100);
            View row = results.findViewHolderForAdapterPosition(i).itemView;
            row.performClick();
            assertNotNull(AppTests.texts(row).toString(), shadowOf(search).getNextStartedActivity());
        }
    }

    @Test
    public void aLaterSearchPagesByItsOwnPageCount() throws Exception {
        // Called again only to get the server handle, whose store the test changes.
        StandInServer server = AppTests.connect();
        searchFor("楼市");
        // for this test ten more copies of a06 make a search for it two pages long
        java.lang.reflect.Field f = Store.class.getDeclaredField("newest");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") List<JsonObject> newest = (List<JsonObject>) f.get(server.store);
        JsonObject a06 = newest.stream().filter(a -> "a06".equals(a.get("id").getAsString())).findFirst().get();
        // The changes are made while holding the store's monitor, so they do not interleave with
        // other code that synchronizes on the same store.
        synchronized (server.store) {
            // The same object is added ten times, so one original plus ten copies gives eleven
            // matches for that story.
            for (int i = 0; i < 10; i++) newest.add(a06);
        }
        try {
            // With eleven matches the first page fills ten rows; scrolling to position 9 reaches
            // the end of the list and loads the second page, which brings the count to 11.
            searchFor("网购狂欢");
            results.scrollToPosition(9);
            AppTests.waitFor(() -> results.getAdapter().getItemCount() == 11);
        } finally {
            synchronized (server.store) {
                // The finally block takes the ten copies off the end even when the wait fails;
                // this relies on nothing else having been appended in the meantime.
                for (int i = 0; i < 10; i++) newest.remove(newest.size() - 1);
            }
        }
    }

    @Test
    public void emptyQueryIsNotSearchedAndNoResultsShowTheHint() throws Exception {
        EditText input = (EditText) search.findViewById(R.id.searchInput);
        input.setText("");
        // An empty query must not start a request: the input stays enabled and no progress bar
        // shows.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(input.isEnabled());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());

        // A query with no match returns an empty list and shows the no-results hint instead.
        assertEquals(0, searchFor("没有这样的新闻").size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchResultHintLayout).getVisibility());
        assertEquals(search.getString(R.string.search_no_results), ((TextView) search.findViewById(R.id.searchResultHintText)).getText());
    }
}
