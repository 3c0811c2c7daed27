/*
 * Registers each fragment with the default EventBus from onCreate to onDestroy, so subclasses
 * receive events through their onEvent methods, and gives no-op click hooks.
 */
package com.telrevik.hugo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Base fragment: receives job events from onCreate to onDestroy and takes view clicks.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no event reaches the fragment once its
        // destruction has begun.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean onClick(int id) {
        return false;
    }
}
