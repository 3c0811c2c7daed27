/*
 * Drives the account screens against the StandInServer that AppTests.connect starts and points the
 * app's settings at, then checks toasts, the locally stored User, SpiritApp.authToken and the
 * server's store. Every test calls connect first, so the server URL, upload host and upload token
 * are in place before any screen or job reads them. Screens are built and clicked with
 * Robolectric, and the screen each one starts is opened with AppTests.follow. Requests run in the
 * app's background jobs, so results are awaited with AppTests.waitFor, which keeps the main looper
 * running until a condition holds. Reads of server.store synchronize on the store, because the
 * server's threads write to it.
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
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.activities.EditorPickActivity;
import com.telrevik.hugo.android.activities.user.ForgotPwdActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.activities.user.RegisterNicknameActivity;
import com.telrevik.hugo.android.activities.user.UserActivity;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.views.view.TimeButton;
import com.telrevik.hugo.server.StandInServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The account screens: log in, register, third-party sign-in, forgotten password, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new instance for each test method, so this is read again for every test.
     */
    private final SpiritApp app = SpiritApp.getSpirit();

    /**
     * Casts the view to EditText and sets its text directly, without key events; any other view
     * type throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Works for any TextView and returns a plain String, so assertions compare text only and
        // ignore spans.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Only the latest toast is seen. Assertions placed right after a click check that click's
        // own toast, and toasts from background jobs are awaited with ShadowToast.showedToast
        // instead.
        return ShadowToast.getTextOfLatestToast();
    }

    private static LoginActivity login() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Spoils the upload token that the start set: the stand-in server no longer takes it. */
    static void spoilUploadToken() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SpiritApp.getSpirit());
        // replaceFirst swaps the first colon-delimited middle segment, so "k:sig:policy" becomes
        // "k:spoilt:policy"; a token with fewer than two colons is left unchanged. commit() writes
        // synchronously, so the next upload job already reads the changed value.
        settings.edit().putString("qiniu_upload_token", settings.getString("qiniu_upload_token", "").replaceFirst(":[^:]+:", ":spoilt:")).commit();
    }

    static File photo(File file) throws Exception {
        // Creates the parent directories, which a camera output path or a cache subfolder may not
        // have yet.
        file.getParentFile().mkdirs();
        // A new BufferedImage is all zeros, so this writes a black 120×120 PNG and overwrites any
        // file already at that path.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", file);
        // Returns the same File, so the call can nest inside Uri.fromFile.
        return file;
    }

    static boolean uploaded(StandInServer server, String avatar) {
        synchronized (server.store) {
            // The upload key is whatever follows "/files/"; adding 7 skips that prefix, so
            // ".../files/avatars/u1_x.png" gives "avatars/u1_x.png".
            return server.store.uploads.containsKey(avatar.substring(avatar.indexOf("/files/") + 7));
        }
    }

    /** Sees the job failures reach the main thread, and the subscribers whose handlers threw on an event. */
    public static class Failures {
        /**
         * The two lists are filled from the main looper and from the threads that post events, and
         * read by the test, so they use copy-on-write lists.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        /**
         * Holds each subscriber object whose handler threw; the test checks that the profile
         * screen is not among them.
         */
        final List<Object> threw = new CopyOnWriteArrayList<>();

        public void onEventMainThread(JobEvents.JobFailure event) {
            // Runs only when the main looper is idled, so the test waits for these codes with
            // waitFor.
            codes.add(event.getJobCode());
        }

        public void onEvent(SubscriberExceptionEvent event) {
            // EventBus posts a SubscriberExceptionEvent when a handler throws; causingSubscriber
            // is the registered object whose handler failed.
            threw.add(event.causingSubscriber);
        }
    }

    @Test
    public void logInFromTheDrawer() throws Exception {
        AppTests.connect();
        User made = AppTests.signUp("13710010001", "secret1");
        // Clears only the local user and token; the account still exists on the server, so the
        // screens begin logged out.
        User.clearUsers(app);
        SpiritApp.setAuthToken(app, "");

        // The controller is kept so the home screen can be paused and resumed around the login,
        // the way Android would.
        ActivityController<EditorPickActivity> home = Robolectric.buildActivity(EditorPickActivity.class).setup();
        assertEquals("登录/注册", text(home.get(), R.id.useravatar_nickname));
        home.get().findViewById(R.id.useravatar).performClick();
        // Runs the main looper for 300 ms so that the click has started the next screen before it
        // is looked up.
        AppTests.idle(300);
        LoginActivity login = AppTests.follow(home.get());
        home.pause();
        // The login form takes a phone number; the email field is hidden.
        assertFalse(login.findViewById(R.id.login_email).isShown());
        type(login, R.id.login_telet, "13710010001");
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        // With no password the screen rejects the input itself, so the toast appears
        // synchronously.
        assertEquals("请输入密码！", toast());
        type(login, R.id.login_pwdet, "wrong1");
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        // A wrong password goes through a background job, so the failure toast is awaited and no
        // user gets stored.
        AppTests.waitFor(() -> ShadowToast.showedToast("登录失败！"));
        assertNull(User.getCurrentUser(app));

        type(login, R.id.login_pwdet, "secret1");
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        // On success the login screen finishes itself.
        AppTests.waitFor(login::isFinishing);
        assertEquals("登录成功！", toast());
        assertEquals(made.getId(), User.getCurrentUser(app).getId());
        assertEquals(User.getCurrentUser(app).getAuthToken(), SpiritApp.authToken);
        // Resuming the home screen refreshes the drawer header, which now shows the signed-in
        // user's name.
        home.resume();
        assertEquals(made.getName(), text(home.get(), R.id.useravatar_nickname));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithSmsCodeThenNicknameAndAvatar() throws Exception {
        StandInServer server = AppTests.connect();
        String tel = "13710010002";
        LoginActivity login = login();
        // Switches the login screen into its register form, which has the code-sending button.
        login.findViewById(R.id.registerTv).performClick();
        TimeButton send = (TimeButton) login.findViewById(R.id.sendCodeTv);
        send.performClick();
        assertEquals("请输入您的手机号码！", toast());
        type(login, R.id.login_telet, tel);
        send.performClick();
        // The button disables itself as soon as a code is requested.
        assertFalse(send.isEnabled());
        AppTests.idle(10);
        // After 10 ms of looper time the label shows the countdown, which starts at 25 seconds.
        assertEquals("25秒后重发", send.getText().toString());
        AppTests.waitFor(() -> ShadowToast.showedToast("获取验证码成功！"));
        // Reads the code the server issued for this number and the "register" purpose.
        String code = server.smsCode(tel, "register");

        type(login, R.id.login_setpwdet, "secret2");
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        // Without a code the app refuses before sending anything.
        assertEquals("请填入注册信息！", toast());
        // Always picks a code that differs from the real one: a real "4821" gives "0000", and a
        // real "0000" gives "1111".
        type(login, R.id.login_codeet, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        AppTests.waitFor(() -> ShadowToast.showedToast("注册失败！"));
        type(login, R.id.login_codeet, code);
        login.findViewById(R.id.loginEnterOrRegister).performClick();
        AppTests.waitFor(login::isFinishing);
        assertEquals(tel, User.getCurrentUser(app).getTelephone());
        // Advances the looper clock through the whole 25-second countdown, after which the button
        // is enabled again and shows its first label.
        AppTests.idle(25_000);
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // A successful sign-up starts the nickname screen.
        RegisterNicknameActivity nickname = AppTests.follow(login);
        nickname.findViewById(R.id.registerNicknameEnter).performClick();
        assertEquals("请填写资料", toast());
        nickname.findViewById(R.id.register_roundavatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_selectphoto).performClick();
        Intent pick = shadowOf(nickname).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.fromFile(photo(new File(app.getCacheDir(), "picked.png")));
        // receiveResult hands the picked file to the screen's onActivityResult, as the system
        // picker would.
        shadowOf(nickname).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // a second pick that is no picture keeps the first photo
        nickname.findViewById(R.id.register_roundavatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_selectphoto).performClick();
        pick = shadowOf(nickname).getNextStartedActivityForResult().intent;
        // Files.writeString writes a plain text file, so this Uri points at content that is not an
        // image.
        File notes = Files.writeString(new File(app.getCacheDir(), "notes.txt").toPath(), "no picture").toFile();
        shadowOf(nickname).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        type(nickname, R.id.register_nicknameet, "小明");
        nickname.findViewById(R.id.registerNicknameEnter).performClick();
        AppTests.waitFor(nickname::isFinishing);
        User user = User.getCurrentUser(app);
        assertEquals("小明", user.getName());
        // The assertion message is the avatar URL itself, so a failure shows what was stored
        // instead.
        assertTrue(user.getAvatar(), user.getAvatar().startsWith(server.url() + "/files/avatars/" + user.getId() + "_"));
        // Checks that the file was actually uploaded, not just that the URL was formed.
        assertTrue(uploaded(server, user.getAvatar()));

        LoginActivity other = login();
        // A login screen that is still open finishes when this broadcast arrives; idling 100 ms
        // lets the main looper deliver it.
        app.sendBroadcast(new Intent("user.register_login.CloseReceiver"));
        AppTests.idle(100);
        assertTrue(other.isFinishing());
    }

    @Test
    public void logInWithTaobaoAndAlipay() throws Exception {
        StandInServer server = AppTests.connect();
        LoginActivity login = login();
        // The first third-party button signs in without any form and finishes the screen once the
        // job stores the user.
        login.findViewById(R.id.taobao_login).performClick();
        AppTests.waitFor(login::isFinishing);
        User taobao = User.getCurrentUser(app);
        assertEquals("taobao", taobao.getRegisterType());
        assertTrue(taobao.getName().startsWith("taobao_"));
        assertEquals(taobao.getAuthToken(), SpiritApp.authToken);

        // A second login screen replaces the current user with the account from the other
        // third-party button.
        LoginActivity again = login();
        again.findViewById(R.id.alpay_login).performClick();
        AppTests.waitFor(again::isFinishing);
        User alipay = User.getCurrentUser(app);
        assertEquals("alipay", alipay.getRegisterType());
        // The app saved this user_id during the second sign-in; the server must hold a user with
        // both the app's id and that uid.
        String uid = app.getSharedPreferences("alipay_auth", 0).getString("user_id", null);
        synchronized (server.store) {
            assertTrue(server.store.users.stream().anyMatch(u -> u.get("id").getAsString().equals(alipay.getId())
                    && u.get("uid").getAsString().equals(uid)));
        }
    }

    @Test
    public void forgottenPasswordSendsTheResetRequest() throws Exception {
        StandInServer server = AppTests.connect();
        // The account is written straight into the server's store, so the reset can be asked for
        // without a sign-up.
        JsonObject account = new JsonObject();
        account.addProperty("id", "u-forgot");
        account.addProperty("email", "forgot@example.com");
        synchronized (server.store) {
            server.store.users.add(account);
        }
        LoginActivity login = login();
        login.findViewById(R.id.login_forgetpwd).performClick();
        ForgotPwdActivity forgot = AppTests.follow(login);
        type(forgot, R.id.email, "forgot");
        forgot.findViewById(R.id.confirmBtn).performClick();
        // "forgot" has no email form, so the check fails on the input layout and no request is
        // sent.
        assertEquals("邮箱格式不正确", ((TextInputLayout) forgot.findViewById(R.id.emailInputLayout)).getError().toString());

        type(forgot, R.id.email, "nobody@example.com");
        forgot.findViewById(R.id.confirmBtn).performClick();
        // An unknown address still sends the request: a wait dialog shows, closes when the job
        // ends, and the screen stays open.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppTests.waitFor(() -> !wait.isShowing());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.email, "forgot@example.com");
        forgot.findViewById(R.id.confirmBtn).performClick();
        // A known address finishes the screen, and the server logs a reset email for that
        // account's id.
        AppTests.waitFor(forgot::isFinishing);
        assertEquals("重置密码邮件已发送到您的邮箱", toast());
        synchronized (server.store) {
            assertTrue(server.store.resetEmails.stream().anyMatch(e -> e.get("user_id").getAsString().equals("u-forgot")));
        }
    }

    @Test
    public void profileChangesNicknameAvatarPasswordAndLogsOut() throws Exception {
        StandInServer server = AppTests.connect();
        // signUp leaves the new user signed in, so the drawer avatar opens the profile screen
        // instead of the login screen.
        User me = AppTests.signUp("13710010005", "secret5");
        EditorPickActivity home = Robolectric.buildActivity(EditorPickActivity.class).setup().get();
        home.findViewById(R.id.useravatar).performClick();
        AppTests.idle(300);
        UserActivity profile = AppTests.follow(home);
        assertEquals(me.getName(), text(profile, R.id.nickname));
        assertNotNull(((ImageView) profile.findViewById(R.id.roundAvatar)).getDrawable());
        assertEquals("13710010005", text(profile, R.id.telephoneTv));

        profile.findViewById(R.id.changenickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mddialog_nickname_et)).setText("阿强");
        dialog.findViewById(R.id.mddialog_changenick_enterbtn).performClick();
        // The nickname change goes through a job, so the test waits for the profile's label before
        // checking the stored user.
        AppTests.waitFor(() -> "阿强".equals(text(profile, R.id.nickname)));
        assertEquals("阿强", User.getCurrentUser(app).getName());

        profile.findViewById(R.id.detailRoundAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_takephoto).performClick();
        Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Takes the output Uri the app put in the capture intent and writes a photo there, as a
        // camera app would.
        photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The camera result carries no data; the app reads the photo from its own output file.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        AppTests.waitFor(() -> User.getCurrentUser(app).getAvatar().contains("/files/avatars/" + me.getId() + "_"));
        assertTrue(uploaded(server, User.getCurrentUser(app).getAvatar()));
        // Updating the avatar keeps the nickname that was set just before.
        assertEquals("阿强", User.getCurrentUser(app).getName());

        profile.findViewById(R.id.changepwd).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Each row holds the password, its confirmation and the toast expected: an empty one, a
        // 5-character one that is under the 6-character minimum, and a mismatched pair. All are
        // refused before any request, so the toasts are synchronous.
        String[][] tries = {{"", "", "密码不能为空"}, {"abc12", "abc12", "密码长度不能低于6位"}, {"abc123", "abc124", "输入密码不一致"}};
        for (String[] t : tries) {
            ((EditText) dialog.findViewById(R.id.mddialog_changepwd_et)).setText(t[0]);
            ((EditText) dialog.findViewById(R.id.mddialog_changepwdenter_et)).setText(t[1]);
            dialog.findViewById(R.id.mddialog_changepwd_enterbtn).performClick();
            assertEquals(t[2], toast());
        }
        ((EditText) dialog.findViewById(R.id.mddialog_changepwd_et)).setText("newpass6");
        ((EditText) dialog.findViewById(R.id.mddialog_changepwdenter_et)).setText("newpass6");
        dialog.findViewById(R.id.mddialog_changepwd_enterbtn).performClick();
        AppTests.waitFor(() -> ShadowToast.showedToast("密码修改成功"));

        // The token is kept so the test can check afterwards that the server dropped it.
        String token = SpiritApp.authToken;
        profile.findViewById(R.id.logOff).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the user signed in.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(User.getCurrentUser(app) != null);
        profile.findViewById(R.id.logOff).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTests.waitFor(profile::isFinishing);
        assertEquals("退出登录成功", toast());
        assertNull(User.getCurrentUser(app));
        // Logging out leaves the static token as an empty string, not null.
        assertEquals("", SpiritApp.authToken);
        synchronized (server.store) {
            assertFalse(server.store.tokens.containsKey(token));
        }
    }

    @Test
    public void refusedTokensKeepTheProfile() throws Exception {
        StandInServer server = AppTests.connect();
        User me = AppTests.signUp("13710010006", "secret6");
        // Spoils the upload token before the profile screen is built, so the first avatar upload
        // fails.
        spoilUploadToken();
        UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
        profile.findViewById(R.id.roundAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_selectphoto).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri picked = Uri.fromFile(photo(new File(app.getCacheDir(), "refused.png")));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppTests.waitFor(() -> ShadowToast.showedToast("上传失败！"));
        // After the failed upload the stored avatar stays empty.
        assertEquals("", User.getCurrentUser(app).getAvatar());

        synchronized (server.store) {
            // Dropping the session token on the server makes the next profile update be refused.
            server.store.tokens.remove(SpiritApp.authToken);
        }
        // with the start's upload token the photo goes up, and the refused profile update leaves the screen whole
        AppTests.connect();
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        profile.findViewById(R.id.roundAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mddialog_changeavatar_selectphoto).performClick();
        pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The failure reaches onEventMainThread only while waitFor keeps the main looper running.
        AppTests.waitFor(() -> failures.codes.contains(4));
        // Gives the profile screen's own handlers time to process the same failure before the
        // check below.
        AppTests.idle(100);
        EventBus.getDefault().unregister(failures);
        assertFalse(failures.threw.contains(profile));
        assertEquals("", User.getCurrentUser(app).getAvatar());

        profile.findViewById(R.id.logOff).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logging out with a refused token shows a loading dialog that closes when the job ends,
        // but the screen stays open and the local user and token are kept.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppTests.waitFor(() -> !loading.isShowing());
        assertFalse(profile.isFinishing());
        assertEquals(me.getId(), User.getCurrentUser(app).getId());
        assertEquals(me.getAuthToken(), SpiritApp.authToken);
    }
}
