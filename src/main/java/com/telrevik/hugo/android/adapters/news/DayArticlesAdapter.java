/*
 * Feeds a RecyclerView with one day's articles followed by a single footer row that shows that
 * day's month and day. The base list adapter holds the articles, and this adapter adds one extra
 * position at the end. getItemCount, getItem and getItemViewType all treat that last position as
 * the footer, so getItem returns null there and the view type never reads an article for it.
 * Article rows choose a photo or plain layout by whether a thumbnail is present and store their
 * Information in the row's tag when bound. onClick reads that tag back to open the matching
 * screen.
 */
package com.telrevik.hugo.android.adapters.news;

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
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayArticlesAdapter extends RecyclerViewListAdapter<Information> {
    /**
     * View type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on, so all three must stay in step.
     */
    public static final int VIEW_ITEM_BOTTOM = 0;
    public static final int VIEW_ITEM_PHOTO = 1;
    public static final int VIEW_ITEM_NOPHOTO = 2;
    /**
     * Day whose articles are listed; only the footer row reads it, for its month and day label.
     */
    private Date date;

    public DayArticlesAdapter(Context context, List<Information> informationList, Date date) {
        super(context, informationList);
        this.date = date;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside the three constants.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case VIEW_ITEM_PHOTO:
                v = LayoutInflater.from(context).inflate(R.layout.dayarticles_photo_item, parent, false);
                viewHolder = new PhotoItemViewHolder(v);
                // Article rows send taps to this adapter's onClick, which reads the Information
                // tag set during binding.
                v.setOnClickListener(this);
                break;

            case VIEW_ITEM_NOPHOTO:
                v = LayoutInflater.from(context).inflate(R.layout.dayarticles_item, parent, false);
                viewHolder = new ItemViewHolder(v);
                v.setOnClickListener(this);
                break;

            case VIEW_ITEM_BOTTOM:
                v = LayoutInflater.from(context).inflate(R.layout.dayallnews_refreshdesc_item, parent, false);
                // The footer gets no click listener and no tag, so taps on it do nothing.
                viewHolder = new BottomItemHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer; with 3 articles the count is 4 and position 3 is the
        // footer.
        return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Null for the footer position; only the two article branches below dereference it.
        Information item = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_ITEM_PHOTO:
                PhotoItemViewHolder photoItemViewHolder = (PhotoItemViewHolder) viewHolder;
                photoItemViewHolder.childTitle.setText(item.getLabel());
                photoItemViewHolder.title.setText(item.getTitle());
                // Photo rows show the display time, while plain rows below show the publish time.
                photoItemViewHolder.date.setText(DateUtils.getFormattedTime(context, item.getDisplayTime()));
                // The count badge appears only when the article has at least one paragraph and is
                // removed from the layout otherwise, which also resets recycled rows that showed a
                // count before.
                if (item.getParagraphSize() > 0) {
                    photoItemViewHolder.countTv.setVisibility(View.VISIBLE);
                    photoItemViewHolder.countTv.setText((item.getParagraphSize()) + "");
                } else photoItemViewHolder.countTv.setVisibility(View.GONE);
                // Glide crops the thumbnail to fill the image view and shows the loading
                // placeholder until the image arrives.
                Glide.with(context)
                        .load(item.getAppThumbnail())
                        .centerCrop()
                        .placeholder(R.drawable.image_loading_placeholder)
                        .crossFade()
                        .into(photoItemViewHolder.contentIv);
                // The tag is what onClick reads back, so each article branch must set it.
                viewHolder.itemView.setTag(item);
                break;

            case VIEW_ITEM_NOPHOTO:
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.childTitle.setText(item.getLabel());
                itemViewHolder.title.setText(item.getTitle());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, item.getPublishedAt()));
                viewHolder.itemView.setTag(item);
                break;

            case VIEW_ITEM_BOTTOM:
                BottomItemHolder bottomItemHolder = (BottomItemHolder) viewHolder;
                // Calendar.MONTH counts from 0, hence the +1: a date of 5 March gives month 2 and
                // renders as 3月5日.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                bottomItemHolder.date.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
                break;
        }
    }

    @Override
    public Information getItem(int pos) {
        // The footer slot has no article behind it, and every other position maps straight to the
        // same index in the base list because the footer comes last.
        return pos == getItemCount() - 1 ? null : super.getItem(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; otherwise a null or empty thumbnail picks the plain
        // layout. With 2 articles where only the first has a thumbnail, positions 0, 1 and 2 give
        // PHOTO, NOPHOTO and BOTTOM.
        return position == getItemCount() - 1 ? VIEW_ITEM_BOTTOM : TextUtils.isEmpty(getItem(position).getAppThumbnail()) ? VIEW_ITEM_NOPHOTO : VIEW_ITEM_PHOTO;
    }

    @Override
    public void onClick(View v) {
        // Only article rows carry a tag, so a null tag means there is nothing to open.
        Information information = (Information) v.getTag();
        if (information != null) {
            // Each known type opens its own screen and needs its own non-empty key: normal and
            // paragraphed articles pass the id, and external ones pass the URL to the web view.
            // Any other type string is ignored.
            switch (information.getInformationType()) {
                case "normal":
                    if (!TextUtils.isEmpty(information.getId())) {
                        Intent i = new Intent(context, ArticleActivity.class);
                        i.putExtra("EXTRA_ARTICLE_ID", information.getId());
                        context.startActivity(i);
                    }
                    break;

                case "external":
                    if (!TextUtils.isEmpty(information.getUrl())) {
                        Intent i = new Intent(context, UniversalWebviewActivity.class);
                        i.putExtra("EXTRA_LINK_URL", information.getUrl());
                        context.startActivity(i);
                    }
                    break;

                case "paragraphed":
                    if (!TextUtils.isEmpty(information.getId())) {
                        Intent i = new Intent(context, ParagraphedArticleActivity.class);
                        i.putExtra("EXTRA_ARTICLE_ID", information.getId());
                        context.startActivity(i);
                    }
                    break;
            }
        }
    }

    public static class PhotoItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView numb;
        public TextView childTitle;
        public TextView countTv;
        public ImageView contentIv;

        public PhotoItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            numb = (TextView) view.findViewById(R.id.pageTv);
            childTitle = (TextView) view.findViewById(R.id.label);
            countTv = (TextView) view.findViewById(R.id.countTv);
            contentIv = (ImageView) view.findViewById(R.id.contentIv);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView childTitle;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            childTitle = (TextView) view.findViewById(R.id.label);
        }
    }

    public static class BottomItemHolder extends RecyclerView.ViewHolder {
        TextView date;

        public BottomItemHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
        }
    }
}
