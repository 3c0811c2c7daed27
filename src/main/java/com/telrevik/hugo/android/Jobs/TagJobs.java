/*
 * Background jobs for tags: a paged tag list, a tag search, and the information items filed under
 * one tag. Each job runs at the content priority in the content group and calls one
 * HugoService.Tag method in onRun. On success it posts the returned list as a JobSuccess under its
 * own job code. Any throwable is posted as a JobFailure with that code instead, and the job is not
 * run again.
 */
package com.telrevik.hugo.android.Jobs;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.Tag;
import com.telrevik.hugo.android.realm.Information;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TagJobs extends Jobs {

    public static class GetTagsJob extends Job{
        /**
         * Passed to getTags as given, with no range check here.
         */
        private int page;

        public GetTagsJob(int page){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.page = page;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The realm Tag is named in full because the imported Tag is the net.retrofit one that
            // holds the search parameters.
            List<com.telrevik.hugo.android.realm.Tag> actual = HugoService.Tag().getTags(page);
            EventBus.getDefault().post(new JobEvents.JobSuccess<List<com.telrevik.hugo.android.realm.Tag>>(HugoEvents.GET_TAG_LIST, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            // This post is the only failure report, and returning false keeps the queue from
            // retrying.
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_TAG_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class SearchTagsJob extends Job{
        private Tag.TagSearchParams params;

        public SearchTagsJob(Tag.TagSearchParams params){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.params = params;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            List<com.telrevik.hugo.android.realm.Tag> actual = HugoService.Tag().searchTags(params);
            EventBus.getDefault().post(new JobEvents.JobSuccess<List<com.telrevik.hugo.android.realm.Tag>>(HugoEvents.SEARCH_TAGS, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SEARCH_TAGS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class GetInformationListOfTagJob extends Job{
        private String tagId;

        public GetInformationListOfTagJob(String id){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.tagId = id;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The tagId is sent as stored, and nothing here checks it.
            List<Information> actual = HugoService.Tag().getInformationListOfTag(tagId);
            EventBus.getDefault().post(new JobEvents.JobSuccess<List<Information>>(HugoEvents.GET_TAG_INFORMATION_LIST, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_TAG_INFORMATION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
