/*
 * Supplies the recharge tabs to a pager. Position 0 falls to the default branch and builds a
 * mobile prepaid fragment, while position 1 builds a DTH fragment; each is given the main activity
 * before it is returned. Titles come from tabTitles by the same index, so the array needs one
 * entry per page.
 */
package com.dorlador.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlador.fragment.DTHFragment;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.fragment.UtilityBillsFragment;
import com.dorlador.dorlador.MainActivity;

public class RechargeFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The pager asks getItem and getPageTitle only for positions below this count, so 0 and 1.
	 */
	final int PAGE_COUNT = 2;
	private MainActivity mainActivity;
	private Context context;
    private String[] tabTitles = { "Mobile", "DTH" };

    public RechargeFragmentPagerAdapter(FragmentManager fm, MainActivity mainActivity) {
		super(fm);
		this.mainActivity = mainActivity;
	}

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. FragmentPagerAdapter calls getItem only when it has no
        // fragment yet for that position.
        switch (position) {
        case 1:
			DTHFragment dthFragment = new DTHFragment();
			dthFragment.setActivityReferenceVariable(mainActivity);
			return dthFragment;
			
		case 2:
			UtilityBillsFragment utilityBillsFragment = new UtilityBillsFragment();
			return utilityBillsFragment;

        default:
        	MobilePrepaidFragment mobilePrepaidFragment = new MobilePrepaidFragment();
        	mobilePrepaidFragment.setActivityReferenceVariable(mainActivity);
			return mobilePrepaidFragment;
		}
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
