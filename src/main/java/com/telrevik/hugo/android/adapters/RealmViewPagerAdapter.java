/*
 * Abstract pager adapter over RealmResults that can cap its page count and wraps positions around
 * that count. A change listener refreshes the pager whenever the results change.
 */
package com.telrevik.hugo.android.adapters;

import android.content.Context;

import com.lanbelor.android.views.ViewPagerAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

@Deprecated
public abstract class RealmViewPagerAdapter<T extends RealmObject> extends ViewPagerAdapter {

    protected Context context;
    private RealmResults<T> realmResults;

    public RealmViewPagerAdapter(Context context, RealmResults<T> realmResults, int maxCount) {
        this.context = context;
        this.realmResults = realmResults;
        this.realmResults.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange() {
                RealmViewPagerAdapter.this.notifyDataSetChanged();
            }
        });
        this.maxCount = maxCount;
    }

    /**
     * Field initializers run before the constructor body, so this 0 does not overwrite the value
     * the constructor sets.
     */
    private int maxCount = 0;

    @Override
    public int getCount() {
        int count = realmResults != null ? realmResults.size() : 0;
        // A maxCount of 0 or less means no cap; 7 results with maxCount 5 give 5 pages, 3 results
        // give 3.
        return maxCount > 0 && count >= maxCount ? maxCount : count;
    }

    public T getItem(int pos) {
        // Positions wrap by the current count: with 5 pages, position 6 returns the item at index
        // 1.
        return getCount() == 0 ? null : realmResults.get(pos % getCount());
    }}
