/*
 * Shows a RecyclerView list of Information articles from Realm results, with an optional banner
 * row at the top. When the banner is enabled, one extra position is reserved at index 0, and every
 * article position is offset by `shift`. The banner gets its own query of recent articles with
 * thumbnails. Each article row is given one of three layouts, chosen from its keyword and
 * thumbnail. A tap on a row opens the article screen by its id. A "click to refresh" divider row
 * calls back through `Interface`.
 */
package com.telrevik.hugo.android.adapters.information;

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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.FocusMapView;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.RoundedTransformation;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

/**
 * The `RealmRecyclerViewAdapter` superclass supplies `context` and `realmBaseAdapter`. This
 * subclass maps adapter positions onto `realmBaseAdapter`, inserting an optional banner slot
 * first.
 */
public class EditorPickRealmAdapter extends RealmRecyclerViewAdapter<Information> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; VIEW_PAGER is used only for positions below `shift`.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_ITEM_PHOTO = 1;
    public static final int VIEW_ITEM_NOLABEL = 2;
    public static final int VIEW_PAGER = 3;

    /**
     * Highest position that has played the entry animation so far; starting at -1 lets the first
     * eligible position animate.
     */
    private int lastPosition = -1;
    private boolean hasPager = false;
    /**
     * Number of banner rows placed before the articles: 0 without the banner, 1 with it. Every
     * position mapping in getItem and getItemCount adds or subtracts this.
     */
    private int shift = 0;
    private String type = TYPE_MAIN;
    /**
     * Articles fed to the banner view. It is set only when hasPager is true and stays null
     * otherwise.
     */
    private RealmResults<Information> topPagerResults;

    /**
     * Values for `type`. Only TYPE_FOLLOWINGS_LIST changes behaviour: it enables the update dot in
     * the labelled layouts.
     */
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_FOLLOWINGS_LIST = "followings list";

    /*编辑精选界面的点击刷新*/
    public interface Interface {
        void onClickToRefresh();
    }

    /**
     * May be null; the refresh click checks it before calling.
     */
    private Interface adapterInterface;

    /**
     * With the banner enabled, this queries Realm for articles whose appThumbnail contains "http"
     * and whose createdAt is later than now minus 3*60*60*1000 = 10,800,000 ms. The results are
     * sorted by createdAt, newest first. It then sets shift to 1, so the article list starts at
     * position 1.
     */
    public EditorPickRealmAdapter(Context context, RealmResults<Information> articles, String type, Interface adapterInterface, boolean hasPager) {
        super(context, articles);
        this.type = type;
        this.adapterInterface = adapterInterface;
        this.hasPager = hasPager;
        if (this.hasPager) {
            long milliseconds = new Date().getTime();
            Date _3_hours_ago = new Date(milliseconds - (3 * 60 * 60 * 1000));

            Realm mRealm = Realm.getInstance(context);
            topPagerResults = mRealm.where(Information.class).contains("appThumbnail", "http")
                    .greaterThan("createdAt", _3_hours_ago)
                    .findAllSorted("createdAt", false);
            mRealm.close();
            shift = 1;
        }
    }

    /**
     * Convenience constructor that uses TYPE_MAIN and no banner.
     */
    public EditorPickRealmAdapter(Context context, RealmResults<Information> articles, Interface adapterInterface) {
        this(context, articles, TYPE_MAIN, adapterInterface);
    }

    /**
     * Convenience constructor that uses the given type and no banner.
     */
    public EditorPickRealmAdapter(Context context, RealmResults<Information> articles, String type, Interface adapterInterface) {
        this(context, articles, type, adapterInterface, false);
    }

    /**
     * Animates a row only when it is further down than any row animated before and lies past the
     * first few rows. With shift 1, the test is position > 6, so positions 0 to 6 never animate.
     * Scrolling back up never replays the animation, because lastPosition only grows.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition && position > shift + 5) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Clears any running entry animation before the view is detached, so a recycled view does not
     * bring a half-finished animation to its next position.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Turns an adapter position into an article index by subtracting shift. With shift 1, position
     * 3 gives article 2, and position 0 gives null for the banner.
     */
    @Override
    public Information getItem(int position) {
        return position < shift ? null : realmBaseAdapter.getItem(position - shift);
    }

    /**
     * Article count plus the banner slot, if there is one.
     */
    @Override
    public int getItemCount() {
        return realmBaseAdapter.getCount() + shift;
    }


    /**
     * Each article layout registers this adapter as the click listener of its content view once,
     * at creation. The article that onClick opens comes from the tag set on every bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_ITEM:
                View view = LayoutInflater.from(context).inflate(R.layout.editorpick_item, parent, false);
                viewHolder = new ItemViewHolder(view);

                ((ItemViewHolder) viewHolder).content.setOnClickListener(this);
                break;
            case VIEW_ITEM_PHOTO:
                view = LayoutInflater.from(context).inflate(R.layout.editorpick_photo_item, parent, false);
                viewHolder = new ItemPhotoViewHolder(view);

                ((ItemPhotoViewHolder) viewHolder).content.setOnClickListener(this);
                break;
            case VIEW_ITEM_NOLABEL:
                view = LayoutInflater.from(context).inflate(R.layout.editorpick_nolaber_item, parent, false);
                viewHolder = new ItemViewNoLabelHolder(view);

                ((ItemViewNoLabelHolder) viewHolder).content.setOnClickListener(this);
                break;
            case VIEW_PAGER:
                // The pager row gets its data and starts playing once, when the holder is created.
                view = LayoutInflater.from(context).inflate(R.layout.information_list_item_focusmapview, parent, false);
                viewHolder = new InformationPrimes.TopBannerHolder(view);
                ((FocusMapView) view).setFocusMapData(topPagerResults);
                ((FocusMapView) view).startPlayFocusMap();
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // For the banner position this is null. The switch below has no VIEW_PAGER case, so the
        // null article is never dereferenced.
        Information article = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_ITEM:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.content.setTag(article);
                itemViewHolder.title.setText(article.getTitle());
                itemViewHolder.summary.setText(article.getSummary());
                itemViewHolder.label.setText(article.getKeyWord());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                itemViewHolder.subject.setText(article.getCategory());
                itemViewHolder.subject.setTextColor(context.getResources().getColor(
                        InformationPrimes.getCategoryColor(article.getCategory())));
                // The dot is shown only in the followings list, and only when Information reports
                // updates for this article's id. Otherwise it is hidden, so a recycled holder does
                // not keep a stale dot.
                itemViewHolder.dot.setVisibility(TYPE_FOLLOWINGS_LIST.equals(type)
                        && Information.hasUpdates(article.getId()) ? View.VISIBLE : View.GONE);
                // Holders are recycled, so the divider's visibility is set on every bind. The
                // divider text is only rebuilt for articles flagged to show it.
                itemViewHolder.itemDivider.setVisibility(article.getShowDivider() ? View.VISIBLE : View.GONE);
                if (article.getShowDivider()) {
                    setUpItemDividerTv(itemViewHolder.itemDividerTv);
                }
                // Both branches set colours explicitly, because a recycled holder may still carry
                // the read colours of the article it showed before.
                if (article.getHadBeenRead()) {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                } else {
                    itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                }
                break;
            case VIEW_ITEM_PHOTO:
                final ItemPhotoViewHolder photoViewHolder = (ItemPhotoViewHolder) holder;
                photoViewHolder.content.setTag(article);
                photoViewHolder.title.setText(article.getTitle());
                photoViewHolder.summary.setText(article.getSummary());
                photoViewHolder.label.setText(article.getKeyWord());
                photoViewHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                photoViewHolder.subject.setText(article.getCategory());
                photoViewHolder.subject.setTextColor(context.getResources().getColor(
                        InformationPrimes.getCategoryColor(article.getCategory())));
                photoViewHolder.dot.setVisibility(TYPE_FOLLOWINGS_LIST.equals(type)
                        && Information.hasUpdates(article.getId()) ? View.VISIBLE : View.GONE);
                photoViewHolder.itemDivider.setVisibility(article.getShowDivider() ? View.VISIBLE : View.GONE);
                if (article.getShowDivider()) {
                    setUpItemDividerTv(photoViewHolder.itemDividerTv);
                }

                // The image is sized from the screen width less 22dp. Example: a 1080 px wide
                // screen at density 3 gives 1080 - 66 = 1014 px. The URL then asks for a 202 px
                // thumbnail, and Glide decodes at 608 x 608, which is 0.6 of 1014.
                int itemWidth=WindowUtils.getWindowSize(context)[0]- DisplayUtil.dpToPx(context,22.0F);
                String uri=getBluredCenterCroppedImageUrl(article.getAppThumbnail(),itemWidth,itemWidth);
                // From Lollipop on, the image is decoded at a fixed override size and
                // center-cropped. On older versions it is fit-centered and passed through
                // RoundedTransformation with arguments 12 and 0 instead.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    Glide.with(context)
                            .load(uri)
                            .override((int)(itemWidth*0.6), (int)(itemWidth*0.6))
                            .error(R.drawable.image_loading_placeholder_ep)
                            .placeholder(R.drawable.image_loading_placeholder_ep)
                            .centerCrop()
                            .into(photoViewHolder.background);
                }else {
                    Glide.with(context)
                            .load(uri)
                            .error(R.drawable.image_loading_placeholder_ep)
                            .placeholder(R.drawable.image_loading_placeholder_ep)
                            .transform(new BitmapTransformation[]{new RoundedTransformation(context,12,0)})
                            .fitCenter()
                            .into(photoViewHolder.background);
                }

                // A read photo row is shown in greyscale through the holder's saturation-0 filter,
                // with a dimmer label. An unread row clears the filter to null, which undoes a
                // filter left over from an earlier bind.
                if (article.getHadBeenRead()) {
                    photoViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    photoViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                    photoViewHolder.label.setTextColor(context.getResources().getColor(R.color.white_70));
                    photoViewHolder.background.setColorFilter(photoViewHolder.filter);
                } else {
                    photoViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    photoViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                    photoViewHolder.background.setColorFilter(null);
                    photoViewHolder.label.setTextColor(context.getResources().getColor(R.color.white));
                }

                break;
            case VIEW_ITEM_NOLABEL:
                final ItemViewNoLabelHolder noLabelHolder = (ItemViewNoLabelHolder) holder;
                noLabelHolder.content.setTag(article);
                noLabelHolder.title.setText(article.getTitle());
                noLabelHolder.summary.setText(article.getSummary());
                noLabelHolder.date.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                noLabelHolder.itemDivider.setVisibility(article.getShowDivider() ? View.VISIBLE : View.GONE);
                if (article.getShowDivider()) {
                    setUpItemDividerTv(noLabelHolder.itemDividerTv);
                }
                if (article.getHadBeenRead()) {
                    noLabelHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
                    noLabelHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
                } else {
                    noLabelHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
                    noLabelHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
                }
                break;
        }

    }

    /**
     * Builds the divider text from two segments and makes the second one clickable. It is called
     * on each bind where the article is flagged to show the divider.
     */
    private void setUpItemDividerTv(TextView itemDividerTv) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("  上次看到这儿 ");
        spannableStringBuilder.append("点击刷新  ");
        // The span starts where the second segment starts and ends one character before the end of
        // the text, so it covers the second segment except its final space. The span keeps link
        // colour and a missing underline through updateDrawState. A click calls onClickToRefresh
        // if a callback was given.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.card_lv_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (adapterInterface != null) adapterInterface.onClickToRefresh();
            }
        }, spannableStringBuilder.length() - "点击刷新  ".length(), spannableStringBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemDividerTv.setText(spannableStringBuilder);
        // Without LinkMovementMethod, the TextView would not send touches to the ClickableSpan,
        // and the refresh text would not respond.
        itemDividerTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The entry animation runs only on KitKat and later, using the holder's current adapter
     * position, which includes the banner shift.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setAnimation(holder.itemView, holder.getPosition());
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The pager check comes first, because getItem returns null for the pager slot.
        if (position < shift) return VIEW_PAGER;
        // An empty keyword always gives the no-label layout, even if a thumbnail exists. Otherwise
        // a non-empty thumbnail gives the photo layout, and anything else gives the plain labelled
        // layout. Example: a keyword with no thumbnail gives VIEW_ITEM.
        return TextUtils.isEmpty(getItem(position).getKeyWord()) ? VIEW_ITEM_NOLABEL : !TextUtils.isEmpty(getItem(position).getAppThumbnail()) ? VIEW_ITEM_PHOTO : VIEW_ITEM;
    }

    /**
     * Reads the article from the tag set during bind. A missing article or an empty id opens
     * nothing. Otherwise the article screen starts with the id and EXTRA_IS_PUSH set to true.
     */
    @Override
    public void onClick(View v) {
        Information item = (Information) v.getTag();
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            Intent intent = new Intent(context, ParagraphedArticleActivity.class);
            intent.putExtra("EXTRA_IS_PUSH", true);
            intent.putExtra("EXTRA_ARTICLE_ID", item.getId());
            context.startActivity(intent);
        }
    }

    /**
     * Holder for the photo layout. Its greyscale filter is built once per holder and reused on
     * every bind of a read article.
     */
    public static class ItemPhotoViewHolder extends RecyclerView.ViewHolder {
        public View content;
        public TextView title;
        public TextView summary;
        public TextView date;
        public TextView label;
        public TextView subject;
        public ImageView background;
        public ImageView dot;
        public View itemDivider;
        public TextView itemDividerTv;
        public ColorMatrixColorFilter filter;

        public ItemPhotoViewHolder(View itemView) {
            super(itemView);
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 removes all colour, so the filter draws the background image in
            // greys.
            matrix.setSaturation(0f);
            filter = new ColorMatrixColorFilter(matrix);

            content = itemView.findViewById(R.id.contentView);
            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            label = (TextView) itemView.findViewById(R.id.editorlabel);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);
            subject = (TextView) itemView.findViewById(R.id.editorsubject);
            background = (ImageView) itemView.findViewById(R.id.editorbgiv);
            dot = (ImageView) itemView.findViewById(R.id.dotIV);
            itemDivider = itemView.findViewById(R.id.itemDividerView);
            itemDividerTv = (TextView) itemView.findViewById(R.id.itemDividerText);
        }
    }

    /**
     * Holder for the labelled layout without a photo. It has the same views as the photo holder,
     * minus the background image and filter.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View content;
        public TextView title;
        public TextView summary;
        public TextView date;
        public TextView label;
        public TextView subject;
        public ImageView dot;
        public View itemDivider;
        public TextView itemDividerTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.contentView);
            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            label = (TextView) itemView.findViewById(R.id.editorlabel);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);
            subject = (TextView) itemView.findViewById(R.id.editorsubject);
            dot = (ImageView) itemView.findViewById(R.id.dotIV);
            itemDivider = itemView.findViewById(R.id.itemDividerView);
            itemDividerTv = (TextView) itemView.findViewById(R.id.itemDividerText);
        }
    }

    /**
     * Holder for the layout without a label. It has no label, subject or dot views, which is why
     * that bind case sets fewer fields.
     */
    public static class ItemViewNoLabelHolder extends RecyclerView.ViewHolder {
        public View content;
        public TextView title;
        public TextView summary;
        public TextView date;
        public View itemDivider;
        public TextView itemDividerTv;

        public ItemViewNoLabelHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.contentView);
            title = (TextView) itemView.findViewById(R.id.editortitle);
            date = (TextView) itemView.findViewById(R.id.editordate);
            summary = (TextView) itemView.findViewById(R.id.editorsummary);
            itemDivider = itemView.findViewById(R.id.itemDividerView);
            itemDividerTv = (TextView) itemView.findViewById(R.id.itemDividerText);
        }
    }

    /**
     * Appends image-processing parameters to the base URL: a thumbnail and a centre crop, both at
     * 0.2 of the given size, then a 10x5 blur. Example: width and height 1014 give
     * "thumbnail/202x/" and "crop/202x202", since each product is truncated to an int.
     */
    public static String getBluredCenterCroppedImageUrl(String baseImageUrl,int width,int height){
        return baseImageUrl + "&imageMogr2/thumbnail/" + (int) (width * 0.2) + "x/" +
                        "gravity/Center/crop/" + (int) (width * 0.2) + "x" + (int) (height * 0.2) + "/blur/10x5";
    }
}
