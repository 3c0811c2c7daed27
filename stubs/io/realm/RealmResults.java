// Stands in for Realm's RealmResults: a live list that re-runs its query after every commit (on a Looper thread, once the commit has reached it).
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final Predicate<Object> filter;
    private Comparator<Object> order;
    private List<E> rows;
    private long version = -1;

    RealmResults(Realm.Store store, Class<E> clazz, Predicate<Object> filter) {
        this.store = store;
        this.clazz = clazz;
        this.filter = filter;
    }

    private List<E> rows() {
        synchronized (store) {
            long current = Looper.myLooper() == null ? store.version : store.seen(Looper.myLooper());
            if (version != current) {
                rows = store.find(clazz, filter);
                if (order != null) {
                    rows.sort(order);
                }
                version = current;
            }
            return rows;
        }
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    public E first() {
        return get(0);
    }

    public E last() {
        return get(size() - 1);
    }

    /** Sorts in place; the order is kept when the results are re-read. */
    public void sort(String fieldName, boolean sortAscending) {
        synchronized (store) {
            order = Realm.Store.order(clazz, fieldName, sortAscending);
            version = -1;
        }
    }

    /** Deletes every matched object from the store. */
    @Override
    public void clear() {
        synchronized (store) {
            for (E object : rows()) {
                object.removeFromRealm();
            }
            rows = new ArrayList<>();
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        store.addListener(listener);
    }
}
