package com.telrevik.hugo.android.views.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the view with the given id at half the page's speed while pages slide.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private final int viewId;

    public ParallaxPagerTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(viewId);
        if (parallaxView != null && position > -1 && position < 1) {
            parallaxView.setTranslationX(-position * page.getWidth() / 2f);
        }
    }
}
