/*
 * Drives the home drawer's favorites and feedback rows through Robolectric, against the
 * StandInServer that AppTests.connect() sets up. Each test connects first and signs up through
 * AppTests when it needs a user. It then reaches screens by clicking views on an
 * EditorPickActivity and following the intent that activity started. The favorites test seeds 21
 * favorites through background jobs and then wipes the local Realm copy, so the list can only be
 * filled from the server. sendFeedback holds the form steps that both feedback tests share.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.CardsActivity;
import com.telrevik.hugo.android.activities.EditorPickActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.user.FavoritesActivity;
import com.telrevik.hugo.android.activities.user.FeedbackActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.realm.Favorite;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.server.StandInServer;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home drawer's "my favorites" and "feedback" rows, as a user uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FavoritesFeedbackTest {

    /**
     * Runs the home activity through Robolectric's setup(), so its views exist and it is resumed
     * before any click.
     */
    private static EditorPickActivity home() {
        return Robolectric.buildActivity(EditorPickActivity.class).setup().get();
    }

    /**
     * row indexes laid-out children, not adapter positions, so only rows on screen can be tapped.
     * getNextStartedActivity takes the intent off the shadow's queue, so consecutive taps each
     * return their own intent, or null if the click started nothing.
     */
    private static Intent tap(FavoritesActivity favorites, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(favorites).getNextStartedActivity();
    }

    /** Sends the text from the feedback form opened by the drawer row; returns what the server stored. */
    private static JsonObject sendFeedback(StandInServer server, String content) throws Exception {
        EditorPickActivity home = home();
        home.findViewById(R.id.userfeedback).performClick();
        AppTests.idle(300);
        FeedbackActivity feedback = AppTests.follow(home);
        // The first send has no text. It must show the refusal toast and leave the form open.
        feedback.findViewById(R.id.feedback_btn).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedBackContent)).setText(content);
        feedback.findViewById(R.id.feedback_btn).performClick();
        // The form finishes only after a send with text. Waiting for that, rather than a fixed
        // delay, keeps the success-toast check from running before the request ends.
        AppTests.waitFor(feedback::isFinishing);
        assertEquals("意见反馈提交成功！", ShadowToast.getTextOfLatestToast());
        // Reads the stored feedbacks while holding the monitor of server.store, the object the
        // tests lock before reading the server's lists. Matching on the unique content picks this
        // test's entry, and get() throws if none was recorded.
        synchronized (server.store) {
            return server.store.feedbacks.stream().filter(f -> content.equals(f.get("content").getAsString())).findFirst().get();
        }
    }

    @Test
    public void myFavoritesListsArticlesAndCardsFromTheServerAndOpensThem() throws Exception {
        AppTests.connect();
        AppTests.signUp("13911000001", "secret11");
        // Ten card ids (prefix p) go through AddCardFavoriteJob and eleven others through
        // AddInformationFavoriteJob, 21 in all. The last three queued, a06, a01 and p04, are the
        // ones later expected in rows 2, 1 and 0.
        for (String id : "p01 p02 p03 p05 p06 p07 p08 p09 p10 a02 a03 a04 a05 a07 a08 a09 a10 r01 a06 a01 p04".split(" ")) {
            SpiritApp.getSpirit().getJobManager().addJobInBackground(id.startsWith("p")
                    ? new FavoriteJobs.AddCardFavoriteJob(id) : new FavoriteJobs.AddInformationFavoriteJob(id));
        }
        // Waits until all 21 adds are stored locally, so the clear below does not overlap a job
        // that is still writing.
        AppTests.waitFor(() -> Favorite.getFavoritesCount() == 21);
        // as on a new device: the 21 favorites are on the server only, more than its page of 20
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        realm.where(Favorite.class).findAll().clear();
        realm.commitTransaction();

        EditorPickActivity home = home();
        home.findViewById(R.id.myFavorites).performClick();
        FavoritesActivity favorites = AppTests.follow(home);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recyclerView);
        // 21 items is more than one server page of 20, so the screen must have loaded a second
        // page.
        AppTests.waitFor(() -> list.getAdapter().getItemCount() == 21 && list.getVisibility() == View.VISIBLE);
        AppTests.idle(100);
        List<String> texts = AppTests.texts(favorites.getWindow().getDecorView());
        assertEquals("我的收藏", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(List.of("广告收入仍是大头", "一张图看懂今年的楼市", "网购狂欢背后的数字")));
        assertFalse(texts.contains("您没有任何收藏"));

        // Row 0 (card p04) opens a single-card CardsActivity, row 1 (a01)
        // ParagraphedArticleActivity and row 2 (a06) ArticleActivity, each carrying its id as an
        // extra.
        Intent card = tap(favorites, list, 0);
        assertEquals(CardsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("TYPE_SINGLE_CARD", card.getStringExtra("EXTRA_TYPE"));
        assertEquals("p04", card.getStringExtra("cardId"));
        Intent paragraphed = tap(favorites, list, 1);
        assertEquals(ParagraphedArticleActivity.class.getName(), paragraphed.getComponent().getClassName());
        assertEquals("a01", paragraphed.getStringExtra("EXTRA_ARTICLE_ID"));
        Intent article = tap(favorites, list, 2);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a06", article.getStringExtra("EXTRA_ARTICLE_ID"));
    }

    @Test
    public void myFavoritesAsksForLoginThenShowsTheEmptyHint() throws Exception {
        AppTests.connect();
        EditorPickActivity home = home();
        // Without a signed-in user, the row only shows the login toast and starts LoginActivity.
        home.findViewById(R.id.myFavorites).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The same home instance is reused after sign-up. The new account has no favorites, so the
        // screen settles on its title and the empty hint.
        AppTests.signUp("13911000002", "secret11");
        home.findViewById(R.id.myFavorites).performClick();
        FavoritesActivity favorites = AppTests.follow(home);
        AppTests.waitFor(() -> AppTests.texts(favorites.getWindow().getDecorView()).equals(List.of("我的收藏", "您还没有收藏")));
        assertEquals(0, Favorite.getFavoritesCount());
    }

    @Test
    public void feedbackRefusesEmptyTextThenReachesTheServerAnonymouslyAndClosesTheForm() throws Exception {
        StandInServer server = AppTests.connect();
        // Sent with nobody signed in, the entry carries the fixed anonymous email, the Android
        // platform and no user_id field.
        JsonObject sent = sendFeedback(server, "列表加载太慢 #1");
        assertEquals("unlogin@unlogin.com", sent.get("email").getAsString());
        assertEquals("Android", sent.get("platform").getAsString());
        assertFalse(sent.has("user_id"));
    }

    @Test
    public void feedbackOfALoggedInUserCarriesTheirAccount() throws Exception {
        StandInServer server = AppTests.connect();
        User user = AppTests.signUp("13911000003", "secret11");
        JsonObject sent = sendFeedback(server, "希望增加夜间模式 #2");
        assertEquals(user.getId(), sent.get("user_id").getAsString());
        assertEquals(user.getEmail(), sent.get("email").getAsString());
    }
}
