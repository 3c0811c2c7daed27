package com.lanbelor.android.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter over plain views: subclasses build each page in getView, and this class adds it to
 * the pager and removes it again. Every page is rebuilt after notifyDataSetChanged.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /** Builds the page for a position; the view must not be attached yet. */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
