/*
 * Background jobs for the priority job queue that fetch information items, topics, banners, cards
 * and editor picks through the HugoService client, update the local Realm cache for some of them,
 * and report the outcome on the default EventBus. Every job is built with the content priority and
 * grouped under the content group, so the queue runs these jobs one at a time within that group.
 * Each onRun ends by posting a JobSuccess tagged with a HugoEvents code, and each
 * shouldReRunOnThrowable posts a JobFailure with the code the same run would have used for
 * success. Every shouldReRunOnThrowable returns false, so a failed job is never retried. Where a
 * job writes to Realm, it does so before posting, so a subscriber that reads the cache on success
 * sees the new rows.
 */
package com.telrevik.hugo.android.Jobs;

import android.content.Context;
import android.text.TextUtils;

import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.telrevik.hugo.android.net.retrofit.Information;
import com.telrevik.hugo.android.realm.Banner;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.lanbelor.android.utils.DateUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class InformationJobs {

    /**
     * Fetches the information list for one topic and posts its data as the success payload,
     * without touching the Realm cache.
     */
    public static class GetTopicListJob extends Job {

        String topicId;

        public GetTopicListJob(String topicId) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.topicId = topicId;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // If this call throws, the success event is skipped and the queue passes the throwable
            // to shouldReRunOnThrowable, which reports the failure.
            Information.GetInformationListRet ret = HugoService.Information().getTopicList(topicId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_TOPIC_INFORMATION_LIST, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            // Returning false tells the queue not to run the job again, so this failure event is
            // the last thing subscribers hear from this job.
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_TOPIC_INFORMATION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches the topics of one type, replaces the cached topics of that type, and posts the list
     * under an event code chosen from the type.
     */
    public static class GetTopicsJob extends Job {

        int jobCode;
        String topicType;

        public GetTopicsJob(String topicType) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.topicType = topicType;

            // The code is fixed at construction so that onRun and shouldReRunOnThrowable report
            // under the same code. An unknown type throws IllegalArgumentException here, before
            // the job reaches the queue, so no event is posted for it; a null type fails the
            // string switch with a NullPointerException.
            switch (this.topicType) {
                case "DT_news":
                    jobCode = HugoEvents.GET_TOPICS_NEWS;
                    break;
                case "DT_data":
                    jobCode = HugoEvents.GET_TOPICS_REPORTS;
                    break;
                default:
                    throw new IllegalArgumentException("topicType: " + topicType + " was unknown");
            }
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetTopicsParams ret = HugoService.Information().getTopics(topicType);

            // The cache is refreshed before the event is posted, so subscribers reading Realm on
            // success see the new topics.
            Topic.refreshCachedTopics(ret.data, this.topicType);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(jobCode, ret.data));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(jobCode, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches the banners, replaces the cached banners, then posts the fetched list.
     */
    public static class GetBannersJob extends Job {

        public GetBannersJob() {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetBannersParams ret = HugoService.Information().getBanners();

            Banner.refreshCachedBanners(ret.data);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_BANNERS, ret.data));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_BANNERS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Unfollows one or more items on the server, then clears the followed flag on any of them that
     * are cached locally.
     */
    public static class UnfollowInformationsJob extends Job {

        private List<String> ids;

        /**
         * Delegates with a new empty list and then adds the single id, so the request still goes
         * out as a list with one element.
         */
        public UnfollowInformationsJob(String id) {
            this(new ArrayList<String>());
            this.ids.add(id);
        }

        public UnfollowInformationsJob(List<String> ids) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            // The given list is stored as it is and read again in onRun.
            this.ids = ids;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The server call comes first; if it throws, the cached followed flags are left
            // unchanged.
            HugoService.Information().unfollowInformations(new Information.FollowingsParams(this.ids));

            Realm realm = Realm.getInstance(SpiritApp.getSpirit());

            // Each cached id gets its own transaction; ids with no cached row are skipped. An
            // empty list still sends the server request but changes nothing locally.
            for (String id : this.ids) {
                com.telrevik.hugo.android.realm.Information info = realm.where(com.telrevik.hugo.android.realm.Information.class).equalTo("id", id).findFirst();

                if (info != null) {
                    realm.beginTransaction();

                    info.setFollowed(false);

                    realm.commitTransaction();
                }
            }

            // The Realm instance is closed before posting because the event carries no Realm
            // objects.
            realm.close();

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.UNFOLLOW_INFORMATION));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.UNFOLLOW_INFORMATION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Follows one item on the server, then sets the followed flag on its cached row if one exists.
     */
    public static class FollowInformationJob extends Job {

        private String id;

        public FollowInformationJob(String id) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.id = id;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // If this call throws, the local flag is not set.
            HugoService.Information().followInformation(this.id);

            Realm realm = Realm.getInstance(SpiritApp.getSpirit());

            com.telrevik.hugo.android.realm.Information info = realm.where(com.telrevik.hugo.android.realm.Information.class).equalTo("id", this.id).findFirst();

            // An item that is not cached is only followed on the server; no row is created for it
            // here.
            if (info != null) {
                realm.beginTransaction();
                info.setFollowed(true);
                realm.commitTransaction();
            }

            realm.close();

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.FOLLOW_INFORMATION));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.FOLLOW_INFORMATION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches a page of followed items, either newer than a time or up to a time, stores them in
     * Realm, and posts the direction and how many arrived.
     */
    public static class GetFollowedInformationList extends Job {

        boolean getLatest = true;
        /**
         * Time in seconds, formatted with three decimals when it is sent; for example 1450000000.5
         * is sent as 1450000000.500.
         */
        double time;

        public GetFollowedInformationList(boolean getLatest, double time) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.getLatest = getLatest;
            this.time = time;
        }

        public GetFollowedInformationList() {
            // The time of -1.0 is not greater than zero, so onRun fetches the latest list with no
            // start time.
            this(-1.0);
        }

        public GetFollowedInformationList(double time) {
            this(true, time);
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            Information.FollowingsParams ret;

            if (getLatest) {
                // With getLatest true, only a positive time is sent as a start point; zero or
                // negative fetches the plain latest list. Locale.US keeps the decimal separator a
                // dot on every device.
                if (time > 0)
                    ret = HugoService.Information().getFollowedInformationList(String.format(Locale.US, "%.3f", time));
                else
                    ret = HugoService.Information().getFollowedInformationList();
            }
            else {
                // With getLatest false the time is always sent as the upper bound, even when it is
                // negative.
                ret = HugoService.Information().getFollowedInformationListUpto(String.format(Locale.US, "%.3f", time));
            }

            // A null list saves nothing and reports a count of 0.
            if (ret.getFollowingsList() != null) {
                for (com.telrevik.hugo.android.realm.Information info : ret.getFollowingsList()) {
                    // Each item is marked followed and typed "Card" before saving.
                    // GetInformationJob falls back to this type when a cached row has no
                    // information type, and "Card" sends it to the structured card endpoint.
                    info.setFollowed(true);
                    info.setType("Card");
                }

                com.telrevik.hugo.android.realm.Information.save(ret.getFollowingsList());
            }

            int count = 0;
            if (ret.getFollowingsList() != null) {
                count = ret.getFollowingsList().size();
            }

            // Results lets a subscriber tell a newer page from an older one and see whether the
            // page was empty.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_FOLLOWED_INFORMATION_LIST, new Results(getLatest, count)));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_FOLLOWED_INFORMATION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }

        /**
         * A non-static inner class, so each instance keeps a reference to the job that created it.
         */
        public class Results {
            public boolean getLatest;
            public int count;


            public Results(boolean getLatest, int count) {
                this.getLatest = getLatest;
                this.count = count;
            }
        }
    }

    /**
     * Fetches a single card by id and posts its data without caching it.
     */
    public static class GetCardJob extends Job {

        private String cardId;

        public GetCardJob(String id) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.cardId = id;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetCardRet ret = HugoService.Information().getCard(this.cardId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_CARD, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_CARD, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Sends the shield request for the given card id through the paragraph endpoint and posts a
     * success event with no payload.
     */
    public static class ShieldCardJob extends Job {

        private String cardId;

        public ShieldCardJob(String id) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.cardId = id;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            HugoService.Information().shieldParagraph(this.cardId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SHIELD_CARD));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SHIELD_CARD, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }


    /**
     * Fetches the cards related to one card and posts their data without caching it.
     */
    public static class GetRelatedCardsJob extends Job {

        private String cardId;

        public GetRelatedCardsJob(String id) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.cardId = id;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetRelatedCardsRet ret = HugoService.Information().getRelatedCards(this.cardId);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_RELATED_CARDS, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_RELATED_CARDS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }


    /**
     * Fetches recommended items and caches them. The mode depends on upto: a negative value (the
     * default -1) requests the recommendations for this install's uuid, and a non-negative one
     * loads the general list up to that time for the channel "all".
     */
    public static class GetRecommendationsJob extends Job {

        double upto = -1;

        public GetRecommendationsJob() {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
        }

        public GetRecommendationsJob(double upto) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
            this.upto = upto;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // The same test picks the failure code in shouldReRunOnThrowable, so both outcomes of
            // a run use the same event code.
            if (this.upto < 0) {
                Information.GetInformationListRet ret = HugoService.Information().getRecommendations(SpiritApp.uuid.toString());
                for (com.telrevik.hugo.android.realm.Information info : ret.getData()) {
                    // Both branches flag items as recommended and stamp them with the current
                    // local time before saving. GetInformationListJob never prunes rows flagged
                    // this way.
                    info.setIsRecommended(true);
                    info.setLocalCreatedAt(new Date());
                }

                // This branch passes true as the second save argument and posts the count as
                // payload; the other branch saves with the one-argument form and posts no payload.
                com.telrevik.hugo.android.realm.Information.save(ret.getData(), true);

                int count = 0;
                if (ret.getData() != null) {
                    count = ret.getData().size();
                }

                EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_USER_RECOMMENDATIONS, count));
            } else {
                // For example, upto 1450000000.25 is sent as "1450000000.250", with "all" as the
                // channel.
                Information.GetInformationListRet ret = HugoService.Information().getInformationListUpto(String.format(Locale.US, "%.3f", this.upto), "all");
                for (com.telrevik.hugo.android.realm.Information info : ret.getData()) {
                    info.setIsRecommended(true);
                    info.setLocalCreatedAt(new Date());
                }

                com.telrevik.hugo.android.realm.Information.save(ret.getData());

                EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_INFORMATION_LIST));
            }

        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            if (this.upto < 0) {
                EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_USER_RECOMMENDATIONS, throwable));
            } else {
                EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_LIST, throwable));
            }
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches the hot list, marks every item as hot and caches it, then posts a success with no
     * payload.
     */
    public static class GetHotInformationListJob extends Job {

        public GetHotInformationListJob() {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetInformationListRet ret = HugoService.Information().getHotInformationList();

            for (com.telrevik.hugo.android.realm.Information info : ret.getData()) {
                // The hot flag keeps these rows out of the pruning done by GetInformationListJob
                // on a full refresh.
                info.setIsHot(true);
            }

            com.telrevik.hugo.android.realm.Information.save(ret.getData());

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_HOT_INFORMATION_LIST));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_HOT_INFORMATION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches one page of items recommended for a given item, caches them, and posts the whole
     * response rather than only its data.
     */
    public static class GetInformationRecommendationsJob extends Job {

        private String informationId;
        private int page;

        public GetInformationRecommendationsJob(String informationId, int page) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
            this.informationId = informationId;
            this.page = page;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // The page size is fixed at 6 and page is passed through unchanged.
            Information.GetInformationRecommendationsParams ret = HugoService.Information()
                    .getInformationRecommendations(informationId, page, 6);

            com.telrevik.hugo.android.realm.Information.save(ret.getData());

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_INFORMATION_RECOMMENDATIONS, ret));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_RECOMMENDATIONS, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Loads one item, choosing the endpoint from the type recorded on its cached row, and posts
     * the result.
     */
    public static class GetInformationJob extends Job {

        /**
         * This context opens the Realm instance here, unlike the other jobs, which use the
         * application object.
         */
        private Context context;
        private String informationId;

        public GetInformationJob(Context context, String informationId) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.context = context;
            this.informationId = informationId;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // On the cached path ret starts as an object built from the cached row. That object is
            // what gets posted when the cached type is empty or unrecognised.
            com.telrevik.hugo.android.realm.Information ret;

            Realm realm = Realm.getInstance(this.context);
            com.telrevik.hugo.android.realm.Information cachedInfo = realm.where(com.telrevik.hugo.android.realm.Information.class).equalTo("id", this.informationId).findFirst();

            if (cachedInfo != null) {
                ret = new com.telrevik.hugo.android.realm.Information(cachedInfo);

                String type;

                // informationType takes precedence; type is used only when informationType is
                // empty. A row saved by GetFollowedInformationList with no informationType
                // therefore has type "Card".
                if (!TextUtils.isEmpty(cachedInfo.getInformationType())) {
                    type = cachedInfo.getInformationType();
                }
                else {
                    type = cachedInfo.getType();
                }

                // Closed before the refetch, so a call that throws leaves no instance open.
                realm.close();

                if (!TextUtils.isEmpty(type)) {
                    // "paragraphed" and "Card" use the structured card endpoint, and "normal" and
                    // "Plain" use the plain endpoint. For example, an empty informationType and a
                    // type of "Plain" lead to getInformation. Any other value is logged and the
                    // object built from the cache is posted.
                    switch (type) {
                        case "paragraphed":
                        case "Card":
                            ret = HugoService.Information().getStructuredCardInformation(this.informationId);
                            break;
                        case "normal":
                        case "Plain":
                            ret = HugoService.Information().getInformation(this.informationId);
                            break;
                        default:
                            Timber.e("unknown 'informationType' or 'type': " + type);
                            break;
                    }
                }
            }
            else {
                // With no cached row, the Realm instance is closed first and the item is fetched
                // from the plain endpoint.
                realm.close();
                ret = HugoService.Information().getInformation(this.informationId);
            }

            // The posted object is either a fresh server result or the one built from the cache;
            // nothing is written back to Realm here.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_INFORMATION, ret));
        }

        @Override
        protected void onCancel() {
            // The job queue also calls this after a failure, which shouldReRunOnThrowable has
            // already posted.
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION, throwable));
            return false;
        }
    }

    /**
     * Searches items by query and page and posts the whole response; the results are not cached.
     */
    public static class SearchInformationJob extends Job {
        private String query;
        private int page;

        public SearchInformationJob(String query, int page) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.query = query;
            this.page = page;
        }

        @Override
        public void onAdded() {

        }

        @Override
        public void onRun() throws Throwable {
            // The query and page are wrapped in a params object for the request body, and the
            // reply comes back as the same params type.
            Information.SearchInformationParams ret = HugoService.Information().searchInformations(
                    new Information.SearchInformationParams(query, page));

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.SEARCH_INFORMATION, ret));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.SEARCH_INFORMATION, throwable));
            return false;
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Fetches editor picks for a past time window, caches them as history picks, and posts them.
     */
    public static class GetHistoryEditorPickListJob extends Job {

        double from = -1;
        double upto = -1;

        public GetHistoryEditorPickListJob(Date from, Date upto) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            // Dates become seconds with millisecond fractions, for example 1450000000123 ms gives
            // 1450000000.123. A null date becomes -1.
            this.from = (from != null) ? from.getTime() / 1000.0 : -1;
            this.upto = (upto != null) ? upto.getTime() / 1000.0 : -1;
        }

        public GetHistoryEditorPickListJob(Date upto) {
            this(null, upto);
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetInformationListRet ret;

            // A negative from, which comes from a null start date, uses the variant that sends
            // only the upper bound.
            if (this.from < 0) {
                ret = HugoService.Information().getHistoryEditorPickList("app", String.format(Locale.US, "%.3f", this.upto));
            }
            else {
                ret = HugoService.Information().getHistoryEditorPickList("app", String.format(Locale.US, "%.3f", this.from), String.format(Locale.US, "%.3f", this.upto));
            }

            // History picks are saved through their own method, apart from the latest picks that
            // GetLatestEditorPickListJob refreshes.
            com.telrevik.hugo.android.realm.Information.saveHistoryEditorPicks(ret.getData());

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_HISTORY_EDITOR_PICK_LIST, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_HISTORY_EDITOR_PICK_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches the latest editor picks, replaces the cached latest picks, then posts the list.
     */
    public static class GetLatestEditorPickListJob extends Job {

        public GetLatestEditorPickListJob() {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetInformationListRet ret = HugoService.Information().getLatestEditorPickList();

            com.telrevik.hugo.android.realm.Information.refreshCachedLatestEditorPicks(ret.getData());

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_LATEST_EDITOR_PICK_LIST, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_LATEST_EDITOR_PICK_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches the editor picks for a single day and posts them without caching.
     */
    public static class GetHistoryDayEditorPickListJob extends Job {

        Date date;

        public GetHistoryDayEditorPickListJob(Date date) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.date = date;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            // The Calendar uses the device's default time zone, so the day is taken from local
            // time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // The month is zero-based in Calendar, hence the +1, and no part is zero-padded; the
            // fifth day of March is sent as year-3-5.
            String day = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

            // The day goes to the daily list endpoint with the fixed arguments "app" and
            // "multiple".
            Information.GetInformationListRet ret = HugoService.Information().getDailyInformationList("app", "multiple", day);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST, ret.getData()));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_HISTORY_DAY_EDITOR_PICK_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }

    /**
     * Fetches a page of one channel's list, tags and caches the items, and on a full refresh
     * prunes older cached rows.
     */
    public static class GetInformationListJob extends Job {

        boolean getLatest = true;
        /**
         * Only one of from and upto is set, depending on getLatest; the other keeps its default of
         * 0.
         */
        double from, upto;
        String channelId;

        /**
         * When fetching the latest list, a start time that does not lie today
         * is dropped and the list is fetched from scratch.
         */
        public GetInformationListJob(boolean getLatest, double time, String channelId) {
            super(new Params(Jobs.JOBS_GROUP_CONTENT_PRIORITY).groupBy(Jobs.JOBS_GROUP_CONTENT));

            this.getLatest = getLatest;

            if (getLatest) {
                from = time;

                // The seconds value is turned into milliseconds, for example 1450000000.5 becomes
                // 1450000000500. When DateUtils.isToday is false for that instant, from becomes
                // -1. onRun treats -1 as a full refresh.
                Date fromDate = new Date((long) (from * 1000));
                if (!DateUtils.isToday(fromDate)) {
                    from = -1;
                }
            } else {
                upto = time;
            }

            this.channelId = channelId;
        }

        public GetInformationListJob(double from, String channelId) {
            // Shorthand for fetching newer items from a start time.
            this(true, from, channelId);
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() throws Throwable {
            Information.GetInformationListRet ret;

            if (getLatest) {
                // Only a positive from is sent as the start point; zero or negative fetches the
                // channel's list from its start.
                if (from > 0) {
                    ret = HugoService.Information().getInformationList(String.format(Locale.US, "%.3f", from), this.channelId);
                } else {
                    ret = HugoService.Information().getInformationList(this.channelId);
                }
            } else {
                ret = HugoService.Information().getInformationListUpto(String.format(Locale.US, "%.3f", upto), this.channelId);
            }

            List<com.telrevik.hugo.android.realm.Information> informationList = ret.getData();

            for (com.telrevik.hugo.android.realm.Information info : informationList) {
                // Each item is tagged with this job's channel before saving, overwriting any
                // channel ids the server sent.
                info.setChannelIds(this.channelId);
            }

            // getLatest is passed through to save, so newer pages and older pages can be stored
            // differently.
            com.telrevik.hugo.android.realm.Information.save(informationList, getLatest);

            // Pruning runs only when from was dropped to a negative value, that is, on a full
            // refresh of the latest list. A zero from skips it.
            if (getLatest && from < 0) {
                Date earliestDate = null;

                if (informationList != null && informationList.size() > 0) {
                    // The last element is treated as the earliest item of the list.
                    earliestDate = informationList.get(informationList.size() - 1).getPublishedAt();
                }

                if (earliestDate != null) {
                    Realm realm = Realm.getInstance(SpiritApp.getSpirit());

                    realm.beginTransaction();

                    // The query does not filter by channel, so rows from every channel published
                    // before that time go. Hot and recommended rows are kept. For example, if the
                    // last item was published at 09:00, cached plain items from before 09:00 are
                    // removed.
                    RealmResults<com.telrevik.hugo.android.realm.Information> infoToDelete =
                            realm.where(com.telrevik.hugo.android.realm.Information.class).lessThan("publishedAt", earliestDate)
                                    .equalTo("isHot", false).equalTo("isRecommended", false).findAll();

                    // clear on these results deletes the matched objects from Realm, which is why
                    // it runs inside the open transaction.
                    infoToDelete.clear();

                    realm.commitTransaction();
                    realm.close();
                }
            }

            // Success carries no payload; subscribers read the refreshed list from Realm.
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.GET_INFORMATION_LIST));
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_INFORMATION_LIST, throwable));
            return false;
        }

        @Override
        protected void onCancel() {
        }
    }
}
