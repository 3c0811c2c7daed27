/*
 * Supplies the pages of a banner ViewPager. The constructor copies each Realm banner into a plain
 * list, and getView inflates one page per list entry. A fresh nested holder binds each page:
 * keyword label, title, an "n/total" counter and an image. Clicking a page opens an article screen
 * or a web view, depending on the type read from the banner URL. setBanners swaps the whole list
 * and refreshes the pager.
 */
package com.telrevik.hugo.android.adapters.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Banner;
import com.lanbelor.android.views.ViewPagerAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class BannersPagerAdapter extends ViewPagerAdapter {

    /**
     * Holds copies rather than the Realm results themselves; getCount and getView both index into
     * this list, so it is the single source of pages.
     */
    private List<Banner> banners;
    private Context context;

    public BannersPagerAdapter(Context context, RealmResults<Banner> allBanners) {

        this.banners = new ArrayList<>();
        this.context = context;

        // With empty results the list stays empty and getCount returns 0, giving a pager with no
        // pages.
        if(allBanners.size() > 0){
            // copy the banners out of Realm
            for(Banner banner : allBanners){
                this.banners.add(new Banner(banner));
            }
        }
    }

    public void setBanners(List<Banner> banners){
        // A null or empty argument is ignored and the current banners stay, so this method can
        // never clear the pager.
        if (banners!=null && banners.size() > 0){
            // The same list instance is cleared and refilled; notifyDataSetChanged must follow so
            // the pager re-reads getCount and rebuilds its pages.
            this.banners.clear();
            this.banners.addAll(banners);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // The pager only asks for positions in 0..getCount()-1, which keeps this get in range.
        Banner banner = banners.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.sc_viewpager_item, container, false);

        // A new holder is made for every page and is not kept; it exists only to find the views
        // and bind them once.
        BannerViewHolder viewHolder = new BannerViewHolder(context, view);
        // The total is passed so the page counter can show position against count, for example
        // position 2 of 5 banners shows "3/5".
        viewHolder.bind(banner, position, getCount());

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }


    /**
     * Finds the page's views once in the constructor; bind then fills them and attaches the click
     * behaviour.
     */
    public static class BannerViewHolder{

        Context context;

        View itemView;

        TextView labelTv;
        TextView titleTv;
        TextView pageTv;

        ImageView imageView;

        public BannerViewHolder(Context context, View v){
            this.context = context;
            itemView = v;

            labelTv = (TextView) itemView.findViewById(R.id.label);
            titleTv = (TextView) itemView.findViewById(R.id.title);
            pageTv  = (TextView) itemView.findViewById(R.id.pageTv);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(final Banner banner, int position, int number){

            // An empty or null keyword hides the label. Each page is freshly inflated, so the
            // hidden state never leaks to another banner.
            if(TextUtils.isEmpty(banner.getKeyword())){
                labelTv.setVisibility(View.GONE);
            }else {
                labelTv.setText(banner.getKeyword());
            }

            titleTv.setText(banner.getTitle());

            // Position is zero-based, hence the +1: the first of four banners shows "1/4".
            pageTv.setText((position+1) + "/" + number);


            // Loads the image resized to 1100x900 and center-cropped, showing the same drawable
            // while loading and on failure.
            Glide.with(context)
                    .load(banner.getImageUrl())
                    .override(1100, 900)
                    .error(R.drawable.image_loading_placeholder_ep)
                    .placeholder(R.drawable.image_loading_placeholder_ep)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The banner URL decides the screen. A null type becomes "" because switching
                    // on a null String throws a NullPointerException.
                    String type = Utils.getArticleTypeFromUrl(banner.getUrl());

                    if(type == null){
                        type = "";
                    }

                    Intent i;
                    // "paragraphed" and "normal" pass the article id parsed from the URL,
                    // "external" passes the full URL to the web view, and any other type,
                    // including "", falls back to the paragraphed article screen.
                    switch (type){
                        case "paragraphed":
                            i = new Intent(context, ParagraphedArticleActivity.class);
                            i.putExtra("EXTRA_ARTICLE_ID",
                                    Utils.getArticleIdFromUrl(banner.getUrl()));
                            break;
                        case "normal":
                            i = new Intent(context, ArticleActivity.class);
                            i.putExtra("EXTRA_ARTICLE_ID",
                                    Utils.getArticleIdFromUrl(banner.getUrl()));
                            break;
                        case "external":
                            i = new Intent(context, UniversalWebviewActivity.class);
                            i.putExtra("EXTRA_LINK_URL", banner.getUrl());
                            break;
                        default:
                            i = new Intent(context, ParagraphedArticleActivity.class);
                            i.putExtra("EXTRA_ARTICLE_ID",
                                    Utils.getArticleIdFromUrl(banner.getUrl()));
                            break;
                    }

                    // Started from the adapter's context, the same one used to build the intent.
                    context.startActivity(i);
                }
            });

        }

    }
}
