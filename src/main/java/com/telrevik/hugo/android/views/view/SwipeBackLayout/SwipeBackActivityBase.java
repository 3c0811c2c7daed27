/*
 * Methods an activity provides to reach its SwipeBackLayout, switch swipe-back on or off, and ask
 * for scrollToFinishActivity.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
