/*
 * Callback contract for reporting whether a scroll moved down or up.
 */
package com.lanbelor.android.views.FloatingActionButton;

public interface ScrollDirectionListener {

    void onScrollDown();
    void onScrollUp();
}
