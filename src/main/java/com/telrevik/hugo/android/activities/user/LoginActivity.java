/*
 * Runs one screen that switches between phone-and-password login and phone-plus-SMS-code
 * registration, and also offers two third-party sign-ins. Tapping the login or register tab
 * changes which fields show and flips setLoginChecked, which decides whether the submit button
 * calls attemptLogin or attemptRegister. Each request is queued as a background job on the app's
 * job manager, and its outcome comes back through the onEventMainThread handlers, which branch on
 * the job code. The Alipay path signs an auth string, runs the SDK's AuthTask on a worker thread
 * and hands the result to mHandler on the main thread; the Taobao path initialises the Alibaba SDK
 * and then shows its login. A receiver for the shared close action is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.telrevik.hugo.android.activities.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alipay.sdk.app.AuthTask;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.MiscJobs;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.social.Alpay;
import com.telrevik.hugo.android.social.AuthResult;
import com.telrevik.hugo.android.views.view.TimeButton;
import com.path.android.jobqueue.Job;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A login and registration screen that offers login via phone number/password.
 */
public class LoginActivity extends BaseSwipeBackActivity {

    // UI references.
    private TextView loginOrRegister;
    private TextView loginTv;
    private TextView registerTv;
    private TextView forgetPwd;

    private EditText telEt;
    private EditText pwdEt;
    private EditText codeEt;
    private EditText setPwdEt;
    private ImageView alpayLogin;
    private ImageView taobaoLogin;
    private TextView redlineLogin;
    private TextView redlineRegister;
    private TimeButton sendCode;

    private String authCode;
    private String alipayOpenId;
    /**
     * Starts true, so the submit button runs attemptLogin until the register tab is tapped;
     * onClick sets it again on each tab tap.
     */
    private boolean setLoginChecked = true;


    /**
     * The what code that auth's worker thread puts on its Message so mHandler can recognise the
     * auth result; any other what falls to the default branch and is ignored.
     */
    private static final int SDK_AUTH_FLAG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);

        // Registered before init runs, so onDestroy always has a registered receiver to remove;
        // RegisterActivity broadcasts this same action after a successful sign-up.
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("user.register_login.CloseReceiver");  //action为String类型
        registerReceiver(closeReceiver, filter);

        init();

    }

    private void init() {
        loginTv = (TextView) findViewById(R.id.loginTv);
        registerTv = (TextView) findViewById(R.id.registerTv);
        redlineLogin = (TextView) findViewById(R.id.loginRedline);
        redlineRegister = (TextView) findViewById(R.id.registerRedline);
        sendCode = (TimeButton) findViewById(R.id.sendCodeTv);
        // Passes 25 * 1000 = 25000L to the button's setLenght; the button is only started in the
        // click handler below, after the phone number passes its checks.
        sendCode.setLenght(25 * 1000L);
        telEt = (EditText) findViewById(R.id.login_telet);
        pwdEt = (EditText) findViewById(R.id.login_pwdet);
        codeEt = (EditText) findViewById(R.id.login_codeet);
        setPwdEt = (EditText) findViewById(R.id.login_setpwdet);
        forgetPwd = (TextView) findViewById(R.id.login_forgetpwd);
        loginOrRegister = (TextView) findViewById(R.id.loginEnterOrRegister);

        alpayLogin = (ImageView) findViewById(R.id.alpay_login);
        taobaoLogin = (ImageView) findViewById(R.id.taobao_login);

        // These views use the activity itself as listener, so all their clicks land in onClick,
        // which switches on the view id.
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        loginOrRegister.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        alpayLogin.setOnClickListener(this);
        taobaoLogin.setOnClickListener(this);

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty field first, then any length other than 11. So
                // "1380013" (7 characters) gets the 11-digit toast and no SMS job is queued.
                if ("".equals(telEt.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入您的手机号码！", Toast.LENGTH_SHORT).show();
                } else if (telEt.getText().toString().length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入11位正确手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    // start() is called before the job is queued, so the button changes state even
                    // if the job later fails; the outcome arrives as a GET_SMS_CODE event.
                    sendCode.start();
                    Job job = new MiscJobs.GetSmsJob(telEt.getText().toString(), MiscJobs.GetSmsJob.TYPE_REGISTER);
                    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
                }
            }
        });

        telEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 11 turns the send-code text black; anything shorter or
                // longer greys it again on each edit.
                if (s.length() != 11) {
                    sendCode.setTextColor(getResources().getColor(R.color.grey));
                } else if (s.length() == 11) {
                    sendCode.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The grey or pressed background depends only on whether the login password is
                // empty; the phone field is not checked here.
                if (s.length() == 0) {
                    loginOrRegister.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    loginOrRegister.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For the register password, the button looks active only when this field, the
                // code field and the phone field are all non-empty. Edits to the other two fields
                // do not re-run this check.
                if (s.length() <= 0 || codeEt.getText().toString().length() <= 0 || telEt.getText().toString().length() <= 0) {
                    loginOrRegister.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    loginOrRegister.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.loginTv:
                // Login mode: the password field and forgot-password link are visible, while the
                // SMS button, code field and new-password field are hidden.
                sendCode.setVisibility(View.GONE);
                pwdEt.setVisibility(View.VISIBLE);
                codeEt.setVisibility(View.GONE);
                setPwdEt.setVisibility(View.GONE);
                forgetPwd.setVisibility(View.VISIBLE);
                loginOrRegister.setText("登录");
                redlineRegister.setVisibility(View.INVISIBLE);
                redlineLogin.setVisibility(View.VISIBLE);
                setLoginChecked = true;
                break;
            case R.id.registerTv:
                // Register mode is the exact inverse of the login case and clears setLoginChecked,
                // so submit goes to attemptRegister.
                sendCode.setVisibility(View.VISIBLE);
                pwdEt.setVisibility(View.GONE);
                codeEt.setVisibility(View.VISIBLE);
                setPwdEt.setVisibility(View.VISIBLE);
                forgetPwd.setVisibility(View.GONE);
                loginOrRegister.setText("注册");
                redlineRegister.setVisibility(View.VISIBLE);
                redlineLogin.setVisibility(View.INVISIBLE);
                setLoginChecked = false;
                break;
            case R.id.login_forgetpwd:
                Intent intent = new Intent(this, ForgotPwdActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.loginEnterOrRegister:
                if (setLoginChecked) {
                    attemptLogin();
                } else {
                    attemptRegister();
                }
                break;
            // The SDK is initialised on every tap. showLogin is reached only from the success
            // callback, so a failed init shows a toast and stops there.
            case R.id.taobao_login:
                AlibabaSDK.asyncInit(this, new InitResultCallback() {
                    @Override
                    public void onSuccess() {
                        //初始化成功
                        Toast.makeText(LoginActivity.this, "初始化成功!", Toast.LENGTH_SHORT).show();
                        showLogin();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //初始化异常
                        Toast.makeText(LoginActivity.this, "初始化异常", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.alpay_login:
                // The loading dialog shown here is hidden by mHandler only when authorisation does
                // not succeed.
                showLoadingDialog();
                auth();
                break;
        }
    }

    /**
     * 请求状态监听
     **/
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                // Events with job codes not listed pass through untouched. GET_SMS_CODE leaves the
                // loading dialog alone because the send-code path never shows one.
                case HugoEvents.GET_SMS_CODE:
                    Toast.makeText(this, "获取验证码成功！", Toast.LENGTH_SHORT).show();
                    break;

                case HugoEvents.SIGN_UP:
                    hideLoadingDialog();
                    Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
                    // A new account goes on to RegisterNicknameActivity, and finish removes this
                    // screen from the back stack.
                    Intent intent = new Intent(this, RegisterNicknameActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;

                case HugoEvents.SIGN_IN:
                    hideLoadingDialog();
                    Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.GET_SMS_CODE:
                    // Every GET_SMS_CODE failure shows this same toast; the event details go to
                    // logJobFailure.
                    Toast.makeText(this, "该手机号码已注册！", Toast.LENGTH_SHORT).show();
                    JobEvents.logJobFailure(this, e);
                    break;

                case HugoEvents.SIGN_UP:
                    hideLoadingDialog();
                    Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
                    JobEvents.logJobFailure(this, e);
                    break;

                case HugoEvents.SIGN_IN:
                    hideLoadingDialog();
                    Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
                    JobEvents.logJobFailure(this, e);
                    break;
            }
        }
    }

    /**
     * 请求
     **/
    public void attemptLogin() {
        String tel = telEt.getText().toString();
        String pwd = pwdEt.getText().toString();
        // Login checks only for empty fields. Unlike registration, no length rule is applied to
        // either the phone or the password.
        if (tel.length() == 0) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (tel.length() != 0 && pwd.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else {
            showLoadingDialog("登录中...");
            Job job = new UserJobs.SignInJob(this, tel, pwd);
            ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        }
    }


    public void attemptRegister() {
        String tel = telEt.getText().toString();
        String code = codeEt.getText().toString();
        String pwd = setPwdEt.getText().toString();

        // Any empty field gets the fill-in toast first. Otherwise all three rules must hold: an
        // 11-character phone, a code of exactly 4 characters and a password of at least 6. For
        // example, a valid phone with code "123" and password "abcdef" falls to the error toast.
        if (tel.length() == 0 || code.length() == 0 || pwd.length() == 0) {
            Toast.makeText(this, "请填入注册信息！", Toast.LENGTH_SHORT).show();
        } else if (tel.length() == 11 && code.length() == 4 && pwd.length() > 5) {
            showLoadingDialog("注册中...");
            Job job = new UserJobs.SignUpJob(this, tel, pwd, code);
            ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        } else {
            Toast.makeText(this, "注册信息有误！", Toast.LENGTH_SHORT).show();
        }
    }


    private CloseReceiver closeReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Written by auth() and read later by the worker thread's runnable, which sees the fully
     * assembled string with the signature appended.
     */
    private String authInfo;

    /**
     * 支付宝授权
     */
    public void auth() {
        // The signature is taken over the unsigned string, URL-encoded in UTF-8 and then appended.
        // For a base string "a=1" and signature "x+y", the result is a=1&sign="x%2By"& followed by
        // getSignType(). Every Java runtime must support UTF-8, so the catch is not expected to
        // run; if it did, the raw signature would be used.
        authInfo = Alpay.getAuthInfo();
        String sign = Alpay.sign(authInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        authInfo = authInfo + "&" + "sign=" + "\"" + sign + "\"" + "&" + Alpay.getSignType();

        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginActivity.this);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(authInfo);

                // The result string travels as msg.obj to mHandler, because the worker thread
                // cannot touch views or show toasts.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity, which is
     * the main thread. handleMessage therefore runs where Toast and the dialog calls are allowed.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((String) msg.obj);
                    String resultInfo = authResult.getResult();//同步信息
                    String resultStatus = authResult.getResultStatus();// 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    // Only that exact status and result-code pair queues ThirdPartySignInJob with
                    // the open id. Every other outcome, including a cancelled auth, shows the
                    // cancelled toast and hides the dialog.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Job job = new UserJobs.ThirdPartySignInJob("alipay", authResult.getAlipayOpenId(), null, null);
                        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
                    } else {
                        Toast.makeText(LoginActivity.this, "登录取消！", Toast.LENGTH_SHORT).show();
                        hideLoadingDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void showLogin() {
        //获取登录服务
        LoginService loginService = AlibabaSDK.getService(LoginService.class);

        loginService.showLogin(LoginActivity.this, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                // Sends the session's user id, nickname and avatar URL with the "taobao" tag; the
                // Alipay path sends only the open id, with nulls for the other two.
                Job job = new UserJobs.ThirdPartySignInJob("taobao", session.getUserId(), session.getUser().nick, session.getUser().avatarUrl);
                SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The SDK's error code and message are appended directly to the toast text.
                Toast.makeText(LoginActivity.this, "登录失败！" + code + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the Alibaba SDK's CallbackContext.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
