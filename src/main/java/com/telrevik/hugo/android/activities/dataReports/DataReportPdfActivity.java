/*
 * Shows one PDF report whose title and address arrive in the launching intent: the file is
 * downloaded once into a cache folder under a progress dialog, then drawn in a PDFView, and a copy
 * already in the folder is opened directly. On every resume the stored user is checked, and a user
 * who is logged out or lacks a phone number is led through a chain of dialogs: pick a login
 * method, a logged-in notice, phone and SMS code entry, then a confirmation. Background jobs
 * report back through the two onEventMainThread methods, which move the chain forward. Alipay
 * authorization (worker thread, answer through a Handler) and the Alibaba login service both end
 * by queueing a third-party sign-in job, and the Alipay share API made in onCreate receives share
 * results in onResp.
 */
package com.telrevik.hugo.android.activities.dataReports;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alipay.sdk.app.AuthTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.MiscJobs;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseAppCompatActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.social.Alpay;
import com.telrevik.hugo.android.social.AuthResult;
import com.telrevik.hugo.android.views.view.TimeButton;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.lanbelor.android.utils.SysUiUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * 数据报告详情PDF浏览——PDFVIEW,
 * 接收表头的title和PDF的URL为参数
 */
public class DataReportPdfActivity extends BaseAppCompatActivity implements IAPAPIEventHandler {
    /**
     * Intent extra keys read in onCreate: the toolbar title and the address of the PDF to fetch.
     */
    public static final String REPORT_TITLE = "REPORT_TITLE";
    public static final String REPORT_URL = "REPORT_URL";

    private PDFView pdfView;

    public static final String TEST_PDF_URL = "http://download.microsoft.com/download/B/B/6/BB69622C-AB5D-4D5F-9A12-B81B952C1169/CloudDesignPatternsBook-PDF.pdf";

    /**
     * Built by onCreateDialog; the task's progress updates write into it, so it must exist before
     * the first publishProgress, which showDialog in onPreExecute ensures.
     */
    private ProgressDialog dialog;
    /**
     * Folder holding downloaded reports, set by checkAndCreateDir before any path is built from
     * it.
     */
    private File rootDir;
    /**
     * The download started in onCreate; stays null when the file was already cached or the
     * temporary file couldn't be made. onDestroy and onBackPressed cancel it through this field.
     */
    private AsyncTask asyncTask;
    /**
     * Final location of the report, set in onCreate whether or not a download is needed; a
     * finished download is renamed to this file.
     */
    private File pdfFile;

    private String path;
    private String reportUrl;

    /**
     * Alipay share API, used by the share menu item and to route returned intents in onNewIntent.
     */
    private IAPApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the inherited title field already holds the report title
        // while the base class's onCreate runs.
        title = getIntent().getStringExtra(REPORT_TITLE);
        // getPdfFileNameFromUrl calls a method on this value, so the REPORT_URL extra must be
        // present.
        reportUrl = getIntent().getStringExtra(REPORT_URL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datareportdetail);

        // Bound to this activity as the handler context; onNewIntent later passes returned intents
        // to it so results reach onResp.
        api = APAPIFactory.createZFBApi(DataReportPdfActivity.this, "YOUR_ALIPAY_APP_ID", false);

        pdfView = (PDFView)findViewById(R.id.pdfview);
        // Must run before the path below is built, since rootDir is only set here.
        checkAndCreateDir();
        // The name from getPdfFileNameFromUrl starts with "/", and File drops the trailing "pdf/"
        // slash of rootDir, so the leading slash supplies the separator: ".../cache/pdf" plus
        // "/a.pdf" gives ".../cache/pdf/a.pdf".
        path = rootDir + getPdfFileNameFromUrl(reportUrl);
        pdfFile = new File(path);
        // An existing file with this name is loaded without downloading again. The download
        // deletes its file when it fails or is cancelled.
        if (!pdfFile.exists()) {
            try {
                // The task writes into a new empty file of its own beside it, which takes this name
                // only once complete, so a download cut short (the process ended, or its screen
                // closed) never leaves a file under this name.
                asyncTask = new DownloadPdfAsyncTask(File.createTempFile("download", ".part", rootDir)).execute(reportUrl);
            } catch (IOException e) {
                // No task is started, so asyncTask stays null and the screen shows no report.
                Toast.makeText(this, "创建文件失败，请检查设备存储", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // Cached copy: rendered at once, with no progress dialog.
            loadPdf(pdfFile);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 实现 IAPAPIEventHandler 接口所要做的回调操作，也就是响应发送到支付宝客户端请求的返回结果
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        String result;

        // 分享
        switch (baseResp.errCode) {
            case -4:
                result = "未知错误！";
                break;
            case -3:
                result = "分享失败！";
                break;
            case -2:
                result = "分享失败！";
                break;
            case 0:
                result = "分享成功！";
                break;
            default:
                result = "未知错误！";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_datareport_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Passes the remote report address, not the local file, to the shared helper together
            // with the share API; the title is given twice as it stands.
            case R.id.action_share:
                Utils.shareDataReport(this, title, title, reportUrl, api);
                break;
            case R.id.action_intent:
                // pdfFile可能还未赋值进入,
                if (pdfFile != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Hands the local file to any app that accepts the PDF type;
                    // FLAG_ACTIVITY_NO_HISTORY keeps that app's screen out of the back stack once
                    // the user leaves it.
                    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                break;
            default:
                // Other items, such as the toolbar's home button, go to the base class.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    private void checkAndCreateDir() {
        // Resolves to the external cache folder plus "pdf"; if mkdirs below fails, createTempFile
        // in onCreate throws and the storage toast appears.
        rootDir = new File(getExternalCacheDir().getAbsolutePath() + File.separator + "pdf/");
        if(!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    private String getPdfFileNameFromUrl(String url) {
        int lastLocation = url.lastIndexOf("/");
        return lastLocation >= 0 ? url.substring(lastLocation) : String.valueOf(url.hashCode()); //有待完善
    }

    /**
     * 下载进度对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored; the only request in this class is showDialog(0) from the download
        // task. Max 100 matches the whole percentages it publishes, and setCancelable(false) stops
        // Back or an outside touch from closing it mid-download.
        dialog = new ProgressDialog(this);
        dialog.setMessage("预读中...");
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Fetches one URL into the file given to it on a background thread and returns any Throwable
     * it catches rather than throwing, so onPostExecute judges success by a null result. Progress
     * is published as whole percentages in String form.
     */
    class DownloadPdfAsyncTask extends AsyncTask<String, String, Throwable> {
        /**
         * The temporary part file in rootDir, renamed to pdfFile only after a successful download.
         */
        private File file;

        public DownloadPdfAsyncTask(File file) {
            this.file = file;
        }

        @Override
        protected Throwable doInBackground(String... params) {
            try {
                // 服务器上的文件
                String url = params[0];

                URL requestUrl = new URL(url);

                // Stays 0, so the Range header below asks for the whole file and writing starts at
                // the part file's first byte.
                long currentLength = 0;

                // 请求头
                HttpURLConnection headConn = (HttpURLConnection) requestUrl.openConnection();
                // HEAD fetches headers only, giving the total length for percentages before the
                // body is requested.
                headConn.setRequestMethod("HEAD");
                headConn.connect();

                // 判断请求文件服务器能否正常返回
                if (!isSuccess(headConn.getResponseCode())) {
                    throw new ConnectException();
                }

                // 获取文件的长度
                int fileLength = headConn.getContentLength();
                headConn.disconnect();

                // get请求
                HttpURLConnection getConn = (HttpURLConnection) requestUrl.openConnection();
                getConn.setRequestMethod("GET");
                // Sends "bytes=0-"; a server may answer 206 for the range or 200 for the whole
                // body, and isSuccess takes both.
                getConn.addRequestProperty("Range", "bytes=" + currentLength + "-");
                getConn.connect();

                // 是否获取成功
                if (!isSuccess(getConn.getResponseCode())) {
                    throw new ConnectException();
                }

                // Running count of bytes received, starting from the same offset as the request.
                long totalLength = currentLength;
                InputStream is = getConn.getInputStream();
                // Mode "rw" opens the empty part file made by createTempFile and writes from
                // offset 0.
                RandomAccessFile writeFile = new RandomAccessFile(file, "rw");
                byte[] buf = new byte[1024 * 4];
                int len;
                // Ends at end of stream or once cancel has been called; cancellation is checked
                // after each read, so at most one more chunk is read and written after it.
                while ((len = is.read(buf)) > 0 && !isCancelled()) {
                    totalLength = totalLength + len;
                    // The product is formed in long before dividing, so it can't overflow int.
                    // Example: 8192 bytes of 40000 gives 819200 / 40000 = 20, truncated.
                    int percent = (int)((totalLength * 100) / fileLength);
                    publishProgress("" + percent);
                    writeFile.write(buf, 0, len);
                }
                is.close();
                writeFile.close();
                getConn.disconnect();
                // Removes the partial file on the worker thread; onCancelled deletes again on the
                // main thread, and File.delete just returns false when the file is already gone.
                if (isCancelled()) {
                    file.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Network, status and I/O failures alike come back as the task's result instead of
                // propagating.
                return e;
            }
            return null;
        }

        private boolean isSuccess(int responseCode) {
            // Accepts 200, 304 and 206; any other status on either request is turned into a
            // ConnectException.
            return responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED
                    || responseCode == HttpURLConnection.HTTP_PARTIAL;
        }

        @Override
        protected void onPreExecute() {
            // showDialog runs onCreateDialog first, so the dialog field is set before any progress
            // arrives.
            showDialog(0);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Throwable throwable) {
            // Called on the main thread in place of onPostExecute once the task is cancelled.
            file.delete();
        }

        @Override
        protected void onPostExecute(Throwable t) {
            dismissDialog(0);
            // Any returned Throwable deletes the partial file, shows a toast and closes the
            // screen.
            if (isCancelled() || t != null) {
                file.delete();
                Toast.makeText(DataReportPdfActivity.this, "下载PDF文件失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Both files are in rootDir; the rename result isn't checked, but loadPdf tests
                // that the file exists, so a failed rename leaves nothing drawn.
                file.renameTo(pdfFile);
                loadPdf(pdfFile);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Parses back the percentage string published by doInBackground.
            dialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Silently does nothing for null or a file that doesn't exist. Otherwise the base class's
     * loading dialog is shown until PDFView reports the page count, then the first-run hint
     * appears.
     */
    protected void loadPdf(File path) {
        if (path == null || !path.exists()) {
            return;
        }

        try {
             showLoadingDialog();
             pdfView.fromFile(path)
                    .showMinimap(true)
                    .enableSwipe(true)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            hideLoadingDialog();
                            hintDialogInit(); //第一次进来后的系统提示
                        }
                    })
                    .load();
        } catch (Throwable e) {
            // Exceptions thrown while setting up the load are only logged.
            Timber.e(e, "load pdf file failed");
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after LoginActivity closes, so the login
        // state is recomputed and a fresh dialog is built each time.
        super.onResume();

        toolbar.setBackgroundColor(getResources().getColor(R.color.gold));

        // 是否已经注册
        int loggedIn = LOGGED_OUT;
        User currentUser = User.getCurrentUser(this);
        // A user with a phone number is VERIFIED, a user without one is LOGGED_IN_UNVERIFIED, and
        // no stored user leaves LOGGED_OUT.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getTelephone())) {
            loggedIn = VERIFIED;
        } else if (currentUser != null && TextUtils.isEmpty(currentUser.getTelephone())) {
            loggedIn = LOGGED_IN_UNVERIFIED;
        }

        switch (loggedIn) {
            case LOGGED_OUT:
                // Each branch first dismisses all four login dialogs, so only the dialog built by
                // the branch itself stays on screen; VERIFIED builds none.
                if (loginPermissionDialog != null) {
                    loginPermissionDialog.dismiss();
                }
                if (loginSuccessDialog != null) {
                    loginSuccessDialog.dismiss();
                }
                if (completeInfoDialog != null) {
                    completeInfoDialog.dismiss();
                }
                if (verificationDialog != null) {
                    verificationDialog.dismiss();
                }
                showLoginPermissionDialog();
                break;
            case LOGGED_IN_UNVERIFIED:
                if (loginPermissionDialog != null) {
                    loginPermissionDialog.dismiss();
                }
                if (loginSuccessDialog != null) {
                    loginSuccessDialog.dismiss();
                }
                if (completeInfoDialog != null) {
                    completeInfoDialog.dismiss();
                }
                if (verificationDialog != null) {
                    verificationDialog.dismiss();
                }
                showLoginSuccessDialog();
                break;
            case VERIFIED:
                if (loginPermissionDialog != null) {
                    loginPermissionDialog.dismiss();
                }
                if (loginSuccessDialog != null) {
                    loginSuccessDialog.dismiss();
                }
                if (completeInfoDialog != null) {
                    completeInfoDialog.dismiss();
                }
                if (verificationDialog != null) {
                    verificationDialog.dismiss();
                }
                break;
            default:
                break;
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event == null) {
            return;
        }

        switch (event.getJobCode()) {
            // 外部第3方登录
            case HugoEvents.SIGN_IN:
                Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
                // The success dialog replaces the permission dialog only if that dialog was built
                // on this screen.
                if (loginPermissionDialog != null) {
                    loginPermissionDialog.dismiss();
                    showLoginSuccessDialog();
                }
                break;
            // 获取验证码
            case HugoEvents.GET_SMS_CODE:
                Toast.makeText(this, "获取验证码成功！", Toast.LENGTH_SHORT).show();
                break;
            // 更新用户手机号
            case HugoEvents.UPDATE_USER_PHONE:
                // Relies on completeInfoDialog having been built, as it is when its confirm button
                // queued the phone update job.
                completeInfoDialog.dismiss();
                showVerificationDialog();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null) {
            return;
        }

        switch (event.getJobCode()) {
            // 外部第3方登录
            case HugoEvents.SIGN_IN:
                JobEvents.logJobFailure(this, event);
                break;
            // 获取验证码
            case HugoEvents.GET_SMS_CODE:
                // Shown for every SMS code failure, whatever its cause.
                Toast.makeText(this, "手机号码已注册，请使用该号码登录！", Toast.LENGTH_SHORT).show();
                JobEvents.logJobFailure(this, event);
                break;
            // 更新用户手机号
            case HugoEvents.UPDATE_USER_PHONE:
                JobEvents.logJobFailure(this, event);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the Alibaba SDK's callback context; super is not
        // called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here means onCancelled runs instead of onPostExecute, so a finished download
        // can't act on this destroyed screen.
        super.onDestroy();
        // A download still running when the screen goes (closed, or rotated) stops with it: its
        // onCancelled deletes its file instead of updating this screen.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // 下载没有完成手动点击返回，停止加载
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        } else {
            // The cancelled task's onCancelled already deletes its own file; it never wrote
            // pdfFile, which only a completed download fills.
            if (asyncTask != null && asyncTask.isCancelled() && pdfFile != null) {
                pdfFile.delete();
            }
            super.onBackPressed();
        }
    }

    /**
     * 登录的三张弹窗
     */
    private MaterialDialog loginPermissionDialog;
    /**
     * Each field is replaced whenever its show method builds a new dialog; onResume and the job
     * events dismiss through these.
     */
    private MaterialDialog loginSuccessDialog;
    private MaterialDialog completeInfoDialog;
    private MaterialDialog verificationDialog;

    /**
     * jobs的用户状态
     */
    public static final int LOGGED_OUT = 0;
    public static final int LOGGED_IN_UNVERIFIED = 1;
    public static final int VERIFIED = 2;

    //屏蔽返回键
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the Back key's first event, so Back doesn't close the login
            // dialogs; other keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * 登录权限弹窗
     */
    public void showLoginPermissionDialog() {
        // Offers three logins: phone (LoginActivity), Taobao through the Alibaba SDK, and Alipay
        // through auth(); its cancel closes the whole screen. Outside touches and Back leave it
        // open.
        loginPermissionDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_loginpermission, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .keyListener(keyListener)
                .build();
        loginPermissionDialog.setCanceledOnTouchOutside(false);
        LinearLayout tel = (LinearLayout) loginPermissionDialog.getCustomView().findViewById(R.id.tel_login);
        LinearLayout taobao = (LinearLayout) loginPermissionDialog.getCustomView().findViewById(R.id.taobao_login);
        LinearLayout alpay = (LinearLayout) loginPermissionDialog.getCustomView().findViewById(R.id.alpay_login);
        TextView cancel = (TextView) loginPermissionDialog.getCustomView().findViewById(R.id.mddialog_loginpermission_cancel);
        alpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
        taobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized again on every click, and the login screen opens only
                // after init succeeds.
                AlibabaSDK.asyncInit(DataReportPdfActivity.this, new InitResultCallback() {
                    @Override
                    public void onSuccess() {
                        showLogin();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(DataReportPdfActivity.this, "初始化异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When LoginActivity returns, onResume re-evaluates the user and rebuilds the
                // right dialog.
                Intent intent = new Intent(DataReportPdfActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReportPdfActivity.this.finish();
            }
        });
        loginPermissionDialog.show();
    }

    /**
     * 登录成功弹窗
     */
    public void showLoginSuccessDialog() {
        // Shown once a user exists without a phone number; "go to" moves on to phone entry, cancel
        // closes the screen.
        loginSuccessDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_loginsuccess, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .keyListener(keyListener)
                .build();
        loginSuccessDialog.setCanceledOnTouchOutside(false);
        TextView goTo = (TextView) loginSuccessDialog.getCustomView().findViewById(R.id.mddialog_loginsuccess_goto);
        TextView cancel = (TextView) loginSuccessDialog.getCustomView().findViewById(R.id.mddialog_loginsuccess_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReportPdfActivity.this.finish();
            }
        });
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginSuccessDialog.dismiss();
                showCompleteInfoDialog();

            }
        });
        loginSuccessDialog.show();
    }

    /**
     * 完善你的个人资料弹窗
     */
    public void showCompleteInfoDialog() {
        // Collects a phone number and SMS code; a successful UPDATE_USER_PHONE event then
        // dismisses it and shows the verification dialog.
        completeInfoDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_completeinfo, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .keyListener(keyListener)
                .build();
        completeInfoDialog.setCanceledOnTouchOutside(false);
        final EditText tel = (EditText) completeInfoDialog.getCustomView().findViewById(R.id.mddialog_complete_tel);
        final EditText msg = (EditText) completeInfoDialog.getCustomView().findViewById(R.id.mddialog_complete_msg);
        final TimeButton sendMsg = (TimeButton) completeInfoDialog.getCustomView().findViewById(R.id.mddialog_complete_sendmsg);
        TextView enter = (TextView) completeInfoDialog.getCustomView().findViewById(R.id.mddialog_complete_enter);
        TextView cancel = (TextView) completeInfoDialog.getCustomView().findViewById(R.id.mddialog_complete_cancel);
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows one toast and 1 to 10 characters another; only exactly 11
                // characters queues the register-type SMS job, and longer input does nothing.
                // Example: "1380013800" has 10 characters, so only the toast appears.
                if ("".equals(tel.getText().toString())) {
                    Toast.makeText(DataReportPdfActivity.this, "您的手机号号码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (tel.getText().toString().length()>0&&tel.getText().toString().length()<11){
                    Toast.makeText(DataReportPdfActivity.this, "请输入11位完整手机号！", Toast.LENGTH_SHORT).show();
                } else if (tel.getText().toString().length()==11){
                    sendMsg.start();
                    Job getSmsJob = new MiscJobs.GetSmsJob(tel.getText().toString(), MiscJobs.GetSmsJob.TYPE_REGISTER);
                    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(getSmsJob);
                }
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; the number's length isn't rechecked here.
                if (!"".equals(tel.getText().toString()) && !"".equals(msg.getText().toString())) {
                    Job updateTelephoneJob = new UserJobs.UpdateTelephoneJob(DataReportPdfActivity.this, tel.getText().toString(), msg.getText().toString());
                    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(updateTelephoneJob);
                } else {
                    Toast.makeText(DataReportPdfActivity.this, "请完善您的信息！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataReportPdfActivity.this.finish();
            }
        });
        completeInfoDialog.show();
    }

    /**
     * 手机号更新成功后的提示弹窗
     */
    public void showVerificationDialog() {
        verificationDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.mddialog_verification, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .keyListener(keyListener)
                .build();
        // Unlike the other login dialogs, this one can be closed by an outside touch or a tap on
        // its layout.
        verificationDialog.setCanceledOnTouchOutside(true);
        LinearLayout ll = (LinearLayout) verificationDialog.getCustomView().findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationDialog.dismiss();
            }
        });
        verificationDialog.show();
    }


    /**
     * 签名授权获取
     */
    private static final int SDK_AUTH_FLAG = 1;

    /**
     * Builds the signed request as info, then &sign="<URL-encoded signature>"&, then the sign
     * type. If encoding throws, the unencoded signature is used. AuthTask.auth blocks until the
     * Alipay flow ends, so it runs on a new thread and its result string goes to mHandler.
     */
    private void auth() {
        // 授权参数
        String info = Alpay.getAuthInfo();
        // 对授权参数签名
        String sign = Alpay.sign(info);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的授权信息
        final String authInfo = info + "&sign=\"" + sign + "\"&"
                + Alpay.getSignType();
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(DataReportPdfActivity.this);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(authInfo);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Created without a Looper on the activity's thread, so handleMessage runs on the main thread
     * where toasts and job queueing happen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((String) msg.obj);
                    authResult.getResult();
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 用alipay_open_id进行第三方登录
                        Job job = new UserJobs.ThirdPartySignInJob("alipay", authResult.getAlipayOpenId(), null, null);
                        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(DataReportPdfActivity.this, "登录取消！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 淘宝登录方法
     */
    private void showLogin() {
        // On success queues a "taobao" third-party sign-in with the session's user id, nickname
        // and avatar; the toast shows before the job has run.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.showLogin(this, new LoginCallback() {

            @Override
            public void onSuccess(Session session) {
                Toast.makeText(DataReportPdfActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                Job job = new UserJobs.ThirdPartySignInJob("taobao", session.getUserId(), session.getUser().nick, session.getUser().avatarUrl);
                SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
            }

            @Override
            public void onFailure(int code, String message) {
                // The failure toast includes the SDK's code and message as received.
                Toast.makeText(DataReportPdfActivity.this, "授权取消" + code + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * PDFView外部调用引导提示框
     */
    private void hintDialogInit() {
        // Shown only while the preference is unset or true; it is set to false right after
        // showing, so leaving mid-hint never shows it again.
        if(SharedPreferencesUtils.getValue(this, "isFirstInitPDFDetail", true)){
            final Dialog hintDialog = new Dialog(this, R.style.HintDialog_FullScreen);
            hintDialog.setContentView(R.layout.pdf_hint_dialog);
            final ViewGroup rl = (ViewGroup) hintDialog.findViewById(R.id.rl);
            ViewGroup screenRl = (ViewGroup) hintDialog.findViewById(R.id.hint_dialog_rl);
            final LinearLayout lll = (LinearLayout) hintDialog.findViewById(R.id.lll);
            final TextView tv1 = (TextView) hintDialog.findViewById(R.id.tv1);
            final ImageView arrow = (ImageView) hintDialog.findViewById(R.id.arrow);

            // From Lollipop on, the content is pushed down by the status bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
                layoutParams.setMargins(0, SysUiUtils.getStatusBarHeight(this), 0, 0);
                rl.setLayoutParams(layoutParams);
            }
            screenRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap hides the text and arrow and shows the second panel; the next tap
                    // closes the hint.
                    if(step){
                        tv1.setVisibility(View.INVISIBLE);
                        arrow.setVisibility(View.INVISIBLE);
                        lll.setVisibility(View.VISIBLE);
                        step = false;
                    } else {
                        hintDialog.dismiss();
                    }
                }
            });
            hintDialog.show();
            SharedPreferencesUtils.putValue(this, "isFirstInitPDFDetail", false);
        }
    }

    /**
     * Static, so it belongs to the class and keeps its value for every instance of this activity
     * in the same process.
     */
    static boolean step = true;
}
