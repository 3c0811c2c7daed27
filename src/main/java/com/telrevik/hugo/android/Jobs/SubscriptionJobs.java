/*
 * Background jobs for the user's subscriptions: list, add, reorder and delete. Each runs at the
 * content priority in the content group, so these jobs run one after another. Each turns one
 * HugoService.Subscription call into an EventBus event. Results come back as realm Subscription
 * objects: a single one for add and a list for list and sort, while delete posts success with no
 * result. A thrown error is posted as a JobFailure under the same job code, and returning false
 * stops the queue from trying again.
 */
package com.telrevik.hugo.android.Jobs;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.Subscription;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Extends Jobs so the group constants can be used without a class prefix.
 */
public class SubscriptionJobs extends Jobs{

    public static class GetSubscriptionsJob extends Job{

        public GetSubscriptionsJob(){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The imported net.retrofit Subscription supplies the request parameter types, so the
            // realm model is written out with its full package name.
            List<com.telrevik.hugo.android.realm.Subscription> actual = HugoService.Subscription().getSubscriptions();
            EventBus.getDefault().post(new JobEvents.JobSuccess<List<com.telrevik.hugo.android.realm.Subscription>>(HugoEvents.GET_SUBSCRIPTION_LIST, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_SUBSCRIPTION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class SubscribeJob extends Job{

        private Subscription.SubscribeParams params;

        public SubscribeJob(Subscription.SubscribeParams params){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.params = params;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // Posts the subscription the server returns, not the parameters that were sent.
            com.telrevik.hugo.android.realm.Subscription actual = HugoService.Subscription().subscribe(params);
            EventBus.getDefault().post(new JobEvents.JobSuccess<com.telrevik.hugo.android.realm.Subscription>(HugoEvents.ADD_SUBSCRIPTION, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.ADD_SUBSCRIPTION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class SortSubscriptionsJob extends Job{
        private Subscription.SortParams params;

        public SortSubscriptionsJob(Subscription.SortParams params){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.params = params;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // Subscribers receive the reordered list returned by the call.
            List<com.telrevik.hugo.android.realm.Subscription> actual = HugoService.Subscription().sortSubscriptions(params);
            EventBus.getDefault().post(new JobEvents.JobSuccess<List<com.telrevik.hugo.android.realm.Subscription>>(HugoEvents.SORT_SUBSCRIPTIONS, actual));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SORT_SUBSCRIPTIONS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class DeleteSubscriptionJob extends Job{
        private String subscriptionId;

        public DeleteSubscriptionJob(String id){
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            subscriptionId = id;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            HugoService.Subscription().deleteSubscription(subscriptionId);
            // Success is posted only after deleteSubscription returns without throwing, and the
            // deleted id is not included in the event.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.DELETE_SUBSCRIPTION));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.DELETE_SUBSCRIPTION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
