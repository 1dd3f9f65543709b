/*
 * Supplies a two-tab pager with a deposit history fragment at position 0 and a withdrawal history
 * fragment at position 1. Tab titles come from string resources indexed by position, so
 * TAB_TITLES, getItem and getCount must stay in step.
 */
package com.draverel.driver.adapter;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draverel.driver.R;
import com.draverel.driver.ui.fragments.DepositHistoryFragment;
import com.draverel.driver.ui.fragments.WithdrawHistoryFragment;

import org.jetbrains.annotations.NotNull;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2
    };

    public TabPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the fragment on screen reaches the resumed state, and the others
        // held by the pager stop at started.
        super(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be 0 or 1, or the array index throws.
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
        if (position==0){
           return DepositHistoryFragment.newInstance();
        }
        return WithdrawHistoryFragment.getInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
