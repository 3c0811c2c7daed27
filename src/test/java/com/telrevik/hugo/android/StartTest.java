package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanbelor.android.application.AppPreferences;
import com.telrevik.hugo.android.activities.EditorPickActivity;
import com.telrevik.hugo.android.activities.GuidePageActivity;
import com.telrevik.hugo.android.activities.MainActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.realm.PushMessage;
import com.telrevik.hugo.android.realm.User;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start of the program: the splash from the launcher, the guide, and a push message. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application object shared by the tests; several of them call its onCreate again to
     * replay start-up on the same instance.
     */
    private SpiritApp app;

    @Before
    public void setUp() throws Exception {
        AppTests.connect();
        app = SpiritApp.getSpirit();
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Pins that the launcher entry of this package is MainActivity, so the tests start where a
        // user would.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void splashShowsTheGreetingThenTheGuideOnceAndTheHomeScreenAfter() throws Exception {
        MainActivity splash = launch();
        // Before the server replies the slogan shows the built-in default greeting.
        assertEquals(SpiritApp.DEFAULT_BONJOUR, ((TextView) splash.findViewById(R.id.slogan)).getText().toString());
        // SpiritApp.bonjour is static and changes when the server's greeting arrives, which is the
        // signal to go on.
        AppTests.waitFor(() -> !SpiritApp.DEFAULT_BONJOUR.equals(SpiritApp.bonjour));
        String fromServer = SpiritApp.bonjour;
        assertTrue(fromServer.length() > 0);
        // Three idle seconds let the splash's delay run out; it then finishes itself and starts
        // the next screen.
        AppTests.idle(3000);
        assertTrue(splash.isFinishing());
        // The first run goes to the guide.
        Activity guide = AppTests.follow(splash);
        assertTrue(guide instanceof GuidePageActivity);

        // A second launch shows the greeting kept from the first run and, with the guide already
        // seen, goes straight to EditorPickActivity.
        MainActivity second = launch();
        assertEquals(fromServer, ((TextView) second.findViewById(R.id.slogan)).getText().toString());
        AppTests.idle(3000);
        assertEquals(EditorPickActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftWithBackBeforeItsTimeOpensNothing() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // not yet drawn: drawing it would play its 3 second animation and let its time pass
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launcher).create().start().resume();
        // Back is pressed and the activity destroyed before its delay ends; the three idle seconds
        // then prove the pending start was not carried out.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppTests.idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void greetingFallsBackToTheDefaultAndNoWifiWarns() {
        // An empty stored greeting must be treated as missing, so a fresh onCreate falls back to
        // the default.
        SpiritApp.setBonjour(app, "");
        app.onCreate();
        assertEquals(SpiritApp.DEFAULT_BONJOUR, SpiritApp.bonjour);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active mobile connection instead of wifi, which makes the launch show the
        // network warning toast.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        assertEquals("注意:当前您未处于wifi网络环境下!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserGetsANewTokenAtStart() throws Exception {
        // signUp leaves a stored user with a token, and the new launch is expected to replace that
        // token.
        User user = AppTests.signUp("13800000601", "secret6");
        String oldToken = user.getAuthToken();
        launch();
        // Waits for the static token to change, then checks the same change was written to the
        // stored user and is still there after onCreate reads it back.
        AppTests.waitFor(() -> !oldToken.equals(SpiritApp.authToken));
        assertNotEquals(oldToken, User.getCurrentUser(app).getAuthToken());
        app.onCreate();
        assertEquals(SpiritApp.authToken, User.getCurrentUser(app).getAuthToken());
    }

    @Test
    public void newRealmVersionDeletesTheStoreOnceAndTheUserComesBackFromPreferences() throws Exception {
        AppTests.signUp("13800000602", "secret6");
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        // Realm objects can only be created inside a write transaction, hence the begin and commit
        // around it.
        PushMessage message = realm.createObject(PushMessage.class);
        message.setInformationId("a01");
        realm.commitTransaction();

        // With the version preference unchanged, onCreate keeps the store: the one message is
        // still there.
        app.onCreate();
        assertEquals(1, PushMessage.getPushMessages().size());

        // Removing the stored version makes the next onCreate see a new Realm version: the message
        // count drops from 1 to 0, version 1 is recorded, and the user is restored from
        // preferences even though the store was wiped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("AppPreferences.CURRENT_REALM_VERSION").commit();
        app.onCreate();
        assertEquals(0, PushMessage.getPushMessages().size());
        assertEquals(1, AppPreferences.getCurrentRealmVersion(app));
        assertEquals("13800000602", User.getCurrentUser(app).getTelephone());
    }

    @Test
    public void guideHasThreePagesAndEnterOpensTheHomeScreen() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidepage_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, whose indicator point must use the white
        // drawable.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.point_white, shadowOf(guide.findViewById(R.id.point3).getBackground()).getCreatedFromResId());
        // Enter finishes the guide and opens EditorPickActivity.
        guide.findViewById(R.id.enter).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppTests.follow(guide) instanceof EditorPickActivity);
    }

    @Test
    public void customPushMessageIsStoredAndItsNotificationOpensTheArticle() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UMessage bad = new UMessage();
        // A payload that is not JSON must be dropped: nothing stored and no notification posted.
        bad.custom = "not json";
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, bad);
        assertEquals(0, PushMessage.getPushMessages().size());
        assertEquals(0, shadowOf(notifications).size());

        UMessage msg = new UMessage();
        // information_type paragraphed is expected to map to ParagraphedArticleActivity, and
        // information_id becomes the article id extra of the tap intent.
        msg.custom = "{\"title\":\"房贷利率再下调\",\"content\":\"五年期以上下调\",\"information_id\":\"a05\",\"information_type\":\"paragraphed\"}";
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
        assertEquals("a05", PushMessage.getPushMessages().get(0).getInformationId());
        assertEquals(1, shadowOf(notifications).size());
        // The notification's PendingIntent is unwrapped through its shadow to get the intent a tap
        // would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ParagraphedArticleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("a05", tap.getStringExtra("EXTRA_ARTICLE_ID"));
        assertTrue(tap.getBooleanExtra("EXTRA_IS_PUSH", false));
        // The article screen opened from that intent must stay open rather than finish at once.
        assertFalse(Robolectric.buildActivity(ParagraphedArticleActivity.class, tap).setup().get().isFinishing());
    }
}
