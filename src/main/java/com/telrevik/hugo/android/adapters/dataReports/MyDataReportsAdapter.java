/*
 * Shows a list of Information entries, each as a plain text row or, when it has a thumbnail URL,
 * as a row with an image. An optional banner row describing a Topic can sit on top. The banner
 * appears once setTopic receives a non-null topic; getItemCount, getItem and getItemViewType then
 * shift positions by one. The type passed to the constructor chooses what a tap does: open the
 * article screen, or open the report PDF and mark the entry as pdf before saving it. A listener
 * interface carries refresh taps from a clickable divider label built here.
 */
package com.telrevik.hugo.android.adapters.dataReports;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.telrevik.hugo.android.activities.dataReports.DataReportPdfActivity;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.Topic;
import com.lanbelor.android.utils.DateUtils;

import java.util.List;

public class MyDataReportsAdapter extends RecyclerViewListAdapter<Information> {

    public static final int VIEW_ITEM = 0;
    public static final int VIEW_ITEM_PHOTO = 1;
    public static final int VIEW_TOP_BANNER = 2;

    /**
     * Chooses the click behaviour in onClick; it is fixed by the constructor for the adapter's
     * lifetime.
     */
    public static final int TYPE_ARTICLES = 0;
    public static final int TYPE_DATA_REPORTS = 1;

    /**
     * Highest position already animated; it starts at -1 and only grows, so each row animates at
     * most once while scrolling down.
     */
    private int lastPosition = -1;
    /**
     * When non-null, a banner occupies position 0 and every Information index is offset by one.
     */
    private Topic topic;
    private Interface adapterInterface;
    private int type = TYPE_ARTICLES;

    public MyDataReportsAdapter(Context context, List<Information> data, Interface listener, int type) {
        super(context, data);
        this.adapterInterface = listener;
        this.type = type;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // The threshold here is above 4, so positions 0 to 4 appear without sliding in, and
        // position 5 slides in the first time it attaches.
        if (position > lastPosition && position > 4) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case VIEW_ITEM:
                View itemView = LayoutInflater.from(context).inflate(R.layout.mydata_reports_item, parent, false);
                holder = new ItemViewHolder(itemView);
                ((ItemViewHolder) holder).content.setOnClickListener(this);
                break;
            case VIEW_ITEM_PHOTO:
                View itemPhotoView = LayoutInflater.from(context).inflate(R.layout.mydata_reports_photo_item, parent, false);
                holder = new ItemPhotoViewHolder(itemPhotoView);
                ((ItemPhotoViewHolder) holder).content.setOnClickListener(this);
                break;
            case VIEW_TOP_BANNER:
                View topBannerItemView = LayoutInflater.from(context).inflate(R.layout.top_banner_item, parent, false);
                holder = new TopBannerViewHolder(topBannerItemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the banner row, since getItem maps position 0 to null while a topic is set;
        // only the item branches read it.
        Information information = getItem(position);
        switch(getItemViewType(position)) {
            case VIEW_ITEM:
                ItemViewHolder itemViewHolder  = (ItemViewHolder) holder;
                itemViewHolder.content.setTag(information);
                itemViewHolder.title.setText(information.getTitle());
                itemViewHolder.label.setText(information.getKeyWord());
                itemViewHolder.time.setText(DateUtils.getFormattedTime(context, information.getPublishedAt()));
                break;
            case VIEW_ITEM_PHOTO:
                ItemPhotoViewHolder itemPhotoViewHolder = (ItemPhotoViewHolder) holder;
                itemPhotoViewHolder.content.setTag(information);
                itemPhotoViewHolder.title.setText(information.getTitle());
                itemPhotoViewHolder.label.setText(information.getKeyWord());
                itemPhotoViewHolder.time.setText(DateUtils.getFormattedTime(context, information.getPublishedAt()));
                // Report rows hide the count, while article rows show the paragraph count as text
                // (7 becomes "7"). Because type never changes for an adapter, a hidden count never
                // needs to be made visible again on rebind.
                if (type == TYPE_DATA_REPORTS) {
                    itemPhotoViewHolder.count.setVisibility(View.GONE);
                } else {
                    itemPhotoViewHolder.count.setText(information.getParagraphSize() + "");
                }
                // Error and placeholder share one drawable, so a failed load looks the same as one
                // still in progress.
                Glide.with(context)
                        .load(information.getAppThumbnail())
                        .error(R.drawable.image_loading_placeholder_ep)
                        .placeholder(R.drawable.image_loading_placeholder_ep)
                        .centerCrop()
                        .crossFade()
                        .into(itemPhotoViewHolder.imageView);
                break;
            case VIEW_TOP_BANNER:
                TopBannerViewHolder topBannerViewHolder = (TopBannerViewHolder) holder;
                // Title and description are hidden when empty and explicitly re-shown otherwise,
                // so a recycled banner never keeps a previous visibility.
                if (TextUtils.isEmpty(topic.getTitle())) {
                    topBannerViewHolder.titleTv.setVisibility(View.GONE);
                } else {
                    topBannerViewHolder.titleTv.setVisibility(View.VISIBLE);
                    topBannerViewHolder.titleTv.setText(topic.getTitle());
                }
                if (TextUtils.isEmpty(topic.getDescription())) {
                    topBannerViewHolder.descsTv.setVisibility(View.GONE);
                } else {
                    topBannerViewHolder.descsTv.setVisibility(View.VISIBLE);
                    topBannerViewHolder.descsTv.setText(topic.getDescription());
                }
                Glide.with(context)
                        .load(topic.getImageUrl())
                        .centerCrop()
                        .placeholder(R.drawable.image_loading_placeholder)
                        .crossFade()
                        .into(topBannerViewHolder.imageView);
                break;
        }
    }

    /**
     * Builds a two-part label in which only the second part is clickable. Tapping it calls
     * onClickToRefresh on the listener, if one was given.
     */
    private void setUpItemDividerTv(TextView textView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("  ").append("上次看到这儿 ");
        ssb.append("点击刷新  ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (adapterInterface != null) {
                    adapterInterface.onClickToRefresh();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the clickable part in the app's blue without the default link underline.
                ds.setColor(context.getResources().getColor(R.color.card_lv_blue));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from the start of the second part to one character before the end. The
        // text totals 15 chars (2 + 7 + 6), so the span covers indices 9 to 13: the four refresh
        // characters and one space, but not the final space.
        ssb.setSpan(clickableSpan, ssb.length() - "点击刷新  ".length(), ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text is
        // styled but does not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Slide-in animations only run on KitKat and newer.
        boolean animationReady = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if (animationReady) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the banner type at position 0 when a topic is set. Otherwise a row with a
        // non-empty app thumbnail uses the photo layout, and any other row uses the text layout.
        // getItem already applies the offset, so with a banner, position 1 inspects the first
        // entry.
        return (topic != null && position == 0) ? VIEW_TOP_BANNER : (!TextUtils.isEmpty(getItem(position).getAppThumbnail()) ? VIEW_ITEM_PHOTO : VIEW_ITEM);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the banner when a topic is set; for example, 8 entries give 9 rows.
        return topic != null ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public Information getItem(int pos) {
        // With a banner, position 0 yields null and position n yields entry n-1; without one,
        // positions map straight to entries.
        return topic != null ? (pos == 0 ? null : super.getItem(pos - 1)) : super.getItem(pos);
    }

    @Override
    public void onClick(View v) {
        // Only item rows get this listener, so the tag is always the Information stored during
        // binding.
        Information information = (Information) v.getTag();
        switch (type) {
            case TYPE_ARTICLES:
                // Opens the article only when the entry has a non-empty id; otherwise the tap does
                // nothing.
                if (information != null && !TextUtils.isEmpty(information.getId())) {
                    Intent intent = new Intent(context, ParagraphedArticleActivity.class);
                    intent.putExtra("EXTRA_ARTICLE_ID", information.getId());
                    context.startActivity(intent);
                }
                break;
            case TYPE_DATA_REPORTS:
                if (information != null) {
                    Intent intent2 = new Intent(context, DataReportPdfActivity.class);
                    // Opens the PDF only when both title and URL are non-empty. When it does, the
                    // entry is marked with type pdf and passed to Information.save.
                    if (!TextUtils.isEmpty(information.getTitle()) && !TextUtils.isEmpty(information.getUrl())) {
                        intent2.putExtra("REPORT_TITLE", information.getTitle());
                        intent2.putExtra("REPORT_URL", information.getUrl());
                        context.startActivity(intent2);
                        information.setInformationType("pdf");
                        Information.save(information);
                    }
                }
                break;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View content;
        public TextView title;
        public TextView label;
        public TextView time;

        public ItemViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.contentView);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            label = (TextView) view.findViewById(R.id.label);
        }
    }

    public static class ItemPhotoViewHolder extends RecyclerView.ViewHolder {

        public View content;
        public TextView title;
        public TextView label;
        public TextView time;
        public TextView count;
        public ImageView imageView;
        public ColorMatrixColorFilter filter;

        public ItemPhotoViewHolder(View view) {
            super(view);
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 makes this a greyscale colour matrix; each photo holder builds its
            // own filter from it.
            matrix.setSaturation(0);
            filter = new ColorMatrixColorFilter(matrix);
            content = view.findViewById(R.id.contentView);
            label = (TextView) view.findViewById(R.id.label);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            count = (TextView) view.findViewById(R.id.countTv);
            imageView = (ImageView) view.findViewById(R.id.contentIv);
        }
    }

    public static class TopBannerViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTv;
        public TextView descsTv;
        public ImageView imageView;

        public TopBannerViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            descsTv = (TextView) view.findViewById(R.id.descsTv);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

    /**
     * Callback for the refresh part of the divider label; the adapter accepts a null listener and
     * then ignores the tap.
     */
    public interface Interface {
        void onClickToRefresh();
    }

    /**
     * Changing the topic alters the count and every position's mapping, so the adapter must be
     * notified afterwards for the list to redraw correctly.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * Appends image-processing parameters to url after an '&', scaling each dimension to 20% and
     * truncating to int. For example, width 500 and height 300 give a thumbnail width of 100 and a
     * centre crop of 100x60, followed by a fixed blur setting.
     */
    public static String getBluredCenterCroppedImageUrl(String url, int width, int height) {
        return url + "&imageMogr2/thumbnail/" + (int)(width*0.2) + "x/gravity/Center/crop/" + (int)(width*0.2) + "x" + (int)(height*0.2) +"/blur/10x5";
    }
}
