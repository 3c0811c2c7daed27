/*
 * A single queue job binds an invitation code to a device uuid on the server and reports the
 * result on the EventBus under the bind-invite-code event. It runs in the accounts group at the
 * accounts priority, apart from the content jobs. Its failure handler returns false, so the job is
 * never retried.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.InviteCode;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class InviteCodeJobs {

    public static class InviteCodeJob extends Job {

        private Context context;
        private String code;
        private String uuid;

        public InviteCodeJob(Context context, String code, String uuid) {
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));

            this.context = context;
            this.code = code;
            this.uuid = uuid;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // If this call throws, no success event is posted, and the queue passes the throwable
            // to shouldReRunOnThrowable, which reports the failure instead.
            HugoService.InviteCode().bindInvitationCode(new InviteCode.Params(code, uuid));

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.BIND_INVITE_CODE));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.BIND_INVITE_CODE, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
