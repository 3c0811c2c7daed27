/*
 * Shows Information items as a list of recommended articles, picking a text-only or thumbnail row
 * layout per item. getItemViewType decides the layout from the thumbnail, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts with the same rule. Binding stores the
 * item as the row tag. onClick reads that tag to open ArticleActivity with the article id and a
 * slide transition.
 */
package com.telrevik.hugo.android.adapters.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DisplayUtil;

import java.util.List;

public class RecommendedArticlesAdapter extends RecyclerViewListAdapter<Information> {

    /**
     * Row types: text-only for items with no thumbnail, image row otherwise.
     */
    public static final int ITEM_VIEW = 0;
    public static final int ITEM_VIEW_IMG = 1;

    public RecommendedArticlesAdapter(Context context, List<Information> list) {
        super(context, list);
    }

    @Override
    public void onClick(View v) {
        // Depends on the Information tag set in onBindViewHolder; the adapter's context must be an
        // Activity for the transition cast below.
        Information information = (Information) v.getTag();
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("EXTRA_ARTICLE_ID", information.getId());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ITEM_VIEW:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.recommended_article_item, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case ITEM_VIEW_IMG:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.recommended_article_img_item, parent, false);
                holder = new ItemViewHolderImg(view);
                break;
        }
        // A view type other than the two constants leaves holder null, and null is returned
        // without a listener.
        if (holder != null) {
            // Every holder shares this adapter as click listener; onClick tells rows apart by
            // their tag.
            holder.itemView.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Information item = list.get(position);

        // Uses the same type rule as onCreateViewHolder, so each cast matches the holder inflated
        // for this position.
        switch (getItemViewType(position)) {
            case ITEM_VIEW:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.title.setText(item.getTitle());
                itemViewHolder.summary.setText(item.getSummary());
                // The last row hides its divider; with 4 items, position 3 shows none.
                itemViewHolder.divider.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
                break;
            case ITEM_VIEW_IMG:
                ItemViewHolderImg itemViewHolderImg = (ItemViewHolderImg) holder;
                itemViewHolderImg.title.setText(item.getTitle());
                itemViewHolderImg.summary.setText(item.getSummary());
                itemViewHolderImg.divider.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
                // The thumbnail is requested at the 70dp square in pixels through an appended
                // query, and override makes Glide size it the same; if dpToPx gives 210, the URL
                // ends in ?imageView2/1/w/210/h/210.
                int picWidth = DisplayUtil.dpToPx(context, 70.0F);
                int picHeight = DisplayUtil.dpToPx(context, 70.0F);
                Glide.with(context).load(item.getThumbnail() + "?imageView2/1/w/" + picWidth + "/h/" + picHeight)
                        .override(picWidth, picHeight).into(itemViewHolderImg.imageView);
                break;
        }

        // Read back by onClick to find the tapped article.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemViewType(int position) {
        Information item = list.get(position);
        // TextUtils.isEmpty treats null as empty, so a missing thumbnail also picks the text-only
        // row.
        return TextUtils.isEmpty(item.getThumbnail()) ? ITEM_VIEW : ITEM_VIEW_IMG;
    }

    /**
     * Holder for recommended_article_item rows.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView summary;
        public View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.recommend_title);
            summary = (TextView) itemView.findViewById(R.id.recommend_summary);
            divider = itemView.findViewById(R.id.divider);
        }

    }

    /**
     * Holder for recommended_article_img_item rows, adding the thumbnail view.
     */
    public static class ItemViewHolderImg extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView summary;
        public ImageView imageView;
        public View divider;

        public ItemViewHolderImg(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.recommend_img_title);
            summary = (TextView) itemView.findViewById(R.id.recommend_img_summary);
            imageView = (ImageView) itemView.findViewById(R.id.recommend_img_iv);
            divider = itemView.findViewById(R.id.divider);
        }

    }

}
