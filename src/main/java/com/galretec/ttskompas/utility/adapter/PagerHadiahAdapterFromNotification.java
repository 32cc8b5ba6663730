/*
 * Supplies the pages of a tabbed pager opened from a notification. Position 0 builds a
 * TukarPoinFragmentFromNotification and any other position builds a
 * HadiahKompetisiFragmentFromNotification. Tab titles come from the caller's array, and the page
 * count is the number passed in, so the array needs at least that many entries.
 */
package com.galretec.ttskompas.utility.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galretec.ttskompas.fragment.HadiahKompetisiFragmentFromNotification;
import com.galretec.ttskompas.fragment.TukarPoinFragmentFromNotification;

/***
 * Pager Adapter untuk Navigasi Hadiah
 *
 */

public class PagerHadiahAdapterFromNotification extends FragmentStatePagerAdapter {

    /**
     * Titles are indexed by page position and are stored by reference, not copied.
     */
    CharSequence Titles[];
    int NumbOfTabs;

    public PagerHadiahAdapterFromNotification(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // With a tab count above 2, positions 2 and up also get a
        // HadiahKompetisiFragmentFromNotification.
        if(position == 0)
        {
            fragment = new TukarPoinFragmentFromNotification();

        }
        else
        {
            fragment = new HadiahKompetisiFragmentFromNotification();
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
