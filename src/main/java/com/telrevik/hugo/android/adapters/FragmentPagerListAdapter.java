/*
 * Backs a ViewPager with fragments and tab titles kept in two parallel lists, where index i in one
 * matches index i in the other.
 */
package com.telrevik.hugo.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of fragments, each with the tab title it was added with.
 */
public class FragmentPagerListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentPagerListAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, so getItem and getPageTitle stay aligned for every position.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Valid positions run from 0 to getCount() - 1; any other makes List.get throw.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
