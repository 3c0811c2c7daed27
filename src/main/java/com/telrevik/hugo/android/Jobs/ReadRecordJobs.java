/*
 * Two queued jobs send reading records to the server through HugoService and report the outcome on
 * the default EventBus as JobSuccess or JobFailure events, tagged 502 for the batch job and 501
 * for the single-record job. The batch job reads every ReadRecord from Realm. Once at least five
 * are stored, it uploads them as one ReadRecords payload and then deletes the records it sent.
 * Neither job asks the queue to retry, so a failure is only posted as an event.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;

import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.realm.ReadRecord;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * "ReadRecord相关"的"工作"的集合。
 */

public class ReadRecordJobs extends Jobs {

    /**
     * 上传所有缓存着的阅读记录的Job。
     * 用来在合适的时候执行上传所有缓存着的阅读记录的Job。
     */
    public static class UploadAllReadRecordsJob extends Job {

        /**
         * Used only to open the Realm instance in onRun. The job keeps whatever Context it was
         * given, which BaseAppCompatActivity passes as the pausing activity.
         */
        private Context context;

        public UploadAllReadRecordsJob(Context context) {
            // Both jobs share one group id, and the job queue runs jobs of one group one at a
            // time. So a second batch job queued by a quick pause starts only after the first has
            // finished its deletions.
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.context = context;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Realm realm=Realm.getInstance(context);
            RealmResults<ReadRecord> realmReadRecords=realm.where(ReadRecord.class).findAll();
            // Example: with 4 stored records nothing is sent and nothing is deleted, so records
            // build up until a later run finds 5 or more.
            if (realmReadRecords.size() < 5) {
                Timber.d("ReadRecords[size="+realmReadRecords.size()+"] have less than 5 items, canceled uploading ReadRecords.");
                realm.close();
                return;
            }
            // The payload is built from new ReadRecord objects made from each stored one, and the
            // deletion loop below matches against these by informationId and readDateTime.
            List<ReadRecord> readRecords=new ArrayList<>();
            for(ReadRecord each:realmReadRecords){
                readRecords.add(new ReadRecord(each));
            }
            // Records are cleared only after this call returns, so an upload that throws leaves
            // every record in Realm (and closes the instance).
            try {
                HugoService.ReadRecord().uploadAllReadRecords(new com.telrevik.hugo.android.net.retrofit.ReadRecord.ReadRecords(readRecords));
            } catch (Throwable t) {
                realm.close();
                throw t;
            }
            realm.beginTransaction();
            // Deletes the uploaded records from Realm. This needs the write transaction opened
            // just above. A record stored or read again during the upload (another article, or a
            // new read time) stays for the next upload.
            for (ReadRecord each : readRecords) {
                ReadRecord stored = realm.where(ReadRecord.class).equalTo("informationId", each.getInformationId()).findFirst();
                if (stored != null && each.getReadDateTime().equals(stored.getReadDateTime())) {
                    stored.removeFromRealm();
                }
            }
            realm.commitTransaction();
            realm.close();
            EventBus.getDefault().post(new JobEvents.JobSuccess<Void>(502));
            Timber.d("Upload all ReadRecords success");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(502, throwable));
            Timber.d("Upload all ReadRecords failed");
            // Returning false tells the queue not to run the job again. A failed batch therefore
            // waits for the next pause to enqueue a fresh job, and its records stay in Realm
            // because deletion follows only a successful upload.
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }


    /**
     * 上传阅读记录的Job。
     */
    public static class UploadReadRecordJob extends Job {

        private String informationId;
        private ReadRecord params;

        public UploadReadRecordJob(String informationId, ReadRecord params) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.informationId=informationId;
            this.params=params;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // Sends only the record given to the constructor; this job reads nothing from Realm
            // and writes nothing to it.
            HugoService.ReadRecord().uploadReadRecord(informationId, params);
            EventBus.getDefault().post(new JobEvents.JobSuccess<Void>(501));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(501, throwable));
            // Failures are posted under 501 and not retried.
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }
}
