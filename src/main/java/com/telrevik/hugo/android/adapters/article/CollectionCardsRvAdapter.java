/*
 * Turns a paragraph list into favorite-list cards in two layouts, one with a thumbnail and one
 * without. Position 1 uses the layout without a photo, and every other position uses the photo
 * layout. Binding casts the holder to its type and tags the root view with the item. The item
 * count is 0 while article is null and otherwise equals the list size plus five.
 */
package com.telrevik.hugo.android.adapters.article;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Comment;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.InformationParagraph;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;

import java.util.ArrayList;

public class CollectionCardsRvAdapter extends RecyclerViewListAdapter<InformationParagraph> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the code relies
     * only on their being distinct.
     */
    public static final int PHOTOCARD = 0;
    public static final int NOPHOTOCARD = 11;

    private Information article;
    private RecyclerView.LayoutManager commentsLayoutManager;
    private RecyclerView.LayoutManager moreLayoutManager;
    private CommentsAdapter commentsAdapter;
    private RecommendedArticlesAdapter recommendedArticlesAdapter;

    private Activity activity;

    private int imageWidth;

    private ArrayList<Information> relatedArticles = new ArrayList<>();
    private ArrayList<Comment> comments = new ArrayList<>();

    public CollectionCardsRvAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        // Window width less 12dp converted to pixels, computed once in the constructor.
        imageWidth = WindowUtils.getWindowSize(activity)[0] - DisplayUtil.dpToPx(activity, 12);
    }

    /**
     * Inflates the layout for the view type against parent without attaching it; any other type
     * yields null. Each card root forwards its clicks to this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case PHOTOCARD:
                View photocardView = LayoutInflater.from(context).inflate(R.layout.favorite_list_thumbnail_item, parent, false);
                viewHolder = new PhotoCollectionCardHolder(photocardView);
                break;
            case NOPHOTOCARD:
                View normalCardView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
                viewHolder = new CollectionCardHolder(normalCardView);
                break;
        }
        if (viewHolder != null) viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem is not overridden here, so the position goes to the base class unshifted.
        InformationParagraph item = getItem(position);
        switch (getItemViewType(position)) {
            case PHOTOCARD: {
                final PhotoCollectionCardHolder photocardHolder = (PhotoCollectionCardHolder) holder;
                break;
            }
            case NOPHOTOCARD: {
                final CollectionCardHolder nopicHolder = (CollectionCardHolder) holder;
                break;
            }
        }
        // Tags the root with whatever getItem returned for this position.
        holder.itemView.setTag(item);
    }

    /**
     * Clicks from every card root arrive here and are ignored.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Only position 1 gets the no-photo layout; position 0 and every position from 2 onward get
     * the photo layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? PHOTOCARD : position == 1 ? NOPHOTOCARD : PHOTOCARD;
    }

    /**
     * For example, 3 list items give 3 + 2 + 2 + 1 = 8 positions, but only while article is
     * non-null.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (article != null) {
            itemCount = super.getItemCount() + 2 + 2 + 1;
        }
        return itemCount;
    }

    /**
     * Replaces the stored list reference without copying it or notifying the adapter.
     */
    public void setCollectionCards(ArrayList<Information> relatedArticles) {
        this.relatedArticles = relatedArticles;
    }

    /**
     * Looks up the card's views by id once, so binding can reach them without repeated searches.
     */
    public static class CollectionCardHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;

        public CollectionCardHolder(View view) {
            super(view);
            originIcon = (ImageView) view.findViewById(R.id.origin_icon);
            origin = (TextView) view.findViewById(R.id.origin);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
            label = (TextView) view.findViewById(R.id.label);
            visitCounts = (TextView) view.findViewById(R.id.visitCounts);
        }
    }

    public static class PhotoCollectionCardHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;
        public ColorMatrixColorFilter filter;
        public ImageView thumbnail;

        public PhotoCollectionCardHolder(View view) {
            super(view);
            // A zero-saturation color matrix maps colors to grayscale; the resulting filter is
            // built once per holder and kept in filter, ready to apply to an image such as
            // thumbnail.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);
            originIcon = (ImageView) view.findViewById(R.id.origin_icon);
            origin = (TextView) view.findViewById(R.id.origin);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
            label = (TextView) view.findViewById(R.id.label);
            visitCounts = (TextView) view.findViewById(R.id.visitCounts);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
