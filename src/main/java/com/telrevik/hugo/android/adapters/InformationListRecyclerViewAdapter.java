/*
 * Feeds a RecyclerView with Information items. Each item gets a text-only card when its thumbnail
 * URL is empty and a photo card when it is not. Once a Topic is set, a banner row comes before
 * them. getItemCount, getItem and getItemViewType all apply the same one-row shift while the topic
 * is present, so onBindViewHolder can look items up by adapter position. Taps on either card kind
 * reach onClick through the tag set during binding, and open an article screen or a PDF report
 * screen depending on the type given to the constructor. Rows past the fifth slide in once as they
 * first come into view.
 */
package com.telrevik.hugo.android.adapters;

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
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.Topic;
import com.lanbelor.android.utils.DateUtils;

import java.util.List;

public class InformationListRecyclerViewAdapter extends RecyclerViewListAdapter<Information> implements View.OnClickListener{

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_ITEM_PHOTO = 1;
    public static final int VIEW_TOP_BANNER = 2;

    /**
     * Values for the type field: articles open an article screen on tap and show a paragraph
     * count, data reports open a PDF screen and hide that count.
     */
    public static final int TYPE_ARTICLES = 0;
    public static final int TYPE_DATA_REPORTS = 1;

    /**
     * Highest position animated so far; it only grows, so a row scrolled back into view is not
     * animated again.
     */
    private int lastPosition = -1;
    private int type = TYPE_ARTICLES;

    private Interface adapterInterface;// to activity interface
    /**
     * When non-null, position 0 becomes the banner and every Information moves down one position.
     */
    private Topic topic;

    public interface Interface {
        public void onClickToRefresh();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View content;
        public TextView title;
        public TextView summary;
        public TextView time;


        public ItemViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.contentView);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            summary = (TextView) view.findViewById(R.id.summary);
        }
    }

    public static class TopBannerViewHolder  extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTv;
        public TextView descsTv;

        public TopBannerViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            descsTv = (TextView) view.findViewById(R.id.descsTv);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

    public static class ItemPhotoViewHolder extends RecyclerView.ViewHolder {
        public ColorMatrixColorFilter filter;
        public View content;
        public TextView title;
        public TextView label;
        public TextView time;
        public ImageView imageView;
        public TextView count;

        public ItemPhotoViewHolder(View view) {
            super(view);
            // Saturation 0 makes the matrix a full grayscale conversion, so this filter draws an
            // image in shades of gray.
            ColorMatrix matrix = new ColorMatrix();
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

    /**
     * The list is handed to the base class; adapterInterface may be null, which the refresh span
     * checks before calling it.
     */
    public InformationListRecyclerViewAdapter(Context context, List<Information> instances, Interface adapterInterface, int type) {
        super(context, instances);
        this.adapterInterface = adapterInterface;
        this.type = type;
    }

    /**
     * Runs only when the position is past both lastPosition and 4: positions 0 to 4 never animate,
     * position 7 animates and sets lastPosition to 7, and after that position 6 will not animate.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition && position > 4) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops a running slide-in so a detached view does not carry it into the position it is
        // recycled for.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown viewType reaches default and returns null.
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        switch (viewType) {
            case VIEW_ITEM:
                // Both card kinds use this adapter as click listener on their content view, and
                // onClick finds the item through the tag that onBindViewHolder puts on that same
                // view.
                v = LayoutInflater.from(context).inflate(R.layout.editorpick_mp_item, parent, false);
                viewHolder = new ItemViewHolder(v);
                ((ItemViewHolder) viewHolder).content.setOnClickListener(this);
                break;
            case VIEW_ITEM_PHOTO:
                v = LayoutInflater.from(context).inflate(R.layout.editorpick_mp_photo_item, parent, false);
                viewHolder = new ItemPhotoViewHolder(v);
                ((ItemPhotoViewHolder) viewHolder).content.setOnClickListener(this);
                break;
            case VIEW_TOP_BANNER:
                v = LayoutInflater.from(context).inflate(R.layout.top_banner_item, parent, false);
                // The banner gets no click listener.
                viewHolder = new TopBannerViewHolder(v);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // With a topic set this is null for position 0, which binds as the banner and never reads
        // it.
        Information it = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Reset on every bind so that a recycled view opens its current item, not the one
                // it showed before.
                holder.content.setTag(it);
                holder.title.setText(it.getTitle());
                holder.summary.setText(it.getSummary());
                holder.time.setText(DateUtils.getFormattedTime(context, it.getPublishedAt()));
                break;
            case VIEW_ITEM_PHOTO:
                ItemPhotoViewHolder photoViewHolder = (ItemPhotoViewHolder) viewHolder;
                photoViewHolder.content.setTag(it);
                photoViewHolder.title.setText(it.getTitle());
                photoViewHolder.label.setText(it.getKeyWord());
                photoViewHolder.time.setText(DateUtils.getFormattedTime(context, it.getPublishedAt()));
                // Concatenating with an empty string passes text to setText whatever the paragraph
                // size's type.
                if (type == TYPE_DATA_REPORTS) photoViewHolder.count.setVisibility(View.GONE);
                else photoViewHolder.count.setText("" + it.getParagraphSize());
                // The same placeholder shows while loading and when loading fails.
                Glide.with(context).load(it.getAppThumbnail())
                        .error(R.drawable.image_loading_placeholder_ep)
                        .placeholder(R.drawable.image_loading_placeholder_ep)
                        .centerCrop()
                        .crossFade()
                        .into(photoViewHolder.imageView);
                break;
            case VIEW_TOP_BANNER:
                TopBannerViewHolder topBannerViewHolder = (TopBannerViewHolder) viewHolder;
                // topic is non-null here because getItemViewType returns VIEW_TOP_BANNER only when
                // it is set; an empty title or description hides its view, and the VISIBLE
                // branches restore a view that an earlier bind hid.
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
                Glide.with(context).load(topic.getImageUrl()).centerCrop().placeholder(R.drawable.image_loading_placeholder).crossFade().into(topBannerViewHolder.imageView);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-part text in which only the second part is clickable, calling
     * adapterInterface.onClickToRefresh when touched.
     */
    private void setUpItemDividerTv(TextView t) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("  上次看到这儿 ");
        spannableStringBuilder.append("点击刷新  ");
        // The span starts where the second segment begins and stops one character short of the
        // end: the builder holds 14 characters and the segment 6, so the span covers indexes 8 to
        // 12 and leaves the last space outside.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (adapterInterface != null) {
                    adapterInterface.onClickToRefresh();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colors the link from resources and removes the underline.
                ds.setColor(context.getResources().getColor(R.color.card_lv_blue));
                ds.setUnderlineText(false);
            }
        }, spannableStringBuilder.length() - "点击刷新  ".length(), spannableStringBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        t.setText(spannableStringBuilder);
        // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan.
        t.setMovementMethod(LinkMovementMethod.getInstance());
    }



    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Slide-in animations run only from KitKat (API level 19) upward.
        boolean mAnimationReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (mAnimationReady) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // A row after the banner picks its card by whether the item's thumbnail URL is empty.
        return topic != null && position == 0 ? VIEW_TOP_BANNER : TextUtils.isEmpty(getItem(position).getAppThumbnail()) ? VIEW_ITEM : VIEW_ITEM_PHOTO;
    }


    public int getItemCount() {
        return topic != null ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public Information getItem(int pos) {
        // Maps adapter position to list index: with a topic, position 0 has no item and gives
        // null, and position n reads index n-1; without one, positions match indexes.
        return topic != null ? pos == 0 ? null : super.getItem(pos - 1) : super.getItem(pos);
    }

    @Override
    public void onClick(View v) {
        // The tag from onBindViewHolder; null for a view that was never bound.
        Information information = (Information)v.getTag();
        switch (type) {
            case TYPE_ARTICLES:
                // Articles open only with a non-empty id, passed as EXTRA_ARTICLE_ID.
                if (information != null && !TextUtils.isEmpty(information.getId())) {
                    Intent i = new Intent(context, ParagraphedArticleActivity.class);
                    i.putExtra("EXTRA_ARTICLE_ID", information.getId());
                    context.startActivity(i);
                }
                break;
            case TYPE_DATA_REPORTS:
                if (information != null) {
                    Intent i = new Intent(context, DataReportPdfActivity.class);
                    // Reports open only with both a title and a URL; otherwise the inner break
                    // leaves the switch before the item is marked and saved.
                    if (!TextUtils.isEmpty(information.getTitle()) && !TextUtils.isEmpty(information.getUrl())) {
                        i.putExtra("REPORT_TITLE", information.getTitle());
                        i.putExtra("REPORT_URL", information.getUrl());
                        context.startActivity(i);
                    } else {
                        break;
                    }
                    // Only after the report screen is started is the item marked as a PDF and
                    // stored through Information.save.
                    information.setInformationType("pdf");
                    Information.save(information);
                }
                break;
            default:
                break;
        }



    }

    /**
     * Appends image-processing query text with both sides scaled by 0.2: w=1000 and h=500 ask for
     * a 200-pixel-wide thumbnail, a centered 200x100 crop and a blur. The int cast truncates, so
     * w=999 gives 199.
     */
    public static String getBluredCenterCroppedImageUrl(String url, int w, int h) {
        double z = 0.2;//scale
        return url + "&imageMogr2/thumbnail/" + (int)(w * z) +"x/gravity/Center/crop/" + (int)(w * z) +"x" + (int)(h * z) + "/blur/10x5";
    }

    /**
     * getItemCount, getItem and getItemViewType read this field on every call, so setting or
     * clearing it moves every row by one position.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }


}
