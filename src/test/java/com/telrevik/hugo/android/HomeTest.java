/*
 * Exercises the home screen end to end on Robolectric: the banner pager, editor-pick rows, history
 * card, pull-to-recommendations, the toolbar menu and the navigation drawer, all against the
 * StandInServer. setUp connects and shifts the default time zone with clock() so that it is 10:00
 * locally. tearDown restores the zone and re-points the content service at the working API. home()
 * always goes through the splash, so the home screen gets the intent the splash builds. Helpers
 * click views and then check the next started intent through assertOpened. Two tests aim the
 * service at a failing path through serverAt() to check the cached and empty states.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.ArticlesActivity;
import com.telrevik.hugo.android.activities.CommentsActivity;
import com.telrevik.hugo.android.activities.EditorPickActivity;
import com.telrevik.hugo.android.activities.MainActivity;
import com.telrevik.hugo.android.activities.MyDataReportsActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.SearchActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportColumnsActivity;
import com.telrevik.hugo.android.activities.news.ColumnsActivity;
import com.telrevik.hugo.android.activities.news.HistoryArticlesActivity;
import com.telrevik.hugo.android.activities.user.FavoritesActivity;
import com.telrevik.hugo.android.activities.user.FeedbackActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.activities.user.UserActivity;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.views.PullableRecyclerView.PullToRefreshLayout;
import com.telrevik.hugo.server.StandInServer;

import de.greenrobot.event.EventBus;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/** The home screen: banners, editor picks, history card, recommendations, toolbar menu and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeTest {
    /**
     * The JVM default zone, saved before clock() replaces it, so tearDown can put it back for
     * later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTests.connect();
        // 10:00 here: the morning label, and a01, a02, a06 are the picks of the latest day.
        clock(600);
    }

    /** Moves the time zone so that it is now the given minute of the day here. */
    private static void clock(int minute) {
        // Minute of the current UTC day. The offset is minute - utc, wrapped into [-720, 720)
        // minutes so it stays a legal ZoneOffset. Example: at 02:00 UTC (120), minute 600 gives
        // floorMod(1200, 1440) - 720 = 480 minutes, that is +08:00. At 23:00 UTC (1380) it gives
        // floorMod(-60, 1440) - 720 = 660, that is +11:00, which is 10:00 on the next day.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((Math.floorMod(minute - utc + 720, 1440) - 720) * 60)));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        // Undoes any serverAt() pointing at the failing path, since the service url is shared JVM
        // state.
        serverAt(server.url() + "/api");
    }

    /** Points the app's content service at the url (the service is built once per JVM). */
    private static void serverAt(String url) throws Exception {
        // commit() writes the preference synchronously. Nulling the static sInformation field then
        // forces the service to be rebuilt, reading the new url on its next use; without that, the
        // old url stays in use.
        android.preference.PreferenceManager.getDefaultSharedPreferences(SpiritApp.getSpirit()).edit().putString("server_url", url).commit();
        Field f = HugoService.class.getDeclaredField("sInformation");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The home screen as the splash opens it once the guide was seen. */
    private static ActivityController<EditorPickActivity> home() {
        SharedPreferencesUtils.putValue(SpiritApp.getSpirit(), "isFirstInitGuidePage", false);
        // The splash is started from the real launcher intent. idle(3000) lets it reach the home
        // screen, and home is built from the exact intent the splash started.
        Intent launcher = SpiritApp.getSpirit().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        AppTests.idle(3000);
        return Robolectric.buildActivity(EditorPickActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static RecyclerView list(Activity home) {
        // The list is not found by id; it is the pullable view inside the pull-to-refresh layout.
        return (RecyclerView) ((PullToRefreshLayout) home.findViewById(R.id.ptrLayout)).getPullableView();
    }

    private static List<String> texts(View v) {
        // Idles 100 ms first, so pending binds and layout are shown before the texts are read.
        AppTests.idle(100);
        return AppTests.texts(v);
    }

    /** A finger drags dy pixels over the view. */
    private static void drag(View v, int dy) {
        // Touches down at (100, 800), then sends 20 moves 10 ms apart, each dy/20 further, and
        // lifts at 800 + dy. For example, dy = -600 moves up in 30 px steps to y = 200. A negative
        // dy drags up and a positive one pulls down.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 800, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 800 + dy * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100, 800 + dy, 0));
    }

    private static void assertOpened(Activity from, Class<?> screen, String extra, Object value) {
        // Takes the next started intent off the shadow's queue. Extras compare with equals, so a
        // boxed type must match: 0 is checked as an Integer.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, next.getExtras().get(extra));
        }
    }

    /** Opens the drawer with the toolbar's menu button, drawing frames as the screen would. */
    private static void openDrawer(Activity home) throws Exception {
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.toolbar);
        // Clicks every ImageButton that is a direct child of the toolbar.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        // On each poll the whole window is drawn into a 1x1 bitmap before the drawer is asked
        // whether it is open at the start edge, so the check comes after a draw pass.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        AppTests.waitFor(() -> {
            home.getWindow().getDecorView().draw(frame);
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    private static void tapDrawer(Activity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        // Idles 500 ms so the tap has started its screen before the intent is taken.
        AppTests.idle(500);
        assertOpened(home, screen, null, null);
    }

    @Test
    public void homeShowsBannersPicksAndHistoryAndOpensThem() throws Exception {
        EditorPickActivity home = home().get();
        // On first launch a hint dialog is shown; tapping its layout must dismiss it.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.hint_dialog_rl).performClick();
        assertFalse(hint.isShowing());

        RecyclerView list = list(home);
        // Waits for a pick title and the banner counter to be laid out. Child 0 is then the banner
        // block with the morning label, children 1 to 3 are picks, and child 4 is the history
        // card.
        AppTests.waitFor(() -> texts(list).containsAll(List.of("互联网公司财报季：谁在赚钱", "2/3")));
        List<String> banner = AppTests.texts(list.getChildAt(0));
        assertTrue(banner.containsAll(List.of("楼市", "一张图看懂今年的楼市", "1/3", "网购狂欢背后的数字", "2/3", "今日早间精选")));
        assertTrue(AppTests.texts(list.getChildAt(1)).containsAll(List.of("楼市", "一张图看懂今年的楼市", "3")));
        assertTrue(AppTests.texts(list.getChildAt(2)).contains("互联网公司财报季：谁在赚钱"));
        assertTrue(AppTests.texts(list.getChildAt(3)).contains("网购狂欢背后的数字"));
        assertEquals(List.of("查看往期内容"), AppTests.texts(list.getChildAt(4)));

        list.getChildAt(1).performClick();
        ParagraphedArticleActivity reader = AppTests.follow(home);
        assertEquals("a01", reader.getIntent().getStringExtra("EXTRA_ARTICLE_ID"));
        // the reader stores its related articles, a pick among them: the picks stay on home
        AppTests.waitFor(() -> texts(reader.findViewById(R.id.cards_recycler_view)).contains("网购狂欢背后的数字"));
        assertTrue(texts(list).containsAll(List.of("互联网公司财报季：谁在赚钱", "网购狂欢背后的数字")));
        list.getChildAt(3).performClick();
        assertOpened(home, ArticleActivity.class, "EXTRA_ARTICLE_ID", "a06");
        // The history row's clickable view is the nested cardview, not the row itself.
        list.getChildAt(4).findViewById(R.id.cardview).performClick();
        assertOpened(home, HistoryArticlesActivity.class, null, null);

        ViewPager banners = (ViewPager) list.getChildAt(0).findViewById(R.id.viewPager);
        // Each entry is a page title, the screen it opens, and the extra name and value to check.
        // Only the external page a09 carries ?type=external in its link.
        Object[][] pages = {{"一张图看懂今年的楼市", ParagraphedArticleActivity.class, "EXTRA_ARTICLE_ID", "a01"},
                {"网购狂欢背后的数字", ArticleActivity.class, "EXTRA_ARTICLE_ID", "a06"},
                {"外媒怎么看中国股市", UniversalWebviewActivity.class, "EXTRA_LINK_URL", server.url() + "/pages/a09?type=external"}};
        for (int i = 0; i < 3; i++) {
            banners.setCurrentItem(i, false);
            for (int c = 0; c < banners.getChildCount(); c++) {
                // Pager children are not in page order and neighbours stay attached. The click
                // therefore goes to the child whose texts contain the page's title.
                if (texts(banners.getChildAt(c)).contains(pages[i][0])) banners.getChildAt(c).performClick();
            }
            assertOpened(home, (Class<?>) pages[i][1], (String) pages[i][2], pages[i][3]);
        }

        // A second home start must not show another dialog, so the hint appears only once.
        int shown = ShadowDialog.getShownDialogs().size();
        home().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pullingUpAtTheEndOpensRecommendations() throws Exception {
        EditorPickActivity home = home().get();
        // 5 items: banner, three picks and the history card. The upward drag is made only once the
        // list is complete.
        AppTests.waitFor(() -> list(home).getAdapter().getItemCount() == 5);
        drag(home.findViewById(R.id.ptrLayout), -600);
        ArticlesActivity recs = AppTests.follow(home);

        RecyclerView rows = (RecyclerView) recs.findViewById(R.id.recyclerView);
        TextView hint = (TextView) recs.findViewById(R.id.hint_tv);
        AppTests.waitFor(hint::isShown);
        assertEquals("推荐10条最新资讯", hint.getText().toString());
        // After 2 s the count hint must be gone. The 11 laid-out rows are 10 articles plus the
        // loading footer at index 10.
        AppTests.idle(2000);
        assertFalse(hint.isShown());
        assertEquals(11, rows.getChildCount());
        assertEquals(List.of("正在加载…"), AppTests.texts(rows.getChildAt(10)));
        View external = row(rows, "外媒怎么看中国股市");
        assertTrue(AppTests.texts(external).containsAll(List.of("环球视野", "外媒", "三家外媒的评论摘要。")));
        external.findViewById(R.id.contentView).performClick();
        // From the recommendations list, the external article opens its link without the type
        // parameter.
        assertOpened(recs, UniversalWebviewActivity.class, "EXTRA_LINK_URL", server.url() + "/pages/a09");
        row(rows, "网购狂欢背后的数字").findViewById(R.id.contentView).performClick();
        assertOpened(recs, ArticleActivity.class, "EXTRA_ARTICLE_ID", "a06");

        // The last row of the newest batch offers to refresh; the banner tells the count again.
        TextView divider = (TextView) row(rows, "  上次看到这儿 点击刷新  ").findViewById(R.id.itemDividerText);
        ((Spanned) divider.getText()).getSpans(0, divider.length(), ClickableSpan.class)[0].onClick(divider);
        assertTrue(((SwipeRefreshLayout) recs.findViewById(R.id.ptrLayout)).isRefreshing());
        AppTests.waitFor(hint::isShown);
        assertFalse(((SwipeRefreshLayout) recs.findViewById(R.id.ptrLayout)).isRefreshing());
    }

    /**
     * The shorter 640dp screen keeps the footer off screen at first, so only the scroll can bring
     * it into view.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingToTheFooterLoadsTheNextPage() throws Exception {
        ArticlesActivity recs = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) recs.findViewById(R.id.recyclerView);
        AppTests.waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // The subscriber is registered only around the scroll, and unregistered in finally even if
        // the wait times out, so only events after the scroll are counted. The test waits for a
        // success event with code 201.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            rows.scrollToPosition(10);
            AppTests.waitFor(() -> events.codes.contains(201));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(List.of("正在加载…"), AppTests.texts(rows.getLayoutManager().findViewByPosition(10)));
    }

    /** The laid-out row that shows the text. */
    private static View row(RecyclerView rows, String text) {
        // Searches laid-out children only. An off-screen row fails with an AssertionError naming
        // the text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppTests.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Job results as the screens receive them. */
    public static class Events {
        /**
         * Copy-on-write, so a poll iterating codes does not fail on an add made while it iterates.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        public void onEventMainThread(JobEvents.JobSuccess e) {
            codes.add(e.getJobCode());
        }
    }

    @Test
    public void toolbarMenuOpensSearchAndReports() {
        EditorPickActivity home = home().get();
        // clickMenuItem returns whether the menu item was handled; each click must also start its
        // screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_search));
        assertOpened(home, SearchActivity.class, null, null);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_reports));
        assertOpened(home, DataReportColumnsActivity.class, null, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerWithoutAUserAsksForLogin() throws Exception {
        EditorPickActivity home = home().get();
        openDrawer(home);
        // Even without a user, an avatar drawable must be set before the label and the hidden
        // email row are checked.
        AppTests.waitFor(() -> ((ImageView) home.findViewById(R.id.useravatariv)).getDrawable() != null);
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.useravatar_nickname)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.email_rl).getVisibility());
        tapDrawer(home, R.id.useravatar_nickname, LoginActivity.class);
        tapDrawer(home, R.id.useravatariv, LoginActivity.class);
        // Each login-gated row opens LoginActivity and shows the login toast.
        for (int id : new int[]{R.id.myReports, R.id.myFavorites, R.id.myComments}) {
            tapDrawer(home, id, LoginActivity.class);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        tapDrawer(home, R.id.data_report, DataReportColumnsActivity.class);
        tapDrawer(home, R.id.column, ColumnsActivity.class);
        tapDrawer(home, R.id.oldcontent, HistoryArticlesActivity.class);
        tapDrawer(home, R.id.userfeedback, FeedbackActivity.class);

        // Clearing the cache asks first. Only the positive button clears it and shows the done
        // toast.
        home.findViewById(R.id.userclearcache).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTests.texts(confirm.getView()).contains("是否清除缓存？"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerWithAUserShowsItAndOpensItsScreens() throws Exception {
        // Signing up before home() means the splash starts with a stored account. The test waits
        // for the JobSuccess with code 12 before the stored account is edited.
        User user = AppTests.signUp("13770070001", "secret1");
        Events events = new Events();
        EventBus.getDefault().register(events);
        ActivityController<EditorPickActivity> controller = home();
        AppTests.waitFor(() -> events.codes.contains(12));
        EventBus.getDefault().unregister(events);
        // The splash has refreshed the login; the stored account also has an email and an avatar.
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        // Both fields are set on the current user inside one Realm transaction.
        User.getCurrentUser(SpiritApp.getSpirit()).setEmail("xm@example.com");
        User.getCurrentUser(SpiritApp.getSpirit()).setAvatar(server.url() + "/images/xm_40x40.png");
        realm.commitTransaction();
        realm.close();
        // Pause and resume make the home screen read the edited account again before the drawer
        // opens.
        EditorPickActivity home = controller.pause().resume().get();
        openDrawer(home);

        assertEquals(user.getName(), ((TextView) home.findViewById(R.id.useravatar_nickname)).getText().toString());
        assertEquals("xm@example.com", ((TextView) home.findViewById(R.id.useravatar_email)).getText().toString());
        ImageView avatar = (ImageView) home.findViewById(R.id.useravatariv);
        AppTests.waitFor(() -> avatar.getDrawable() != null);
        // The image served is 40 px wide. getCurrent() unwraps the drawable Glide set, so the
        // decoded bitmap can be measured.
        assertEquals(40, ((GlideBitmapDrawable) avatar.getDrawable().getCurrent()).getBitmap().getWidth());
        tapDrawer(home, R.id.useravatar_nickname, UserActivity.class);
        tapDrawer(home, R.id.useravatariv, UserActivity.class);
        tapDrawer(home, R.id.myReports, MyDataReportsActivity.class);
        tapDrawer(home, R.id.myFavorites, FavoritesActivity.class);
        home.findViewById(R.id.myComments).performClick();
        // Comments opens CommentsActivity with EXTRA_TYPE compared as the Integer 0.
        assertOpened(home, CommentsActivity.class, "EXTRA_TYPE", 0);
    }

    @Test
    public void storedPicksShowWhileTheServerFails() throws Exception {
        // Noon here, so the label must be the midday one.
        clock(720);
        Information pick = new Information();
        pick.setId("a07");
        pick.setTitle("年轻人把钱花在哪里");
        pick.setKeyWord("消费");
        pick.setInformationType("normal");
        // The pick is cached with an empty thumbnail and today's date. Its row must then show
        // title and keyword but no contentIv view.
        pick.setAppThumbnail("");
        pick.setPublishedAt(new Date());
        Information.refreshCachedLatestEditorPicks(new ArrayList<>(List.of(pick)));
        // The service now gets failing answers, so only the cached pick can fill the list.
        serverAt(server.url() + "/down/api");

        EditorPickActivity home = home().get();
        RecyclerView list = list(home);
        assertEquals("今日午间精选", AppTests.texts(list.getChildAt(0)).get(0));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("年轻人把钱花在哪里", "消费")));
        assertNull(list.getChildAt(1).findViewById(R.id.contentIv));
        list.getChildAt(1).performClick();
        assertOpened(home, ArticleActivity.class, "EXTRA_ARTICLE_ID", "a07");
    }

    @Test
    public void aFailingServerLeavesTheListEmptyUntilItAnswers() throws Exception {
        serverAt(server.url() + "/down/api");
        ActivityController<EditorPickActivity> controller = home();
        EditorPickActivity home = controller.get();
        PullToRefreshLayout pull = (PullToRefreshLayout) home.findViewById(R.id.ptrLayout);
        // Pulls down 600 px. With the server failing, the list keeps only the label and the
        // history card, and the layout reports a failed refresh.
        drag(pull, 600);
        AppTests.waitFor(() -> AppTests.texts(pull).contains("刷新失败"));
        assertEquals(2, list(home).getAdapter().getItemCount());
        assertEquals(List.of("今日早间精选", "查看往期内容"), texts(list(home)));

        // With the working url restored, pause and resume reload the picks. idle(500) lets that
        // load settle before the second pull, which must report success.
        serverAt(server.url() + "/api");
        controller.pause().resume();
        AppTests.waitFor(() -> texts(list(home)).contains("互联网公司财报季：谁在赚钱"));
        AppTests.idle(500);
        drag(pull, 600);

        AppTests.waitFor(() -> AppTests.texts(pull).contains("刷新成功"));
    }
}
