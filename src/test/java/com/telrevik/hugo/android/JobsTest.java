/*
 * Runs the data layer's jobs through the app's JobManager against the StandInServer and checks the
 * events they post and what lands in Realm. The test class registers itself on EventBus in setUp,
 * and its two onEventMainThread handlers collect every JobSuccess and JobFailure into events.
 * run() clears that list, queues a job and waits for the first event under the job's code.
 * result() and failure() then assert its kind. The cases cover information paging cursors,
 * login-gated jobs and their HTTP failures, favorites paging and deletion, read-record upload, and
 * the sign-in, token and WeChat flows. tearDown unregisters the class and restores the default
 * locale.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.path.android.jobqueue.Job;
import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.ReadRecordJobs;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.net.retrofit.Comment;
import com.telrevik.hugo.android.realm.Favorite;
import com.telrevik.hugo.android.realm.Image;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.ReadRecord;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.server.StandInServer;

import de.greenrobot.event.EventBus;
import io.realm.Realm;
import io.realm.RealmList;
import retrofit.RetrofitError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The data layer's jobs against the stand-in server: paging cursors, login-gated jobs, failures, account jobs. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final List<Object> events = new ArrayList<>();
    /**
     * Saved so tearDown can undo Locale.setDefault from the paging test.
     */
    private final Locale locale = Locale.getDefault();
    private StandInServer server;
    private SpiritApp app;

    public void onEventMainThread(JobEvents.JobSuccess e) {
        events.add(e);
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        events.add(e);
    }

    @Before
    public void setUp() throws Exception {
        server = AppTests.connect();
        app = SpiritApp.getSpirit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Locale.setDefault(locale);
    }

    private List<Object> of(int code) {
        List<Object> out = new ArrayList<>();
        for (Object e : events) {
            // Only JobSuccess and JobFailure are ever added, so any event that is not a success is
            // cast to JobFailure to read its code.
            if ((e instanceof JobEvents.JobSuccess ? ((JobEvents.JobSuccess) e).getJobCode() : ((JobEvents.JobFailure) e).getJobCode()) == code) {
                out.add(e);
            }
        }
        return out;
    }

    /** Queues the job as the screens do and returns the first event it posts under its code. */
    private Object run(Job job, int code) throws Exception {
        // Clearing first means an event left over from an earlier job under the same code cannot
        // satisfy the wait.
        events.clear();
        app.getJobManager().addJobInBackground(job);
        AppTests.waitFor(() -> !of(code).isEmpty());
        return of(code).get(0);
    }

    private JobEvents.JobFailure failure(Object event, JobEvents.Error err, int status) {
        assertTrue("expected a failure, got " + event, event instanceof JobEvents.JobFailure);
        JobEvents.JobFailure f = (JobEvents.JobFailure) event;
        assertEquals(err, f.getErr());
        // The throwable must be a RetrofitError with a response, whose HTTP status is compared.
        assertEquals(status, ((RetrofitError) f.getThrowable()).getResponse().getStatus());
        return f;
    }

    private static <T> T result(Object event) {
        assertTrue("expected a success, got " + event, event instanceof JobEvents.JobSuccess);
        // The cast is unchecked. T is whatever the caller assigns to, so a wrong type only fails
        // where the result is used.
        return ((JobEvents.JobSuccess<T>) event).getResult();
    }

    private static List<String> ids(List<Information> list) {
        List<String> out = new ArrayList<>();
        for (Information i : list) {
            out.add(i.getId());
        }
        return out;
    }

    private static void clear(Class<? extends io.realm.RealmObject> type) {
        // Opens its own Realm instance, deletes every row of the type in one transaction, and
        // closes the instance.
        Realm realm = Realm.getInstance(SpiritApp.getSpirit());
        realm.beginTransaction();
        realm.where(type).findAll().clear();
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void informationListPagesByPublishTimeNewestFirst() throws Exception {
        // GERMANY formats decimals with a comma. The double cursors below must still reach the
        // server correctly.
        Locale.setDefault(Locale.GERMANY);
        // Cached rows older than a fresh first page go, unless they are hot (or recommended).
        Information stale = new Information(), hot = new Information();
        stale.setId("stale");
        hot.setId("stale-hot");
        hot.setIsHot(true);
        for (Information i : Arrays.asList(stale, hot)) {
            i.setPublishedAt(new Date(0));
            i.setChannelIds("app");
        }
        Information.save(Arrays.asList(stale, hot));

        // A start time that is not today is dropped: the whole latest page comes (also what is older than that
        // start) and the cache is trimmed to it.
        result(run(new InformationJobs.GetInformationListJob(System.currentTimeMillis() / 1000.0 - 3 * 86400, "app"), HugoEvents.GET_INFORMATION_LIST));
        List<Information> cached = Information.getInformation("app");
        List<String> all = ids(cached);
        // a01 and a02 must lead, stale is dropped, and stale-hot, dated at epoch 0, sorts last.
        // remove() takes it out of all, so all then holds only the ids that are not hot.
        assertEquals(Arrays.asList("a01", "a02"), all.subList(0, 2));
        assertTrue(all.containsAll(Arrays.asList("a05", "a08")));
        assertFalse(all.contains("stale"));
        assertEquals("stale-hot", all.remove(all.size() - 1));
        // The list's image sizes (a01's thumbnail and app thumbnail) are kept with the article.
        assertEquals(2, Information.getArticle("a01").getImages().size());

        // The older page (cursor: the last shown row's time, a comma-decimal locale notwithstanding) keeps the
        // rows above it and brings those strictly older, newest first.
        Date shown = Information.getArticle("a09").getPublishedAt();
        // The cursor is a09's publish time in seconds. older collects, in cache order, every row
        // strictly before it that is not hot. The loop also asserts that the cache is ordered
        // newest first.
        double upto = shown.getTime() / 1000.0;
        List<String> older = new ArrayList<>();
        for (int k = 0; k < cached.size(); k++) {
            Date t = cached.get(k).getPublishedAt();
            assertTrue(k == 0 || !t.after(cached.get(k - 1).getPublishedAt()));
            if (t.before(shown) && !cached.get(k).getIsHot()) {
                older.add(cached.get(k).getId());
            }
        }
        result(run(new InformationJobs.GetInformationListJob(false, upto, "app"), HugoEvents.GET_INFORMATION_LIST));
        // all lost stale-hot, so all.size() + 1 is the cache size after the first page. Fetching
        // the older page adds no row and drops none.
        assertEquals(all.size() + 1, Information.getInformation("app").size());
        clear(Information.class);
        // With the cache emptied, the older page alone must yield exactly older, in the same
        // order.
        result(run(new InformationJobs.GetInformationListJob(false, upto, "app"), HugoEvents.GET_INFORMATION_LIST));
        assertEquals(older, ids(Information.getInformation("app")));
    }

    @Test
    public void latestPicksRefreshKeepsTheFieldsOfHistoryPicks() throws Exception {
        // A history pick that was also a latest pick, and is not among the new latest picks.
        Information pick = new Information();
        pick.setId("h01");
        pick.setKeyWord("楼市");
        pick.setCategory("有数");
        pick.setImages(new RealmList<Image>());
        pick.getImages().add(new Image());
        pick.setIsLatestEditorPick(true);
        pick.setIsHistoryEditorPick(true);
        Information.save(pick);
        result(run(new InformationJobs.GetLatestEditorPickListJob(), HugoEvents.GET_LATEST_EDITOR_PICK_LIST));
        Information kept = Information.getArticle("h01");
        // The refresh clears h01's latest flag, but its keyword, category and single image must
        // survive.
        assertFalse(kept.getIsLatestEditorPick());
        assertEquals(Arrays.asList("楼市", "有数", 1), Arrays.asList(kept.getKeyWord(), kept.getCategory(), kept.getImages().size()));
    }

    @Test
    public void readRecordsUploadDeletesOnlyTheRecordsItSent() throws Exception {
        clear(ReadRecord.class);
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        for (String id : Arrays.asList("a01", "a02", "a03", "a04", "a05", "a06")) {
            realm.copyToRealmOrUpdate(new ReadRecord(id, new Date(), 5, 0, 50, null));
        }
        realm.commitTransaction();
        events.clear();
        // Holding the store's monitor is what the comment below calls the server holding the
        // upload. The poll scans every thread's stack until one is inside UploadAllReadRecordsJob
        // and in retrofit code, so the new writes happen while the request is under way.
        synchronized (server.store) {
            // While the server holds the upload, a new article and a new read of a sent one are stored.
            app.getJobManager().addJobInBackground(new ReadRecordJobs.UploadAllReadRecordsJob(app));
            AppTests.waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.toString(trace).contains("UploadAllReadRecordsJob")
                    && Arrays.toString(trace).contains("retrofit.")));
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(new ReadRecord("a07", new Date(), 5, 0, 50, null));
            // a01 is written again with a time 1 s later, so it differs from the copy that was
            // sent.
            realm.copyToRealmOrUpdate(new ReadRecord("a01", new Date(System.currentTimeMillis() + 1000), 8, 0, 90, null));
            realm.commitTransaction();
        }
        // The lock has been released, so the upload can complete. The test then waits for the
        // success event with code 502.
        AppTests.waitFor(() -> !of(502).isEmpty());
        result(of(502).get(0));
        List<String> left = new ArrayList<>();
        for (ReadRecord r : realm.where(ReadRecord.class).findAll()) {
            left.add(r.getInformationId());
        }
        realm.close();
        // a02 to a06 were sent and deleted. a01 (read again) and a07 (new) were written after
        // sending and must remain.
        assertEquals(Arrays.asList("a01", "a07"), left);
    }

    @Test
    public void loginGatedJobsFailUnauthorizedAndServerFailuresCarryTheirCode() throws Exception {
        // With no account, the information list still succeeds (start -1). Follow, favorite and
        // comment each fail with 401 and leave Realm unchanged.
        result(run(new InformationJobs.GetInformationListJob(-1, "app"), HugoEvents.GET_INFORMATION_LIST));
        failure(run(new InformationJobs.FollowInformationJob("a01"), HugoEvents.FOLLOW_INFORMATION), JobEvents.Error.UNAUTHORIZED, 401);
        assertFalse(Information.getArticle("a01").getFollowed());
        failure(run(new FavoriteJobs.AddInformationFavoriteJob("a01"), HugoEvents.ADD_FAVORITE), JobEvents.Error.UNAUTHORIZED, 401);
        assertEquals(0, Favorite.getFavoritesCount());
        failure(run(new CommentJobs.AddCommentJob(CommentJobs.TYPE_INFORMATION, "a01", new Comment.CommentParams("好")),
                HugoEvents.ADD_INFO_COMMENT), JobEvents.Error.UNAUTHORIZED, 401);
        // The reader's "my comments" asks nothing without a token and succeeds without data.
        assertNull(result(run(new CommentJobs.GetInformationUserCommentsJob("a01"), HugoEvents.GET_INFORMATION_USER_COMMENTS)));

        // An unknown article: the 404 reaches the failure event, once.
        failure(run(new InformationJobs.GetInformationJob(app, "nope"), HugoEvents.GET_INFORMATION), JobEvents.Error.HTTP, 404);
        // The sleep and idle give a duplicate event time to arrive. events was cleared at this
        // run's start, so exactly one event counts.
        Thread.sleep(300);
        AppTests.idle(10);
        assertEquals(1, of(HugoEvents.GET_INFORMATION).size());

        // Signed in, the same jobs land in Realm; an unknown card is a 404.
        AppTests.signUp("13746000001", "pw");
        result(run(new InformationJobs.FollowInformationJob("a01"), HugoEvents.FOLLOW_INFORMATION));
        assertTrue(Information.getArticle("a01").getFollowed());
        Favorite favorite = result(run(new FavoriteJobs.AddInformationFavoriteJob("a01"), HugoEvents.ADD_FAVORITE));
        assertEquals(favorite.getId(), Favorite.getArticleFavoriteId("a01"));
        // An unknown card id fails with 404 and leaves the single favorite stored.
        failure(run(new FavoriteJobs.AddCardFavoriteJob("nope"), HugoEvents.ADD_FAVORITE), JobEvents.Error.HTTP, 404);
        assertEquals(1, Favorite.getFavoritesCount());
    }

    @Test
    public void favoritesPageBackToTheOldestAndDeleteByTarget() throws Exception {
        AppTests.signUp("13746000002", "pw");
        List<String> targets = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // Locale.US fixes the digits of %02d. The targets alternate a01, p01 up to a10, p10,
            // then r01, added one by one in that order.
            targets.add(String.format(Locale.US, "a%02d", i));
            targets.add(String.format(Locale.US, "p%02d", i));
        }
        targets.add("r01");
        for (String id : targets) {
            result(run(id.startsWith("p") ? new FavoriteJobs.AddCardFavoriteJob(id) : new FavoriteJobs.AddInformationFavoriteJob(id), HugoEvents.ADD_FAVORITE));
        }
        // On a device with none cached, the list pages back (pages of 20, upto the oldest shown) to an empty page.
        clear(Favorite.class);
        // The job pages back through the server from nothing cached. r01, added last, comes first
        // and a01, added first, is at index 20. 11 of the 21 are not cards.
        FavoriteJobs.GetFavoritesJob.Results r = result(run(new FavoriteJobs.GetAllFavoritesJob(), HugoEvents.GET_FAVORITES_LIST));
        assertEquals(21, r.count);
        List<Favorite> cached = Favorite.getAllFavoriteList();
        assertEquals(21, cached.size());
        assertEquals("r01", cached.get(0).getInformationId());
        assertEquals("a01", cached.get(20).getInformationId());
        assertEquals(11, Favorite.getInformationFavoriteList().size());

        // A favorite is deleted by the favorited article's or card's id, on the server and here.
        assertEquals(Arrays.asList("a01", "p01"), result(run(new FavoriteJobs.DeleteFavoriteJob(Arrays.asList("a01", "p01")), HugoEvents.DELETE_FAVORITE)));
        assertEquals(19, Favorite.getFavoritesCount());
        assertNull(Favorite.getArticleFavoriteId("a01"));
        assertNull(Favorite.getParagraphFavoriteId("p01"));
        synchronized (server.store) {
            assertEquals(19, server.store.favorites.stream().filter(f -> f.get("user_id").getAsString().equals(User.getCurrentUser(app).getId())).count());
        }
    }

    @Test
    public void signInChecksThePasswordAndTokenRefreshStoresTheNewToken() throws Exception {
        AppTests.signUp("13746000003", "secret");
        // The first token is kept, so the refresh must replace it both in SpiritApp.authToken and
        // on the stored user.
        String first = SpiritApp.authToken;
        result(run(new UserJobs.UpdateAuthTokenJob(app), HugoEvents.UPDATE_AUTH_TOKEN));
        assertNotEquals(first, SpiritApp.authToken);
        assertEquals(SpiritApp.authToken, User.getCurrentUser(app).getAuthToken());

        result(run(new UserJobs.SignOutJob(app), HugoEvents.SIGN_OUT));
        assertNull(User.getCurrentUser(app));
        // Signing out clears the user and sets the token to the empty string. A wrong password
        // then fails with 403 and signs nobody in.
        assertEquals("", SpiritApp.authToken);
        failure(run(new UserJobs.SignInJob(app, "13746000003", "wrong"), HugoEvents.SIGN_IN), JobEvents.Error.HTTP, 403);
        assertNull(User.getCurrentUser(app));

        result(run(new UserJobs.SignInJob(app, "13746000003", "secret"), HugoEvents.SIGN_IN));
        assertEquals("13746000003", User.getCurrentUser(app).getTelephone());
        assertEquals(User.getCurrentUser(app).getAuthToken(), SpiritApp.authToken);
        // Signing in also fetches the user's article favorites.
        AppTests.waitFor(() -> !of(HugoEvents.GET_FAVORITES_LIST).isEmpty());
        result(of(HugoEvents.GET_FAVORITES_LIST).get(0));
    }

    @Test
    public void weChatSignInWritesNoAccountDataToTheLog() throws Exception {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Signs in through WeChat from a bare activity and waits until the current user's register
        // type is wechat. No captured log message may contain the user's name.
        com.telrevik.hugo.android.social.Umeng.getOauthMsg(a, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
        AppTests.waitFor(() -> User.getCurrentUser(app) != null && "wechat".equals(User.getCurrentUser(app).getRegisterType()));
        String name = User.getCurrentUser(app).getName();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(name));
        }
    }
}
