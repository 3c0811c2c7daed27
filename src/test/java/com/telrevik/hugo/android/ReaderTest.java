/*
 * Drives the app's reading screens under Robolectric against the server that AppTests.connect
 * starts, and checks both what the screens show and what reaches the server's store. Every screen
 * is opened through open, which records its controller so that settle can destroy it after the
 * test and then wait out the content jobs it queued. reader opens a paragraphed article and
 * returns only once its card list has rows, and row, content, menu, title and next reach into the
 * shown screen the way a user's tap would. Sign-ups, favorites, follows and read records are
 * checked by filtering the store's lists with mine, and stored read records through Realm with
 * record.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.android.utils.DateUtils;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.CardsActivity;
import com.telrevik.hugo.android.activities.OriginListFragment;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.PhotoGalleryActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.ReadRecord;
import com.telrevik.hugo.server.StandInServer;
import com.telrevik.hugo.server.Store;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Reading: paragraphed and normal articles, cards, origins, photos, links, sharing and reading records. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Every helper builds its intents and reads its system services and Realm through this one
     * application context.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Holds every controller that open built during the current test; JUnit makes a new instance
     * for each test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Runs after the content jobs queued before it (they share one group and go one at a time). */
    private static class Barrier extends Job {
        /**
         * Volatile because onRun sets it on a job-queue thread while the test thread polls it in
         * AppTests.waitFor.
         */
        volatile boolean done;

        Barrier() {
            // Priority 1 and the content group: the group is what forces this job to wait behind
            // the content jobs already queued.
            super(new Params(1).groupBy("JOBS_GROUP_CONTENT"));
        }

        @Override public void onAdded() {
        }

        /**
         * The only work is raising the flag, so the barrier finishes as soon as the queue reaches
         * it.
         */
        @Override public void onRun() {
            done = true;
        }

        @Override protected void onCancel() {
        }

        /**
         * Returning false means a throw in onRun is not retried, so a failed barrier does not sit
         * in the queue.
         */
        @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
            return false;
        }
    }

    /** A barrier that holds the content jobs queued after it until it is opened. */
    private static class Gate extends Barrier {
        /**
         * running tells the test the gate has taken the content group; open is set by the test to
         * let it go.
         */
        volatile boolean running, open;

        @Override public void onRun() {
            // Set before waiting, so that a test that waits for running knows every content job it
            // queues from then on stays blocked.
            running = true;
            while (!open) java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            // Marks the gate done like any barrier once it is opened.
            super.onRun();
        }
    }

    /** Closes what the test left open and lets its jobs and their events finish, so none reach the next test. */
    @After
    public void settle() throws Exception {
        // Controllers a test already destroyed itself are skipped, because destroying twice would
        // fail; the others go through pause, stop and destroy in the lifecycle's order.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // Destroying the screens first matters: their destroy can queue more content jobs, and the
        // barrier has to come after those.
        Barrier barrier = new Barrier();
        SpiritApp.getSpirit().getJobManager().addJobInBackground(barrier);
        // Blocks until every content job queued before the barrier has run, since the group runs
        // them one at a time.
        AppTests.waitFor(() -> barrier.done);
        // The jobs' results are posted back to the main thread, so its clock is advanced to
        // deliver those events before the next test starts.
        AppTests.idle(200);
    }

    /** Opens a screen as a touch-screen user sees it (no focus makes the card list scroll by itself). */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Set before the activity is built, so its views come up without focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // already laid out.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /**
     * extras are read as key, value pairs: for example "EXTRA_ARTICLE_ID", "a01" puts one string
     * extra; an odd count runs past the array on its last key.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> type, String... extras) {
        Intent intent = new Intent(app(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(type, intent);
    }

    private static RecyclerView cards(Activity a) {
        return (RecyclerView) a.findViewById(R.id.cards_recycler_view);
    }

    /** Opens an article as the lists and the push notification do, and waits for its cards. */
    private ParagraphedArticleActivity reader(Intent intent) throws Exception {
        ParagraphedArticleActivity a = open(ParagraphedArticleActivity.class, intent).get();
        // The cards come from a background job, so the test waits for the adapter to have any item
        // rather than for a fixed time.
        AppTests.waitFor(() -> cards(a).getAdapter().getItemCount() > 0);
        // Gives the list 100 ms of main-thread time to lay out the rows the new items produce.
        AppTests.idle(100);
        return a;
    }

    private ParagraphedArticleActivity reader(String id) throws Exception {
        return reader(new Intent(app(), ParagraphedArticleActivity.class).putExtra("EXTRA_ARTICLE_ID", id));
    }

    /** The laid-out row of the card list at this position. */
    private static View row(Activity a, int position) {
        // A RecyclerView only holds view holders for rows it has laid out, so the row is scrolled
        // into view and laid out first; without that the lookup returns null.
        cards(a).scrollToPosition(position);
        AppTests.idle(100);
        return cards(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View content(View card, int index) {
        // index counts the children of the card's content container in order, so content(card, 1)
        // is that container's second view.
        return ((ViewGroup) card.findViewById(R.id.article_rv_cv_item_content)).getChildAt(index);
    }

    /** Draws the screen for a while, so that what moves on drawing (the drawer) moves. */
    private static void frames(Activity a) {
        // Draws into a bitmap sized like the window, so the root must already have a width and
        // height.
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames 50 ms apart move the main clock one second, drawing after each step.
        for (int i = 0; i < 20; i++) {
            AppTests.idle(50);
            root.draw(canvas);
        }
    }

    private static Toolbar toolbar(Activity a) {
        return (Toolbar) a.findViewById(R.id.toolbar);
    }

    private static void menu(Activity a, int id) {
        // Hands the menu item straight to the activity, as a tap on the toolbar item would.
        a.onOptionsItemSelected(toolbar(a).getMenu().findItem(id));
    }

    private static String title(Activity a, int id) {
        return toolbar(a).getMenu().findItem(id).getTitle().toString();
    }

    /** "Screen key=value" of the activity started last, with the one extra its caller sends. */
    private static String next(Activity a, String key) {
        // getNextStartedActivity takes the intent off the shadow's list, so two calls in a row see
        // two different starts; with none started it returns null and this helper throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        // getShortClassName drops the package, so a result reads like ".activities.ArticleActivity
        // EXTRA_ARTICLE_ID=a08".
        return next.getComponent().getShortClassName() + " " + key + "=" + next.getExtras().get(key);
    }

    private static List<String> mine(List<JsonObject> list, String user, String key) {
        List<String> out = new ArrayList<>();
        // Objects with no user_id are skipped, and the values keep the list's order; asked with
        // the key "id", an empty result means the user has no entries left at all.
        for (JsonObject o : list) if (o.has("user_id") && user.equals(o.get("user_id").getAsString())) out.add(o.get(key).getAsString());
        return out;
    }

    /** How the app shows the stored article's age: its publish time is set relative to the server's start. */
    private static String age(String id) {
        // Built with the app's own formatter from the article as the service returns it, so the
        // expected text matches whatever time the server assigned.
        return DateUtils.getFormattedTime(app(), HugoService.Information().getInformation(id).getPublishedAt());
    }

    private static ReadRecord record(String id) {
        // Null when this article has no stored read record yet.
        return Realm.getInstance(app()).where(ReadRecord.class).equalTo("informationId", id).findFirst();
    }

    @Test
    public void readsParagraphedArticleWithDrawerAndHints() throws Exception {
        AppTests.connect();
        ParagraphedArticleActivity a = reader("a01");
        // The first opened article shows a hint dialog; the two clicks below step through it and
        // the second one closes it.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.hint_dialog_ll).performClick();
        hint.findViewById(R.id.hint_dialog_ll).performClick();
        assertFalse(hint.isShowing());
        // The first five texts of the card list: the section, the article's age, its title, its
        // summary and the first paragraph's heading.
        assertEquals(Arrays.asList("数说楼市", age("a01"), "一张图看懂今年的楼市", "七十个城市的房价，涨多跌少。", "一线城市领涨"),
                AppTests.texts(cards(a)).subList(0, 5));

        // At the top of the article the toolbar background is fully transparent, and scrolling 300
        // pixels makes it at least partly opaque.
        assertEquals(0, toolbar(a).getBackground().getAlpha());
        cards(a).scrollBy(0, 300);
        AppTests.idle(100);
        assertTrue(toolbar(a).getBackground().getAlpha() > 0);
        cards(a).scrollBy(0, 1000);
        AppTests.idle(100);
        // Scrolling further brings up a second hint dialog, a different object from the first,
        // which is closed here.
        Dialog cardHint = ShadowDialog.getLatestDialog();
        assertTrue(cardHint != hint && cardHint.isShowing());
        cardHint.findViewById(R.id.hint_dialog_ll).performClick();

        // Position 5 is the card of related articles; clicking its first entry opens that article,
        // and the service already holds its content.
        View related = row(a, 5);
        assertTrue(AppTests.texts(related).containsAll(Arrays.asList("DT君", "延伸阅读", "数据可视化的十个坑")));
        ((RecyclerView) related.findViewById(R.id.relatedArticlesLv)).getChildAt(0).performClick();
        assertEquals(".activities.ArticleActivity EXTRA_ARTICLE_ID=a08", next(a, "EXTRA_ARTICLE_ID"));
        assertFalse(HugoService.Information().getInformation("a08").getContent().isEmpty());

        cards(a).scrollToPosition(0);
        ListView drawer = (ListView) a.findViewById(R.id.article_phototitle_drawerlv);
        DrawerLayout drawerLayout = (DrawerLayout) a.findViewById(R.id.article_phototitle_drawerlayout);
        // The index drawer slides in while the screen is drawn, so frames runs before its state is
        // checked.
        a.findViewById(R.id.article_fab).performClick();
        frames(a);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertEquals(Arrays.asList("一线领涨", "什么是七十城房价指数", "三四线去库存"), AppTests.texts(drawer));
        // Choosing the third entry closes the drawer and brings that paragraph's card into the
        // list.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        frames(a);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertTrue(AppTests.texts(cards(a)).contains("三四线仍在去库存"));
        // with the second paragraph's card on top, the index marks the second entry
        ((LinearLayoutManager) cards(a).getLayoutManager()).scrollToPositionWithOffset(3, 0);
        AppTests.idle(100);
        a.findViewById(R.id.article_fab).performClick();
        frames(a);
        for (int i = 0; i < 3; i++) {
            // Of the three entries only the one at index 1 is selected, matching the card scrolled
            // to the top.
            assertEquals(i == 1, drawer.getChildAt(i).findViewById(R.id.article_phototitle_drawerlv_item_tv).isSelected());
        }

        // Opening a second article must show no new dialog, so the hints count as already seen.
        int shown = ShadowDialog.getShownDialogs().size();
        reader("a03");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void followsFavoritesAndOpensCommentsAfterLogin() throws Exception {
        StandInServer server = AppTests.connect();
        ParagraphedArticleActivity a = reader("a02");
        // Before anyone signs in, follow shows a toast and opens the login screen, and favorite
        // also opens the login screen.
        menu(a, R.id.action_follow);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(".activities.user.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
        menu(a, R.id.action_favorite);
        assertEquals(".activities.user.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());

        // After the sign-up the test checks whether the already open article picks up the
        // signed-in user for the same actions.
        String me = AppTests.signUp("13900000801", "secret801").getId();
        a.findViewById(R.id.drawer_track).performClick();
        // The drawer's track button does the same as the follow menu item; the toolbar title
        // changing is the sign that the server answered.
        AppTests.waitFor(() -> "取消跟踪".equals(title(a, R.id.action_follow)));
        assertEquals(Arrays.asList("a02"), mine(server.store.follows, me, "information_id"));
        menu(a, R.id.action_favorite);
        AppTests.waitFor(() -> "取消收藏".equals(title(a, R.id.action_favorite)));
        assertEquals(Arrays.asList("a02"), mine(server.store.favorites, me, "information_id"));

        // Each second press undoes the first, and the store is checked to be empty for this user
        // once both titles are back.
        menu(a, R.id.action_follow);
        AppTests.waitFor(() -> "跟踪".equals(title(a, R.id.action_follow)));
        menu(a, R.id.action_favorite);
        AppTests.waitFor(() -> "收藏".equals(title(a, R.id.action_favorite)));
        assertTrue(mine(server.store.follows, me, "information_id").isEmpty());
        assertTrue(mine(server.store.favorites, me, "id").isEmpty());

        menu(a, R.id.action_comments);
        assertEquals(".activities.CommentsActivity EXTRA_ARTICLE_ID=a02", next(a, "EXTRA_ARTICLE_ID"));
    }

    @Test
    public void favoritesAndUnfavoritesCardInArticle() throws Exception {
        StandInServer server = AppTests.connect();
        ParagraphedArticleActivity a = reader("a04");
        // row 2's heart is the third card's favorite; signed out it only opens login.
        row(a, 2).findViewById(R.id.heartIv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String me = AppTests.signUp("13900000804", "secret804").getId();
        row(a, 2).findViewById(R.id.heartIv).performClick();
        AppTests.waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The favorite is stored by paragraph id, and the article's own favorite title stays
        // unchanged, so a card favorite does not mark the article.
        assertEquals(Arrays.asList("p08"), mine(server.store.favorites, me, "paragraph_id"));
        AppTests.idle(100);
        assertEquals("收藏", title(a, R.id.action_favorite));

        // A fresh reader of the same article must learn the card's favorite from the server, since
        // one click there removes it.
        ParagraphedArticleActivity again = reader("a04");
        row(again, 2).findViewById(R.id.heartIv).performClick();
        AppTests.waitFor(() -> mine(server.store.favorites, me, "id").isEmpty());
    }

    @Test
    public void whileContentLoadsTheCardsShareAndTheReadersIndexDoNothing() throws Exception {
        AppTests.connect();
        Gate gate = new Gate();
        // The gate takes the content group before the screens below are built, so none of their
        // content loads while the test runs.
        SpiritApp.getSpirit().getJobManager().addJobInBackground(gate);
        // Waiting for running makes sure the gate is the job holding the group, not merely queued.
        AppTests.waitFor(() -> gate.running);
        try {
            CardsActivity cards = build(CardsActivity.class, "EXTRA_TYPE", "TYPE_RELATED_CARDS", "cardId", "p01").get();
            // Share with no card loaded must do nothing, which this line shows by not throwing.
            menu(cards, R.id.action_share);
            ParagraphedArticleActivity a = build(ParagraphedArticleActivity.class, "EXTRA_ARTICLE_ID", "a01").get();
            a.findViewById(R.id.article_fab).performClick();
            // Without its paragraphs the article's index button must not open the drawer.
            assertFalse(((DrawerLayout) a.findViewById(R.id.article_phototitle_drawerlayout)).isDrawerOpen(Gravity.RIGHT));
        } finally {
            // Opening the gate in finally lets the queued content jobs run even if an assertion
            // fails, so settle's barrier can get through.
            gate.open = true;
        }
    }

    @Test
    public void favoriteOfACardSwipedFarAwayIsShown() throws Exception {
        StandInServer server = AppTests.connect();
        AppTests.signUp("13900000805", "secret805");
        // for this test p03 to p07 share p01's keyword, so p01 has seven related cards
        java.lang.reflect.Field f = Store.class.getDeclaredField("paragraphs");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<String, JsonObject> paragraphs = (Map<String, JsonObject>) f.get(server.store);
        List<JsonArray> keywords = new ArrayList<>();
        for (String id : new String[]{"p03", "p04", "p05", "p06", "p07"}) keywords.add(paragraphs.get(id).getAsJsonArray("keywords"));
        // Locking the store while changing the keywords keeps server threads that read them from
        // seeing a half-changed list.
        synchronized (server.store) {
            for (JsonArray k : keywords) k.add(new JsonPrimitive("房价"));
        }
        try {
            CardsActivity a = build(CardsActivity.class, "EXTRA_TYPE", "TYPE_RELATED_CARDS", "cardId", "p01").get();
            ViewPager pager = (ViewPager) a.findViewById(R.id.morecards_vp);
            // Each of p03 to p07 now also counts as related, so the pager ends with seven cards.
            AppTests.waitFor(() -> pager.getAdapter().getCount() == 7);
            AppTests.idle(100);
            // The favorite is asked for on card 0, and the pager then jumps to card 5 before the
            // server has answered.
            menu(a, R.id.action_favorite);
            pager.setCurrentItem(5, false);
            AppTests.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
            pager.setCurrentItem(0, false);
            AppTests.idle(100);
            // Back on card 0 its title shows it favorited, so the answer was applied to the card
            // it was asked for, not the one on screen when it arrived.
            assertEquals("取消收藏", title(a, R.id.action_favorite));
        } finally {
            synchronized (server.store) {
                // Each keyword list got one entry appended, so removing the last entry restores it
                // even when an assertion failed.
                for (JsonArray k : keywords) k.remove(k.size() - 1);
            }
        }
    }

    @Test
    public void opensOriginsPhotosAndLinks() throws Exception {
        StandInServer server = AppTests.connect();
        ParagraphedArticleActivity a = reader("a01");
        // The card at row 2 has one origin, so its link opens the web view straight away.
        row(a, 2).findViewById(R.id.originalLinkTv).performClick();
        assertEquals(".activities.base.UniversalWebviewActivity EXTRA_LINK_URL=" + server.url() + "/pages/origin1", next(a, "EXTRA_LINK_URL"));

        // The card at row 4 has two origins, so its link shows a fragment that lists them instead.
        row(a, 4).findViewById(R.id.originalLinkTv).performClick();
        AppTests.idle(500);
        View list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof OriginListFragment) list = f.getView();
        assertTrue(AppTests.texts(list).containsAll(Arrays.asList("原文列表", "房产研究院", server.url() + "/pages/origin2", "统计局")));
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals(".activities.base.UniversalWebviewActivity EXTRA_LINK_URL=" + server.url() + "/pages/origin2", next(a, "EXTRA_LINK_URL"));
        // Cancel pops the list fragment off the back stack, leaving it empty.
        list.findViewById(R.id.cancelLl).performClick();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // The second view of the row 4 card is a photo; the gallery gets two urls and starts at
        // index 1.
        content(row(a, 4), 1).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        List<String> urls = photos.getStringArrayListExtra("PHOTO_SOURCE_ID");
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).startsWith(server.url() + "/images/p03_600x300.png"));
        assertEquals(1, photos.getIntExtra("PHOTO_SELECT_POSITION", -1));
        PhotoGalleryActivity gallery = open(PhotoGalleryActivity.class, photos).get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.photoGalleryVp);
        assertEquals(1, pager.getCurrentItem());
        // Tapping a shown photo finishes the gallery.
        pager.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());

        ParagraphedArticleActivity b = reader("a02");
        TextView text = (TextView) content(row(b, 3), 0);
        // The fourth card of article a02 holds three links; the first two lead to app articles of
        // the two kinds, and the third opens in the web view.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        links[0].onClick(text);
        assertEquals(".activities.ArticleActivity EXTRA_ARTICLE_ID=a06", next(b, "EXTRA_ARTICLE_ID"));
        links[1].onClick(text);
        assertEquals(".activities.ParagraphedArticleActivity EXTRA_ARTICLE_ID=a03", next(b, "EXTRA_ARTICLE_ID"));
        links[2].onClick(text);
        assertEquals(".activities.base.UniversalWebviewActivity EXTRA_LINK_URL=http://articles.example/information/a09?type=external", next(b, "EXTRA_LINK_URL"));
    }

    @Test
    public void cardsKeepPhotosAndOriginLinksWithCardsWithoutThem() throws Exception {
        AppTests.connect();
        ParagraphedArticleActivity a = reader("a01");
        // a card that came without contents: a photo of another card still opens in the gallery
        ((com.telrevik.hugo.android.adapters.article.ArticleCardRecyclerViewAdapter) cards(a).getAdapter()).getList().get(1).setContents(null);
        content(row(a, 4), 1).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("PHOTO_SELECT_POSITION", -1));
        // the row of the card without origins, recycled for the card with two, shows its origin link
        RecyclerView.ViewHolder recycled = cards(a).findViewHolderForAdapterPosition(3);
        assertEquals(View.INVISIBLE, recycled.itemView.findViewById(R.id.originalLinkTv).getVisibility());
        cards(a).getAdapter().bindViewHolder(recycled, 4);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.originalLinkTv).getVisibility());
    }

    @Test
    public void showsRetryWhenArticleFailsToLoad() throws Exception {
        AppTests.connect();
        // No article with id a99 is on the server, so loading fails and the error view appears in
        // place of the cards.
        ParagraphedArticleActivity a = build(ParagraphedArticleActivity.class, "EXTRA_ARTICLE_ID", "a99").get();
        View error = a.findViewById(R.id.dataLoadingErrorView);
        AppTests.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cards(a).getVisibility());
        // Retry shows the progress bar and hides the error at once, then the repeated failure
        // brings the error back.
        a.findViewById(R.id.retryBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.articlecard_pb).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        AppTests.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void clearsStoredPushMessagesWhenOpenedFromPush() throws Exception {
        AppTests.connect();
        UMessage msg = new UMessage();
        // A push message as the push service hands it over, carrying the article's id and type.
        msg.custom = "{\"title\":\"房贷利率再下调\",\"content\":\"首套\",\"information_id\":\"a05\",\"information_type\":\"paragraphed\"}";
        PushAgent.getInstance(app()).getMessageHandler().dealWithCustomMessage(app(), msg);
        // Handling the message stores one push message and posts one notification.
        assertEquals(1, PushMessage.getPushMessages().size());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Opens the reader with the intent the notification would fire, so the article is reached
        // as from a push.
        ParagraphedArticleActivity a = reader(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertTrue(AppTests.texts(cards(a)).contains("房贷利率再下调"));
        // Opening the article from the push empties the stored push messages.
        assertEquals(0, PushMessage.getPushMessages().size());
    }

    @Test
    public void readsNormalArticle() throws Exception {
        AppTests.connect();
        ArticleActivity a = build(ArticleActivity.class, "EXTRA_ARTICLE_ID", "a06").get();
        TextView body = (TextView) a.findViewById(R.id.articleContentTv);
        AppTests.waitFor(() -> body.length() > 0);
        // The first three texts of the normal article are its title, its source and its age.
        assertEquals(Arrays.asList("网购狂欢背后的数字", "商业周刊", age("a06")), AppTests.texts(a.findViewById(R.id.articleContentView)).subList(0, 3));
        assertTrue(body.getText().toString().contains("物流订单超过四亿件。"));
        // The body holds the article's image as a single ImageSpan.
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
    }

    @Test
    public void sizesEachInlineImageOfNormalArticleByItsOwnUrl() throws Exception {
        StandInServer server = AppTests.connect();
        ArticleActivity a = build(ArticleActivity.class, "EXTRA_ARTICLE_ID", "a06").get();
        // An earlier test's image load can hold AsyncTask's executor (its main-thread steps went with that test), so these loads get their own.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        // The body's image getter, given a 4:1 image sized in its url and then one with no size (taken as 4:3).
        com.telrevik.hugo.android.misc.GlideImageGetter images = new com.telrevik.hugo.android.misc.GlideImageGetter(a, (TextView) a.findViewById(R.id.articleContentTv), 400, null);
        android.graphics.drawable.Drawable wide = images.getDrawable(server.url() + "/images/wide_800x200.png?width=800&height=200");
        android.graphics.drawable.Drawable plain = images.getDrawable(server.url() + "/images/plain_600x400.png");
        // The plain image's bounds are set as soon as it is asked for: 400 wide and 300 tall,
        // which is 400 times 3/4.
        assertEquals(new android.graphics.Rect(0, -70, 400, 230), plain.getBounds());
        // Level 1 marks a drawable whose image has arrived, and both must arrive before the wide
        // one's bounds are checked.
        AppTests.waitFor(() -> wide.getLevel() == 1 && plain.getLevel() == 1);
        // The wide image's url gives 800 by 200, so at 400 wide it is 100 tall.
        assertEquals(new android.graphics.Rect(0, -16, 400, 84), wide.getBounds());
    }

    @Test
    public void opensExternalLink() throws Exception {
        StandInServer server = AppTests.connect();
        UniversalWebviewActivity a = build(UniversalWebviewActivity.class, "EXTRA_LINK_URL", server.url() + "/pages/a09").get();
        // The web view is given the link from the extra, unchanged.
        assertEquals(server.url() + "/pages/a09", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void readsOneCardTogglesItsFavoriteAndSharesIt() throws Exception {
        StandInServer server = AppTests.connect();
        // A single-card screen, loaded through the pager's adapter like the related-cards screen.
        CardsActivity a = build(CardsActivity.class, "EXTRA_TYPE", "TYPE_SINGLE_CARD", "cardId", "p03").get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.morecards_vp);
        AppTests.waitFor(() -> pager.getAdapter().getCount() > 0);
        AppTests.idle(100);
        assertEquals(Arrays.asList("三四线仍在去库存", "多数三四线城市房价环比下降，库存周期超过两年。", "原文链接"), AppTests.texts(pager).subList(0, 3));
        // The card's origin link puts a fragment on the back stack, which back then pops.
        pager.findViewById(R.id.originalLinkTv).performClick();
        AppTests.idle(500);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        menu(a, R.id.action_favorite);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String me = AppTests.signUp("13900000802", "secret802").getId();
        menu(a, R.id.action_favorite);
        AppTests.waitFor(() -> "取消收藏".equals(title(a, R.id.action_favorite)));
        assertEquals(Arrays.asList("p03"), mine(server.store.favorites, me, "paragraph_id"));
        menu(a, R.id.action_favorite);
        AppTests.waitFor(() -> "收藏".equals(title(a, R.id.action_favorite)));
        assertTrue(mine(server.store.favorites, me, "id").isEmpty());

        menu(a, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link points at the card's paragraph inside its article.
        assertEquals(server.url() + "/pages/a01?paragraph=p03", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharesArticleToEachTarget() throws Exception {
        StandInServer server = AppTests.connect();
        ParagraphedArticleActivity a = reader("a03");
        // Each share target closes the dialog; the test then checks that the last target's
        // authorization was stored.
        for (int target : new int[]{R.id.wechat, R.id.wechatCircle, R.id.weibo, R.id.weibo}) {
            menu(a, R.id.action_share);
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(target).performClick();
            assertFalse(share.isShowing());
        }
        assertTrue(OauthHelper.isAuthenticated(a, SHARE_MEDIA.SINA));

        menu(a, R.id.action_share);
        // The target whose app is absent answers with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.alpay).performClick();
        assertEquals("未安装支付宝钱包！", ShadowToast.getTextOfLatestToast());
        menu(a, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/pages/a03", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(a, R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.openInBrowser).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + server.url() + "/pages/a03", browser.getAction() + " " + browser.getDataString());
        // More-share starts a chooser whose wrapped intent carries the article's title as subject
        // and its summary as text.
        ShadowDialog.getLatestDialog().findViewById(R.id.moreShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("股市一周：成交量创新低 沪深两市成交量连续五日萎缩。", chooser.getStringExtra(Intent.EXTRA_SUBJECT) + " " + chooser.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storesReadRecordOfTimeInFront() throws Exception {
        AppTests.connect();
        // Taken before the build so that front, measured from here, is at least the time the
        // screen really was in front.
        long opened = System.currentTimeMillis();
        ActivityController<ArticleActivity> c = build(ArticleActivity.class, "EXTRA_ARTICLE_ID", "a07");
        long resumed = System.currentTimeMillis();
        TextView body = (TextView) c.get().findViewById(R.id.articleContentTv);
        // Waits until the body is shown and the screen has been resumed for over 1.2 s, so the
        // stay lasts at least one second.
        AppTests.waitFor(() -> body.length() > 0 && System.currentTimeMillis() - resumed > 1200);
        c.pause();
        long front = System.currentTimeMillis() - opened;
        // Stays paused for another 2.5 s; if that time were counted, the stay would exceed front.
        AppTests.waitFor(() -> System.currentTimeMillis() - opened - front > 2500);
        // Nothing is stored while the screen is only paused.
        assertNull(record("a07"));
        c.resume().pause().stop().destroy();
        ReadRecord r = record("a07");
        // The stay is kept in seconds and must fit in the time in front: with front at 1500 ms,
        // front / 1000 is 1, so only a stay of exactly 1 passes.
        assertTrue(r.getStayTime() >= 1 && r.getStayTime() <= front / 1000);
        assertTrue(r.getScrollPercentage() > 0 && r.getScrollPercentage() <= 100);
        // The second of slack allows for the read time being stored with less precision than
        // milliseconds.
        assertTrue(r.getReadDateTime().getTime() >= opened - 1000);
    }

    @Test
    public void uploadsReadRecordsThenClearsThem() throws Exception {
        StandInServer server = AppTests.connect();
        String me = AppTests.signUp("13900000803", "secret803").getId();
        // Each article is opened and closed at once, so each leaves one read record and none is
        // uploaded yet.
        for (String id : new String[]{"a01", "a02"}) build(ParagraphedArticleActivity.class, "EXTRA_ARTICLE_ID", id).pause().stop().destroy();
        for (String id : new String[]{"a06", "a07", "a08"}) build(ArticleActivity.class, "EXTRA_ARTICLE_ID", id).pause().stop().destroy();
        assertEquals(5, Realm.getInstance(app()).where(ReadRecord.class).findAll().size());
        assertTrue(mine(server.store.readRecords, me, "information_id").isEmpty());
        // Pausing a sixth article starts the upload; the local records are then cleared.
        ActivityController<ArticleActivity> last = build(ArticleActivity.class, "EXTRA_ARTICLE_ID", "a03").pause();
        AppTests.waitFor(() -> Realm.getInstance(app()).where(ReadRecord.class).findAll().size() == 0);
        // The server gets the five closed articles in the order they were read, and a03, only
        // paused so far, is not among them.
        assertEquals(Arrays.asList("a01", "a02", "a06", "a07", "a08"), mine(server.store.readRecords, me, "information_id"));
        last.stop().destroy();
    }
}
