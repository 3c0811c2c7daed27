/*
 * Collects an email and password, checks them as the user types and again on submit, and then
 * queues a background sign-up job. Typing updates the error text on each TextInputLayout and the
 * background of the next-step button. Tapping that button goes through onClick(int) to
 * attemptRegister. Job success and failure events for the sign-up code close the wait dialog.
 * Success also broadcasts the action this screen's own receiver listens for, then opens the
 * nickname screen. The receiver registered in onCreate is unregistered in onDestroy, so the two
 * calls must stay paired.
 */
package com.telrevik.hugo.android.fragments.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.Jobs.UserJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.InputValidationUtils;

public class RegisterActivity extends BaseSwipeBackActivity {

    private EditText mPasswordView;
    private EditText mEmailView;
    private TextView nextStep;
    private CloseReceiver closeReceiver;
    private TextInputLayout pwdIL;
    private TextInputLayout emailIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The receiver is registered before init so it hears the close action for the whole life
        // of the screen; onDestroy unregisters this same instance.
        closeReceiver = new CloseReceiver();
        // 创建IntentFilter对象
        IntentFilter intentFilter = new IntentFilter(
                "user.register_login.CloseReceiver");
        // 注册Broadcast Receiver
        registerReceiver(closeReceiver, intentFilter);

        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the backward slide, the reverse of the right_in/left_out pair used when
                // moving forward to the nickname screen.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        nextStep = (TextView) findViewById(R.id.registerEnter);
        mPasswordView = (EditText) findViewById(R.id.accountPassword);


        // 用来剔除密码框的错误信息
        pwdIL = (TextInputLayout) findViewById(R.id.register_pwdil);
        pwdIL.setHint("密码");
        // The field is taken from the layout's own EditText, so errors set on pwdIL appear on the
        // field being watched.
        mPasswordView = pwdIL.getEditText();
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only a non-empty password shorter than six characters shows the error: a length
                // of 3 shows it, while 0 or 6 clears it.
                if (s.length() < 6 && s.length() > 0) {
                    pwdIL.setErrorEnabled(true);
                    pwdIL.setError("密码长度不能小于六位！");
                } else {
                    pwdIL.setErrorEnabled(false);
                }

                // The background only reflects whether any password is typed and does not disable
                // the button, so attemptRegister still validates on its own.
                if (s.length() == 0) {
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEmailView = (EditText) findViewById(R.id.accountEmail);

        emailIL = (TextInputLayout) findViewById(R.id.register_emailil);
        mEmailView = emailIL.getEditText();
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Unlike the password watcher, an empty email shows an error at once; the email
                // format is checked only on submit.
                if (s.length() == 0) {
                    emailIL.setErrorEnabled(true);
                    emailIL.setError("帐号不能为空！");
                } else {
                    emailIL.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One listener forwards every view id to onClick(int), so id dispatch stays in a single
        // switch.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.onClick(v.getId());
            }
        };

        nextStep.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than init, so the transparent toolbar and white back icon are
        // reapplied each time the screen returns to the foreground.
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
    }

    @Override
    protected boolean onClick(int id) {
        boolean handled = true;

        switch (id) {
            case R.id.registerEnter:
                attemptRegister();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e == null) return;
        // Events with other job codes are ignored, so jobs started elsewhere do not hide this
        // screen's wait dialog.
        if (e.getJobCode() == HugoEvents.SIGN_UP) {
            hideWaitDialog();
            Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
            //关闭注册界面，登陆界面
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("user.register_login.CloseReceiver");
            // The broadcast goes out before the nickname screen starts, and it uses the same
            // action string this screen's receiver is registered for.
            sendBroadcast(intentBroadcast);

            //进入选择头像界面
            Intent loginIntent = new Intent(this, RegisterNicknameActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e == null) return;
        if (e.getJobCode() == HugoEvents.SIGN_UP) {
            hideWaitDialog();
            JobEvents.logJobFailure(this, e);
        }
    }


    /**
     * 使用用户名密码注册
     */
    public void attemptRegister() {
        // The checks run in order and stop at the first failure: empty email, bad email format,
        // then a password under six characters. Only input that passes all three queues the job.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();


        if (email.length() == 0) {
            //账号为空
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号不能为空！");
            mEmailView.requestFocus();
        } else if (!InputValidationUtils.isEmail(email)) {
            //邮箱格式不正确
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号输入格式不正确！");

            mEmailView.requestFocus();
        } else if (password.length() < 6) {
            pwdIL.setErrorEnabled(true);
            pwdIL.setError("密码长度不能小于六位！");

            mPasswordView.requestFocus();
        } else {
            //邮箱格式正确，密码正确
            showWaitDialog("注册中");

            // The wait dialog shown above is hidden only by the job-code-1 event handlers. An email
            // account is signed up without an SMS code; the nickname is set on the next screen.
            Job job = new UserJobs.SignUpJob(this, email, password, null);
            ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate; it must be the same instance that was
        // registered.
        super.onDestroy();
        //销毁注册界面broadcast
        unregisterReceiver(closeReceiver);
    }
}
