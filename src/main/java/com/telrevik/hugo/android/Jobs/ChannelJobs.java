package com.telrevik.hugo.android.Jobs;

import com.telrevik.hugo.android.realm.Channel;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelJobs extends Jobs {

    /**
     * Stores a fixed list of three channels locally without any network call. Event 801 is posted
     * on success and on failure.
     */
    public static class GetChannelsJob extends Job {

        public GetChannelsJob() {
            // Priority 9. It shares the group of the comment jobs, so all of them run one at a
            // time.
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            List<Channel> channelList = new ArrayList<>();
            channelList.add(new Channel("app", "app"));
            channelList.add(new Channel("personal", "personal"));
            channelList.add(new Channel("hots", "hots"));

            Channel.save(channelList);

            EventBus.getDefault().post(new JobEvents.JobSuccess<Channel>(HugoEvents.GET_CHANNEL_LIST));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_CHANNEL_LIST, throwable));
            // The job is never retried; the failure is reported only through the event.
            return false;
        }

        @Override
        protected void onCancel() {
            // The job queue also calls this after a failure, which shouldReRunOnThrowable has
            // already posted.
        }
    }
}
