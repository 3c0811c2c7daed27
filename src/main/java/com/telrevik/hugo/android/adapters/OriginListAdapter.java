/*
 * Lists the source sites of an article, each row showing a site name and its URL, and opens that
 * URL in a web view activity when a row is tapped. The list passed to the constructor is read
 * directly for both the count and each row, so changes to it show once the adapter is notified.
 */
package com.telrevik.hugo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OriginListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * The empty list is replaced by whatever the constructor receives.
     */
    private List<ParagraphedArticleActivity.InformationOriginParcelable> origins = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView origin;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.name);
            origin = (TextView)view.findViewById(R.id.origin);
        }
    }

    public OriginListAdapter(Context context, List<ParagraphedArticleActivity.InformationOriginParcelable> origins) {
        this.context = context;
        this.origins = origins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.origins_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vholder = (ViewHolder)holder;
        vholder.name.setText(origins.get(position).originalWebsite);
        vholder.origin.setText(origins.get(position).originalWebsiteUrl);
        // A new listener is set on each bind; it keeps the bound position and looks up the URL
        // only when tapped, passing it as EXTRA_LINK_URL.
        vholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UniversalWebviewActivity.class);
                intent.putExtra("EXTRA_LINK_URL", origins.get(position).originalWebsiteUrl);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return origins.size();
    }
}
