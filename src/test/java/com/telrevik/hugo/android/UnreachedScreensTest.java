package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import com.google.gson.JsonObject;
import java.io.File;
import org.robolectric.shadows.ShadowDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.activities.FollowedArticlesActivity;
import com.telrevik.hugo.android.activities.InformationActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.SearchActivity;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.wxapi.WXEntryActivity;
import com.telrevik.hugo.server.StandInServer;

import io.realm.Realm;
import io.realm.RealmResults;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing starts: the channel home, followed stories, the email account screens, the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class UnreachedScreensTest {

    /**
     * Each pager page keeps its list under the same id, so this works for any tab's page.
     */
    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    @Test
    public void channelHome() throws Exception {
        AppTests.connect();
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        // The tabs appear only once loaded, hence the wait for all three.
        AppTests.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("编辑精选", tabs.getTabAt(0).getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        AppTests.waitFor(() -> list(pager.getChildAt(0)).getAdapter().getItemCount() > 1);
        RecyclerView picks = list(pager.getChildAt(0)), recs = list(pager.getChildAt(1)), hots = list(pager.getChildAt(2));
        // Waits for the third list to fill and for the second page's refresh to end, so all three
        // lists have settled before their texts are read.
        AppTests.waitFor(() -> hots.getAdapter().getItemCount() > 0 && !((SwipeRefreshLayout) pager.getChildAt(1).findViewById(R.id.ptrLayout)).isRefreshing());
        AppTests.idle(100);
        assertEquals("一张图看懂今年的楼市", AppTests.texts(picks).get(2));
        // The second page's hint reports the size of the recommendation batch, and the list must
        // hold at least that many.
        assertEquals("推荐10条最新资讯", ((TextView) pager.getChildAt(1).findViewById(R.id.hint_tv)).getText().toString());
        assertTrue(recs.getAdapter().getItemCount() >= 10);
        hots.getChildAt(0).performClick();
        // Each row's tag is its Information, whose id must become the article id extra of the
        // started intent.
        assertEquals(((Information) hots.getChildAt(0).getTag()).getId(), shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_ARTICLE_ID"));
        // a hot story with an app thumbnail but no plain thumbnail shows its picture in the thumbnail row
        int at = -1;
        // Walks the rows from last to first so the value left at the end belongs to the topmost
        // row that has a thumbnail view.
        for (int i = hots.getChildCount() - 1; i >= 0; i--) if (hots.getChildAt(i).findViewById(R.id.thumbnail) != null) at = hots.getChildAdapterPosition(hots.getChildAt(i));
        Realm db = Realm.getInstance(a);
        // Realm objects may only be changed inside a write transaction; the idle after the commit
        // lets the adapter rebind the changed row.
        db.beginTransaction();
        ((Information) hots.findViewHolderForAdapterPosition(at).itemView.getTag()).setThumbnail("");
        db.commitTransaction();
        db.close();
        AppTests.idle(100);
        android.widget.ImageView thumbnail = (android.widget.ImageView) hots.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.thumbnail);
        // A GradientDrawable is treated as the placeholder, so the wait ends only when a real
        // picture has been set.
        AppTests.waitFor(() -> thumbnail.getDrawable() != null && !(thumbnail.getDrawable() instanceof android.graphics.drawable.GradientDrawable));
        picks.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ParagraphedArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a01", open.getStringExtra("EXTRA_ARTICLE_ID"));
        // the drawer counts the stored push messages; search; back twice exits
        Realm realm = Realm.getInstance(a);
        realm.beginTransaction();
        // One stored push message, so the drawer's update count should read one.
        realm.createObject(PushMessage.class).setId("m1");
        realm.commitTransaction();
        realm.close();
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        // A second of idling lets the drawer finish opening and fill in its header.
        AppTests.idle(1000);
        assertEquals("1篇更新", ((TextView) a.findViewById(R.id.updatesCount)).getText().toString());
        assertEquals("登录/注册", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Two back presses with no idle between: the first only shows the exit toast, the second
        // finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void channelPicksRefreshAndPage() throws Exception {
        AppTests.connect();
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        AppTests.waitFor(() -> pager.getChildCount() == 3);
        RecyclerView picks = list(pager.getChildAt(0));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) pager.getChildAt(0).findViewById(R.id.ptrLayout);
        AppTests.waitFor(() -> picks.getAdapter().getItemCount() > 1 && !pull.isRefreshing());
        // Lets any load still running finish before the stored list is changed under it.
        AppTests.idle(2000);
        // the phone kept neither the channel's newest story nor its oldest
        Realm realm = Realm.getInstance(a);
        RealmResults<Information> stored = Information.getInformation("app");
        // Worked example: with 12 stored stories kept is 10; the refresh brings back the newest
        // for 11, and paging at the end brings back the oldest for 12.
        int kept = stored.size() - 2;
        // The stored list runs newest first, so index 0 is the newest story and the last index the
        // oldest.
        String newest = stored.get(0).getId(), oldest = stored.get(stored.size() - 1).getId();
        realm.beginTransaction();
        stored.get(stored.size() - 1).removeFromRealm();
        stored.get(0).removeFromRealm();
        realm.commitTransaction();
        realm.close();
        AppTests.idle(100);
        // a pull ends in the layout's refresh listener (its animation does not run here)
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppTests.waitFor(() -> Information.getInformation("app").size() == kept + 1);
        assertEquals(newest, Information.getInformation("app").get(0).getId());
        AppTests.waitFor(() -> !pull.isRefreshing());
        // The scroll waits for layout to finish; otherwise it might not reach the end of the list
        // that triggers the next page.
        AppTests.waitFor(() -> !picks.isLayoutRequested());
        // Ten thousand pixels is far past any row count this list holds, so the scroll always
        // lands on its end.
        picks.scrollBy(0, 10_000);
        AppTests.waitFor(() -> Information.getInformation("app").size() == kept + 2);
        RealmResults<Information> now = Information.getInformation("app");
        assertEquals(oldest, now.get(now.size() - 1).getId());
    }

    @Test
    public void followedStories() throws Exception {
        User me = AppTests.signUp("13900150002", "pw123456");
        StandInServer server = AppTests.connect();
        // The follow job runs in the background; the wait on the server's follows list confirms it
        // reached the server before the screen is built.
        SpiritApp.getSpirit().getJobManager().addJobInBackground(new InformationJobs.FollowInformationJob("a06"));
        AppTests.waitFor(() -> server.store.follows.stream().anyMatch(f -> me.getId().equals(f.get("user_id").getAsString())));
        FollowedArticlesActivity a = Robolectric.buildActivity(FollowedArticlesActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recyclerView);
        AppTests.waitFor(() -> rows.getAdapter().getItemCount() == 1 && !((SwipeRefreshLayout) a.findViewById(R.id.ptrLayout)).isRefreshing());
        AppTests.idle(100);
        assertTrue(AppTests.texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("新闻跟踪", "网购狂欢背后的数字")));
        // the keyword label, coloured to sit on the photo, sits on it
        android.graphics.Rect photo = new android.graphics.Rect(), label = new android.graphics.Rect();
        // getGlobalVisibleRect fills each rectangle in window coordinates, so the two rectangles
        // can be compared directly.
        rows.getChildAt(0).findViewById(R.id.editorbgiv).getGlobalVisibleRect(photo);
        rows.getChildAt(0).findViewById(R.id.editorlabel).getGlobalVisibleRect(label);
        assertTrue(label + " on " + photo, !label.isEmpty() && photo.contains(label));
        rows.getChildAt(0).performClick();
        assertEquals("a06", shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_ARTICLE_ID"));
        // the story that the last recommendations left the divider on shows it; a pager slot on top lays out before it
        Realm db = Realm.getInstance(a);
        db.beginTransaction();
        // The flag is set inside a write transaction; after the idle the bound row must show its
        // divider.
        db.where(Information.class).equalTo("id", "a06").findFirst().setShowDivider(true);
        db.commitTransaction();
        db.close();
        AppTests.idle(100);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.itemDividerView).getVisibility());
        // With its last argument true this adapter puts a FocusMapView at position 0, so the
        // followed story becomes the second child.
        rows.setAdapter(new com.telrevik.hugo.android.adapters.information.EditorPickRealmAdapter(a, Information.getFollowedInformation(), "followings list", null, true));
        AppTests.idle(100);
        assertTrue(rows.getChildAt(0) instanceof com.telrevik.hugo.android.views.view.SwipeBackLayout.FocusMapView);
        assertTrue(AppTests.texts(rows.getChildAt(1)).contains("网购狂欢背后的数字"));
        // a screen that was closed no longer follows the stored list
        org.robolectric.android.controller.ActivityController<FollowedArticlesActivity> gone = Robolectric.buildActivity(FollowedArticlesActivity.class).setup();
        AppTests.waitFor(() -> !((SwipeRefreshLayout) gone.get().findViewById(R.id.ptrLayout)).isRefreshing());
        gone.pause().stop().destroy();
        Realm realm = Realm.getInstance(a);
        realm.beginTransaction();
        Information.getFollowedInformation().get(0).setFollowed(false);
        realm.commitTransaction();
        // The unfollow would empty the list, yet the destroyed screen's empty hint stays hidden,
        // showing it no longer reacts to the store.
        assertEquals(View.GONE, gone.get().findViewById(R.id.hint_ll).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void emailLogin() throws Exception {
        User me = AppTests.signUp("13900150003", "pw123456");
        StandInServer server = AppTests.connect();
        // Gives the server's account an email so the email login below can find it.
        server.store.users.stream().filter(u -> me.getId().equals(u.get("id").getAsString())).findFirst().get().addProperty("email", "h15@example.com");
        String oldToken = SpiritApp.authToken;
        com.telrevik.hugo.android.fragments.user.LoginActivity a = Robolectric.buildActivity(com.telrevik.hugo.android.fragments.user.LoginActivity.class).setup().get();
        // only the email login's views show, and all of them on the screen
        assertFalse(a.findViewById(R.id.login_telet).isShown());
        for (int id : new int[] {R.id.login_email, R.id.login_pwd, R.id.loginEnter, R.id.loginfragment_register, R.id.loginfragment_forgetpwd}) {
            assertTrue(a.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        ((EditText) a.findViewById(R.id.login_email)).setText("h15@example.com");
        ((EditText) a.findViewById(R.id.login_pwd)).setText("pw123456");
        a.findViewById(R.id.loginEnter).performClick();
        AppTests.waitFor(a::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // A successful login replaces the static auth token.
        assertFalse(oldToken.equals(SpiritApp.authToken));
    }

    /** Picks a new photo for the avatar on a screen whose avatar tap opens the photo dialog. */
    private static void pickAvatar(Activity screen, int avatar, String name) throws Exception {
        // AccountTest.photo writes an image file into the screen's cache directory, which is then
        // picked as the avatar.
        pick(screen, avatar, AccountTest.photo(new File(screen.getCacheDir(), name)));
    }

    /** Picks the file from the album as the avatar, as the screen's avatar dialog asks for it. */
    private static void pick(Activity screen, int avatar, File file) {
        // The avatar tap opens a dialog; its select-photo item starts an activity for a result.
        screen.findViewById(avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_selectphoto).performClick();
        // The started request is passed back to receiveResult with RESULT_OK and a file Uri, as if
        // the album had returned that file.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static JsonObject account(StandInServer server, String email) {
        // Throws NoSuchElementException from Optional.get when no account has that email, which
        // fails the calling test.
        return server.store.users.stream().filter(u -> u.has("email") && email.equals(u.get("email").getAsString())).findFirst().get();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void emailSignUpNicknameAvatarAndProfile() throws Exception {
        StandInServer server = AppTests.connect();
        com.telrevik.hugo.android.activities.user.RegisterActivity older = Robolectric.buildActivity(com.telrevik.hugo.android.activities.user.RegisterActivity.class).setup().get();
        ((EditText) older.findViewById(R.id.accountEmail)).setText("h15a@example.com");
        ((EditText) older.findViewById(R.id.accountPassword)).setText("pw123456");
        older.findViewById(R.id.registerEnter).performClick();
        AppTests.waitFor(older::isFinishing);
        assertEquals("h15a", account(server, "h15a@example.com").get("name").getAsString());

        com.telrevik.hugo.android.fragments.user.RegisterActivity a = Robolectric.buildActivity(com.telrevik.hugo.android.fragments.user.RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.accountEmail)).setText("h15");
        ((EditText) a.findViewById(R.id.accountPassword)).setText("pw123456");
        a.findViewById(R.id.registerEnter).performClick();
        // An address without an at sign is refused with an error set on the TextInputLayout, and
        // nothing is sent.
        assertEquals("帐号输入格式不正确！", ((TextInputLayout) a.findViewById(R.id.register_emailil)).getError().toString());
        ((EditText) a.findViewById(R.id.accountEmail)).setText("h15@example.com");
        a.findViewById(R.id.registerEnter).performClick();
        AppTests.waitFor(a::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("h15@example.com", User.getCurrentUser(SpiritApp.getSpirit()).getEmail());

        // follow returns the screen the finished registration started, the nickname step.
        com.telrevik.hugo.android.fragments.user.RegisterNicknameActivity nickname = AppTests.follow(a);
        nickname.findViewById(R.id.registerNicknameEnter).performClick();
        // Pressing enter with no avatar and no nickname only shows the fill-in toast.
        assertEquals("请填写资料", ShadowToast.getTextOfLatestToast());
        pickAvatar(nickname, R.id.register_roundavatar, "h15.png");
        // a second pick that is no picture keeps the first photo
        pick(nickname, R.id.register_roundavatar, java.nio.file.Files.writeString(new File(nickname.getCacheDir(), "notes.txt").toPath(), "no picture").toFile());
        ((EditText) nickname.findViewById(R.id.register_nicknameet)).setText("十五号");
        nickname.findViewById(R.id.registerNicknameEnter).performClick();
        AppTests.waitFor(nickname::isFinishing);
        assertEquals("用户资料更新成功！", ShadowToast.getTextOfLatestToast());
        User me = User.getCurrentUser(SpiritApp.getSpirit());
        assertEquals("十五号", account(server, "h15@example.com").get("name").getAsString());
        String avatar = me.getAvatar();
        // The uploaded avatar's address is the server URL, then the avatars path, then the user id
        // and an underscore.
        assertTrue(avatar, avatar.startsWith(server.url() + "/files/avatars/" + me.getId() + "_"));

        com.telrevik.hugo.android.fragments.user.UserActivity profile = Robolectric.buildActivity(com.telrevik.hugo.android.fragments.user.UserActivity.class).setup().get();
        assertEquals("十五号", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());
        pickAvatar(profile, R.id.roundAvatar, "h15b.png");
        AppTests.waitFor(() -> "用户资料已更新！".equals(ShadowToast.getTextOfLatestToast()));
        String changed = User.getCurrentUser(SpiritApp.getSpirit()).getAvatar();
        // The second avatar must differ from the first and be present among the server's uploads.
        assertTrue(changed, !changed.equals(avatar) && AccountTest.uploaded(server, changed));
        // a refused profile update after the upload leaves the screen whole
        AccountTest.Failures failures = new AccountTest.Failures();
        de.greenrobot.event.EventBus.getDefault().register(failures);
        synchronized (server.store) {
            // Removing the current token from the server makes the next authenticated request
            // fail.
            server.store.tokens.remove(SpiritApp.authToken);
        }
        pickAvatar(profile, R.id.roundAvatar, "h15c.png");
        // Waits for failure code 4, the refused profile update that follows the upload.
        AppTests.waitFor(() -> failures.codes.contains(4));
        AppTests.idle(100);
        // Unregistered here so the subscriber does not outlive this test.
        de.greenrobot.event.EventBus.getDefault().unregister(failures);
        assertFalse(failures.threw.contains(profile));
    }

    @Test
    public void weChatCallbackOpensAndCloses() {
        // setup runs the full start-up, after which the activity must already be finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
