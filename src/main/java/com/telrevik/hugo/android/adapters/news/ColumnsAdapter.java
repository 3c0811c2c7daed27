/*
 * Lists Realm Topic records in a RecyclerView and appends one footer row after the last record.
 * getItemCount, getItem and getItemViewType agree that the footer is the last position: the count
 * is one above the data size, getItem returns null there and the type becomes VIEW_BOTTOM, so
 * binding leaves the footer untouched. Each normal row has an upper and a bottom region tagged
 * with its topic, and onClick tells them apart by view id to open either the column's article list
 * or its latest article. Rows further down slide in once, tracked by lastPosition.
 */
package com.telrevik.hugo.android.adapters.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.news.ColumnArticlesActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Topic;
import com.lanbelor.android.utils.DateUtils;

import io.realm.RealmResults;

public class ColumnsAdapter extends RealmRecyclerViewAdapter<Topic> {
    public final static int VIEW_NORMAL = 0;
    public final static int VIEW_BOTTOM = 1;
    /**
     * Highest position animated so far, shared across holders; -1 means none yet.
     */
    private int lastPosition = -1;

    public ColumnsAdapter(Context context, RealmResults<Topic> realmResults) {
        super(context, realmResults);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        // Any other view type leaves the holder null.
        switch (viewType) {

            case VIEW_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.column_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            case VIEW_BOTTOM:
                view = LayoutInflater.from(context).inflate(R.layout.bottom_line, parent, false);
                viewHolder = new BottomItemHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // For the footer position this is null, which is fine because the VIEW_BOTTOM branch never
        // reads it.
        Topic object = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_NORMAL:
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

                // The column icon is loaded every bind without an emptiness check, unlike the
                // thumbnail below.
                Glide.with(context).load(object.getIconUrl()).centerCrop().crossFade().into(itemViewHolder.iconIv);
                itemViewHolder.title.setText(object.getTitle());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, object.getInformationPublishedAt()));
                // Shows the topic's information count wrapped in a fixed label.
                itemViewHolder.numb.setText("全部" + object.getInformationCount() + "篇");
                itemViewHolder.childTitle.setText(object.getInformationTitle());
                itemViewHolder.summary.setText(object.getInformationSummary());
                // No thumbnail load is started when the URL is null or empty. The recycled view's
                // load and image are cleared instead.
                if (!TextUtils.isEmpty(object.getInformationAppThumbnail()))
                    Glide.with(context)
                            .load(object.getInformationAppThumbnail())
                            .centerCrop()
                            .crossFade()
                            .into(itemViewHolder.imageView);
                else Glide.clear(itemViewHolder.imageView);

                // Both regions carry the topic so onClick can read it whichever one is tapped.
                itemViewHolder.upperView.setTag(object);
                itemViewHolder.bottomView.setTag(object);

                // Listeners are attached on every bind rather than once at creation; the adapter
                // itself handles both.
                itemViewHolder.upperView.setOnClickListener(this);
                itemViewHolder.bottomView.setOnClickListener(this);
                break;

            case VIEW_BOTTOM:
                BottomItemHolder bottomItemHolder = (BottomItemHolder) viewHolder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer; with 3 topics this returns 4, positions 0 to 2 are topics
        // and 3 is the footer, and with no topics only the footer remains.
        int count = super.getItemCount();
        return count + 1;
    }

    /**
     * 重写getItem()方法，防止IndexOutOfBoundsException，在View中为空处处理
     *
     * @param pos pos
     * @return Topic
     */
    @Override
    public Topic getItem(int pos) {
        // Uses the padded count, so the last position maps to null instead of indexing past the
        // Realm results.
        return pos == getItemCount() - 1 ? null : super.getItem(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Must match getItem's footer test so the footer is never bound as a topic.
        return (position == getItemCount() - 1) ? VIEW_BOTTOM : VIEW_NORMAL;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the layout ids of the two regions decide which screen opens.
        int vId = v.getId();
        switch (vId) {
            case R.id.upperView:
                // Passes the column's id, title, description and image URL as extras to the column
                // article list.
                Topic columnTopic = (Topic) v.getTag();
                String clolumnId = columnTopic.getId();
                String title = columnTopic.getTitle();
                String descs = columnTopic.getDescription();
                String imgUrl = columnTopic.getImageUrl();
                Intent intent = new Intent(context, ColumnArticlesActivity.class);
                intent.putExtra("COLUMN_ID", clolumnId);
                intent.putExtra("COLUMN_TITLE", title);
                intent.putExtra("COLUMN_DESCS", descs);
                intent.putExtra("COLUMN_IMAGE_URL", imgUrl);
                context.startActivity(intent);
                break;
            case R.id.bottomView:
                Topic articleTopic = (Topic) v.getTag();
                // Opens the topic's latest information item by its id.
                Intent i = new Intent(context, ParagraphedArticleActivity.class);
                i.putExtra("EXTRA_ARTICLE_ID", articleTopic.getInformationId());
                context.startActivity(i);
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops a running slide-in so it is not carried into the recycled view's next binding.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Slide-in runs only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Only positions above 5 that exceed any already animated slide in; e.g. after 7 has run,
     * scrolling back to 6 shows no animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition && position > 5) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title, date, numb, childTitle, summary;
        public ImageView iconIv, imageView;
        public View contentView;
        /**
         * Private, yet reachable from the adapter because it is the enclosing class.
         */
        private View upperView, bottomView;

        public ItemViewHolder(View view) {
            super(view);
            iconIv = (ImageView) view.findViewById(R.id.iconIv);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            numb = (TextView) view.findViewById(R.id.numbers);
            childTitle = (TextView) view.findViewById(R.id.childtitle);
            summary = (TextView) view.findViewById(R.id.content);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            contentView = view.findViewById(R.id.contentView);

            upperView = view.findViewById(R.id.upperView);
            bottomView = view.findViewById(R.id.bottomView);
        }
    }

    /**
     * Holds the footer line layout; nothing is bound to it.
     */
    public static class BottomItemHolder extends RecyclerView.ViewHolder {

        public BottomItemHolder(View view) {
            super(view);
        }

    }
}
