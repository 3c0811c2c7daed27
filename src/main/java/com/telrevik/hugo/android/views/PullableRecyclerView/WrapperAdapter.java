/*
 * Contract for an adapter that exposes the RecyclerView adapter it wraps.
 */
package com.telrevik.hugo.android.views.PullableRecyclerView;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {
    RecyclerView.Adapter getWrappedAdapter();
}
