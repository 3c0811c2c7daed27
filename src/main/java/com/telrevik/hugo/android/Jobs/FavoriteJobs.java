/*
 * Runs each favorites operation as a background job on the priority job queue. In onRun a job
 * calls the remote favorites service, copies the result into the local Realm Favorite store, and
 * then posts the outcome on the default EventBus, tagged with a HugoEvents code. Every job here
 * uses the content group and its priority, so the queue runs them one after another instead of
 * concurrently. Failures go through shouldReRunOnThrowable, which posts a JobFailure with the same
 * code and returns false, so no job is retried. The small subclasses only fix the type string sent
 * to the server.
 */
package com.telrevik.hugo.android.Jobs;

import com.telrevik.hugo.android.net.retrofit.Favorite;
import com.telrevik.hugo.android.net.retrofit.HugoService;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteJobs extends Jobs
{
    /**
     * Adds one favorite. idType names the server field that id fills, as set by the two subclasses
     * below.
     */
    static public class AddFavoriteJob extends Job
    {
        String idType;
        String id;

        public AddFavoriteJob(String idType, String id)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.idType = idType;
            this.id = id;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            Favorite.FavoriteParams params = new Favorite.FavoriteParams(idType, id);
            Favorite.FavoriteParams ret = HugoService.Favorite().addFavorite(params);
            // The store gets the favorite the server sends back, not the request, so the local
            // copy carries whatever fields the server fills in. The save runs before the success
            // event, so listeners can read the row back from the store.
            com.telrevik.hugo.android.realm.Favorite.save(ret.favorite);

            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.ADD_FAVORITE, ret.favorite));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            // The queue calls this hook with the thrown error, which is why the failure event is
            // posted here. Returning false tells the queue to drop the job rather than retry it.
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.ADD_FAVORITE, throwable));
            return false;
        }

        @Override protected void onCancel()
        {
        }
    }

    static public class AddCardFavoriteJob extends AddFavoriteJob
    {
        public AddCardFavoriteJob(String cardid)
        {
            super("paragraph_id", cardid);
        }
    }

    static public class AddInformationFavoriteJob extends AddFavoriteJob
    {
        public AddInformationFavoriteJob(String informationId)
        {
            super("information_id", informationId);
        }
    }

    static public class DeleteFavoriteJob extends Job
    {
        /**
         * Holds every id to delete in one request. The single-id constructor builds a fresh
         * ArrayList so that its add call has a list to add to.
         */
        private List<String> ids;

        public DeleteFavoriteJob(String id)
        {
            this(new ArrayList<String>());
            ids.add(id);
        }

        public DeleteFavoriteJob(List<String> ids)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.ids = ids;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            HugoService.Favorite().deleteFavorites(new Favorite.FavoritesParams(ids));
            // Local rows are removed only after the server call returns without throwing, so a
            // failed request leaves the store as it was.
            com.telrevik.hugo.android.realm.Favorite.delete(ids);
            EventBus.getDefault().post(new JobEvents.JobSuccess<>(HugoEvents.DELETE_FAVORITE, ids));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.DELETE_FAVORITE, throwable));
            return false;
        }

        @Override protected void onCancel()
        {
        }
    }

    /**
     * Fetches favorites of one type and saves them. getLatest and time decide which request is
     * made. time is in the same fractional-seconds form the paging loop derives from createdAt,
     * and a negative time means no time was given.
     */
    static public class GetFavoritesJob extends Job
    {
        /**
         * Payload of the success event: the type and getLatest flag the job ran with, plus the
         * count from the last server response.
         */
        public class Results
        {
            public String type;
            public boolean getLatest;
            public int count;

            public Results(String type, boolean getLatest, int count)
            {
                this.type = type;
                this.getLatest = getLatest;
                this.count = count;
            }
        }

        private String type;
        private boolean getLatest;
        private double time;

        public GetFavoritesJob(String type)
        {
            // A time of -1 selects the full paging branch in onRun.
            this(type, true, -1);
        }

        public GetFavoritesJob(String type, double time)
        {
            this(type, true, time);
        }

        public GetFavoritesJob(String type, boolean getLatest, double time)
        {
            super(new Params(JOBS_GROUP_CONTENT_PRIORITY).groupBy(JOBS_GROUP_CONTENT));
            this.type = type;
            this.getLatest = getLatest;
            this.time = time;
        }

        @Override public void onAdded()
        {
        }

        @Override public void onRun() throws Throwable
        {
            Favorite.FavoritesParams ret = null;

            // There are three cases. getLatest with a time of 0 or more asks for favorites
            // relative to that time. Any negative time pages through everything, whatever
            // getLatest is. Otherwise getLatest is false with a non-negative time, and only the
            // up-to request is made. Locale.US keeps a decimal point in "%.3f", so 12.5 becomes
            // "12.500".
            if (getLatest && time >= 0)
            {
                ret = HugoService.Favorite().getFavorites(type, String.format(Locale.US, "%.3f", time));
                com.telrevik.hugo.android.realm.Favorite.save(ret.getFavoriteList());
            }
            else if (time < 0)
            {
                // Page backwards through all favorites until the server returns an empty list
                ret = HugoService.Favorite().getFavorites(type);
                // A null or empty list ends the loop. That includes the first response, in which
                // case nothing is saved.
                while (ret.getFavoriteList() != null && ret.getFavoriteList().size() > 0)
                {
                    com.telrevik.hugo.android.realm.Favorite.save(ret.getFavoriteList());
                    com.telrevik.hugo.android.realm.Favorite lastItem = ret.getFavoriteList()
                                                                       .get(ret.getFavoriteList().size() - 1);
                    // createdAt milliseconds become fractional seconds: 1500000000123 ms gives
                    // 1500000000.123, sent as "1500000000.123". Each request therefore continues
                    // from the last item of the current page.
                    double lastItemTime = (lastItem.getCreatedAt().getTime() / 1000.0);
                    ret = HugoService.Favorite().getFavoritesUpto(type, String.format(Locale.US, "%.3f", lastItemTime));
                }
            }
            else
            {
                ret = HugoService.Favorite().getFavoritesUpto(type, String.format(Locale.US, "%.3f", time));
                com.telrevik.hugo.android.realm.Favorite.save(ret.getFavoriteList());
            }

            // In the paging branch, ret is the final, empty-list response, so the count comes from
            // that page. count stays 0 only if ret is null.
            int count = 0;
            if (ret != null)
            {
                count = ret.getCount();
            }
            EventBus.getDefault()
                    .post(new JobEvents.JobSuccess<>(HugoEvents.GET_FAVORITES_LIST, new Results(type, getLatest, count)));
        }

        @Override protected boolean shouldReRunOnThrowable(Throwable throwable)
        {
            EventBus.getDefault().post(new JobEvents.JobFailure(HugoEvents.GET_FAVORITES_LIST, throwable));
            return false;
        }

        @Override protected void onCancel()
        {

        }
    }

    /**
     * The three subclasses fix the type string to "All", "Information" or "Paragraph" and forward
     * the rest of their constructor arguments unchanged.
     */
    static public class GetAllFavoritesJob extends GetFavoritesJob
    {
        public GetAllFavoritesJob()
        {
            super("All");
        }

        public GetAllFavoritesJob(double time)
        {
            super("All", time);
        }

        public GetAllFavoritesJob(boolean getLatest, double time)
        {
            super("All", getLatest, time);
        }
    }

    static public class GetInformationFavoritesJob extends GetFavoritesJob
    {
        public GetInformationFavoritesJob()
        {
            super("Information");
        }

        public GetInformationFavoritesJob(double time)
        {
            super("Information", time);
        }

        public GetInformationFavoritesJob(boolean getLatest, double time)
        {
            super("Information", getLatest, time);
        }
    }

    static public class GetCardFavoritesJob extends GetFavoritesJob
    {
        public GetCardFavoritesJob()
        {
            super("Paragraph");
        }

        public GetCardFavoritesJob(double time)
        {
            super("Paragraph", time);
        }

        public GetCardFavoritesJob(boolean getLatest, double time)
        {
            super("Paragraph", getLatest, time);
        }
    }
}
