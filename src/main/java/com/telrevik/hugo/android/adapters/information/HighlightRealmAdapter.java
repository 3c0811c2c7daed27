/*
 * Lists saved highlights in a single row layout, showing each one's date, summary text and the
 * summary's character count, with the color tag hidden. Binding stores the highlight's Information
 * as the row tag, and a tap passes it to Utils.startActivityOfArticleType to open the right
 * article screen.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Highlight;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;

import io.realm.RealmResults;

public class HighlightRealmAdapter extends RealmRecyclerViewAdapter<Highlight> {

    public HighlightRealmAdapter(Context context, RealmResults<Highlight> realmResults) {
        super(context, realmResults);
    }

    /**
     * Only one layout is used, so the viewType argument is ignored. The adapter is registered as
     * each row's click listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.highlight_list_item,
                parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Highlight highlightItem = getItem(position);
        ViewHolder highlightViewHolder = (ViewHolder) viewHolder;
        highlightViewHolder.date.setText(DateUtils
                .getFormattedTime(context, highlightItem.getCreatedAt()));
        highlightViewHolder.contentSummary.setText(highlightItem.getContentSummary());
        // INVISIBLE rather than GONE keeps the tag's space in the layout, so row content does not
        // shift.
        highlightViewHolder.colorTag.setVisibility(View.INVISIBLE);
        // shown as text, not looked up as a string resource id
        highlightViewHolder.countOfWords.setText(String.valueOf(highlightItem.getContentSummary() != null
                ? highlightItem.getContentSummary().length() : 0));

        // The tag is the linked Information, not the Highlight, because onClick needs the article
        // to open.
        highlightViewHolder.itemView.setTag(highlightItem.getInformation());
    }

    @Override
    public void onClick(View v) {
        // Reads the tag set in onBindViewHolder, so a click is handled only after the row has been
        // bound.
        Information information = (Information) v.getTag();
        Utils.startActivityOfArticleType(context, information);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView contentSummary;
        public ImageView colorTag;
        public TextView countOfWords;

        public ViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            contentSummary = (TextView) view.findViewById(R.id.contentSummary);
            colorTag = (ImageView) view.findViewById(R.id.color);
            countOfWords = (TextView) view.findViewById(R.id.countsOfWords);
        }
    }
}
