/*
 * Tells PullToRefreshLayout when the list is at an end, using canScrollVertically. A list that
 * cannot scroll further up may be pulled down, and one that cannot scroll further down may be
 * pulled up. A list shorter than its view allows both.
 */
package com.telrevik.hugo.android.views.PullableRecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that lets PullToRefreshLayout pull at its top and bottom ends.
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
