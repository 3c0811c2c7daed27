/*
 * Drives CommentsActivity under Robolectric against a StandInServer. Each test seeds the server's
 * in-memory store with comment JSON and then opens the screen. Tests build the screen through
 * open, which keeps its controller in the field so close can tear it down afterwards. The page,
 * list, adapter and contents helpers reach from the activity to its first fragment's RecyclerView
 * and read the adapter's rows in order. Tests check what the screen sent by reading the store's
 * comments, likes and users lists directly, and log in with AppTests.signUp between interactions.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.CommentsActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.adapters.article.CommentsAdapter;
import com.telrevik.hugo.android.fragments.FlexibleDialogFragment;
import com.telrevik.hugo.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** The comments screen: an article's comments, posting, liking, and the user's own comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Set by open and torn down by close; a second screen built by a test keeps its own local
     * controller, which close never touches.
     */
    private ActivityController<CommentsActivity> controller;

    @After
    public void close() {
        // Every test here calls open, so controller is set by the time this runs after each test.
        controller.pause().stop().destroy();
    }

    private CommentsActivity open(Intent extras) {
        // setClass overwrites any component on the caller's Intent, so callers pass only extras;
        // setup takes the activity through create, start and resume before it is returned.
        controller = Robolectric.buildActivity(CommentsActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), CommentsActivity.class)).setup();
        return controller.get();
    }

    private static View page(CommentsActivity activity) {
        // Assumes the activity's first fragment holds the list; with no fragment added, get(0)
        // throws IndexOutOfBoundsException.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(0);
        return f.getView();
    }

    private static RecyclerView list(CommentsActivity activity) {
        return (RecyclerView) page(activity).findViewById(R.id.recyclerView);
    }

    private static CommentsAdapter adapter(CommentsActivity activity) {
        return (CommentsAdapter) list(activity).getAdapter();
    }

    private static List<String> contents(CommentsActivity activity) {
        List<String> out = new ArrayList<>();
        // Looks the adapter up again on every step, so the result is a snapshot of row contents in
        // adapter order at the moment of the call.
        for (int i = 0; i < adapter(activity).getItemCount(); i++) out.add(adapter(activity).getItem(i).getContent());
        return out;
    }

    /**
     * content is derived from the id, so id c9r7 stores "text c9r7", which lets tests compare
     * content lists against the ids they seeded; created_at is in milliseconds, built from
     * System.currentTimeMillis by callers.
     */
    private static void seed(StandInServer server, String id, String article, String user, long time) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("user_id", user);
        c.addProperty("information_id", article);
        c.addProperty("content", "text " + id);
        c.addProperty("created_at", time);
        server.store.comments.add(c);
    }

    @Test
    public void readsLatestFirstAndPagesDown() throws Exception {
        StandInServer server = AppTests.connect();
        long now = System.currentTimeMillis();
        List<String> expected = new ArrayList<>();
        // Expected order is newest first: created_at rises with i, so c9r25 at now - 60000 + 25000
        // is the latest and heads the list, and c9r1 ends it.
        for (int i = 25; i >= 1; i--) expected.add("text c9r" + i);
        for (int i = 1; i <= 25; i++) seed(server, "c9r" + i, "a08", "nobody", now - 60_000 + i * 1000);

        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_ARTICLE_ID, "a08"));
        AppTests.waitFor(() -> adapter(activity).getItemCount() > 0);
        // The first page holds 20 of the 25 comments, c9r25 down to c9r6, before any scroll.
        assertEquals(expected.subList(0, 20), contents(activity));
        AppTests.idle(100);
        // Also checks that the newest row is bound to a view on screen, not only held in the
        // adapter.
        assertTrue(AppTests.texts(list(activity)).contains("text c9r25"));

        // Scrolling far past the end reaches the last row, which loads the next page; the
        // remaining 5 comments bring the count to 25.
        list(activity).scrollBy(0, 100_000);
        AppTests.waitFor(() -> adapter(activity).getItemCount() >= 25);
        // subList keeps the check to the first 25 rows, whatever the adapter holds after them.
        assertEquals(expected, contents(activity).subList(0, 25));
    }

    @Test
    public void postsCommentAfterLogin() throws Exception {
        StandInServer server = AppTests.connect();
        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_ARTICLE_ID, "a07"));
        AppTests.idle(500);
        EditText box = (EditText) page(activity).findViewById(R.id.commentsEnterEt);
        View send = page(activity).findViewById(R.id.commentsEnterIb);
        box.setText("first thoughts c9p");
        // With no user yet, sending shows the login toast, starts LoginActivity and keeps the
        // typed text in the box.
        send.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("first thoughts c9p", box.getText().toString());

        AppTests.signUp("13900000901", "secret901");
        int before = server.store.comments.size();
        // After sign-up, an empty box must send nothing: the store's comment count stays the same
        // and no dialog is shown.
        box.setText("");
        send.performClick();
        AppTests.idle(500);
        assertEquals(before, server.store.comments.size());
        assertNull(ShadowDialog.getLatestDialog());

        box.setText("first thoughts c9p");
        send.performClick();
        // The box is cleared as soon as the send is clicked, before the server answers.
        assertEquals("", box.getText().toString());
        // The posted comment appears at position 0, the newest-first slot; the dialog shown while
        // posting has been dismissed by then.
        AppTests.waitFor(() -> adapter(activity).getItemCount() > 0 && "first thoughts c9p".equals(adapter(activity).getItem(0).getContent()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The posted comment is the last one appended to the store, and it carries the article id
        // from the Intent extra.
        JsonObject stored = server.store.comments.get(server.store.comments.size() - 1);
        assertEquals("first thoughts c9p", stored.get("content").getAsString());
        assertEquals("a07", stored.get("information_id").getAsString());
    }

    @Test
    public void likesAndUnlikesAfterLogin() throws Exception {
        StandInServer server = AppTests.connect();
        seed(server, "c9l1", "a06", "nobody", System.currentTimeMillis());
        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_ARTICLE_ID, "a06"));
        AppTests.waitFor(() -> adapter(activity).getItemCount() > 0);
        AppTests.idle(100);
        CommentsAdapter.ViewHolder row = (CommentsAdapter.ViewHolder) list(activity).findViewHolderForAdapterPosition(0);
        assertEquals("text c9l1", row.content.getText().toString());
        assertEquals("0", row.likeCounts.getText().toString());
        // Liking without a user starts LoginActivity and leaves the count at 0.
        row.ll.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", row.likeCounts.getText().toString());

        String me = AppTests.signUp("13900000902", "secret902").getId();
        // Once a user is logged in, the count changes on the click itself; waitFor then checks
        // that the like reached the store.
        row.ll.performClick();
        assertEquals("1", row.likeCounts.getText().toString());
        AppTests.waitFor(() -> liked(server, me, "c9l1"));
        // Registered only around the unlike, so codes holds just the results that arrive from then
        // on; 310 is the job code the test waits for.
        Events events = new Events();
        EventBus.getDefault().register(events);
        row.ll.performClick();
        assertEquals("0", row.likeCounts.getText().toString());
        AppTests.waitFor(() -> !liked(server, me, "c9l1") && events.codes.contains(310));
        // Unregistered so the default EventBus does not keep this subscriber into later tests.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnAuthorsAvatar() throws Exception {
        StandInServer server = AppTests.connect();
        // Only c9v15's author has an avatar URL seeded; every other comment is by "nobody".
        JsonObject face = new JsonObject();
        face.addProperty("id", "c9face");
        face.addProperty("name", "c9face");
        face.addProperty("avatar", server.url() + "/images/c9face_40x40.png");
        server.store.users.add(face);
        long now = System.currentTimeMillis();
        // c9v15 is the newest, so it sits at position 0, the top row.
        for (int i = 1; i <= 15; i++) seed(server, "c9v" + i, "a09", i == 15 ? "c9face" : "nobody", now - 60_000 + i * 1000);
        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_ARTICLE_ID, "a09"));
        AppTests.waitFor(() -> adapter(activity).getItemCount() == 15);
        AppTests.idle(100);
        android.widget.ImageView top = ((CommentsAdapter.ViewHolder) list(activity).findViewHolderForAdapterPosition(0)).avatar;
        // GradientDrawable is taken as the placeholder; the top row's image has loaded once its
        // drawable is anything else.
        AppTests.waitFor(() -> !(top.getDrawable() instanceof android.graphics.drawable.GradientDrawable));
        // Scrolling to the bottom reuses the top row's views for other comments; every visible row
        // must then show the placeholder, so a reused avatar view must not keep c9face's image.
        list(activity).scrollBy(0, 100_000);
        AppTests.idle(500);
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            CommentsAdapter.ViewHolder row = (CommentsAdapter.ViewHolder) list(activity).getChildViewHolder(list(activity).getChildAt(i));
            // The row's text is the failure message, naming the comment that showed another
            // author's image.
            assertTrue(row.content.getText().toString(), row.avatar.getDrawable() instanceof android.graphics.drawable.GradientDrawable);
        }
    }

    /** Sees the like jobs' results reach the main thread. */
    public static class Events {
        /**
         * A thread-safe list, so the waitFor condition sees codes added by event delivery.
         */
        final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();

        /**
         * EventBus finds this method by its onEventMainThread name and calls it on the main thread
         * for each JobSuccess.
         */
        public void onEventMainThread(JobEvents.JobSuccess event) {
            codes.add(event.getJobCode());
        }
    }

    private static boolean liked(StandInServer server, String user, String comment) {
        return server.store.likes.stream().anyMatch(l -> user.equals(l.get("user_id").getAsString())
                && comment.equals(l.get("comment_id").getAsString()));
    }

    @Test
    public void myCommentsListAndOpenArticle() throws Exception {
        StandInServer server = AppTests.connect();
        String me = AppTests.signUp("13900000903", "secret903").getId();
        // EXTRA_TYPE 0 with no article id opens the signed-in user's own comments.
        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_TYPE, 0));
        AppTests.waitFor(() -> AppTests.texts(page(activity)).contains("还没有评论"));
        assertTrue(AppTests.texts(activity.getWindow().getDecorView()).contains("我的评论"));
        // The comment entry bar is hidden in this mode.
        assertEquals(View.GONE, page(activity).findViewById(R.id.commentsll).getVisibility());

        long now = System.currentTimeMillis();
        // Two comments by me, on a01 and a06, and one by another user; only mine should be listed,
        // c9m2 first as the newer.
        seed(server, "c9m1", "a01", me, now);
        seed(server, "c9m2", "a06", me, now + 1);
        seed(server, "c9m3", "a06", "nobody", now + 2);
        // Pausing and resuming makes the screen load again and pick up comments seeded after it
        // opened.
        controller.pause().resume();
        AppTests.waitFor(() -> adapter(activity).getItemCount() == 2);
        assertEquals(List.of("text c9m2", "text c9m1"), contents(activity));
        AppTests.idle(100);
        assertFalse(AppTests.texts(page(activity)).contains("还没有评论"));

        RecyclerView rv = list(activity);
        // Row 0 (c9m2 on a06) opens ArticleActivity and row 1 (c9m1 on a01) opens
        // ParagraphedArticleActivity, so the screen started depends on the comment's article.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a06", next.getStringExtra("EXTRA_ARTICLE_ID"));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParagraphedArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a01", next.getStringExtra("EXTRA_ARTICLE_ID"));
        // The two clicks queued exactly two activities.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a card's comments loading on a screen above leave my comments as they are
        seed(server, "c9k1", null, "nobody", now + 3);
        // The card comment is re-keyed from information_id to paragraph_id p03, so it belongs to a
        // paragraph card instead of an article.
        JsonObject onCard = server.store.comments.get(server.store.comments.size() - 1);
        onCard.remove("information_id");
        onCard.addProperty("paragraph_id", "p03");
        // Kept in its own controller rather than through open, so close does not touch it; it is
        // destroyed by hand below.
        ActivityController<CommentsActivity> card = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(activity, CommentsActivity.class).putExtra(CommentsActivity.EXTRA_TYPE, CommentsActivity.ACT_TYPE_CARD)
                        .putExtra(CommentsActivity.EXTRA_ARTICLE_CARD_ID, "p03")).setup();
        AppTests.waitFor(() -> adapter(card.get()).getItemCount() == 1);
        card.pause().stop().destroy();
        // The card screen's load must not replace the rows in the first screen's adapter.
        assertEquals(List.of("text c9m2", "text c9m1"), contents(activity));
    }

    @Test
    public void flexibleDialogLeavesItsScreenOnBack() throws Exception {
        AppTests.connect();
        CommentsActivity activity = open(new Intent().putExtra(CommentsActivity.EXTRA_ARTICLE_ID, "a07"));
        FlexibleDialogFragment dialog = FlexibleDialogFragment.newInstance(Gravity.BOTTOM, 0, 0, 0, 0.5f);
        dialog.show(activity.getSupportFragmentManager(), "flexible");
        // Commits the show at once, so getDialog is not null on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Back on the dialog must remove the fragment from the manager, not only hide its window.
        dialog.getDialog().onBackPressed();
        AppTests.idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("flexible"));
    }
}
