/*
 * A RecyclerView adapter over Realm Information results that frames the list with a banner header
 * at position 0 and a history footer at the last position. getItemCount adds two to the Realm
 * count, and getItem shifts positions down by one, returning null for the header and footer.
 * getItemViewType uses those rules to pick banner, footer, photo row or no-photo row, the last two
 * depending on whether the thumbnail is empty. The header hosts a ViewPager fed by a
 * BannersPagerAdapter plus a caption chosen by time of day. Article rows store their Information
 * as the view tag, and the shared onClick reads it back to open the matching screen. Rows attached
 * beyond position 4 slide in, but only the first time they appear while scrolling forward.
 */
package com.telrevik.hugo.android.adapters.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.activities.news.HistoryArticlesActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Banner;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.views.view.ParallaxPagerTransformer;
import com.lanbelor.android.utils.DateUtils;

import io.realm.RealmResults;

public class EditorPickMPAdapter extends RealmRecyclerViewAdapter<Information>{

    /**
     * View type ids; getItemViewType returns them and onCreateViewHolder and onBindViewHolder
     * switch on them.
     */
    public static final int BANNER = 0;
    public static final int VIEW_ITEM_PHOTO = 1;
    public static final int VIEW_ITEM_NOPHOTO = 2;

    public static final int HISTORY_DAY = 3;

    /**
     * Built once from Banner.getBanners() and handed to every banner header's ViewPager; public so
     * callers can push new banners through setBanners.
     */
    public BannersPagerAdapter bannersPagerAdapter;

    public EditorPickMPAdapter(Context context, RealmResults<Information> results) {
        super(context, results);

        bannersPagerAdapter = new BannersPagerAdapter(context, Banner.getBanners());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the four constants falls through the switch and returns null.
        RecyclerView.ViewHolder holder = null;

        switch (viewType){

            case BANNER:
                View bannerView = LayoutInflater.from(context).inflate(R.layout.editorpick_mp_banner, parent, false);
                ViewPager vp = (ViewPager) bannerView.findViewById(R.id.viewPager);

                final TextView time = (TextView) bannerView.findViewById(R.id.time);

                // make the banner square, as tall as the screen is wide
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vp.getLayoutParams();
                layoutParams.height = width;
                vp.setLayoutParams(layoutParams);


                // minutes of the day
                int morningStart = 390;
                int morningEnd = 630;
                int afternoonStart = 690;
                int afternoonEnd = 810;
                int nightStart = 1170;
                int nightEnd = 1440;

                // Caption windows are inclusive minutes since midnight: 390..630 is 6:30 to 10:30,
                // 690..810 is 11:30 to 13:30 and 1170..1440 is 19:30 to midnight. At minute 720
                // (12:00) the midday caption shows; at minute 900 (15:00) no window matches and
                // the caption is hidden. The caption is set only when the header holder is
                // created, not on each bind.
                int minute = DateUtils.getMinuteOfDay();
                if (minute >= morningStart && minute <= morningEnd) {
                    time.setVisibility(View.VISIBLE);
                    time.setText("今日早间精选");
                } else if (minute >= afternoonStart && minute <= afternoonEnd) {
                    time.setVisibility(View.VISIBLE);
                    time.setText("今日午间精选");
                } else if (minute >= nightStart && minute <= nightEnd) {
                    time.setVisibility(View.VISIBLE);
                    time.setText("今日晚间精选");
                }else {
                    time.setVisibility(View.GONE);
                }

                // All header setup happens here; onBindViewHolder has no BANNER case, so a rebound
                // header keeps this pager and caption.
                vp.setAdapter(bannersPagerAdapter);
                // The transformer is given the id of the image view inside each banner page
                // layout.
                vp.setPageTransformer(false, new ParallaxPagerTransformer(R.id.imageView));

                holder = new BannerViewHolder(bannerView);
                break;

            case VIEW_ITEM_PHOTO:
                View photoItemView = LayoutInflater.from(context).inflate(R.layout.editorpick_mp_photo_item, parent, false);
                holder = new PhotoItemViewHolder(photoItemView);
                // The adapter itself is the listener; onClick reads the Information tag that
                // onBindViewHolder sets on this view.
                photoItemView.setOnClickListener(this);
                break;

            case VIEW_ITEM_NOPHOTO:
                View itemView = LayoutInflater.from(context).inflate(R.layout.editorpick_mp_item, parent, false);
                holder = new ItemViewHolder(itemView);
                itemView.setOnClickListener(this);
                break;

            case HISTORY_DAY: {
                View view = LayoutInflater.from(context).inflate(R.layout.history_day_bottom_item, parent, false);
                holder = new HistoryViewHolder(view);
                // The footer's tag is never set, so the shared onClick gets null and does nothing.
                // The card's own listener, added in onBindViewHolder, opens the history screen.
                view.setOnClickListener(this);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Null for the header and the footer; only the two article cases below dereference it.
        final Information item = getItem(position);

        switch (getItemViewType(position)) {
            case VIEW_ITEM_PHOTO:
                PhotoItemViewHolder viewHolderPhoto = (PhotoItemViewHolder) holder;

                viewHolderPhoto.childTitle.setText(item.getKeyWord());
                viewHolderPhoto.title.setText(item.getTitle());
                viewHolderPhoto.date.setText(DateUtils.getFormattedTime(context, item.getPublishedAt()));

                // The count badge shows only for a positive paragraph count; otherwise it is
                // hidden so a recycled view does not keep an old number.
                if(item.getParagraphSize() > 0){
                    viewHolderPhoto.numb.setVisibility(View.VISIBLE);
                    viewHolderPhoto.numb.setText(item.getParagraphSize() + "");
                }else {
                    viewHolderPhoto.numb.setVisibility(View.GONE);
                }

                Glide.with(context)
                        .load(item.getAppThumbnail())
                        .centerCrop()
                        .placeholder(R.drawable.image_loading_placeholder)
                        .crossFade()
                        .into(viewHolderPhoto.contentIv);

                // This tag is the only link from a click back to its item.
                holder.itemView.setTag(item);
                break;

            case VIEW_ITEM_NOPHOTO:
                ItemViewHolder viewHolderNoPhoto = (ItemViewHolder) holder;

                viewHolderNoPhoto.summary.setText(item.getKeyWord());
                viewHolderNoPhoto.title.setText(item.getTitle());
                viewHolderNoPhoto.date.setText(DateUtils.getFormattedTime(context, item.getPublishedAt()));

                holder.itemView.setTag(item);
                break;

            case HISTORY_DAY:

                HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

                // Casting the context to Activity for the slide-in transition means this adapter
                // must be built with an Activity context.
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HistoryArticlesActivity.class);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.right_in, 0);
                    }
                });

                break;
        }
    }


    @Override
    public Information getItem(int position) {
        // With 3 Realm items getItemCount is 5: position 0 and position 4 return null, while
        // positions 1..3 map to Realm indexes 0..2.
        if(position == 0 || position == getItemCount()-1){
            return null;
        }
        return realmBaseAdapter.getItem(position-1);
    }

    @Override
    public int getItemCount() {
        return realmBaseAdapter.getCount() + 1 + 1; //add the banner header and the history footer
    }

    /**
     * The real number of articles, excluding the header and footer rows.
     */
    public int getInformationCount() {
        return realmBaseAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // 第一条是 BANNER
        if(position == 0){
            type = BANNER;
        }else if(position == getItemCount()-1){
            type = HISTORY_DAY;
        }else{
            // Position is neither first nor last here, so getItem returns a real article. An empty
            // or null thumbnail selects the no-photo layout.
            Information article = getItem(position);
            type = TextUtils.isEmpty(article.getAppThumbnail()) ? VIEW_ITEM_NOPHOTO : VIEW_ITEM_PHOTO;
        }
        return type;
    }



    @Override
    public void onClick(View v) {
        // Header and footer views carry no tag, so they are skipped. Only the three listed types
        // open a screen, and each needs a non-empty id or URL first; any other type does nothing.
        Information informationItem = (Information) v.getTag();
        if(informationItem != null){
            switch (informationItem.getInformationType()) {
                case "paragraphed":
                    if (!TextUtils.isEmpty(informationItem.getId())) {
                        Intent i = new Intent(context, ParagraphedArticleActivity.class);
                        i.putExtra("EXTRA_ARTICLE_ID", informationItem.getId());
                        context.startActivity(i);
                    }
                    break;
                case "normal":
                    if (!TextUtils.isEmpty(informationItem.getId())) {
                        Intent i;
                        i = new Intent(context, ArticleActivity.class);
                        i.putExtra("EXTRA_ARTICLE_ID", informationItem.getId());
                        context.startActivity(i);
                    }
                    break;
                case "external":
                    if (!TextUtils.isEmpty(informationItem.getUrl())) {
                        Intent i = new Intent(context, UniversalWebviewActivity.class);
                        i.putExtra("EXTRA_LINK_URL", informationItem.getUrl());
                        context.startActivity(i);
                    }
                    break;
            }
        }
    }

    /**
     * Starts the view offset by startTranslationY at alpha 0.2, then animates both back to rest;
     * the startDelay argument is used as the animation's duration.
     */
    private void viewEnterAnimation(View view, float startTranslationY, Interpolator interpolator, int startDelay) {
        view.setTranslationY(startTranslationY);

        view.setAlpha(0.2f);
        view.animate()
                .translationY(0)
                .alpha(1)
                .setDuration(startDelay)
                .setInterpolator(interpolator)
                .setListener(null)
                .start();
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(View view) {
            super(view);
        }
    }

    public static class PhotoItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public TextView numb;
        public TextView childTitle;
        public ImageView contentIv;

        public PhotoItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            numb = (TextView) view.findViewById(R.id.countTv);
            childTitle = (TextView) view.findViewById(R.id.label);
            contentIv = (ImageView) view.findViewById(R.id.contentIv);

        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public TextView summary;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            summary = (TextView) view.findViewById(R.id.summary);

        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public HistoryViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardview);
        }
    }

    /**
     * Highest position animated so far; starting at -1 lets the first qualifying row animate.
     */
    private int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {

        // Animates only rows past position 4 that go beyond the last animated one. Rows 0..4 never
        // slide in, and after reaching 10, scrolling back to 6 shows no animation.
        if (position > lastPosition && position > 4) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any running slide-in before the view leaves the window, so a recycled view does
        // not carry a half-finished animation.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Entry animations run only on KitKat or newer; older versions attach rows without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }
}
