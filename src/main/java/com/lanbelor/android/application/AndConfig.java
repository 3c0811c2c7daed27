package com.lanbelor.android.application;

import com.lanbelor.android.application.realm.RealmSizeConstrainer;

/**
 * Implemented by the application to supply its build flag, its logging setup and its Realm size
 * settings.
 */
public interface AndConfig
{
    public boolean isDebugBuild();

    /**
     * Initialize your custom logging implementation.
     */
    public void initTimber();

    public void onInitRealmPre();

    public void onInitRealmPost();

    /**
     * @return The max size for Realm db, in bytes
     */
    public long getRealmMaxSize();

    /**
     * @return A reference to the optional Realm constrain listener to be notified when
     * {@link io.realm.RealmChangeListener#onChange()} is called
     */
    public RealmSizeConstrainer.RealmConstrainListener getRealmConstrainListener();
}
