/*
 * Supplies the pages of a tabbed pager. Position 0 builds a MasukanKodeFragment and any other
 * position builds a KodeVoucherFragment. Titles come from the caller's array and the page count
 * from the number passed in, so the array must hold at least that many titles.
 */
package com.galretec.ttskompas.utility.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galretec.ttskompas.fragment.KodeVoucherFragment;
import com.galretec.ttskompas.fragment.MasukanKodeFragment;

/***
 * Pager Adapter untuk Navigasi kode voucher dan input kode
 *
 */

public class PagerKodeVoucherAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;

    public PagerKodeVoucherAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // A new fragment is built on each call, and any index other than 0 falls to the second
        // page type.
        if(position == 0)
        {
            fragment = new MasukanKodeFragment();

        }
        else
        {
            fragment = new KodeVoucherFragment();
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
