/*
 * Abstract base for fragment pagers whose pages follow a RealmResults query. A change listener on
 * the results calls notifyDataSetChanged, so the page count keeps up with the data. Subclasses
 * supply the fragments and read each page's object through getDataItem.
 */
package com.telrevik.hugo.android.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

@Deprecated
public abstract class RealmFragmentStatePagerAdapter<T extends RealmObject> extends FragmentStatePagerAdapter {

    protected Context context;
    protected RealmResults<T> realmResults;

    public RealmFragmentStatePagerAdapter(Context context, FragmentManager fm, RealmResults<T> realmResults) {
        super(fm);
        this.context = context;
        this.realmResults = realmResults;
        this.realmResults.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange() {
                RealmFragmentStatePagerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return realmResults != null ? realmResults.size() : 0;
    }

    public T getDataItem(int pos) {
        // A negative or out-of-range position, or missing results, gives null instead of an
        // exception.
        return pos >= 0 && realmResults != null && realmResults.size() > pos ? realmResults.get(pos) : null;
    }
}
