/*
 * Gives activities a SwipeBackLayout that finishes them when dragged from the left edge, and a
 * receiver that finishes them on a broadcast; the SwipeBackActivityBase methods delegate to that
 * layout.
 */
package com.telrevik.hugo.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrevik.hugo.android.views.view.SwipeBackLayout.SwipeBackActivityBase;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.SwipeBackLayout;

/**
 * Base activity closed by dragging from the left edge.
 */
public abstract class BaseSwipeBackActivity extends BaseAppCompatActivity implements SwipeBackActivityBase {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here but attached only in onPostCreate, which runs after the subclass's onCreate
        // and its setContentView; before onCreate, getSwipeBackLayout returns null.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }

    /**
     * Finishes this activity when the login/register flow broadcasts its close action.
     */
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An inner, non-static class, so finish() closes the enclosing activity whatever the
            // intent holds.
            finish();
        }
    }
}
