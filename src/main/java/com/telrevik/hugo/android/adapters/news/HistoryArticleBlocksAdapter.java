/*
 * Builds pager pages from a list of featured articles, one page per article, each showing a
 * background image, title, optional keyword and summary. The articles start as objects built from
 * a Realm query, and addData can append more and refresh the pager. Each page's continue-reading
 * link opens the paragraphed article screen. Its all-news link slides a DayArticlesFragment,
 * created from the same article's publish time, over the activity's layout.
 */
package com.telrevik.hugo.android.adapters.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.DayArticlesFragment;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.views.ViewPagerAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class HistoryArticleBlocksAdapter extends ViewPagerAdapter {
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * A plain list rather than the Realm results, so addData can append items that the query did
     * not return.
     */
    private List<Information> informations;

    public HistoryArticleBlocksAdapter(Activity activity, RealmResults<Information> realmResults, FragmentManager fragmentManager) {
        informations = new ArrayList<>();
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // A null or empty query leaves the pager with zero pages.
        if (realmResults != null && realmResults.size() > 0) {
            for (Information i : realmResults) {
                // Each result goes in as a new Information built from it, not as the result object
                // itself.
                informations.add(new Information(i));
            }
        }
    }

    @Override
    public int getCount() {
        return informations.size();
    }

    public Information getItem(int pos) {
        return informations.get(pos);
    }

    public void addData(List<Information> list) {
        // Null or empty lists are ignored and trigger no refresh.
        if (list != null && list.size() > 0) {
            informations.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(ViewGroup container, int pos) {
        // Final so the click listeners below can capture this page's article.
        final Information item = informations.get(pos);
        View view = LayoutInflater.from(activity).inflate(R.layout.history_editor_pick_item, container, false);
        ImageView bgIv = (ImageView) view.findViewById(R.id.bgiv);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView keyword = (TextView) view.findViewById(R.id.keyword);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView continueReading = (TextView) view.findViewById(R.id.continueReading);
        TextView allnews = (TextView) view.findViewById(R.id.allnews);
        Glide.with(activity)
                .load(item.getAppThumbnail())
                .centerCrop()
                .placeholder(R.drawable.image_loading_placeholder)
                .crossFade()
                .into(bgIv);
        title.setText(item.getTitle());
        // Pages without a keyword hide the keyword view entirely.
        if (!TextUtils.isEmpty(item.getKeyWord())) keyword.setText(item.getKeyWord());
        else keyword.setVisibility(View.GONE);
        content.setText(item.getSummary());
        continueReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryArticleBlocksAdapter.this.activity, ParagraphedArticleActivity.class);
                i.putExtra("EXTRA_ARTICLE_ID", item.getId());
                activity.startActivity(i);
            }
        });
        allnews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
                // The fragment is created from the article's publish time in milliseconds.
                DayArticlesFragment dayArticlesFragment = DayArticlesFragment.getInstance(item.getPublishedAt().getTime());
                // The fragment is added rather than replaced, so it stacks over whatever R.id.rl
                // already holds. The back-stack entry lets Back remove it, and the custom
                // animations slide it in from and out to the bottom both on entry and on pop.
                fragmentTransaction.add(R.id.rl, dayArticlesFragment);
                fragmentTransaction.addToBackStack(null);
                // Allows the commit even after the activity's state is saved, where a plain commit
                // would throw; the transaction may then be lost if the state is restored.
                fragmentTransaction.commitAllowingStateLoss();

            }
        });
        return view;
    }
}
