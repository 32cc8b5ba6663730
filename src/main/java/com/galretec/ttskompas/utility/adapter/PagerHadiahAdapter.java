/*
 * Supplies the pages of a tabbed ViewPager: page 0 is a TukarPoinFragment and every other page a
 * HadiahKompetisiFragment. The page count and titles come from the constructor, so the title array
 * must hold at least that many entries.
 */
package com.galretec.ttskompas.utility.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galretec.ttskompas.fragment.HadiahKompetisiFragment;
import com.galretec.ttskompas.fragment.TukarPoinFragment;

public class PagerHadiahAdapter extends FragmentStatePagerAdapter {

    // Declare the number of ViewPager pages
    int NumbOfTabs;
    CharSequence Titles[];

    /**
     * mTitles needs at least mNumbOfTabs entries, or getPageTitle goes out of bounds.
     */
    public PagerHadiahAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }


    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; any position above 0, not just 1, gets a
        // HadiahKompetisiFragment.
        Fragment fragment;
        if (position == 0) {
            fragment = new TukarPoinFragment();
        } else {
            fragment = new HadiahKompetisiFragment();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }


    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
