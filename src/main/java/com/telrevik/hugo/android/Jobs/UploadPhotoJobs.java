/*
 * A job that asks the server for an upload token and posts it on the default EventBus as a
 * JobSuccess, or posts a JobFailure if the call throws. It runs in the accounts group at that
 * group's priority and is not retried.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.UploadImage;
import com.telrevik.hugo.android.realm.QiniuToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UploadPhotoJobs {
    public static class GetQiniuTokenJob extends Job{
        private Context context;

        public GetQiniuTokenJob(Context context){
            // Uses the accounts group and priority, not the content ones used by the other job
            // classes here.
            super(new Params(Jobs.JOBS_GROUP_ACCOUNTS_PRIORITY).groupBy(Jobs.JOBS_GROUP_ACCOUNTS));
            this.context = context;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The params object is sent without any field being set here.
            UploadImage.QiniuTokenParams params = new UploadImage.QiniuTokenParams();
            QiniuToken token = HugoService.UploadImage().getQiniuToken(params);

            EventBus.getDefault().post(new JobEvents.JobSuccess<QiniuToken>(HugoEvents.GET_QINIU_TOKEN, token));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_QINIU_TOKEN, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
