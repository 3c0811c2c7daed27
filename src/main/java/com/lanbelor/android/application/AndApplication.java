package com.lanbelor.android.application;

import android.app.Application;

import com.lanbelor.android.application.realm.RealmSizeConstrainer;
import com.path.android.jobqueue.JobManager;

import io.realm.Realm;

/**
 * Base application: runs the AndConfig hooks in order, watches the Realm size and holds the one
 * JobManager.
 */
public abstract class AndApplication extends Application implements AndConfig
{
    // Kept open so the size constrainer stays registered for the life of the process.
    private Realm realm;
    private JobManager jobManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        initTimber();
        onInitRealmPre();
        onInitRealmPost();

        RealmSizeConstrainer realmSizeConstrainer = new RealmSizeConstrainer(this, getRealmMaxSize());
        realmSizeConstrainer.setRealmConstrainListener(getRealmConstrainListener());
        realm = Realm.getInstance(this);
        realm.addChangeListener(realmSizeConstrainer);
    }

    /**
     * Built on first use, after onCreate has finished, so jobs restored from the persistent queue
     * find the application ready.
     */
    public synchronized JobManager getJobManager()
    {
        if (jobManager == null)
        {
            jobManager = new JobManager(this);
        }
        return jobManager;
    }
}
