/*
 * Supplies a fixed two-page pager. Each page is a new, empty Fragment, created whenever the pager
 * asks for one.
 */
package com.welberix.bnixfree.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class InboxPagerAdapter extends FragmentStatePagerAdapter {


    public InboxPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 2;
    }


}
