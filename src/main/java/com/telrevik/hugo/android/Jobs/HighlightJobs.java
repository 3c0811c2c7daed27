/*
 * Runs highlight requests against the remote highlight service as background jobs in the content
 * group, so they run one at a time in queue order. Only the list job writes results into the local
 * Realm Highlight store. The add and get jobs pass the returned Highlight to listeners as the
 * event payload, and the delete job posts a success with no payload. Each job reports failure
 * under the same event code as its success and declines a retry.
 */
package com.telrevik.hugo.android.Jobs;

import android.text.TextUtils;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.realm.Highlight;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class HighlightJobs extends Jobs
{
    /**
     * Loads highlights for all content, or for one information item when informationId is set.
     * getLatest and time choose between the plain, time-qualified and up-to requests.
     */
    static public class GetHighlightListJob extends Job
    {
        /**
         * These initial values are always overwritten, because every constructor chains to the
         * three-argument one.
         */
        private String informationId = null;
        private boolean getLatest = true;
        private double time = -1;

        public GetHighlightListJob()
        {
            this(null, true, -1);
        }

        public GetHighlightListJob(double time)
        {
            this(null, true, time);
        }

        public GetHighlightListJob(String informationId)
        {
            this(informationId, true, -1);
        }

        public GetHighlightListJob(String informationId, double time)
        {
            this(informationId, true, time);
        }

        public GetHighlightListJob(String informationId, boolean getLatest, double time)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.informationId = informationId;
            this.getLatest = getLatest;
            this.time = time;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            com.telrevik.hugo.android.net.retrofit.Highlight.HighlightListRet ret = null;

            // TextUtils.isEmpty treats both null and "" as no information id, so either one
            // selects the all-content requests.
            if (TextUtils.isEmpty(informationId))
            {
                // Unlike the favorites job, a time of 0 or less counts as no time here, so the
                // plain list is fetched. A positive time with getLatest is passed to the server.
                // When getLatest is false, the up-to request is always used with time formatted by
                // "%.3f".
                if (getLatest && time <= 0)
                {
                    ret = HugoService.Highlight().getHighlightList();
                }
                else if (getLatest)
                {
                    ret = HugoService.Highlight().getHighlightList(String.format(Locale.US, "%.3f", time));
                }
                else
                {
                    ret = HugoService.Highlight().getHighlightListUpto(String.format(Locale.US, "%.3f", time));
                }
            }
            else
            {
                // Same three-way choice as above, with each request scoped to informationId.
                if (getLatest && time <= 0)
                {
                    ret = HugoService.Highlight().getInfoHighlightList(informationId);
                }
                else if (getLatest)
                {
                    ret = HugoService.Highlight()
                                     .getInfoHighlightList(informationId, String.format(Locale.US, "%.3f", time));
                }
                else
                {
                    ret = HugoService.Highlight()
                                     .getInfoHighlightListUpto(informationId, String.format(Locale.US, "%.3f", time));
                }
            }

            // Saving happens before the event is posted, so listeners that read the store see the
            // new rows.
            com.telrevik.hugo.android.realm.Highlight.save(ret.getHighlightList());
            // The event code tells listeners which kind of list finished. shouldReRunOnThrowable
            // picks the matching failure code the same way, so success and failure of one request
            // share a code.
            if (TextUtils.isEmpty(informationId))
            {
                EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_HIGHLIGHTS_LIST));
            }
            else
            {
                EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_INFORMATION_HIGHLIGHTS_LIST));
            }
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            if (TextUtils.isEmpty(informationId))
            {
                EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_HIGHLIGHTS_LIST, throwable));
            }
            else
            {
                EventBus.getDefault()
                        .post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_HIGHLIGHTS_LIST, throwable));
            }
            return false;
        }

        @Override protected void onCancel()
        {

        }
    }

    /**
     * Creates a highlight on one information item from the given params. The Highlight the server
     * returns is posted as the success payload and is not written to the local store here.
     */
    static public class AddInformationHighlightJob extends Job
    {
        private String informationId;
        private com.telrevik.hugo.android.net.retrofit.Highlight.HighlightParams params;

        public AddInformationHighlightJob(String informationId,
                com.telrevik.hugo.android.net.retrofit.Highlight.HighlightParams params)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.informationId = informationId;
            this.params = params;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            Highlight highlight = HugoService.Highlight().addInfoHighlight(informationId, params);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.ADD_HIGHLIGHT, highlight));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.ADD_HIGHLIGHT, throwable));
            return false;
        }

        @Override protected void onCancel()
        {
        }
    }

    /**
     * Fetches one highlight by id and posts it as the success payload.
     */
    static public class GetHighlightJob extends Job
    {
        private String highlightId;

        public GetHighlightJob(String highlightId)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.highlightId = highlightId;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            Highlight highlight = HugoService.Highlight().getHighlight(highlightId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_HIGHLIGHT, highlight));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_HIGHLIGHT, throwable));
            return false;
        }

        @Override protected void onCancel()
        {

        }
    }

    /**
     * Deletes a highlight on the server. The success event carries no payload, so a listener has
     * to remember which id it asked to remove.
     */
    static public class DeleteHighlightJob extends Job
    {
        private String highlightId;

        public DeleteHighlightJob(String highlightId)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.highlightId = highlightId;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            HugoService.Highlight().deleteHighlight(highlightId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.DELETE_HIGHLIGHT));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.DELETE_HIGHLIGHT, throwable));
            return false;
        }

        @Override protected void onCancel()
        {
        }
    }

}
