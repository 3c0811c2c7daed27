/*
 * Drives the data-report screens under Robolectric against a StandInServer that setUp connects
 * afresh for each test; tests read its store to see what the app sent. A screen is entered either
 * by building it directly or by clicking through from the home or columns screen and building the
 * started Intent with AppTests.follow. report builds a DataReportPdfActivity with title and URL
 * extras and records its controller in opened, so tearDown can pause it. rows waits for a list's
 * row count and lays the list out at a fixed size so view holders exist, and dialogWith finds the
 * newest showing dialog that holds a given view id.
 */
package com.telrevik.hugo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevik.hugo.android.activities.EditorPickActivity;
import com.telrevik.hugo.android.activities.MyDataReportsActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportColumnsActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportPdfActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportsActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The data-report jobs: report columns and the email subscription, a column's reports, reading a report, my reports. */
@RunWith(RobolectricTestRunner.class)
public class DataReportsTest {
    /**
     * Replaced in setUp before each test; report uses it for the URL base and stored for the
     * store.
     */
    private StandInServer server;
    /**
     * Every controller report returns; a test that destroys some of them removes them here first.
     */
    private final List<ActivityController<DataReportPdfActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTests.connect();
    }

    @After
    public void tearDown() {
        // Screens that a test destroyed were already removed from opened, so only live screens are
        // paused here.
        for (ActivityController<DataReportPdfActivity> controller : opened) controller.pause();
    }

    @Test
    public void columnsFromTheHomeMenuAndEmailSubscription() throws Exception {
        EditorPickActivity home = Robolectric.buildActivity(EditorPickActivity.class).setup().get();
        // Choosing the reports menu item starts DataReportColumnsActivity, which follow builds
        // from the started Intent.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_reports));
        DataReportColumnsActivity columns = AppTests.follow(home);
        // Three rows: row 0 opens the email dialog below, and rows 1 and 2 are the columns other
        // tests click.
        RecyclerView list = rows(columns, 3);
        // The pull-to-refresh spinner must be off once the rows have arrived.
        assertFalse(((SwipeRefreshLayout) columns.findViewById(R.id.ptrLayout)).isRefreshing());
        List<String> texts = AppTests.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("用邮箱订阅数据报告", "城市数据报告", "全部2篇", "城市数据报告：十月", "消费趋势报告")));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = dialogWith(R.id.mddialog_email);
        EditText email = dialog.findViewById(R.id.mddialog_email);
        // An address with no @ is refused with a toast, and the dialog stays open.
        email.setText("reader-at-example.com");
        dialog.findViewById(R.id.mddialog_enter).performClick();
        assertEquals("请填入邮箱！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // nanoTime makes the address unique, so only this submission can satisfy the store check.
        String address = "reader" + System.nanoTime() + "@example.com";
        email.setText(address);
        dialog.findViewById(R.id.mddialog_enter).performClick();
        assertEquals("订阅成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // stored holds the store's lock while it scans the subscriptions.
        AppTests.waitFor(() -> stored(server.store.reportSubscriptions, "email", address));
    }

    @Test
    public void aColumnsReportsOpenAReport() throws Exception {
        DataReportColumnsActivity columns = Robolectric.buildActivity(DataReportColumnsActivity.class).setup().get();
        // upperView on row 1 opens that column's reports, passing d1 as COLUMN_ID.
        rows(columns, 3).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upperView).performClick();
        DataReportsActivity reports = AppTests.follow(columns);
        assertEquals("d1", reports.getIntent().getStringExtra(DataReportsActivity.COLUMN_ID));
        // Three rows: a header with the column's title and description, then two reports, so
        // position 2 is the second report.
        RecyclerView list = rows(reports, 3);
        List<String> texts = AppTests.texts(reports.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("城市数据报告", "每月一份城市发展报告", "城市数据报告：十月", "城市数据报告：九月")));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(reports).getNextStartedActivity();
        assertEquals(DataReportPdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("城市数据报告：九月", open.getStringExtra(DataReportPdfActivity.REPORT_TITLE));
        // The PDF URL is the server base plus /reports/<id>.pdf, here r02.
        assertEquals(server.url() + "/reports/r02.pdf", open.getStringExtra(DataReportPdfActivity.REPORT_URL));
        // Opening a report also records it locally, where getPdfInformations returns it first.
        assertEquals("城市数据报告：九月", Information.getPdfInformations().get(0).getTitle());
    }

    @Test
    public void readAReportDownloadsItOpensItAndSharesIt() throws Exception {
        // Signed in first, so no login wall holds back the download.
        AppTests.signUp("13912000001", "secret1");
        DataReportPdfActivity pdf = report("r01").get();
        // The hint dialog appears once the download has finished.
        AppTests.waitFor(() -> dialogWith(R.id.hint_dialog_rl) != null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        // The progress dialog reached 100 and was dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Downloads land in the external cache under pdf/<id>.pdf, and the bytes must equal the
        // server's report.pdf resource.
        File file = new File(pdf.getExternalCacheDir(), "pdf/r01.pdf");
        try (InputStream in = StandInServer.class.getResourceAsStream("/com/telrevik/hugo/server/report.pdf")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        Dialog hint = dialogWith(R.id.hint_dialog_rl);
        // The first tap on the hint reveals lll, and the second closes the dialog.
        hint.findViewById(R.id.hint_dialog_rl).performClick();
        assertEquals(View.VISIBLE, hint.findViewById(R.id.lll).getVisibility());
        hint.findViewById(R.id.hint_dialog_rl).performClick();
        assertFalse(hint.isShowing());

        // The open-with action sends ACTION_VIEW for the cached file with the PDF MIME type.
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.action_intent));
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());

        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The share dialog's copy-link button puts the report's server URL on the clipboard, not
        // the file path.
        dialogWith(R.id.copyLink).findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) pdf.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/reports/r01.pdf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The hint shows once; the cached file opens again without a download.
        DataReportPdfActivity again = report("r01").get();
        // The idle gives the second screen time to show any dialog before the two checks.
        AppTests.idle(500);
        assertNull(dialogWith(R.id.hint_dialog_rl));
        // Dialogs from the first screen stay in the shown list, so only those owned by again
        // count.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.getOwnerActivity() == again));
    }

    @Test
    public void aReportThatFailsToDownloadClosesTheScreen() throws Exception {
        AppTests.signUp("13912000002", "secret1");
        DataReportPdfActivity pdf = report("missing").get();
        // The server has no report named missing, so the download fails; the screen finishes with
        // a failure toast and leaves no file.
        AppTests.waitFor(pdf::isFinishing);
        assertEquals("下载PDF文件失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(pdf.getExternalCacheDir(), "pdf/missing.pdf").exists());
    }

    @Test
    public void aDownloadCutShortLeavesNoReportAndEndsWithItsScreen() throws Exception {
        AppTests.signUp("13912000006", "secret1");
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pdf");
        // Removes any cached r02 so that a download has to run.
        new File(dir, "r02.pdf").delete();
        List<Runnable> downloads = new ArrayList<>();
        // The override is set only while the first two screens are built, so their download tasks
        // are held unrun in downloads and the third screen's is not.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        List<ActivityController<DataReportPdfActivity>> first = List.of(report("r02"), report("missing"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // opened again while the first download has not run (as after the process ended): it downloads the report
        report("r02");
        // The third screen writes the full file while the held downloads still have not run.
        AppTests.waitFor(() -> new File(dir, "r02.pdf").length() > 0);
        try (InputStream in = StandInServer.class.getResourceAsStream("/com/telrevik/hugo/server/report.pdf")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, "r02.pdf").toPath()));
        }
        // the first screens close (a rotation, or cancel on the login wall) before their downloads run: those end with them
        for (ActivityController<DataReportPdfActivity> c : first) c.pause().stop().destroy();
        // Dropped from opened so that tearDown does not pause destroyed screens.
        opened.removeAll(first);
        // Toasts are counted before the held downloads run, to check that those downloads show
        // none.
        int toasts = ShadowToast.shownToastCount();
        for (Runnable download : downloads) {
            // Each held task runs on its own thread and is joined, so it has finished before the
            // idle and the checks.
            Thread t = new Thread(download);
            t.start();
            t.join();
        }
        AppTests.idle(500);
        // The late downloads, whose screens are gone, show no toast and leave no .part file in the
        // pdf directory.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, dir.list((d, name) -> name.endsWith(".part")).length);
    }

    @Test
    public void withoutAUserTheLoginWallStaysUntilALogin() throws Exception {
        // Without a user, the screen opens behind a login wall that offers three ways to log in.
        ActivityController<DataReportPdfActivity> controller = report("r03");
        Dialog wall = dialogWith(R.id.tel_login);
        assertTrue(AppTests.texts(wall.getWindow().getDecorView()).containsAll(List.of("手机号登录", "淘宝登录", "支付宝登录")));
        // The phone login starts LoginActivity, but the wall stays until a user exists.
        wall.findViewById(R.id.tel_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wall.isShowing());

        AppTests.signUp("13912000004", "secret1");
        // After sign-up, pause and resume make the screen check the user again; the wall closes
        // without the login-success dialog.
        controller.pause().resume();
        assertFalse(wall.isShowing());
        assertNull(dialogWith(R.id.mddialog_loginsuccess_goto));
    }

    @Test
    public void alipayLoginFromTheWallAndCancelling() throws Exception {
        DataReportPdfActivity cancelled = report("r02").get();
        // Cancel on the wall finishes the report screen.
        dialogWith(R.id.mddialog_loginpermission_cancel).findViewById(R.id.mddialog_loginpermission_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        DataReportPdfActivity pdf = report("r03").get();
        Dialog wall = dialogWith(R.id.alpay_login);
        // This login completes without LoginActivity: the user id the screen saved in its
        // preferences must match a user the server stored under uid.
        wall.findViewById(R.id.alpay_login).performClick();
        AppTests.waitFor(() -> dialogWith(R.id.mddialog_loginsuccess_cancel) != null);
        assertFalse(wall.isShowing());
        String uid = pdf.getSharedPreferences("alipay_auth", Context.MODE_PRIVATE).getString("user_id", null);
        assertTrue(stored(server.store.users, "uid", uid));
        assertNotNull(User.getCurrentUser(pdf));
        // Cancel on the success dialog finishes the screen as well.
        dialogWith(R.id.mddialog_loginsuccess_cancel).findViewById(R.id.mddialog_loginsuccess_cancel).performClick();
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void taobaoLoginThenBindATelephone() throws Exception {
        DataReportPdfActivity pdf = report("r01").get();
        // The other login button leads to the success dialog, whose goto button opens the
        // telephone form.
        dialogWith(R.id.taobao_login).findViewById(R.id.taobao_login).performClick();
        AppTests.waitFor(() -> dialogWith(R.id.mddialog_loginsuccess_goto) != null);
        String uid = pdf.getSharedPreferences("alibaba_login", Context.MODE_PRIVATE).getString("user_id", null);
        assertTrue(stored(server.store.users, "uid", uid));
        dialogWith(R.id.mddialog_loginsuccess_goto).findViewById(R.id.mddialog_loginsuccess_goto).performClick();

        View form = dialogWith(R.id.mddialog_complete_tel).getWindow().getDecorView();
        String tel = "13912000005";
        ((EditText) form.findViewById(R.id.mddialog_complete_tel)).setText("1391");
        form.findViewById(R.id.mddialog_complete_sendmsg).performClick();
        assertEquals("请输入11位完整手机号！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.mddialog_complete_tel)).setText(tel);
        form.findViewById(R.id.mddialog_complete_sendmsg).performClick();
        AppTests.waitFor(() -> "获取验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.mddialog_complete_msg)).setText(server.smsCode(tel, "register"));
        form.findViewById(R.id.mddialog_complete_enter).performClick();
        // Binding succeeds: a dialog says so, and both the local user and the server's user record
        // carry the number.
        AppTests.waitFor(() -> dialogWith(R.id.ll) != null);
        assertTrue(AppTests.texts(dialogWith(R.id.ll).getWindow().getDecorView()).contains("手机号绑定成功"));
        assertEquals(tel, User.getCurrentUser(pdf).getTelephone());
        assertTrue(stored(server.store.users, "telephone", tel));
    }

    @Test
    public void myReportsListsTheReportsOpenedBefore() throws Exception {
        AppTests.signUp("13912000003", "secret1");
        DataReportColumnsActivity columns = Robolectric.buildActivity(DataReportColumnsActivity.class).setup().get();
        // Opening row 2's report through bottomView records it as read, so it later appears among
        // my reports.
        rows(columns, 3).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bottomView).performClick();

        EditorPickActivity home = Robolectric.buildActivity(EditorPickActivity.class).setup().get();
        // My reports lists one row, the report opened above, and reopens it with its r03 URL.
        home.findViewById(R.id.myReports).performClick();
        MyDataReportsActivity mine = AppTests.follow(home);
        RecyclerView list = rows(mine, 1);
        assertTrue(AppTests.texts(list).contains("消费趋势报告：第三季度"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(DataReportPdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.url() + "/reports/r03.pdf", open.getStringExtra(DataReportPdfActivity.REPORT_URL));
    }

    /** Opens a report with the extras its callers send; the screen is paused after the test, so it hears no later events. */
    private ActivityController<DataReportPdfActivity> report(String id) {
        // The title is derived from the id, for example "报告 r01", and the URL ends in the id plus
        // .pdf.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataReportPdfActivity.class)
                .putExtra(DataReportPdfActivity.REPORT_TITLE, "报告 " + id)
                .putExtra(DataReportPdfActivity.REPORT_URL, server.url() + "/reports/" + id + ".pdf");
        // setup runs create, start and resume, so a download or the login wall has begun before
        // the controller is returned.
        ActivityController<DataReportPdfActivity> controller = Robolectric.buildActivity(DataReportPdfActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The list of the screen once it holds the given number of rows, laid out. */
    private static RecyclerView rows(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for an exact count, so a list that grows past it never matches.
        AppTests.waitFor(() -> list.getAdapter().getItemCount() == count);
        AppTests.idle(100);
        // A fixed 720x6000 layout gives every row a view holder, so
        // findViewHolderForAdapterPosition is not null for the positions the tests click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** The latest dialog still showing that holds the view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, skipping dismissed ones, and returns null when
        // no dialog holds the id.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    private boolean stored(List<JsonObject> records, String key, String value) {
        // Scans while holding the store's monitor; a record without the key is skipped.
        synchronized (server.store) {
            return records.stream().anyMatch(r -> r.has(key) && value.equals(r.get(key).getAsString()));
        }
    }
}
