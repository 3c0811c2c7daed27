package com.lanbelor.android.application.realm;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;

import timber.log.Timber;

/**
 * Checks the Realm file size on every change and reports only when the size is strictly larger
 * than the configured limit.
 */
public class RealmSizeConstrainer implements RealmChangeListener
{
    private Context                  context;
    private RealmConstrainListener   realmConstrainListener;
    private long                     realmMaxSize;

    public RealmSizeConstrainer(Context context, long realmMaxSize)
    {
        this.context = context;
        this.realmMaxSize = realmMaxSize;
    }

    @Override
    public void onChange()
    {
        // The file path comes from the default Realm instance for this context, closed once read.
        Realm realm = Realm.getInstance(context);
        File realmDbFile = new File(realm.getPath());
        realm.close();

        Timber.d("Realm DB current size: %d bytes", realmDbFile.length());
        // exists() is checked because length() reports 0 for a missing file. The listener is
        // optional and is skipped when unset.
        if (realmDbFile.exists() && realmDbFile.length() > realmMaxSize)
        {
            Timber.d("Realm DB size exceeded %d bytes, calling constrain listener", realmMaxSize);
            if (realmConstrainListener != null)
                realmConstrainListener.onRealmSizeTooLarge(context);
        }
    }


    /**
     * @return A reference to the optional Realm constrain listener to be notified when
     * {@link io.realm.RealmChangeListener#onChange()} is called
     */
    public RealmConstrainListener getRealmConstrainListener()
    {
        return realmConstrainListener;
    }

    /**
     * Provide a way to listen to when this {@link RealmChangeListener} receives an
     * {@link io.realm.RealmChangeListener#onChange()} message
     *
     * @param realmConstrainListener The delegate to be notified when {@link #onChange()} is called
     */
    public void setRealmConstrainListener(RealmConstrainListener realmConstrainListener)
    {
        this.realmConstrainListener = realmConstrainListener;
    }

    public interface RealmConstrainListener
    {
        public void onRealmSizeTooLarge(Context context);
    }
}
