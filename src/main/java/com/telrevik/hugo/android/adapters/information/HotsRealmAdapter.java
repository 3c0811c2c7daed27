/*
 * Feeds a RecyclerView of Information articles from Realm results, picking one of five row layouts
 * per article from its editor-pick flag, whether it has an app thumbnail and whether its keyword
 * is empty. getItemViewType makes that choice, onCreateViewHolder inflates the matching layout and
 * holder and registers the adapter as the row's click listener, and onBindViewHolder fills the
 * views, greys read articles and stores the article as the row's tag. onClick reads that tag back
 * to open the article, so every bind must set it. On KitKat and later a slide-in animation runs
 * when rows beyond position 5 are attached, and it is cleared on detach; lastPosition is the state
 * those calls share.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.RoundedTransformation;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.RealmResults;

import timber.log.Timber;

public class HotsRealmAdapter extends RealmRecyclerViewAdapter<Information> {
    /**
     * View type ids returned by getItemViewType and dispatched on by both onCreateViewHolder and
     * onBindViewHolder, so the ids must stay distinct and each returned id needs a case in both
     * switches.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_HEADLINE = 1;
    public static final int VIEW_THUMBNAIL_ITEM = 2;
    public static final int VIEW_ITEM_EDIT = 3;
    public static final int VIEW_ITEM_PHOTO = 4;
    public static final int VIEW_ITEM_NOLABEL = 5;

    /**
     * Highest position that has played the slide-in animation. It starts at -1 so the first
     * qualifying position animates, and it only grows, so rows scrolled back into view are not
     * animated again.
     */
    private int lastPosition = -1;
    /**
     * Edge size handed to Glide's override for origin icons; Glide reads it as pixels, and unlike
     * the 84 used for thumbnails it is not converted from dp.
     */
    private int roundIconSize = 50;

    public HotsRealmAdapter(Context context, RealmResults<Information> realmResults) {
        super(context, realmResults);
    }

    /**
     * Plays the bottom-in animation only for positions above both lastPosition and 5, then raises
     * lastPosition to that position. Example: with lastPosition at -1, attaching position 3 does
     * nothing and leaves -1; attaching 6 animates and sets 6; a later attach of 4 or 6 does
     * nothing, while 7 animates and sets 7.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition && position > 5) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        // Stops an unfinished slide-in so the view does not carry it into its next use after being
        // recycled.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Inflates one layout per view type. The holder class created here must be the one
     * onBindViewHolder casts to for the same type, or the cast there throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_item, parent, false);
                viewHolder = new ItemViewHolder(itemView);
                break;
            case VIEW_THUMBNAIL_ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_list_item_thumbnail, parent, false);
                viewHolder = new ThumbnailItemViewHolder(itemView);
                break;
            case VIEW_ITEM_EDIT:
                itemView = LayoutInflater.from(context).inflate(R.layout.editorpick_item, parent, false);
                viewHolder = new ItemViewEditHolder(itemView);
                break;
            case VIEW_ITEM_PHOTO:
                itemView = LayoutInflater.from(context).inflate(R.layout.editorpick_photo_item, parent, false);
                viewHolder = new ItemPhotoViewHolder(itemView);
                break;
            case VIEW_ITEM_NOLABEL:
                itemView = LayoutInflater.from(context).inflate(R.layout.editorpick_nolaber_item, parent, false);
                viewHolder = new ItemViewNoLabelHolder(itemView);
                break;
        }

        // The adapter itself receives clicks for every row; onClick finds the article through the
        // tag that onBindViewHolder sets on this same itemView.
        if (viewHolder != null) {
            viewHolder.itemView.setOnClickListener(this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The article is fetched once, and the type is recomputed for the same position, so the
        // cast in each case matches the holder that onCreateViewHolder built for that type.
        Information article = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_ITEM: {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                itemViewHolder.origin.setText(Information.getOriginalSourceDefault(context, article.getOriginWebsite()));
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.label.setText(article.getKeyWord());
                // The visit count is joined with a fixed text suffix through string concatenation,
                // so the number appears in its plain Java string form.
                itemViewHolder.visitCounts.setText(article.getVisit()+"次阅读");
                // Both branches set colours because holders are reused; setting only the read
                // colours would leave a later unread article in the same view greyed.
                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                }

                // Looks up the icon by the article's origin website in
                // InformationPrimes.originIconsMap; if the lookup or the Glide call throws, the
                // bundled drawable is loaded into the same view at the same size instead.
                try {
                    Glide.with(context).load(InformationPrimes.originIconsMap.get(article.getOriginWebsite()))
                            .override(roundIconSize, roundIconSize)
                            .into(itemViewHolder.originIcon);
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.light_dtcaijing)
                            .override(roundIconSize, roundIconSize)
                            .into(itemViewHolder.originIcon);
                }
                break;
            }
            case VIEW_THUMBNAIL_ITEM: {
                final ThumbnailItemViewHolder itemViewHolder = (ThumbnailItemViewHolder) holder;
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                String origin = Information.getOriginalSourceDefault(context, article.getOriginWebsite());
                itemViewHolder.origin.setText(origin);
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.label.setText(article.getKeyWord());
                itemViewHolder.visitCounts.setText(article.getVisit()+"次阅读");

                Timber.d("Thumbnail url="+article.getAppThumbnail()+"?imageView2/1/w/150/h/150");
                // The query suffix is added to getAppThumbnail(), the field that selected this
                // layout. The decode size is fixed at 84 dp square, and centerCrop fills it.
                Glide.with(context).load(article.getAppThumbnail()+"?imageView2/1/w/150/h/150")
                        .override(DisplayUtil.dpToPx(context, 84),DisplayUtil.dpToPx(context, 84))
                        .centerCrop()
                        .error(R.drawable.image_loading_placeholder)
                        .placeholder(R.drawable.image_loading_placeholder)
                        .into(itemViewHolder.thumbnail);

                // Title size is set again on each bind, in scaled pixels, which is the unit
                // TextView.setTextSize uses by default.
                itemViewHolder.title.setTextSize(16);
                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                    // Read articles get the holder's zero-saturation filter, so the thumbnail
                    // draws in greyscale while keeping its image.
                    itemViewHolder.thumbnail.setColorFilter(itemViewHolder.filter);
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                    // Unread rows clear the grey filter left on the recycled thumbnail.
                    itemViewHolder.thumbnail.setColorFilter(null);
                }

                // Same origin-icon lookup and fallback as the plain item layout, at roundIconSize
                // on both sides.
                try {
                    Glide.with(context).load(InformationPrimes.originIconsMap.get(article.getOriginWebsite()))
                            .override(roundIconSize, roundIconSize)
                            .into(itemViewHolder.originIcon);
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.light_dtcaijing)
                            .override(roundIconSize, roundIconSize)
                            .into(itemViewHolder.originIcon);
                }
                break;
            }
            case VIEW_ITEM_EDIT: {
                final ItemViewEditHolder itemViewHolder = (ItemViewEditHolder) holder;
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.label.setText(article.getKeyWord());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                // The category is both the subject text and the key for its colour; the value from
                // InformationPrimes.getCategoryColor is passed to getColor, so it must be a colour
                // resource id.
                itemViewHolder.subject.setText(article.getCategory());
                itemViewHolder.subject.setTextColor(context.getResources().getColor(InformationPrimes.getCategoryColor(article.getCategory())));
                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                }
                break;
            }
            // The no-label layout has no label, subject, icon or visit views, so only title,
            // summary, date and the read colours are bound.
            case VIEW_ITEM_NOLABEL: {
                final ItemViewNoLabelHolder itemViewHolder = (ItemViewNoLabelHolder) holder;
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));

                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                }
                break;
            }
            case VIEW_ITEM_PHOTO: {
                final ItemPhotoViewHolder itemViewHolder = (ItemPhotoViewHolder) holder;
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.label.setText(article.getKeyWord());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                itemViewHolder.subject.setText(article.getCategory());
                itemViewHolder.subject
                        .setTextColor(context.getResources().getColor(InformationPrimes.getCategoryColor(article.getCategory())));

                // Only the first element of the returned size array is used, for both sides of the
                // requested image and for both sides of the decode size.
                int[] whInfo = WindowUtils.getWindowSize(context);

                // Builds the image address through EditorPickRealmAdapter's helper from the same
                // appThumbnail that selected this layout, asking for a square with the first
                // window dimension as its side.
                String url = EditorPickRealmAdapter.getBluredCenterCroppedImageUrl(article.getAppThumbnail(),
                        whInfo[0], whInfo[0]);
                // From Lollipop up the decode is capped at 60 percent of that dimension on each
                // side, with the product truncated to int: 1080 gives 648 by 648, 1079 gives 647
                // by 647. Earlier versions instead apply RoundedTransformation and fitCenter with
                // no size cap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Glide.with(context)
                            .load(url)
                            .override((int) (whInfo[0] * 0.6), (int) (whInfo[0] * 0.6))
                            .error(R.drawable.image_loading_placeholder_ep)
                            .placeholder(R.drawable.image_loading_placeholder_ep)
                            .into(itemViewHolder.background);
                } else {
                    Glide.with(context)
                            .load(url)
                            .error(R.drawable.image_loading_placeholder_ep)
                            .placeholder(R.drawable.image_loading_placeholder_ep)
                            .transform(new RoundedTransformation(context, 14, 0))
                            .fitCenter()
                            .into(itemViewHolder.background);
                }

                // Read photos dim the label to white_70 and grey the background image, while the
                // unread branch restores a white label and removes the filter, so a recycled
                // holder never keeps the previous article's state.
                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                    itemViewHolder.label.setTextColor(context.getResources().getColor(R.color.white_70));
                    itemViewHolder.background.setColorFilter(itemViewHolder.filter);
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                    // Unread rows clear the grey filter left on the recycled background view.
                    itemViewHolder.background.setColorFilter(null);
                    itemViewHolder.label.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
        // The tag is set after the switch for every view type, replacing the previous article on a
        // recycled view, so onClick opens the article the row currently shows.
        holder.itemView.setTag(article);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Animation on attach is limited to KitKat and later; below that rows appear without it
        // and lastPosition stays at -1.
        boolean animationReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (animationReady) {
            // The holder's current position is what setAnimation compares against lastPosition and
            // the fixed threshold of 5.
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Decision order: an editor pick with an empty keyword is always VIEW_ITEM_NOLABEL; a non-pick
     * is VIEW_THUMBNAIL_ITEM with a thumbnail and VIEW_ITEM without one, whatever its keyword; an
     * editor pick with a keyword is VIEW_ITEM_PHOTO with a thumbnail and falls through to
     * VIEW_ITEM_EDIT without. Example: pick true, keyword set, thumbnail empty fails every test
     * and returns VIEW_ITEM_EDIT.
     */
    @Override
    public int getItemViewType(int position) {
        boolean isEditor = getItem(position).getEditorPick();
        String appThumbnail = getItem(position).getAppThumbnail();
        boolean isLabelEmpty = TextUtils.isEmpty(getItem(position).getKeyWord());

        return isEditor && isLabelEmpty ? VIEW_ITEM_NOLABEL : !isEditor && !TextUtils.isEmpty(appThumbnail) ? VIEW_THUMBNAIL_ITEM : !isEditor && TextUtils.isEmpty(appThumbnail) ? VIEW_ITEM : isEditor && !TextUtils.isEmpty(appThumbnail) && !isLabelEmpty ? VIEW_ITEM_PHOTO : VIEW_ITEM_EDIT;

    }

    @Override
    public void onClick(View v) {
        // The view's tag must be the Information stored by onBindViewHolder; the article is handed
        // as is to Utils.startActivityOfArticleType.
        Information article = (Information) v.getTag();
        Utils.startActivityOfArticleType(context, article);
    }

    /**
     * Views of the plain non-pick row without a thumbnail, looked up once when the layout is
     * inflated so binding does no view searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;

        public ItemViewHolder(View itemView) {
            super(itemView);
            originIcon = (ImageView) itemView.findViewById(R.id.origin_icon);
            origin = (TextView) itemView.findViewById(R.id.origin);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            label = (TextView) itemView.findViewById(R.id.label);
            visitCounts = (TextView) itemView.findViewById(R.id.visitCounts);
        }
    }

    /**
     * Holder for editor picks that have a keyword but no thumbnail; subject shows the category in
     * its category colour.
     */
    public static class ItemViewEditHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView label;
        public TextView summary;
        public TextView subject;

        public ItemViewEditHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            label = (TextView) itemView.findViewById(R.id.editorlabel);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);
            subject = (TextView) itemView.findViewById(R.id.editorsubject);


        }
    }

    /**
     * Holder for editor picks with an empty keyword, so its layout is read only for title, date
     * and summary.
     */
    public static class ItemViewNoLabelHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView summary;

        public ItemViewNoLabelHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);


        }
    }


    /**
     * Holder for editor picks with both a keyword and a thumbnail; background receives the image
     * built from the thumbnail.
     */
    public static class ItemPhotoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView label;
        public TextView summary;
        public TextView subject;
        public ImageView background;
        public ColorMatrixColorFilter filter;

        public ItemPhotoViewHolder(View itemView) {
            super(itemView);

            // A saturation of 0 makes the colour matrix produce greyscale. One filter is built per
            // holder and reused on every bind of a read article.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);

            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            label = (TextView) itemView.findViewById(R.id.editorlabel);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);
            subject = (TextView) itemView.findViewById(R.id.editorsubject);
            background = (ImageView) itemView.findViewById(R.id.editorbgiv);
        }
    }

    /**
     * Holder for non-pick rows with a thumbnail; it has the plain item's views plus the thumbnail
     * view and its own greyscale filter.
     */
    public static class ThumbnailItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;
        public ImageView thumbnail;
        public ColorMatrixColorFilter filter;

        public ThumbnailItemViewHolder(View itemView) {
            super(itemView);

            // Same zero-saturation greyscale filter as the photo holder, built once here and
            // reused for read articles.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);

            originIcon = (ImageView) itemView.findViewById(R.id.origin_icon);
            origin = (TextView) itemView.findViewById(R.id.origin);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            label = (TextView) itemView.findViewById(R.id.label);
            visitCounts = (TextView) itemView.findViewById(R.id.visitCounts);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
