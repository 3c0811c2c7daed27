/*
 * Shows a list of publish dates, one row per article from a Realm query, preceded by a spacer row
 * at position 0 whose width comes from the window size. Every row therefore sits one position
 * above its Realm index: getItemCount adds one and getItem subtracts one. A caller marks one row
 * as selected through setSelectedPosition, which redraws all rows with that row in blue. Rows at
 * positions above 6 slide in when attached, and lastPosition keeps each position from replaying
 * the animation.
 */
package com.telrevik.hugo.android.adapters.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.WindowUtils;

import io.realm.RealmResults;

import java.util.Calendar;

public class HistoryDatesAdapter extends RealmRecyclerViewAdapter<Information> {
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_SPACE = 0;
    /**
     * Highest position animated so far; any position at or below it attaches without animating.
     */
    private int lastPosition = -1;
    /**
     * An adapter position that counts the spacer, so the default of 1 selects the first date.
     */
    private int selectedPosition = 1;


    public HistoryDatesAdapter(Context context, RealmResults<Information> realmResults) {
        super(context, realmResults);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View view = LayoutInflater.from(context).inflate(R.layout.date_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                view.setOnClickListener(this);
                break;

            case VIEW_TYPE_SPACE:
                View space = LayoutInflater.from(context).inflate(R.layout.space, parent, false);
                viewHolder = new SpaceViewHolder(space);
                break;
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                Information information = getItem(position);
                Calendar calendar = Calendar.getInstance();
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                calendar.setTime(information.getPublishedAt());
                // Month is 0-based in Calendar; a publish date of 5 March shows 3月 with 5 as the
                // day.
                itemViewHolder.month.setText((calendar.get(Calendar.MONTH) + 1) + "月");
                itemViewHolder.day.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
                // Both branches set the color, so a recycled row never keeps the highlight of its
                // previous position.
                if (selectedPosition == position) {
                    itemViewHolder.month.setTextColor(context.getResources().getColor(R.color.card_lv_blue));
                    itemViewHolder.day.setTextColor(context.getResources().getColor(R.color.card_lv_blue));
                } else {
                    itemViewHolder.month.setTextColor(context.getResources().getColor(R.color.lighter_grey));
                    itemViewHolder.day.setTextColor(context.getResources().getColor(R.color.lighter_grey));
                }
                break;

            case VIEW_TYPE_SPACE:
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                // Half of the first value from WindowUtils.getWindowSize; for example, 1080 gives
                // a spacer 540 wide.
                layoutParams.width = WindowUtils.getWindowSize(context)[0] / 2;
                viewHolder.itemView.setLayoutParams(layoutParams);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_SPACE : VIEW_TYPE_ITEM;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Information getItem(int position) {
        // Position 0 is the spacer and has no article; with 5 results, positions 1 to 5 map to
        // results 0 to 4.
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the leading spacer.
        return super.getItemCount() + 1;
    }

    /**
     * The slide-in starts only for positions above both 6 and every position animated before. For
     * example, once 9 has animated, going back to 8 and on to 9 again plays nothing, while 10
     * plays it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        //如果当前的item已经是上次记录的最后一个没有显示的item
        if (position > lastPosition && position > 6) {
            //获得动画
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            //让动画执行
            viewToAnimate.startAnimation(animation);
            //记录当前的item
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any running slide-in so a detached view is not reused mid-animation.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The slide-in runs only on KitKat and later; older versions attach rows without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setAnimation(holder.itemView, holder.getPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // Redraws every row so both the previously selected and the newly selected rows update
        // their colors.
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView month;
        public TextView day;

        public ItemViewHolder(View view) {
            super(view);
            month = (TextView) view.findViewById(R.id.month);
            day = (TextView) view.findViewById(R.id.day);
        }
    }

    public static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(View view) {
            super(view);
        }
    }

}
