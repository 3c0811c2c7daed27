package com.telrevik.hugo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevik.hugo.android.Jobs.MiscJobs;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.server.StandInServer;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the stand-in server the app is pointed at, and waiting as the main thread runs. */
public final class AppTests {
    private static StandInServer server;

    private AppTests() {
    }

    /**
     * Starts the stand-in server once per test JVM and points the app's server_url setting at it, and its avatar
     * uploads at the server's upload port with a token that it issued.
     */
    public static StandInServer connect() throws java.io.IOException {
        if (server == null) {
            server = StandInServer.start(0);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url() + "/api")
                .putString("qiniu_upload_host", server.uploadUrl())
                .putString("qiniu_upload_token", server.store.uploadToken()).commit();
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            resetMainThreadEvents();
            closeWindowsOfEarlierTests();
        }
        return server;
    }

    private static Application app;
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * The screens a test opened stay in the window manager of their process, and their lists would lay out again over
     * the next test's data: the first call of each test takes them out, and then keeps a note of the test's own.
     * Those still resumed stop hearing the job events too, which would otherwise reach them from the next test's jobs.
     */
    private static void closeWindowsOfEarlierTests() {
        for (Activity activity : activities) {
            if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
            try {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            } catch (IllegalStateException | IllegalArgumentException e) {
                // its pending traversal went with the earlier test's main looper queue, and is now off as well
            }
        }
        activities.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * EventBus is static, but the main looper's queue is emptied between tests: a main-thread event posted as the last
     * test ended loses its message, and EventBus, still waiting for it, would deliver no main-thread event again.
     */
    private static void resetMainThreadEvents() {
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("mainThreadPoster");
            f.setAccessible(true);
            Object poster = f.get(EventBus.getDefault());
            f = poster.getClass().getDeclaredField("queue");
            f.setAccessible(true);
            Object queue = f.get(poster);
            java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            f = poster.getClass().getDeclaredField("handlerActive");
            f.setAccessible(true);
            synchronized (poster) {
                while (poll.invoke(queue) != null) {
                }
                f.setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user up through the app's own jobs (SMS code, then sign-up) and waits until it is stored. */
    public static User signUp(final String telephone, String password) throws Exception {
        final StandInServer server = connect();
        final SpiritApp app = SpiritApp.getSpirit();
        app.getJobManager().addJobInBackground(new MiscJobs.GetSmsJob(telephone, MiscJobs.GetSmsJob.TYPE_REGISTER));
        waitFor(() -> server.smsCode(telephone, "register") != null);
        app.getJobManager().addJobInBackground(new UserJobs.SignUpJob(app, telephone, password, server.smsCode(telephone, "register")));
        waitFor(() -> User.getCurrentUser(app) != null && SpiritApp.authToken != null);
        return User.getCurrentUser(app);
    }

    /** Lets the main looper run (with its clock) until the condition holds, or fails after thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts, as Android would, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
