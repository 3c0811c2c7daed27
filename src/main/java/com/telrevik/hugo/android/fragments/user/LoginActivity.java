/*
 * Email-and-password sign-in screen that checks the form locally, enqueues a sign-in job and
 * closes itself when that job succeeds. It also links to the register and forgot-password screens.
 * For as long as it exists, it keeps a CloseReceiver registered for the
 * "user.register_login.CloseReceiver" action. Input watchers show errors while the user types.
 * attemptLogin repeats the checks, stops at the first one that fails, and otherwise shows the wait
 * dialog before queuing UserJobs.SignInJob. The SIGN_IN success and failure events both hide that
 * dialog; success finishes the screen and failure logs the error.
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
import com.telrevik.hugo.android.activities.user.ForgotPwdActivity;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.InputValidationUtils;

public class LoginActivity extends BaseSwipeBackActivity {

    private TextView nextStep, intentRegisterPage, forgetPwd;      //登录、注册、忘记密码按钮
    private EditText mEditEmail, mEditPassword;    // 用户输入邮箱地址,密码
    private TextInputLayout emailIL, pwdIL;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BaseSwipeBackActivity.CloseReceiver closeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);
        // Only broadcasts sent with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("user.register_login.CloseReceiver");
        closeReceiver = new BaseSwipeBackActivity.CloseReceiver();
        registerReceiver(closeReceiver, intentFilter);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not only at creation, so the toolbar is transparent with a
        // white back arrow each time the screen comes to the front.
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // The layout is the phone login's as well: this screen shows its email block instead.
        findViewById(R.id.phoneLogin).setVisibility(View.GONE);
        findViewById(R.id.emailLogin).setVisibility(View.VISIBLE);
        nextStep = (TextView) findViewById(R.id.loginEnter);

        mEditEmail = (EditText) findViewById(R.id.login_email);
        emailIL = (TextInputLayout) findViewById(R.id.login_emailil);
        // The EditText is taken from the TextInputLayout, replacing the one found by id, so the
        // watcher and the error messages act on the same field.
        mEditEmail = emailIL.getEditText();
        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field shows the error at once. Any character clears it, even if the
                // format is still wrong, because the format is checked only in attemptLogin.
                if (charSequence.length() == 0) {
                    emailIL.setError("帐号不能为空！");
                    emailIL.setErrorEnabled(true);
                } else {
                    emailIL.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEditPassword = (EditText) findViewById(R.id.login_pwd);
        pwdIL = (TextInputLayout) findViewById(R.id.login_pwdil);
        pwdIL.setHint("密码");
        // As with the email field, the EditText inside the layout becomes the one that is read and
        // watched.
        mEditPassword = pwdIL.getEditText();
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The error appears only for 1 to 5 characters. For example, "abc" shows it, while
                // "" and "abcdef" do not.
                if (charSequence.length() < 6 && charSequence.length() > 0) {
                    pwdIL.setErrorEnabled(true);
                    pwdIL.setError("密码长度不能小于六位");
                } else {
                    pwdIL.setErrorEnabled(false);
                }
                // The button background follows emptiness alone, not whether the password is long
                // enough.
                if (charSequence.length() == 0) {
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        intentRegisterPage = (TextView) findViewById(R.id.loginfragment_register);
        forgetPwd = (TextView) findViewById(R.id.loginfragment_forgetpwd);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onClick(v.getId());
            }
        };
        intentRegisterPage.setOnClickListener(clickListener);
        nextStep.setOnClickListener(clickListener);
        forgetPwd.setOnClickListener(clickListener);
    }

    @Override
    protected boolean onClick(int id) {
        // Starts as true so the three known ids report handled. Only the default case clears it.
        boolean updated = true;
        switch (id) {
            case R.id.loginEnter:
                attemptLogin();
                break;
            case R.id.loginfragment_register: {
                // Register and forgot-password open on top of this screen without finishing it.
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
            case R.id.loginfragment_forgetpwd: {
                Intent intent = new Intent(this, ForgotPwdActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
            default: {
                updated = false;
                break;
            }
        }
        return updated;
    }

    /**
     * Event - JobEvents.JobSuccess
     *
     * @param event Event of job success.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if (event == null) {
            return;
        }

        switch (event.getJobCode()) {
            case HugoEvents.SIGN_IN:
                hideWaitDialog();
                Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();

                // Closes without the slide-out transition that the back arrow uses.
                finish();
                break;
        }
    }

    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null) {
            return;
        }

        switch (event.getJobCode()) {
            case HugoEvents.SIGN_IN: {
                hideWaitDialog();
                // The form keeps its values after a failed sign-in, so the user can retry.
                JobEvents.logJobFailure(this, event);
                break;
            }
        }
    }

    /**
     * Attempt to login the account specified by the login form.
     * If there are form errors (invalid email, short password, etc.), the
     * first error is presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Store values at the time of the login attempt.
        String email = mEditEmail.getText().toString();
        String password = mEditPassword.getText().toString();

        // The checks run in order and stop at the first failure, so only one error is set. For
        // example, an empty email with a 3-character password flags only the email. The password
        // error appears on the next attempt, once the email is valid.
        boolean cancel = false;
        // Check for a valid email address
        if (email.length() == 0) {
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号不能为空！");
            mEditEmail.requestFocus();
            cancel = true;
        } else if (!InputValidationUtils.isEmail(email)) {
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号输入格式不正确！");
            mEditEmail.requestFocus();
            cancel = true;
        } else if (password.length() < 6) {
            pwdIL.setErrorEnabled(true);
            pwdIL.setError("密码长度不能小于六位");
            mEditPassword.requestFocus();
            cancel = true;
        }

        // Only a fully valid form shows the dialog and queues the job. The dialog is hidden by the
        // SIGN_IN handlers above.
        if (!cancel) {
            showWaitDialog("登录中");
            Job signInJob = new UserJobs.SignInJob(this, email, password);
            ((SpiritApp) getApplication()).getJobManager().addJobInBackground(signInJob);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. Without this, Android reports the
        // receiver as leaked when the activity is destroyed.
        unregisterReceiver(closeReceiver);
    }
}
