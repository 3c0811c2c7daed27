/*
 * Shows search results as a single-layout RecyclerView list. Every position reports view type 0,
 * so onCreateViewHolder inflates one row layout and wires its click. onBindViewHolder fills that
 * row from the list entry and stores the entry as the view tag. onClick reads the tag back to open
 * the article.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;

import java.util.List;

public class InformationSearchListAdapter extends RecyclerViewListAdapter<Information> {

    public InformationSearchListAdapter(Context context) {
        // Starts with a null list, which is passed to the parent adapter as is.
        this(context, null);
    }

    public InformationSearchListAdapter(Context context, List<Information> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(context).inflate(R.layout.information_search_item, parent, false);
                vh = new ItemViewHolder(itemView);
                break;
        }
        // The guard skips wiring when the view type is not 0 and no holder was made.
        if (null != vh)
            vh.itemView.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Information item = list.get(position);
        switch (getItemViewType(position)) {
            case 0:
                ItemViewHolder viewHolder = (ItemViewHolder) vh;
                viewHolder.label.setText(item.getKeyWord());
                viewHolder.date.setText(DateUtils.getFormattedTime(context, item.getPublishedAt()));
                // Title and summary are trimmed, so leading or trailing whitespace in the record
                // is not shown.
                viewHolder.title.setText(item.getTitle().trim());
                viewHolder.summary.setText(item.getSummary().trim());
                break;
        }
        // The tag lets onClick recover the record without knowing the position.
        vh.itemView.setTag(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, matching the only case handled in onCreateViewHolder and onBindViewHolder.
        return 0;
    }

    @Override
    public void onClick(View view) {
        Information item = (Information) view.getTag();
        Utils.startActivityOfArticleType(context, item);
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public TextView date;
        public TextView title;
        public TextView summary;

        public ItemViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.label);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
        }
    }
}
