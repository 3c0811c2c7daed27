/*
 * Keeps an ordered list of items for a RecyclerView adapter, so subclasses add only view creation
 * and binding. The constructors and setList never store null. setList, clear, and the add methods
 * without a position change the list and then call notifyDataSetChanged, which redraws every row
 * rather than only the changed range.
 */
package com.telrevik.hugo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewListAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {

    protected List<T> list;
    protected Context context;

    public RecyclerViewListAdapter(Context context) {
        this(context, null);
    }

    public RecyclerViewListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<T>();
    }

    @Override public int getItemCount() {
        // A subclass may still set the list field to null itself, so the count treats a null list
        // as zero items.
        return list != null ? list.size() : 0;
    }

    public void setList(List<T> list) {
        // A null list becomes an empty ArrayList, as in the constructor.
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, so changes made through it reach the adapter without
     * any notify call.
     */
    public List<T> getList() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are clamped rather than rejected: with three items, -2 reads index 0
     * and 7 reads index 2. An empty or null list gives null.
     */
    public T getItem(int pos) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (pos < 0) {
            pos = 0;
        }
        if (pos >= list.size()) {
            pos = list.size() - 1;
        }
        return list.get(pos);
    }

    public void addItem(int pos, T item) {
        list.add(pos, item);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(int pos, List<T> items) {
        list.addAll(pos, items);
    }

}
