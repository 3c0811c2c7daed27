/*
 * Four background jobs for assorted server calls: a greeting fetch, an SMS code request, a PDF
 * access report and a data-report subscription. Each is queued at the content priority in the
 * content group. Each calls one service method in onRun and then posts a JobSuccess with its job
 * code on the default EventBus. On any throwable, shouldReRunOnThrowable posts a JobFailure with
 * the same code and returns false, so the queue does not run the job again. Only the subscription
 * job is persisted.
 */
package com.telrevik.hugo.android.Jobs;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.Misc;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class MiscJobs {
    public static class GetBonjourJob extends Job{

        public GetBonjourJob(){
            // Jobs in the content group are run one at a time by the queue.
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // A service exception goes on to shouldReRunOnThrowable: the saved greeting stays and
            // a JobFailure is posted.
            Misc.BonjourRet actual = HugoService.Misc().getBonjour();
            Timber.i("Bonjour: " + actual.bonjour);
            // The greeting is stored before the event is posted, so a subscriber that reads the
            // stored value sees the new one.
            SpiritApp.setBonjour(SpiritApp.getSpirit(), actual.bonjour);
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_BONJOUR, actual.bonjour));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_BONJOUR, throwable));
            // Returning false ends the job after one attempt, so listeners learn of the failure
            // only through the posted event.
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class GetSmsJob extends Job{
        /**
         * Selects the purpose string sent with the number, and is meant to be one of the TYPE_
         * constants below.
         */
        String telephone;
        int type;

        public static final int TYPE_REGISTER = 0;
        public static final int TYPE_FORGOT_PWD = 1;
        public static final int TYPE_THIRD_PARTY_LOGIN = 2;

        public GetSmsJob(String telephone, int type){
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
            this.telephone = telephone;
            this.type = type;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // Each type maps to a fixed purpose string. A type outside the three constants sends
            // no request, yet success is still posted below.
            switch (type){
                case TYPE_REGISTER:
                    HugoService.Misc().getSmsCode(new Misc.SmsParams(telephone, "register"));
                    break;
                case TYPE_FORGOT_PWD:
                    HugoService.Misc().getSmsCode(new Misc.SmsParams(telephone, "forget_password"));
                    break;
                case TYPE_THIRD_PARTY_LOGIN:
                    HugoService.Misc().getSmsCode(new Misc.SmsParams(telephone, "update_telephone"));
                // The third-party case has no break and falls into the empty default, which ends
                // the switch the same way.
                default:
            }
            // The success event carries no result, only the job code.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_SMS_CODE));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_SMS_CODE, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class PdfAccessStatsJob extends Job{
        String id;

        public PdfAccessStatsJob(String pdfId){
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
            this.id = pdfId;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The response is not read, so returning without an exception is what counts as
            // success.
            HugoService.Misc().pdfAccessStats(new Misc.PdfAccessParams(id));
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.PDF_REPORTS_ACCESS));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.PDF_REPORTS_ACCESS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    public static class DataReportsSubscriptionJob extends Job{
        String email;

        public DataReportsSubscriptionJob(String email){
            // persist() makes the queue store this job so it can still run after the app restarts.
            // Its only state is the email string.
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT).persist());
            this.email = email;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            HugoService.Misc().subscribeToDataReports(new Misc.DataReportsSubscriptionParams(email));
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.DATA_REPORTS_SUBSCRIPTION));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.DATA_REPORTS_SUBSCRIPTION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
