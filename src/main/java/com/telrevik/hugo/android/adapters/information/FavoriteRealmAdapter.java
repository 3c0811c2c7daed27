/*
 * Shows the user's saved favorites in a RecyclerView, picking one of six row layouts per item from
 * the item's own fields. getItemViewType decides the layout, onCreateViewHolder inflates it and
 * wraps it in a matching holder, and onBindViewHolder fills the holder from the Favorite at that
 * position. Both create and bind switch on the same type codes. The bound Favorite is stored as
 * the row view's tag, and onClick reads that tag to open a card, a paragraphed article or a plain
 * article screen. The adapter itself is the click listener for every row.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.CardsActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Favorite;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.RealmResults;

public class FavoriteRealmAdapter extends RealmRecyclerViewAdapter<Favorite> {
    /**
     * View type codes returned by getItemViewType and switched on by both onCreateViewHolder and
     * onBindViewHolder, so each value must stay distinct and each must have a case in both
     * switches.
     */
    public static final int INFO_ITEM_VIEW_TYPE = 0;
    public static final int INFO_ITEM_THUMBNAIL_VIEW_TYPE = 1;
    public static final int CARD_ITEM_VIEW_TYPE = 2;
    public static final int EDITORPICK_ITEM_VIEW_TYPE = 3;
    public static final int EDITORPICK_ITEM_THUMBNAIL_VIEW_TYPE = 4;
    public static final int EDITORPICK_ITEM_NOLABEL_VIEW_TYPE = 5;

    /**
     * Pixel size passed to Glide's override for the origin icon as both width and height, so a 50
     * by 50 image is requested whatever the source size.
     */
    private int roundIconSize = 50;

    public FavoriteRealmAdapter(Context context, RealmResults<Favorite> realmResults) {
        super(context, realmResults);
    }

    /**
     * Inflates the layout for the given type and wraps it in the matching holder class. A type
     * code outside 0 to 5 leaves viewHolder null and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case INFO_ITEM_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
                viewHolder = new NormalItemViewHolder(view);
                break;
            case INFO_ITEM_THUMBNAIL_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.favorite_list_thumbnail_item, parent, false);
                viewHolder = new ThumbnailItemViewHolder(view);
                break;
            case CARD_ITEM_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.favorite_list_card_item, parent, false);
                viewHolder = new CardItemViewHolder(view);
                break;
            case EDITORPICK_ITEM_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.editorpick_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            case EDITORPICK_ITEM_THUMBNAIL_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.editorpick_photo_item, parent, false);
                viewHolder = new ItemPhotoViewHolder(view);
                break;
            case EDITORPICK_ITEM_NOLABEL_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.editorpick_nolaber_item, parent, false);
                viewHolder = new ItemViewNoLabelHolder(view);
                break;
        }

        if (viewHolder != null) {
            // Every row shares this adapter as its listener. onClick tells rows apart only by the
            // tag that onBindViewHolder sets later.
            viewHolder.itemView.setOnClickListener(this);
        }

        return viewHolder;
    }

    /**
     * Fills an already created holder from the Favorite at this position. The type is recomputed
     * from the same item, so each cast below matches the holder class onCreateViewHolder built for
     * that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Favorite favoriteItem = getItem(position);
        switch (getItemViewType(position)) {
            case INFO_ITEM_VIEW_TYPE: {
                NormalItemViewHolder normalItemViewHolder = (NormalItemViewHolder) viewHolder;

                // The icon comes from InformationPrimes.originIconsMap, keyed by the origin
                // website string. If building or starting the Glide request throws, the same-sized
                // bundled drawable is loaded into the icon instead.
                try {
                    Glide.with(context)
                            .load(InformationPrimes.originIconsMap.get(favoriteItem.getInformationOriginWebsite()))
                            .override(roundIconSize, roundIconSize)
                            .into(normalItemViewHolder.originIcon);
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.light_dtcaijing)
                            .override(roundIconSize, roundIconSize)
                            .into(normalItemViewHolder.originIcon);
                }

                normalItemViewHolder.origin.setText(favoriteItem.getInformationOriginWebsite());
                // Shows the published time when it is present and falls back to the creation time,
                // so a favorite saved without a publish date still shows a date.
                if (favoriteItem.getInformationPublishedAt() != null) {
                    normalItemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationPublishedAt()));
                } else {
                    normalItemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationCreatedAt()));
                }
                normalItemViewHolder.title.setText(favoriteItem.getInformationTitle());
                normalItemViewHolder.summary.setText(favoriteItem.getInformationSummary());
            }
            break;
            case INFO_ITEM_THUMBNAIL_VIEW_TYPE: {
                ThumbnailItemViewHolder thumbnailItemViewHolder = (ThumbnailItemViewHolder) viewHolder;

                try {
                    Glide.with(context)
                            .load(InformationPrimes.originIconsMap.get(favoriteItem.getInformationOriginWebsite()))
                            .override(roundIconSize, roundIconSize)
                            .into(thumbnailItemViewHolder.originIcon);
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.light_dtcaijing)
                            .override(roundIconSize, roundIconSize)
                            .into(thumbnailItemViewHolder.originIcon);
                }

                // Loads the thumbnail URL at its natural size, with no override, and falls back to
                // the bundled drawable only if the request throws synchronously.
                try {
                    Glide.with(context)
                            .load(favoriteItem.getInformationThumbnail())
                            .into(thumbnailItemViewHolder.thumbnail);
                } catch (Exception e) {
                    Glide.with(context).load(R.drawable.light_dtcaijing)
                            .into(thumbnailItemViewHolder.thumbnail);
                }

                thumbnailItemViewHolder.origin.setText(favoriteItem.getInformationOriginWebsite());
                if (favoriteItem.getInformationPublishedAt() != null) {
                    thumbnailItemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationPublishedAt()));
                } else {
                    thumbnailItemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationCreatedAt()));
                }
                thumbnailItemViewHolder.title.setText(favoriteItem.getInformationTitle());
                thumbnailItemViewHolder.summary.setText(favoriteItem.getInformationSummary());
            }
            break;
            case CARD_ITEM_VIEW_TYPE: {
                CardItemViewHolder cardItemViewHolder = (CardItemViewHolder) viewHolder;

                cardItemViewHolder.title.setText(favoriteItem.getParagraphTitle());
                // Paragraph content is parsed as HTML, so tags in the stored text become styled
                // spans rather than visible markup.
                cardItemViewHolder.content.setText(Html.fromHtml(favoriteItem.getParagraphContent()));
                cardItemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                        favoriteItem.getParagraphCreateAt()));
            }
            break;
            case EDITORPICK_ITEM_VIEW_TYPE: {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.title.setText(favoriteItem.getInformationTitle());
                itemViewHolder.summary.setText(favoriteItem.getInformationSummary());
                // The label is the keyword. getItemViewType only routes here when the keyword is
                // non-empty, so this text is never blank from that cause.
                itemViewHolder.label.setText(favoriteItem.getInformationKeyword());
                if (favoriteItem.getInformationPublishedAt() != null) {
                    itemViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationPublishedAt()));
                } else {
                    itemViewHolder.date.setText(DateUtils.getFormattedTime(context, favoriteItem.getInformationCreatedAt()));
                }
                // The subject line in the shared editor-pick layout is always hidden for
                // favorites.
                itemViewHolder.subject.setVisibility(View.GONE);
            }
            break;
            case EDITORPICK_ITEM_THUMBNAIL_VIEW_TYPE: {
                ItemPhotoViewHolder itemPhotoViewHolder = (ItemPhotoViewHolder) viewHolder;
                itemPhotoViewHolder.title.setText(favoriteItem.getInformationTitle());
                itemPhotoViewHolder.summary.setText(favoriteItem.getInformationSummary());
                itemPhotoViewHolder.label.setText(favoriteItem.getInformationKeyword());
                if (favoriteItem.getInformationPublishedAt() != null) {
                    itemPhotoViewHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationPublishedAt()));
                } else {
                    itemPhotoViewHolder.date.setText(DateUtils.getFormattedTime(context, favoriteItem.getInformationCreatedAt()));
                }
                itemPhotoViewHolder.subject.setVisibility(View.GONE);

                // The headline is the full window width by 200 dp. Both values go to the URL
                // builder, and 60 percent of each is used as Glide's decode size.
                int headlineWidth = WindowUtils.getWindowSize(context)[0];
                int headlineHeight = DisplayUtil.dpToPx(context, 200.0f);
                String processedThumbnailUrl =
                        EditorPickRealmAdapter.getBluredCenterCroppedImageUrl(favoriteItem.getInformationThumbnail(),
                                headlineWidth, headlineHeight);
                // For a 1080-pixel-wide window and a 600-pixel height, Glide is asked for 648 by
                // 360. The placeholder shows while loading and again on error.
                Glide.with(context)
                        .load(processedThumbnailUrl)
                        .override((int) (headlineWidth * 0.6), (int) (headlineHeight * 0.6))
                        .error(R.drawable.image_loading_placeholder_ep)
                        .placeholder(R.drawable.image_loading_placeholder_ep)
                        .into(itemPhotoViewHolder.background);
            }
            break;
            case EDITORPICK_ITEM_NOLABEL_VIEW_TYPE: {
                ItemViewNoLabelHolder itemViewNoLabelHolder = (ItemViewNoLabelHolder) viewHolder;
                // The no-label layout has no label or subject view, so only title, summary and
                // date are set.
                itemViewNoLabelHolder.title.setText(favoriteItem.getInformationTitle());
                itemViewNoLabelHolder.summary.setText(favoriteItem.getInformationSummary());
                if (favoriteItem.getInformationPublishedAt() != null) {
                    itemViewNoLabelHolder.date.setText(DateUtils.getFormattedTime(context,
                            favoriteItem.getInformationPublishedAt()));
                } else {
                    itemViewNoLabelHolder.date.setText(DateUtils.getFormattedTime(context, favoriteItem.getInformationCreatedAt()));
                }
            }
            break;
        }

        // The tag is what onClick reads back. It must be set on every bind because recycled rows
        // would otherwise keep the previous item.
        if (viewHolder != null) {
            viewHolder.itemView.setTag(favoriteItem);
        }
    }

    /**
     * Decides the row layout. A non-empty paragraph id always gives CARD. Without one, a
     * paragraphed article with no keyword gives NOLABEL, with a keyword but no thumbnail gives
     * EDITORPICK, and with both gives EDITORPICK_THUMBNAIL. Any other item gives INFO_THUMBNAIL
     * when it has a thumbnail and INFO otherwise. For example, no paragraph id, paragraphed,
     * keyword present and thumbnail empty returns 3.
     */
    @Override
    public int getItemViewType(int position) {
        Favorite favoriteItem = getItem(position);
        if (TextUtils.isEmpty(favoriteItem.getParagraphId())) { // favorite has no paragraph id
            return (favoriteItem.getIsParagraphedArticle()) ? // favorite is paragraphed article
                    (TextUtils.isEmpty(favoriteItem.getInformationKeyword()) ? // favorite has no keyword
                            EDITORPICK_ITEM_NOLABEL_VIEW_TYPE :
                            (TextUtils.isEmpty(favoriteItem.getInformationThumbnail()) ? // favorite has no thumbnail
                                    EDITORPICK_ITEM_VIEW_TYPE :
                                    EDITORPICK_ITEM_THUMBNAIL_VIEW_TYPE)) :
                    (!TextUtils.isEmpty(favoriteItem.getInformationThumbnail()) ? // favorite has thumbnail
                            INFO_ITEM_THUMBNAIL_VIEW_TYPE :
                            INFO_ITEM_VIEW_TYPE);
        } else { // favorite card
            return CARD_ITEM_VIEW_TYPE;
        }
    }

    /**
     * Opens the screen for the tapped favorite. Any exception, such as a tag that is not a
     * Favorite or a failed activity start, is caught and the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            Favorite tag = (Favorite) v.getTag();
            if (tag != null) {
                Intent intent;
                // The paragraph id is checked before the paragraphed flag, the same order
                // getItemViewType uses, so a card row always opens the cards screen.
                if (!TextUtils.isEmpty(tag.getParagraphId())) { // favorite card
                    intent = new Intent(context, CardsActivity.class);
                    // The cards screen gets a type extra and the card id. The article screens get
                    // only the information id under EXTRA_ARTICLE_ID.
                    intent.putExtra("EXTRA_TYPE", "TYPE_SINGLE_CARD");
                    intent.putExtra("cardId", tag.getParagraphId());
                } else if (tag.getIsParagraphedArticle()) { // paragraphed article
                    intent = new Intent(context, ParagraphedArticleActivity.class);
                    intent.putExtra("EXTRA_ARTICLE_ID", tag.getInformationId());
                } else { // normal article
                    intent = new Intent(context, ArticleActivity.class);
                    intent.putExtra("EXTRA_ARTICLE_ID", tag.getInformationId());
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Holder for the plain information row. The view ids are looked up once, when the holder is
     * created, and reused across binds.
     */
    public static class NormalItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;

        public NormalItemViewHolder(View view) {
            super(view);
            originIcon = (ImageView) view.findViewById(R.id.origin_icon);
            origin = (TextView) view.findViewById(R.id.origin);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
        }
    }

    public static class ThumbnailItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public ColorMatrixColorFilter filter;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public ImageView thumbnail;

        public ThumbnailItemViewHolder(View view) {
            super(view);
            // A saturation of 0 gives a color filter that renders an image in grayscale when it is
            // applied to an image view.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);

            originIcon = (ImageView) view.findViewById(R.id.origin_icon);
            origin = (TextView) view.findViewById(R.id.origin);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public static class CardItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;

        public CardItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    /**
     * Holders for the editor-pick layouts use the editor-prefixed ids, which differ from the ids
     * used by the information rows.
     */
    public static class ItemViewNoLabelHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView summary;

        public ItemViewNoLabelHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.editortitle);
            date = (TextView) view.findViewById(R.id.editordate);
            summary = (TextView) view.findViewById(R.id.editorsummary);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView label;
        public ImageView dot;
        public TextView summary;
        public TextView subject;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.editortitle);
            date = (TextView) view.findViewById(R.id.editordate);
            // The label, subject and dot views exist in this layout but are absent from the
            // no-label layout.
            label = (TextView) view.findViewById(R.id.editorlabel);
            summary = (TextView) view.findViewById(R.id.editorsummary);
            subject = (TextView) view.findViewById(R.id.editorsubject);
            dot = (ImageView) view.findViewById(R.id.dotIV);
        }
    }

    public static class ItemPhotoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView label;
        public ImageView dot;
        public TextView summary;
        public TextView subject;
        public ImageView background;
        public ColorMatrixColorFilter filter;

        public ItemPhotoViewHolder(View view) {
            super(view);
            // Builds the same grayscale filter as ThumbnailItemViewHolder.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);

            title = (TextView) view.findViewById(R.id.editortitle);
            date = (TextView) view.findViewById(R.id.editordate);
            label = (TextView) view.findViewById(R.id.editorlabel);
            summary = (TextView) view.findViewById(R.id.editorsummary);
            subject = (TextView) view.findViewById(R.id.editorsubject);
            // The background image view receives the 60 percent scaled, processed thumbnail during
            // bind.
            background = (ImageView) view.findViewById(R.id.editorbgiv);
            dot = (ImageView) view.findViewById(R.id.dotIV);
        }
    }
}
