/*
 * Asks for an email address and, if it passes a format check, enqueues a password-reset job and
 * waits for the result. init wires the toolbar, a watcher that switches the confirm button between
 * plain and pressed backgrounds depending on whether the field is empty, and a click listener that
 * funnels into onClick. A RESET_PASSWORD success shows a toast and closes the screen. Any job
 * failure hides the wait dialog, and a RESET_PASSWORD failure is also logged.
 */
package com.telrevik.hugo.android.activities.user;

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
import com.telrevik.hugo.android.fragments.user.BaseUserActivity;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.StringUtils;

public class ForgotPwdActivity extends BaseUserActivity {

    private EditText emailEt;
    private TextInputLayout emailInputLayout;
    private TextView nextStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    private void init() {

        //返回按钮
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the success path, this close sets no custom transition.
                finish();
            }
        });
        //标题
        setToolbarTitle(R.id.toolbarTitle, R.string.title_activity_forgot_pwd);

        //组件
        emailEt = (EditText) findViewById(R.id.email);
        emailInputLayout = (TextInputLayout) findViewById(R.id.emailInputLayout);
        nextStep = (TextView) findViewById(R.id.confirmBtn);

        //组件行为
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only emptiness is checked while typing. The email format is checked only when
                // confirm is tapped.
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
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPwdActivity.this.onClick(v.getId());
            }
        };
        nextStep.setOnClickListener(clickListener);

    }

    @Override
    protected boolean onClick(int id) {
        boolean updated = false;

        switch (id) {
            case R.id.confirmBtn: {
                //提交邮箱
                String email = emailEt.getText().toString();
                // An invalid address only shows the error on the input layout. No job is queued
                // and no dialog is shown.
                if (!StringUtils.isValidEmail(email)) {
                    emailInputLayout.setErrorEnabled(true);
                    emailInputLayout.setError("邮箱格式不正确");
                } else {
                    // The job is enqueued in the background. The dialog shown next is hidden by
                    // either event handler below.
                    Job sendEmailJob = new UserJobs.ResetPasswordJob(email);
                    ((SpiritApp) getApplicationContext()).getJobManager().addJobInBackground(sendEmailJob);
                    showWaitDialog("");
                }
                // This is set on both branches, so a confirm tap is reported as handled even when
                // the email is rejected.
                updated = true;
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
            case HugoEvents.RESET_PASSWORD: {
                hideWaitDialog();
                // Success is the only path that closes the screen after a valid submit.
                Toast.makeText(this,"重置密码邮件已发送到您的邮箱",Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            }
        }
    }

    public void onEventMainThread(JobEvents.JobFailure event) {
        if (event == null) {
            return;
        }
        // The dialog is hidden before the switch, so a failure of any job code closes it, not just
        // RESET_PASSWORD.
        hideWaitDialog();
        switch (event.getJobCode()) {
            case HugoEvents.RESET_PASSWORD: {
                JobEvents.logJobFailure(this, event);
                break;
            }
        }
    }

}
