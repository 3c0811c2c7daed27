/*
 * Runs an email-and-password sign-up form built from two TextInputLayouts, whose inline errors
 * update as the user types. Tapping the next-step view runs attemptRegister, which validates both
 * fields and queues a SignUpJob; the job's outcome comes back through the onEventMainThread
 * handlers. On success it broadcasts the shared close action, for which both this screen and
 * LoginActivity register a receiver, and then opens RegisterNicknameActivity. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.telrevik.hugo.android.activities.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

/**
 * A registration screen that offers sign-up via email/password.
 */
public class RegisterActivity extends BaseSwipeBackActivity{

    // UI references.
    private TextView nextStep;
    private TextInputLayout pwdIL;
    private TextInputLayout emailIL;
    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds this text when the base
        // class's onCreate runs.
        title = "请注册或登录";
        super.onCreate(savedInstanceState);




        setContentView(R.layout.activity_register);
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("user.register_login.CloseReceiver");  //action为String类型
        registerReceiver(closeReceiver, filter);

        init();
    }

    private void init() {

        nextStep = (TextView)findViewById(R.id.registerEnter);

        // The view found here is replaced two lines down by the layout's own EditText, which is
        // the one the watcher and attemptRegister read.
        mPasswordView =(EditText)findViewById(R.id.accountPassword);
        pwdIL = (TextInputLayout)findViewById(R.id.register_pwdil);
        pwdIL.setHint("密码");
        mPasswordView = pwdIL.getEditText();

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The error shows only for 1 to 5 characters, and an empty field clears it, so
                // "abc" is flagged while "" is not. The button background separately tracks only
                // whether the field is empty.
                if (s.length() < 6 && s.length()>0) {
                    pwdIL.setErrorEnabled(true);
                    pwdIL.setError("密码长度不能小于六位！");
                } else {
                    pwdIL.setErrorEnabled(false);
                }
                if (s.length()==0){
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg);
                }else{
                    nextStep.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEmailView = (EditText)findViewById(R.id.accountEmail);
        emailIL = (TextInputLayout)findViewById(R.id.register_emailil);
        mEmailView = emailIL.getEditText();
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Here the empty case is the one flagged: clearing the account field shows the
                // error and any text removes it. The email format is checked only on submit.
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



        nextStep.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, so the transparent toolbar and white back icon are applied again each
        // time the screen returns to the front.
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white60);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.registerEnter:
                attemptRegister();
                break;
        }
    }

    /**
     * 请求状态监听
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
        if (e != null) {
            switch (e.getJobCode()) {
                case HugoEvents.SIGN_UP:
                    hideLoadingDialog();
                    Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
                    // The close broadcast reaches every receiver registered for this action,
                    // including this activity's own; this method does not call finish itself.
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("user.register_login.CloseReceiver");
                    sendBroadcast(intentBroadcast);
                    Intent intent = new Intent(this, RegisterNicknameActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
            }
        }
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
        if (e != null) {
            switch (e.getJobCode()) {

                // A failure only hides the dialog and logs the event, with no toast; other job
                // codes are ignored.
                case HugoEvents.SIGN_UP:
                    hideLoadingDialog();
                    JobEvents.logJobFailure(this, e);
                    break;
            }
        }
    }

    public void attemptRegister() {
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // The first failing check wins and takes focus: empty account, then
        // InputValidationUtils.isEmail, then a password under 6 characters. For example, an empty
        // account with "abcdef" shows only the account error, and the password is never checked.
        if (email.length() ==0){
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号不能为空");
            mEmailView.requestFocus();
        }else if(!InputValidationUtils.isEmail(email)) {
            emailIL.setErrorEnabled(true);
            emailIL.setError("帐号输入格式不正确");
            mEmailView.requestFocus();
        } else if (password.length() < 6) {
            pwdIL.setErrorEnabled(true);
            pwdIL.setError("密码长度不能小于六位");
            mPasswordView.requestFocus();
        } else {
            showLoadingDialog("注册中");
            // SignUpJob receives the email where LoginActivity passes a phone number, and null for
            // the verification code.
            Job job = new UserJobs.SignUpJob(this, email,password, null);
            ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
        }
    }


    private CloseReceiver closeReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; the receiver stays registered until this point.
        unregisterReceiver(closeReceiver);
    }

}
