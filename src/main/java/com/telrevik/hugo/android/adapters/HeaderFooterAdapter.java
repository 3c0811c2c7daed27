/*
 * Shows footer views after every item of a wrapped RecyclerView adapter. Footers only follow the
 * inner items, so an inner position is the same in the outer list, and the inner adapter's change
 * notices are passed on with their positions unchanged. Footers get view types counted up from
 * Integer.MIN_VALUE / 2 and are created here. Every other position is created and bound by the
 * wrapped adapter.
 */
package com.telrevik.hugo.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telrevik.hugo.android.views.PullableRecyclerView.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows footer views after its items. Changes the inner adapter announces
 * are passed on, so callers keep notifying the inner adapter.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WrapperAdapter {

    /** Footer i has view type FOOTER_TYPE_BASE + i, far from the inner adapter's types. */
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter adapter;
    private final List<View> footers = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves a single item, but this range may cover several, so a full
                // refresh is sent instead.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.Adapter getWrappedAdapter() {
        return adapter;
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        // Called after the add, so getItemCount() - 1 is the new footer: with 5 inner items and no
        // footers, the count becomes 6 and position 5 is inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooterView(View footer) {
        int index = footers.indexOf(footer);
        // A view that is not a footer gives -1 and is ignored.
        if (index >= 0) {
            footers.remove(index);
            // Footer i sits right after the inner items, e.g. index 1 with 5 inner items is
            // position 6.
            notifyItemRemoved(adapter.getItemCount() + index);
        }
    }

    public int getFootersCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = adapter.getItemCount();
        // With 5 inner items, position 7 gives 7 - 5 = 2, so type FOOTER_TYPE_BASE + 2. Inner view
        // types inside the footer range would be taken for footers.
        return position < innerCount ? adapter.getItemViewType(position) : FOOTER_TYPE_BASE + position - innerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The range holds one type for each current footer, so the type minus the base is that
        // footer's index.
        if (viewType >= FOOTER_TYPE_BASE && viewType < FOOTER_TYPE_BASE + footers.size()) {
            View footer = footers.get(viewType - FOOTER_TYPE_BASE);
            // A view can have only one parent, so it is detached from any earlier one before the
            // RecyclerView takes it.
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            if (footer.getLayoutParams() == null) {
                // Footers without layout params get full width and the height of their content.
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions need no binding; their views are shown as they were added.
        if (position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position);
        }
    }
}
