/*
 * Abstract RecyclerView adapter backed by RealmResults, leaving view creation, binding and click
 * handling to subclasses. Item lookups and counts go through an internal RealmBaseAdapter built on
 * the same results, while a change listener on those results calls notifyDataSetChanged.
 */
package com.telrevik.hugo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.realm.RealmBaseAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject> extends RecyclerView.Adapter implements View.OnClickListener{
    protected Context context;
    protected RealmResults<T> realmResults;
    protected RealmBaseAdapter<T> realmBaseAdapter;
    public RealmRecyclerViewAdapter(Context context, RealmResults<T> results) {
        this.context = context;
        this.realmResults = results;
        // Only the item and count lookups of this wrapper are used, so getView returns null;
        // subclasses can reach it through getRealmAdapter.
        realmBaseAdapter = new RealmBaseAdapter<T>(context, realmResults, true) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };

        realmResults.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange() {
                notifyDataSetChanged();
            }
        });

    }

    public T getItem(int position) {
        return realmBaseAdapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        return realmBaseAdapter.getCount();
    }

    public RealmBaseAdapter<T> getRealmAdapter() {
        return realmBaseAdapter;
    }
}
