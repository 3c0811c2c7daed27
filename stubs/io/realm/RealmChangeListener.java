// Stands in for Realm's RealmChangeListener (0.8x form, no argument).
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
