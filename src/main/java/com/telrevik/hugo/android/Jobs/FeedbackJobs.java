/*
 * Sends one feedback message to the server as a job in the accounts group. The result is reported
 * on the default EventBus under the UPLOAD_FEEDBACK code, and a success carries no payload.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;

import com.telrevik.hugo.android.net.retrofit.Feedback;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class FeedbackJobs extends Job
{
    private Context context;
    private String email;
    private String uuid;
    private String platform;
    private String content;

    public FeedbackJobs(Context context, String email, String uuid, String platform,
            String content)
    {
        super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
        this.context = context;
        this.email = email;
        this.uuid = uuid;
        this.platform = platform;
        this.content = content;
    }

    @Override public void onAdded()
    {
    }

    @Override public void onRun() throws Throwable
    {
        // The success event is posted only if the upload call returns without throwing.
        HugoService.uploadFeedback()
                   .uploadFeedback(new Feedback.FeedbackParams(email, uuid, platform, content));
        EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UPLOAD_FEEDBACK));
    }

    @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
    {
        EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UPLOAD_FEEDBACK, throwable));
        // Returning false means a failed upload is reported once and never retried by the queue.
        return false;
    }

    @Override protected void onCancel()
    {
    }
}
