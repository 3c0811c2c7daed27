/*
 * Background jobs for the comment features, run by the path job queue in one content group at one
 * priority, so the queue runs them one after another rather than in parallel. Each onRun makes one
 * blocking call on the HugoService comment API and posts a JobSuccess on the default EventBus,
 * carrying the response data for fetches and adds. If onRun throws, shouldReRunOnThrowable posts a
 * JobFailure with the same event code and returns false, so the queue does not retry the job.
 * Subscribers tell results apart only by the event code, so jobs that can fetch several kinds of
 * list choose a separate code for each kind when they are built.
 */
package com.telrevik.hugo.android.Jobs;

import android.text.TextUtils;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.retrofit.Comment;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * The group name and priority constants used unqualified below are inherited from Jobs.
 */
public class CommentJobs extends Jobs {

    /**
     * Type keys for GetCommentsJob and GetUserCommentsJob, which both pass the key on to the
     * service as its type argument; any other string makes those constructors throw.
     */
    public static final String INFORMATION = "Information";
    public static final String PARAGRAPH = "Paragraph";
    public static final String ALL = "All";
    /**
     * Kinds for AddCommentJob, which tests only for TYPE_INFORMATION, so TYPE_CARD, TYPE_ALL or
     * any other int takes the card endpoint and card event code.
     */
    public static final int TYPE_INFORMATION = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_ALL = 2;

    /**
     * Fetches one page of comments on an entity, either the newest ones or those older than a
     * time, and posts them under the event code picked from its type key.
     */
    public static class GetCommentsJob extends Job {
        String type, entityId;
        boolean getLatest = true;
        /**
         * time and max use -1 as "not given"; onRun treats only values above 0 as set.
         */
        double time;
        int max, eventCode;


        /**
         * A String switch matches by equals, so a null type throws NullPointerException and an
         * unknown key throws IllegalArgumentException before any field is set, and no job is ever
         * built or queued for a bad type.
         */
        public GetCommentsJob(String type, boolean getLatest, String entityId, double time, int max) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            switch (type) {
                case INFORMATION:
                    eventCode = HugoEvents.GET_INFO_COMMENT_LIST;
                    break;
                case PARAGRAPH:
                    eventCode = HugoEvents.GET_INFO_CARD_COMMENT_LIST;
                    break;
                case ALL:
                    eventCode = HugoEvents.GET_INFO_ALL_COMMENT_LIST;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }

            this.type = type;
            this.getLatest = getLatest;
            this.entityId = entityId;
            this.time = time;
            this.max = max;
        }


        /**
         * Newest comments with neither count nor time, so onRun takes its plain branch.
         */
        public GetCommentsJob(String type, String entityId) {
            this(type, true, entityId, -1, -1);
        }

        /**
         * A max above 0 makes onRun ask for that many of the newest comments.
         */
        public GetCommentsJob(String type, String entityId, int max) {
            this(type, true, entityId, -1, max);
        }

        /**
         * A time above 0, with max left at -1, makes onRun ask for the newest comments relative to
         * that time.
         */
        public GetCommentsJob(String type, String entityId, double time) {
            this(type, true, entityId, time, -1);
        }


        @Override
        public void onAdded() {

        }

        /**
         * max is checked before time, so when both are positive the count wins: max 20 with time
         * 12.5 calls the count overload and sends no time.
         */
        @Override
        public void onRun() throws Throwable {
            Comment.GetCommentsRet r;

            if (getLatest) {
                if (max > 0) {
                    r = HugoService.Comment().getLatestInformationComments(entityId, type, max);
                } else if (time > 0) {
                    // Locale.US keeps the decimal separator a dot whatever the device locale, and
                    // "%.3f" rounds to three places, e.g. 12.34567 is sent as "12.346".
                    r = HugoService.Comment().getLatestInformationComments(entityId, type, String.format(Locale.US, "%.3f", time));
                } else {
                    r = HugoService.Comment().getLatestInformationComments(entityId, type);
                }
            } else {
                // This branch formats time whatever its value, so a time of -1 is sent as
                // "-1.000".
                r = HugoService.Comment().getInformationCommentsUpto(entityId, type, String.format(Locale.US, "%.3f", time));
            }

            // The list in the response's data is posted under the code chosen in the constructor.
            EventBus.getDefault().post(new JobEvents.JobSuccess(eventCode, r.getData()));
        }


        /**
         * Posting here hands subscribers the original throwable; returning false tells the queue
         * to cancel the job rather than run it again.
         */
        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(eventCode, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Removes the current user's like from a comment; the success event carries no data.
     */
    public static class UnlikeCommentJob extends Job {
        private String commentId;

        public UnlikeCommentJob(String commentId) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.commentId = commentId;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {

            HugoService.Comment().unlikeComment(commentId);
            EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.UNLIKE_COMMENT));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UNLIKE_COMMENT, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * persist() makes the queue keep this job in storage, so a like still queued is not lost when
     * the process dies; it is the only persisted job in this class, which works because its one
     * field is a String.
     */
    public static class LikeCommentJob extends Job {
        private String commentId;

        public LikeCommentJob(String commentId) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT).persist());
            this.commentId = commentId;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            HugoService.Comment().likeComment(commentId);
            EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.LIKE_COMMENT));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.LIKE_COMMENT, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Same branching as GetCommentsJob, but on the card comment endpoints, with no type key and
     * one fixed event code.
     */
    public static class GetCardCommentsJob extends Job {
        String entityId;
        boolean getLatest = true;
        double time;
        int max;

        /**
         * No type check is needed here because the event code never varies.
         */
        public GetCardCommentsJob(boolean getLatest, String entityId, double time, int max) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.getLatest = getLatest;
            this.entityId = entityId;
            this.time = time;
            this.max = max;
        }


        public GetCardCommentsJob(String entityId) {
            this(true, entityId, -1, -1);
        }

        public GetCardCommentsJob(String entityId, int max) {
            this(true, entityId, -1, max);
        }

        public GetCardCommentsJob(String entityId, double time) {
            this(true, entityId, time, -1);
        }


        @Override
        public void onAdded() {

        }

        /**
         * max before time, then the plain call; with getLatest false the time is sent as "%.3f" in
         * Locale.US whatever its value.
         */
        @Override
        public void onRun() throws Throwable {
            Comment.GetCommentsRet r;

            if (getLatest) {
                if (max > 0) {
                    r = HugoService.Comment().getLatestCardComments(entityId, max);
                } else if (time > 0) {
                    r = HugoService.Comment().getLatestCardComments(entityId, String.format(Locale.US, "%.3f", time));
                } else {
                    r = HugoService.Comment().getLatestCardComments(entityId);
                }
            } else {
                r = HugoService.Comment().getCardCommentsUpto(entityId, String.format(Locale.US, "%.3f", time));
            }

            EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.GET_CARD_COMMENT_LIST, r.getData()));
        }


        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_CARD_COMMENT_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Posts a new comment to an information item or a card, chosen by the int type; id names the
     * target and params is passed to the service as given.
     */
    public static class AddCommentJob extends Job {
        private String id;
        private Comment.CommentParams params;
        private int type;

        public AddCommentJob(int type, String id, Comment.CommentParams params) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.type = type;
            this.id = id;
            this.params = params;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            Comment.AddCommentRet r;

            // Only TYPE_INFORMATION selects the information endpoint; every other value goes to
            // the card endpoint.
            if (type == TYPE_INFORMATION)
                r = HugoService.Comment().commentInformation(id, params);
            else
                r = HugoService.Comment().commentCard(id, params);

            // The same ternary is repeated in shouldReRunOnThrowable, so success and failure for
            // one job always carry matching codes.
            EventBus.getDefault().post(new JobEvents.JobSuccess(type == TYPE_INFORMATION ? HugoEvents.ADD_INFO_COMMENT : HugoEvents.ADD_CARD_COMMENT, r.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(type == TYPE_INFORMATION ? HugoEvents.ADD_INFO_COMMENT : HugoEvents.ADD_CARD_COMMENT, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Fetches comment lists from the user comment endpoints, which take no entity id, and posts
     * them under the code picked from the type key.
     */
    public static class GetUserCommentsJob extends Job {
        boolean getLatest = true;
        double time;
        int max, eventCode;
        String type;


        /**
         * Validates the type key exactly as GetCommentsJob does, throwing before any field is set.
         */
        public GetUserCommentsJob(String type, boolean getLatest, double time, int max) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            switch (type) {
                case INFORMATION:
                    eventCode = HugoEvents.GET_USER_INFO_COMMENT_LIST;
                    break;
                case PARAGRAPH:
                    eventCode = HugoEvents.GET_USER_CARD_COMMENT_LIST;
                    break;
                case ALL:
                    eventCode = HugoEvents.GET_USER_ALL_COMMENT_LIST;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }

            this.getLatest = getLatest;
            this.time = time;
            this.max = max;
            this.type = type;
        }


        /**
         * Newest comments with no time, so onRun takes the plain branch.
         */
        public GetUserCommentsJob(String type) {
            this(type, true, -1, -1);
        }

        /**
         * A time above 0 makes onRun ask for the newest comments relative to that time.
         */
        public GetUserCommentsJob(String type, double time) {
            this(type, true, time, -1);
        }

        @Override
        public void onAdded() {

        }

        /**
         * Unlike the entity jobs there is no count branch: only time above 0 decides between the
         * two newest-comment calls.
         */
        @Override
        public void onRun() throws Throwable {
            Comment.GetCommentsRet r;

            if (getLatest) {
                if (time > 0) {
                    r = HugoService.Comment().getUserComments(type, String.format(Locale.US, "%.3f", time));
                } else {
                    r = HugoService.Comment().getUserComments(type);
                }
            } else {
                // Older comments than time, sent as a three-place, dot-separated string.
                r = HugoService.Comment().getUserCommentsUpto(type, String.format(Locale.US, "%.3f", time));
            }

            EventBus.getDefault().post(new JobEvents.JobSuccess(eventCode, r.getData()));
        }


        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(eventCode, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Fetches the comments on one information item through the user comments endpoint, and only
     * when someone is logged in.
     */
    public static class GetInformationUserCommentsJob extends Job {
        String informationId;

        public GetInformationUserCommentsJob(String informationId) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.informationId = informationId;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            Comment.GetCommentsRet r;
            // authToken is read when the job runs, not when it is built, so a login or logout
            // before the run changes the branch.
            if (!TextUtils.isEmpty(SpiritApp.authToken)) {
                r = HugoService.Comment().getInformationUserComments(informationId);
                EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.GET_INFORMATION_USER_COMMENTS, r.getData()));
            } else {
                // With no token, no request is made; a success with no data is posted so
                // subscribers still get an answer.
                EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.GET_INFORMATION_USER_COMMENTS));
            }
        }


        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_USER_COMMENTS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Fetches the hot comment list for one information item and posts it under its own event code.
     */
    public static class GetInformationHotCommentsJob extends Job {
        String informationId;

        public GetInformationHotCommentsJob(String informationId) {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.informationId = informationId;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            Comment.GetCommentsRet r;
            r = HugoService.Comment().getInformationHotComments(informationId);
            EventBus.getDefault().post(new JobEvents.JobSuccess(HugoEvents.GET_INFORMATION_HOT_COMMENTS, r.getData()));
        }


        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_HOT_COMMENTS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

}
