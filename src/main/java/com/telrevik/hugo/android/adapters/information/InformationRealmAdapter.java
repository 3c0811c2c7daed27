/*
 * Shows a list of Information records from Realm results in a RecyclerView, choosing per row
 * between a plain item, a headline with a large image, a thumbnail item and an optional top
 * carousel. When the pager is on, position 0 is held for the carousel, so `shift` offsets every
 * position before it reaches the wrapped results; `getItem`, `getItemCount` and `getItemViewType`
 * all depend on that offset. `onCreateViewHolder` inflates a layout per view type, and
 * `onBindViewHolder` fills it from the record. Each bound row stores its record as the view tag,
 * which `onClick` reads to open the article.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.FocusMapView;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.ThemeUtils;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

import timber.log.Timber;

public class InformationRealmAdapter extends RealmRecyclerViewAdapter<Information> {

    /**
     * Highest position animated so far; starting at -1 means the first position past the threshold
     * animates.
     */
    private int lastPosition = -1;
    /**
     * Size in pixels passed to Glide for the round source icons.
     */
    private int roundIconSize = 50;
    private boolean hasPager = false;
    /**
     * Number of leading positions that are not backed by the results: 1 when the carousel is
     * shown, 0 otherwise.
     */
    private int shift = 0;
    /**
     * Records for the carousel, loaded once in the constructor and handed to the carousel view
     * when it is created.
     */
    private RealmResults<Information> topPagerResults;
    /**
     * Feed type. 4 shows visit counts on item rows, and 3 allows thumbnail rows.
     */
    private int type;

    public InformationRealmAdapter(Context context, RealmResults<Information> results, boolean hasPager, int type) {
        super(context, results);
        this.hasPager = hasPager;
        if (hasPager) {
            // The carousel takes records whose appThumbnail contains "http" and that were created
            // after now minus 10,800,000 ms (3 hours), newest first.
            long now = (new Date()).getTime();
            Date _3_hours_ago = new Date(now - 3 * 60 * 60 * 1000);

            Realm realm = Realm.getInstance(context);
            topPagerResults = realm.where(Information.class)
                    .contains("appThumbnail", "http")
                    .greaterThan("createdAt", _3_hours_ago)
                    .findAllSorted("createdAt", false);
            realm.close();
            // Reserves position 0 for the carousel.
            shift = 1;
        }
        this.type = type;
    }

    public InformationRealmAdapter(Context context, RealmResults<Information> results, int type) {
        this(context, results, false, type);
    }

    /**
     * Runs the slide-in animation only for positions below the first screenful (greater than shift
     * + 5) that are newer than any animated before. Scrolling back up therefore never replays it.
     * With the pager on, position 6 is not animated but position 7 is.
     */
    private void setAnimation(View viewToAnimate, int position) {
        //we don't care about animating if the view is already on space
        if (position > lastPosition && position > shift + 5) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any running slide-in so that a recycled view does not carry it into its next
        // position.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public Information getItem(int position) {
        // Returns null for the carousel slot. Otherwise it subtracts shift, so with the pager on,
        // position 3 reads record 2 of the results.
        if (position < shift) { // for top pager
            return null;
        } else {
            return realmBaseAdapter.getItem(position - shift);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the carousel slot to the record count, so an empty result set with the pager on
        // still yields one row.
        return realmBaseAdapter.getCount() + shift;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View itemView;
        switch (viewType) {
            case InformationPrimes.VIEW_ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_item, parent, false);
                vh = new InformationPrimes.ItemViewHolder(itemView);
                break;
            case InformationPrimes.VIEW_HEADLINE:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_headlines, parent, false);
                vh = new InformationPrimes.HeadlineViewHolder(itemView);
                break;
            case InformationPrimes.VIEW_THUMBNAIL_ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_item_thumbnail, parent, false);
                vh = new InformationPrimes.ThumbnailItemViewHolder(itemView);
                break;
            case InformationPrimes.VIEW_ITEM_TOP_PAGER:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_item_focusmapview, parent, false);
                vh = new InformationPrimes.TopBannerHolder(itemView);

                // The carousel layout's root is the FocusMapView itself. It receives its data and
                // starts playing only here at creation, not on bind.
                FocusMapView focusMapView = (FocusMapView) itemView;
                focusMapView.setFocusMapData(topPagerResults);
                focusMapView.startPlayFocusMap();
                break;
        }
        // Carousel rows get no click listener. All other rows route clicks to onClick, which
        // relies on the tag set in onBindViewHolder.
        if (null != vh && viewType != InformationPrimes.VIEW_ITEM_TOP_PAGER)
            vh.itemView.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // This is null for the carousel position. The switch has no carousel case, so null is only
        // touched by the guarded block after it.
        Information article = getItem(position);
        // These hold whichever title and summary views the row has, so the colour rule after the
        // switch can apply to every type. Headline rows set only a title.
        TextView wholeTitle = null, wholeSummary = null;
        switch (getItemViewType(position)) {
            case InformationPrimes.VIEW_ITEM:
                InformationPrimes.ItemViewHolder viewHolder = (InformationPrimes.ItemViewHolder) vh;

                wholeTitle = viewHolder.title;
                wholeSummary = viewHolder.summary;

                viewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                viewHolder.origin.setText(Information.getOriginalSourceDefault(context, article.getOriginWebsite()));
                viewHolder.title.setText(article.getTitle());
                viewHolder.summary.setText(article.getSummary());
                viewHolder.label.setText(article.getKeyWord());
                // The visit-count view is hidden for every type but 4, where it shows the count
                // followed by a fixed suffix.
                if (type != 4)
                    viewHolder.visitCounts.setVisibility(View.GONE);
                else
                    viewHolder.visitCounts.setText(article.getVisit() + "次阅读");

                if (article.getHadBeenRead()) {
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.lighter_grey_2));
                    viewHolder.summary.setTextColor(context.getResources().getColor(R.color.lighter_grey_3));
                } else {
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    viewHolder.summary.setTextColor(context.getResources().getColor(R.color.light_grey_2));
                }

                // Picks the source icon by originWebsite. If Glide throws, the default drawable is
                // loaded instead.
                try {
                    Glide.with(context).load(InformationPrimes.originIconsMap.get(article.getOriginWebsite())).override(roundIconSize, roundIconSize).into(viewHolder.originIcon);
                } catch (Exception e1) {
                    Glide.with(context).load(R.drawable.light_dtcaijing).override(roundIconSize, roundIconSize).into(viewHolder.originIcon);
                }
                break;
            case InformationPrimes.VIEW_HEADLINE:
                InformationPrimes.HeadlineViewHolder headlineViewHolder = (InformationPrimes.HeadlineViewHolder) vh;

                wholeTitle = headlineViewHolder.title;

                headlineViewHolder.title.setText(article.getTitle());
                headlineViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                headlineViewHolder.label.setText(article.getKeyWord());
                // Asks the server for an image at 40% of the screen width and 40% of 200 dp, and
                // decodes it at 60%. With a 1080 px screen at density 3, the url requests
                // w/432/h/240 and Glide overrides to 648 x 360.
                int screen_width = WindowUtils.getWindowSize(context)[0];
                int picture_height = DisplayUtil.dpToPx(context, 200);
                String url = article.getAppThumbnail() + "?imageView2/1/w/" + (int) (screen_width * 0.4) + "/h/" + (int) (picture_height * 0.4);
                Glide.with(context)
                        .load(url)
                        .override((int) (screen_width * 0.6), (int) (0.6 * picture_height))
                        .error(R.drawable.image_loading_placeholder)
                        .placeholder(R.drawable.image_loading_placeholder)
                        .into(headlineViewHolder.image);
                break;
            case InformationPrimes.VIEW_THUMBNAIL_ITEM:
                InformationPrimes.ThumbnailItemViewHolder thumbnailItemViewHolder = (InformationPrimes.ThumbnailItemViewHolder) vh;
                thumbnailItemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));

                wholeTitle = thumbnailItemViewHolder.title;
                wholeSummary = thumbnailItemViewHolder.summary;
                String currentOrigin = Information.getOriginalSourceDefault(context, article.getOriginWebsite());
                thumbnailItemViewHolder.origin.setText(currentOrigin);
                thumbnailItemViewHolder.summary.setText(article.getSummary());
                thumbnailItemViewHolder.title.setText(article.getTitle());
                thumbnailItemViewHolder.label.setText(article.getKeyWord());
                if (type != 4)
                    thumbnailItemViewHolder.visitCounts.setVisibility(View.GONE);
                else
                    thumbnailItemViewHolder.visitCounts.setText(article.getVisit() + "次阅读");

                // A fixed 150 x 150 server-side crop is requested, then decoded to 84 dp square.
                Timber.d("Thumbnail url=" + article.getThumbnail() + "?imageView2/1/w/150/h/150");
                Glide.with(context).load(article.getThumbnail() + "?imageView2/1/w/150/h/150")
                        .override(DisplayUtil.dpToPx(context, 84), DisplayUtil.dpToPx(context, 84))
                        .centerCrop()
                        .error(R.drawable.image_loading_placeholder)
                        .placeholder(R.drawable.image_loading_placeholder)
                        .into(thumbnailItemViewHolder.thumbnail);

                thumbnailItemViewHolder.title.setTextSize(16f);

                if (article.getHadBeenRead()) {
                    thumbnailItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.lighter_grey_2));
                    thumbnailItemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.lighter_grey_3));
                    // Read articles get the holder's colour filter. Unread ones clear it, which is
                    // needed because recycled holders may still carry the filter from a read
                    // article.
                    thumbnailItemViewHolder.thumbnail.setColorFilter(thumbnailItemViewHolder.filter);
                } else {
                    thumbnailItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    thumbnailItemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.light_grey_2));
                    thumbnailItemViewHolder.thumbnail.setColorFilter(null);
                }

                try {
                    Glide.with(context).load(InformationPrimes.originIconsMap.get(article.getOriginWebsite())).override(roundIconSize, roundIconSize).into(thumbnailItemViewHolder.originIcon);
                } catch (Exception e1) {
                    Glide.with(context).load(R.drawable.light_dtcaijing).override(roundIconSize, roundIconSize).into(thumbnailItemViewHolder.originIcon);
                }
                break;
        }
        // Runs after the switch, so these colours replace the per-type ones set above. Read
        // articles turn light grey, and the rest take the theme's primary text colour.
        if (null != article) {
            if (null != wholeTitle)
                wholeTitle.setTextColor(article.getHadBeenRead() ? context.getResources().getColor(R.color.light_grey) : ThemeUtils.getThemeAttrColor(context, android.R.attr.textColorPrimary));
            if (null != wholeSummary)
                wholeSummary.setTextColor(article.getHadBeenRead() ? context.getResources().getColor(R.color.light_grey) : ThemeUtils.getThemeAttrColor(context, android.R.attr.textColorPrimary));
        }
        // The tag is what onClick later reads. For the carousel row it is null.
        vh.itemView.setTag(article);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Slide-in animations are applied only on KitKat and later.
        boolean animationReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (animationReady) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. The carousel slot comes first. Next come editor picks or banner
        // records that have an appThumbnail. Then, only when type is 3, records with a thumbnail.
        // Everything else is a plain item. For example, a banner record with both images becomes a
        // headline even in type 3.
        if (hasPager && position < shift)
            return InformationPrimes.VIEW_ITEM_TOP_PAGER;
        else if ((getItem(position).getEditorPick() || getItem(position).getShowBanner()) && !TextUtils.isEmpty(getItem(position).getAppThumbnail()))
            return InformationPrimes.VIEW_HEADLINE;
        else if (!TextUtils.isEmpty(getItem(position).getThumbnail()) && type == 3)
            return InformationPrimes.VIEW_THUMBNAIL_ITEM;
        else
            return InformationPrimes.VIEW_ITEM;
    }

    @Override
    public void onClick(View view) {
        // Reads the record stored by onBindViewHolder and hands it to Utils to open the matching
        // screen.
        Information article = (Information) view.getTag();
        Utils.startActivityOfArticleType(context, article);
    }
}
