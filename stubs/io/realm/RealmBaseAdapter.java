// Stands in for Realm's RealmBaseAdapter: a BaseAdapter over live RealmResults.
package io.realm;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {
    private final RealmResults<T> realmResults;

    /**
     * The context is ignored, unlike Realm's adapter, which throws IllegalArgumentException when
     * it is null.
     */
    public RealmBaseAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate) {
        this.realmResults = realmResults;
        if (automaticUpdate) {
            realmResults.addChangeListener(this::notifyDataSetChanged);
        }
    }

    @Override
    public int getCount() {
        return realmResults.size();
    }

    @Override
    public T getItem(int position) {
        return realmResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
