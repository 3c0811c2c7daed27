/*
 * Base for top-level screens: clears the toolbar back-icon flag before the parent's creation runs,
 * then defers to the parent.
 */
package com.telrevik.hugo.android.activities.base;

import android.os.Bundle;

public abstract class BaseHomeActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldSetUpToolbarBackIcon = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
