// Stands in for Realm's RealmObject: base of the models; store is set while the object is managed.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public void removeFromRealm() {
        store.remove(this);
    }
}
