// Stands in for Realm's RealmQuery: conditions on model fields, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    /** Conditions since the last or() are ANDed into current; earlier branches are ORed into done. */
    private static final class Group {
        Predicate<Object> done = o -> false;
        Predicate<Object> current = o -> true;

        Predicate<Object> result() {
            return done.or(current);
        }
    }

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(new Group());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Only a direct field of the model class is found, so a dotted path into a linked object
        // throws IllegalArgumentException here, unlike Realm, which follows such link paths in its
        // queries.
        Field f = Realm.Store.field(clazz, fieldName);
        Group group = groups.peek();
        group.current = group.current.and(o -> test.test(Realm.Store.get(f, o)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).after(value));
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).before(value));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        group.done = group.result();
        group.current = o -> true;
        return this;
    }

    public RealmQuery<E> endGroup() {
        Predicate<Object> inner = groups.pop().result();
        Group group = groups.peek();
        group.current = group.current.and(inner);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, groups.getLast().result());
    }

    public RealmResults<E> findAllSorted(String fieldName, boolean sortAscending) {
        RealmResults<E> results = findAll();
        results.sort(fieldName, sortAscending);
        return results;
    }

    public E findFirst() {
        List<E> found = store.find(clazz, groups.getLast().result());
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return store.find(clazz, groups.getLast().result()).size();
    }
}
