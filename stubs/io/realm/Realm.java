// Stands in for Realm (0.84-0.85 API): one in-memory store per configuration name, shared by all threads.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import io.realm.annotations.PrimaryKey;

public final class Realm {
    static final String DEFAULT_NAME = "default.realm";
    private static final Map<String, Store> STORES = new ConcurrentHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private final String path;

    private Realm(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    public static Realm getInstance(Context context) {
        // The context only builds the reported path, and no file is created there, unlike Realm,
        // which keeps its data in that file on disk.
        return new Realm(store(DEFAULT_NAME), new File(context.getFilesDir(), DEFAULT_NAME).getPath());
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * This always empties the store, drops its listeners and returns true, even while instances of
     * it are open, unlike Realm, which throws IllegalStateException when the Realm is still open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        store(configuration.name).clear();
        return true;
    }

    private static Store store(String name) {
        return STORES.computeIfAbsent(name, n -> new Store());
    }

    public String getPath() {
        return path;
    }

    // Writes go straight to the shared store; there is no write lock or rollback.
    // A write reads the newest version, as Realm's does.
    public void beginTransaction() {
        if (Looper.myLooper() != null) {
            store.see(Looper.myLooper(), store.version);
        }
    }

    /**
     * This commits even when beginTransaction was never called, unlike Realm, which throws
     * IllegalStateException when no write transaction is open.
     */
    public void commitTransaction() {
        store.commit();
    }

    // Results always read the latest committed state.
    public void refresh() {
    }

    // Objects and results stay usable after close.
    public void close() {
    }

    public void addChangeListener(RealmChangeListener listener) {
        store.addListener(listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        synchronized (store) {
            store.listeners.remove(listener);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * No write transaction is checked here, in the copy methods or in removeFromRealm, unlike
     * Realm, which throws IllegalStateException for writes made outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        synchronized (store) {
            E object = Store.newInstance(clazz);
            Field pk = Store.primaryKey(clazz);
            if (pk != null && pk.getType() == String.class) {
                Store.set(pk, object, "");
            }
            store.add(object);
            return object;
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkPrimaryKey(object.getClass());
        return store.copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyAll(objects, true);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copyAll(objects, false);
    }

    private <E extends RealmObject> List<E> copyAll(Iterable<E> objects, boolean update) {
        List<E> managed = new ArrayList<>();
        if (objects == null) {
            return managed;
        }
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (E object : objects) {
            if (update) {
                checkPrimaryKey(object.getClass());
            }
            managed.add(store.copy(object, update, done));
        }
        return managed;
    }

    private static void checkPrimaryKey(Class<?> clazz) {
        if (Store.primaryKey(clazz) == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        }
    }

    /** The rows of every model class, in insertion order, plus the change listeners. */
    static final class Store {
        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        private final Map<RealmChangeListener, Handler> listeners = new LinkedHashMap<>();
        // The version that results read on each Looper thread show: another thread's commit reaches it with the listeners.
        private final Map<Looper, Long> seen = new HashMap<>();
        long version;

        synchronized void add(RealmObject object) {
            object.store = this;
            tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        }

        synchronized void remove(RealmObject object) {
            tables.get(object.getClass()).removeIf(o -> o == object);
            object.store = null;
        }

        synchronized void clear() {
            for (List<RealmObject> rows : tables.values()) {
                rows.forEach(o -> o.store = null);
            }
            tables.clear();
            listeners.clear();
            seen.clear();
            version++;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> find(Class<E> clazz, Predicate<Object> filter) {
            List<E> found = new ArrayList<>();
            for (RealmObject o : tables.getOrDefault(clazz, new ArrayList<>())) {
                if (filter.test(o)) {
                    found.add((E) o);
                }
            }
            return found;
        }

        /** Copies an unmanaged object (and the objects it links) into the store; PK rows are updated or refused. */
        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E copy(E object, boolean update, Map<RealmObject, RealmObject> done) {
            if (object.store == this) {
                return object;
            }
            if (done.containsKey(object)) {
                return (E) done.get(object);
            }
            Class<E> clazz = (Class<E>) object.getClass();
            Field pk = primaryKey(clazz);
            E target = null;
            if (pk != null) {
                Object id = get(pk, object);
                if (id == null) {
                    throw new IllegalArgumentException("Primary key value must not be null: " + clazz.getSimpleName());
                }
                List<E> same = find(clazz, o -> id.equals(get(pk, o)));
                if (!same.isEmpty() && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + id);
                }
                target = same.isEmpty() ? null : same.get(0);
            }
            if (target == null) {
                target = newInstance(clazz);
                add(target);
            }
            done.put(object, target);
            for (Field f : fields(clazz)) {
                Object value = get(f, object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value, update, done);
                } else if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(copy((RealmObject) element, update, done));
                    }
                    value = list;
                }
                set(f, target, value);
            }
            return target;
        }

        void commit() {
            Map<RealmChangeListener, Handler> notify;
            List<Looper> loopers;
            long v;
            synchronized (this) {
                v = ++version;
                notify = new LinkedHashMap<>(listeners);
                loopers = new ArrayList<>(seen.keySet());
            }
            for (Looper looper : loopers) {
                if (looper == Looper.myLooper()) {
                    see(looper, v);
                } else {
                    new Handler(looper).post(() -> see(looper, v));
                }
            }
            for (Map.Entry<RealmChangeListener, Handler> e : notify.entrySet()) {
                if (e.getValue().getLooper() == Looper.myLooper()) {
                    e.getKey().onChange();
                } else {
                    e.getValue().post(e.getKey()::onChange);
                }
            }
        }

        synchronized long seen(Looper looper) {
            return seen.computeIfAbsent(looper, l -> version);
        }

        synchronized void see(Looper looper, long v) {
            seen.merge(looper, v, Math::max);
        }

        // Listeners are called on the Looper of the thread that added them; threads without one get none.
        synchronized void addListener(RealmChangeListener listener) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                listeners.put(listener, new Handler(looper));
            }
        }

        static List<Field> fields(Class<?> clazz) {
            return FIELDS.computeIfAbsent(clazz, c -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> k = c; k != RealmObject.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers())) {
                            f.setAccessible(true);
                            fields.add(f);
                        }
                    }
                }
                return fields;
            });
        }

        static Field field(Class<?> clazz, String name) {
            for (Field f : fields(clazz)) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }

        static Field primaryKey(Class<?> clazz) {
            for (Field f : fields(clazz)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        static Comparator<Object> order(Class<?> clazz, String name, boolean ascending) {
            Field f = field(clazz, name);
            Comparator<Object> byField = Comparator.comparing(o -> (Comparable<Object>) get(f, o),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            return ascending ? byField : byField.reversed();
        }

        static <E> E newInstance(Class<E> clazz) {
            try {
                java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
            }
        }

        static Object get(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field f, Object o, Object value) {
            try {
                f.set(o, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
