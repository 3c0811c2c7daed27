/*
 * Collects free-text feedback, submits it as a background job, and closes the screen once that job
 * reports success. A text watcher restyles the submit button and toggles a companion view as the
 * field empties or fills. The button's click goes through onClick, which checks the text, shows
 * the wait dialog and enqueues a FeedbackJobs job. Both event handlers react only to
 * UPLOAD_FEEDBACK: success hides the dialog, shows a toast and finishes; failure hides the dialog
 * and logs the failure.
 */
package com.telrevik.hugo.android.activities.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevik.hugo.android.Jobs.FeedbackJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseSwipeBackActivity;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;

import java.util.UUID;

public class FeedbackActivity extends BaseSwipeBackActivity {

    private EditText feedbackContentEt;
    private TextView enterBtn;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    /**
     * Must run after setContentView, because every view here is looked up by id in that layout.
     */
    private void init() {
        //返回按钮
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_dark);
        // The back arrow closes with the same slide-out transition that a successful submit uses.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        //组件
        view = findViewById(R.id.view);
        enterBtn = (TextView) findViewById(R.id.feedback_btn);
        feedbackContentEt = (EditText) findViewById(R.id.feedBackContent);
        feedbackContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Empty text gives a white label on grey and shows the companion view. Any text
                // hides that view again.
                if (cs.length() == 0) {
                    enterBtn.setTextColor(getResources().getColor(R.color.white));
                    enterBtn.setBackgroundColor(getResources().getColor(R.color.button_grey));
                    view.setVisibility(View.VISIBLE);
                } else {
                    enterBtn.setBackgroundResource(R.drawable.item_btnclick_bg_ripple);
                    view.setVisibility(View.GONE);
                }
                // This block runs after the one above, so its background is the one that stays on
                // the button: plain when the field is empty, the pressed style otherwise.
                if (cs.length() == 0) {
                    enterBtn.setBackgroundResource(R.drawable.item_clickable_bg);
                } else {
                    enterBtn.setBackgroundResource(R.drawable.item_clickable_bg_press);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tapped view's id into onClick, where the submit button's id is
                // matched.
                FeedbackActivity.this.onClick(v.getId());
            }
        };
        enterBtn.setOnClickListener(clickListener);
    }

    @Override
    protected boolean onClick(int id) {
        boolean updated = false;
        switch (id) {
            case R.id.feedback_btn: {
                //提交意见
                String content = feedbackContentEt.getText().toString();
                // Whitespace-only text is not empty, so it passes this check and is submitted.
                if (content.isEmpty() || content.length() == 0) {
                    Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
                } else {
                    // The wait dialog blocks further taps until job 9 succeeds or fails. Every
                    // submit builds a fresh random id.
                    showWaitDialog("");
                    String feedBackId = UUID.randomUUID().toString();
                    Job feedbackJob;
                    // With no stored user, the feedback is sent under a fixed placeholder address.
                    // Otherwise the email of the first stored user is used. Both branches pass the
                    // same fresh id, platform label and content.
                    if (User.getAllUsers(this).isEmpty()) {
                        feedbackJob = new FeedbackJobs(this, "unlogin@unlogin.com", feedBackId, "Android", content);
                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(feedbackJob);
                    } else {
                        feedbackJob = new FeedbackJobs(this, User.getAllUsers(this).get(0).getEmail(),
                                feedBackId, "Android", content);
                        ((SpiritApp) getApplication()).getJobManager().addJobInBackground(feedbackJob);
                    }
                }
                break;
            }
        }

        // updated is never set to true, so this returns false on every path, including a submit.
        return updated;
    }

    /**
     * Event - JobEvents.JobSuccess
     *
     * @param event Event of job success.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(JobEvents.JobSuccess event) {
        if(event == null)
        {
            return;
        }

        switch (event.getJobCode())
        {
            // Only a successful UPLOAD_FEEDBACK closes the screen. Success events for other job
            // codes are ignored.
            case HugoEvents.UPLOAD_FEEDBACK: {
                hideWaitDialog();
                Toast.makeText(this,"意见反馈提交成功！",Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            }
        }
    }

    public void onEventMainThread(JobEvents.JobFailure event) {
        if(event == null) {
            return;
        }

        switch (event.getJobCode()) {
            // On failure the screen stays open with the typed text still in place, so the user can
            // submit again.
            case HugoEvents.UPLOAD_FEEDBACK: {
                hideWaitDialog();
                JobEvents.logJobFailure(this, event);
                break;
            }
        }
    }
}
