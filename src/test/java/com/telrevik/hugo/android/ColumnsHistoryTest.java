/*
 * Opens the column and history screens straight from intents against the server set up by
 * AppTests.connect, then checks list counts, visible texts and the activities that rows start. The
 * qualifier gives a tall 360×1600dp screen, so lists lay out enough rows for getChildAt to reach
 * them. Each screen shows a dialog while its first request runs; listOf waits until the latest
 * dialog has closed and gives layout 500 ms more. AppTests.texts gathers the visible TextView
 * texts in layout order, so checks use containsAll and do not depend on position.
 */
package com.telrevik.hugo.android;

import static com.telrevik.hugo.android.AppTests.idle;
import static com.telrevik.hugo.android.AppTests.texts;
import static com.telrevik.hugo.android.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.news.ColumnArticlesActivity;
import com.telrevik.hugo.android.activities.news.ColumnsActivity;
import com.telrevik.hugo.android.activities.news.HistoryArticlesActivity;
import com.telrevik.hugo.android.activities.news.HistoryDayEditorPicksActivity;
import com.telrevik.hugo.android.adapters.news.HistoryArticleBlocksAdapter;
import com.telrevik.hugo.android.adapters.news.HistoryDatesAdapter;
import com.telrevik.hugo.android.net.retrofit.HugoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** News columns and history of editor picks, opened with the intents the home drawer sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ColumnsHistoryTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component of the given intent, so any extras the caller put on it
        // reach the screen.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static RecyclerView listOf(Activity a) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // Expects the screen to have shown a dialog: it waits on whichever dialog the process
        // showed last.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        return list;
    }

    @Test
    public void columnsOpenTheirArticlesAndLatestArticle() throws Exception {
        AppTests.connect();
        ColumnsActivity columns = open(ColumnsActivity.class, new Intent());
        RecyclerView list = listOf(columns);
        assertEquals(3, list.getAdapter().getItemCount());
        // Once the first load ends, the pull-to-refresh indicator is no longer spinning.
        assertFalse(((SwipeRefreshLayout) columns.findViewById(R.id.ptrLayout)).isRefreshing());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("数说楼市", "全部2篇", "一张图看懂今年的楼市", "互联网观察", "全部3篇", "已经到底了")));
        // a column whose newest article comes without an app thumbnail drops the picture its row showed
        android.widget.ImageView picture = (android.widget.ImageView) list.getChildAt(0).findViewById(R.id.imageView);
        // The row's picture loads asynchronously, so it has to be present before the change below
        // can be seen to remove it.
        waitFor(() -> picture.getDrawable() != null);
        // Writes to the Topic held in the row's tag inside a Realm transaction; the 100 ms idle
        // then lets the list show the change, and the Realm instance opened here is closed again.
        io.realm.Realm db = io.realm.Realm.getInstance(columns);
        db.beginTransaction();
        ((com.telrevik.hugo.android.realm.Topic) list.getChildAt(0).findViewById(R.id.upperView).getTag()).setInformationAppThumbnail("");
        db.commitTransaction();
        db.close();
        idle(100);
        assertNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable());

        // The upper part of a column row opens that column's article list, with the column id in
        // the intent.
        list.getChildAt(0).findViewById(R.id.upperView).performClick();
        ColumnArticlesActivity articles = AppTests.follow(columns);
        assertEquals("n1", articles.getIntent().getStringExtra(ColumnArticlesActivity.COLUMN_ID));
        assertEquals(3, listOf(articles).getAdapter().getItemCount());
        shown = texts(articles.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("数说楼市", "用数据读懂房价的涨跌", "一张图看懂今年的楼市", "房贷利率再下调")));

        // The lower part of the row opens the column's newest article directly in the paragraphed
        // reader.
        list.getChildAt(0).findViewById(R.id.bottomView).performClick();
        Intent read = shadowOf(columns).getNextStartedActivity();
        assertEquals(ParagraphedArticleActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("a01", read.getStringExtra("EXTRA_ARTICLE_ID"));

        // every article of a column opens in the paragraphed reader, so each is a paragraphed one
        list.getChildAt(1).findViewById(R.id.upperView).performClick();
        ColumnArticlesActivity other = AppTests.follow(columns);
        RecyclerView rows = listOf(other);
        // Row 0 is not clicked; rows 1 to 3 each open a reader whose article is fetched by id and
        // must have paragraphs.
        assertEquals(4, rows.getChildCount());
        for (int i = 1; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.contentView).performClick();
            read = shadowOf(other).getNextStartedActivity();
            assertEquals(ParagraphedArticleActivity.class.getName(), read.getComponent().getClassName());
            assertFalse(HugoService.Information().getInformation(read.getStringExtra("EXTRA_ARTICLE_ID")).getParagraphs().isEmpty());
        }
    }

    @Test
    public void historyReadsAPickAndListsAndClosesItsDay() throws Exception {
        AppTests.connect();
        HistoryArticlesActivity history = open(HistoryArticlesActivity.class, new Intent());
        ViewPager pager = (ViewPager) history.findViewById(R.id.viewPager);
        // The pager fills only after the history request returns.
        waitFor(() -> pager.getAdapter().getCount() > 0);
        idle(500);
        assertTrue(texts(pager).containsAll(List.of("一张图看懂今年的楼市", "继续阅读", "当日全部新闻")));

        // The first page's continue-reading button opens that day's pick.
        pager.getChildAt(0).findViewById(R.id.continueReading).performClick();
        assertEquals("a01", shadowOf(history).getNextStartedActivity().getStringExtra("EXTRA_ARTICLE_ID"));

        // The all-news button adds a day fragment into R.id.rl, whose list loads on its own.
        pager.getChildAt(0).findViewById(R.id.allnews).performClick();
        idle(100);
        Fragment day = history.getSupportFragmentManager().findFragmentById(R.id.rl);
        RecyclerView list = (RecyclerView) day.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        idle(500);
        Calendar c = Calendar.getInstance();
        // The date label is built from the first pick's publish time. Calendar.MONTH counts from
        // zero, so a pick published on 5 March gives month 2 and the label "3月5日".
        c.setTime(((HistoryArticleBlocksAdapter) pager.getAdapter()).getItem(0).getPublishedAt());
        List<String> shown = texts(day.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("今日新闻", "一张图看懂今年的楼市",
                (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日")));
        // An article from another day must not be listed under this day.
        assertFalse(shown.contains("数据可视化的十个坑"));

        day.getView().findViewById(R.id.cancelLl).performClick();
        // One second lets the fragment's removal finish before the container is checked.
        idle(1000);
        assertNull(history.getSupportFragmentManager().findFragmentById(R.id.rl));
    }

    @Test
    public void pagingToAnOlderDayLoadsOlderDays() throws Exception {
        AppTests.connect();
        HistoryArticlesActivity history = open(HistoryArticlesActivity.class, new Intent());
        ViewPager pager = (ViewPager) history.findViewById(R.id.viewPager);
        HistoryArticleBlocksAdapter days = (HistoryArticleBlocksAdapter) pager.getAdapter();
        RecyclerView dates = (RecyclerView) history.findViewById(R.id.recyclerView);
        // The first history load brings three days.
        waitFor(() -> days.getCount() == 3);

        pager.setCurrentItem(1, false);
        idle(500);
        // The date list sits one position ahead of the pager, so page 1 is highlighted at adapter
        // position 2.
        HistoryDatesAdapter.ItemViewHolder second = (HistoryDatesAdapter.ItemViewHolder) dates.findViewHolderForAdapterPosition(2);
        assertEquals(history.getResources().getColor(R.color.card_lv_blue), second.day.getCurrentTextColor());
        // Moving to a page that is not the last loads nothing more.
        assertEquals(3, days.getCount());

        pager.setCurrentItem(2, false);
        // Reaching the last page loads older days and appends them.
        waitFor(() -> days.getCount() > 3);
        assertEquals("数据可视化的十个坑", days.getItem(days.getCount() - 1).getTitle());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < days.getCount(); i++) ids.add(days.getItem(i).getId());
        // The ids are all distinct, so the older days did not repeat any day already shown.
        assertEquals(days.getCount(), ids.size());
        // The date list keeps exactly one item more than the pager has days.
        assertEquals(days.getCount() + 1, dates.getAdapter().getItemCount());
    }

    @Test
    public void dayScreenListsItsDayAndAnEmptyDay() throws Exception {
        AppTests.connect();
        // The publish time of a08 is passed as the day, so the screen lists that day's picks.
        long a08 = HugoService.Information().getInformation("a08").getPublishedAt().getTime();
        HistoryDayEditorPicksActivity picks = open(HistoryDayEditorPicksActivity.class,
                new Intent().putExtra(HistoryDayEditorPicksActivity.EXTRA_DAY, a08));
        RecyclerView list = listOf(picks);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(picks.getWindow().getDecorView()).containsAll(List.of("文章列表", "数据可视化的十个坑")));

        HistoryDayEditorPicksActivity empty = open(HistoryDayEditorPicksActivity.class,
                new Intent().putExtra(HistoryDayEditorPicksActivity.EXTRA_DAY, System.currentTimeMillis() - 30L * 86400000L));
        assertEquals(0, listOf(empty).getAdapter().getItemCount());
    }
}
