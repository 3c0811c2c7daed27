/*
 * Feeds a RecyclerView with Topic rows from Realm results, optionally preceded by one subscription
 * header row. Whether that header exists is decided once, from the COLLECT_EMAIL preference read
 * in the constructor. getItemCount, getItemViewType and getItem all consult that same flag, so
 * adapter positions shift by one while the header is shown. Tapping the header opens an email
 * dialog that queues a subscription job and sets the preference. Tapping a topic row's upper or
 * lower area opens either the column screen or the latest report's PDF, and the PDF case also
 * saves an Information record. Rows past the fourth slide in the first time they scroll into view.
 */
package com.telrevik.hugo.android.adapters.dataReports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.MiscJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.dataReports.DataReportPdfActivity;
import com.telrevik.hugo.android.activities.dataReports.DataReportsActivity;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.Topic;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.SharedPreferencesUtils;
import com.lanbelor.android.utils.StringUtils;

import io.realm.RealmResults;

public class ColumnsAdapter extends RealmRecyclerViewAdapter<Topic> {

    public static final int VIEW_ITEM_TOP = 0;
    public static final int VIEW_ITEM_NORMAL = 1;
    /**
     * Highest adapter position already animated. It starts at -1 so the first qualifying position
     * passes the check, and it only grows, so scrolling back up never replays the animation.
     */
    private int lastPosition = -1;
    /**
     * Cached at construction. When false, the list gains a header at position 0. Writing the
     * preference later does not change this field, so the header stays until a new adapter reads
     * the preference again.
     */
    private boolean collectEmail;

    public ColumnsAdapter(Context context, RealmResults<Topic> data) {
        super(context, data);
        collectEmail = SharedPreferencesUtils.getValue(context, "COLLECT_EMAIL", false);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions above 3 that lie beyond anything animated before will slide in. For
        // example, with lastPosition at 5, position 6 animates and becomes the new mark, while
        // position 4 reappearing does not.
        if (position > lastPosition && position > 3) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Cancels any running slide-in so a recycled view does not carry a half-finished animation
        // into its next binding.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants; getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder holder = null;
        switch(viewType){
            case VIEW_ITEM_TOP:
                View topRow = LayoutInflater.from(context).inflate(R.layout.data_report_order_item, parent, false);
                holder = new TopItemHolder(topRow);
                break;
            case VIEW_ITEM_NORMAL:
                View itemView = LayoutInflater.from(context).inflate(R.layout.data_report_item, parent, false);
                holder = new ItemViewHolder(itemView);
                break;
        }
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the header row, because getItem maps position 0 to null while the header is
        // shown; only the normal branch reads it.
        Topic topic = getItem(position);
        switch(getItemViewType(position)) {
            case VIEW_ITEM_TOP:
                TopItemHolder topItemHolder = (TopItemHolder) holder;
                topItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh dialog is built on every header tap, so nothing typed earlier
                        // survives a cancel.
                        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                                .customView(R.layout.mddialog_enteremail, false)
                                .backgroundColor(context.getResources().getColor(R.color.white))
                                .build();
                        // Only the cancel and confirm buttons close the dialog, not a tap outside
                        // it.
                        dialog.setCanceledOnTouchOutside(false);
                        TextView goTo = (TextView) dialog.getCustomView().findViewById(R.id.mddialog_enter);
                        TextView cancel = (TextView) dialog.getCustomView().findViewById(R.id.mddialog_cancel);
                        final EditText emailEt = (EditText) dialog.getCustomView().findViewById(R.id.mddialog_email);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        goTo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An address that fails the email check produces a toast and
                                // leaves the dialog open, so the user can correct the input.
                                if (!StringUtils.isValidEmail(emailEt.getText().toString())){
                                    Toast.makeText(context, "请填入邮箱！",Toast.LENGTH_SHORT).show();
                                } else {
                                    // Queues the subscription in the background through the app's
                                    // job manager. It then records COLLECT_EMAIL as true, so
                                    // adapters built afterwards omit the header.
                                    Job job = new MiscJobs.DataReportsSubscriptionJob(emailEt.getText().toString());
                                    SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
                                    SharedPreferencesUtils.putValue(context, "COLLECT_EMAIL", true);
                                    dialog.dismiss();
                                    Toast.makeText(context, "订阅成功！",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            case VIEW_ITEM_NORMAL:
                ItemViewHolder itemViewHolder  = (ItemViewHolder) holder;
                itemViewHolder.title.setText(topic.getTitle());
                itemViewHolder.date.setText(DateUtils.getFormattedTime(context, topic.getInformationPublishedAt()));
                // Wraps the topic's information count in a fixed prefix and suffix; a count of 12
                // is shown as the prefix, then 12, then the suffix.
                itemViewHolder.numb.setText("全部" + topic.getInformationCount() + "篇");
                itemViewHolder.childTitle.setText(topic.getInformationTitle());
                itemViewHolder.summary.setText(topic.getInformationSummary());
                Glide.with(context)
                        .load(topic.getIconUrl())
                        .centerCrop()
                        .placeholder(R.drawable.image_loading_placeholder)
                        .crossFade()
                        .into(itemViewHolder.iconIv);

                Glide.with(context)
                        .load(topic.getInformationAppThumbnail())
                        .placeholder(R.drawable.image_loading_placeholder)
                        .centerCrop()
                        .crossFade()
                        .into(itemViewHolder.contentIv);
                // Both tappable areas carry the Topic as their tag, which onClick reads back. The
                // adapter itself is the listener and dispatches on the view id.
                itemViewHolder.upperView.setTag(topic);
                itemViewHolder.bottomView.setTag(topic);
                itemViewHolder.upperView.setOnClickListener(this);
                itemViewHolder.bottomView.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Slide-in animations only run on KitKat and newer; older devices show rows without them.
        boolean animationReady = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if (animationReady) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while collectEmail is false. Every other position, and
        // every position once email collection is recorded, is a normal topic row.
        return collectEmail ? VIEW_ITEM_NORMAL : (position == 0 ? VIEW_ITEM_TOP : VIEW_ITEM_NORMAL);
    }

    @Override
    public Topic getItem(int pos) {
        // Shifts by one while the header is present: position 3 then returns result index 2, and
        // position 0 returns null.
        return collectEmail ? super.getItem(pos) : (pos == 0 ? null : super.getItem(pos - 1));
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when it is shown; for example, 10 results give 11 rows.
        return collectEmail ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is the Topic set during binding, so both branches act on the row that was
        // tapped.
        Topic topic = (Topic) v.getTag();
        switch (id) {
            case R.id.upperView:
                // Packs the column's id, title, description and image URL as intent extras under
                // fixed string keys.
                String Tid = topic.getId();
                String Ttitle = topic.getTitle();
                String Tdescs = topic.getDescription();
                String Turl = topic.getImageUrl();
                Intent intent = new Intent(context, DataReportsActivity.class);
                intent.putExtra("COLUMN_ID", Tid);
                intent.putExtra("COLUMN_TITLE", Ttitle);
                intent.putExtra("COLUMN_DESCS", Tdescs);
                intent.putExtra("COLUMN_IMAGE_URL", Turl);
                // The cast that follows requires the adapter's context to be an Activity.
                // Overriding the transition replaces the default enter animation with a slide in
                // from the right.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.right_in, 0);
                break;
            case R.id.bottomView:
                Intent intent2 = new Intent(context, DataReportPdfActivity.class);
                intent2.putExtra("REPORT_TITLE", topic.getInformationTitle());
                intent2.putExtra("REPORT_URL", topic.getInformationUrl());
                context.startActivity(intent2);
                ((Activity) context).overridePendingTransition(R.anim.right_in, 0);
                // After the PDF screen is started, an Information record is built from the topic's
                // latest report and passed to Information.save.
                Information information = Information.newPdfInformation(topic);
                Information.save(information);
                break;
        }
    }

    /**
     * Caches a topic row's views: the icon, title, date, count, latest report title, summary and
     * thumbnail, plus the upper and lower click areas.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconIv;
        public TextView title;
        public TextView date;
        public TextView numb;
        public TextView childTitle;
        public TextView summary;
        public ImageView  contentIv;
        public View upperView;
        public View bottomView;

        public ItemViewHolder(View view) {
            super(view);
            iconIv = (ImageView) view.findViewById(R.id.iconiv);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.time);
            numb = (TextView) view.findViewById(R.id.numbers);
            childTitle = (TextView) view.findViewById(R.id.childtitle);
            summary = (TextView) view.findViewById(R.id.content);
            contentIv = (ImageView) view.findViewById(R.id.contentIv);
            upperView = view.findViewById(R.id.upperView);
            bottomView = view.findViewById(R.id.bottomView);
        }
    }

    /**
     * Holds the header row, whose whole item view is the click target set in onBindViewHolder.
     */
    public static class TopItemHolder extends RecyclerView.ViewHolder {

        public ImageView cancel;

        public TopItemHolder(View view) {
            super(view);
            cancel = (ImageView) view.findViewById(R.id.cancel);
        }
    }
}
