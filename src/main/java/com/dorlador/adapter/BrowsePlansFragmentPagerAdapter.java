/*
 * Feeds one BrowsePlansFragment per plan category into a tabbed pager and titles each tab with its
 * category name. getItem caches each fragment under a key made from its position, so a position
 * requested again gets the same instance. Each new fragment receives the MobilePrepaidFragment,
 * the shared response string, its own position and the full category list.
 */
package com.dorlador.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorlador.fragment.BrowsePlansFragment;
import com.dorlador.fragment.MobilePrepaidFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FragmentPagerAdapter for BrowsePlans in MobilePrepaid Fragment to show its different plan category tabs
 *
 */
public class BrowsePlansFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> planCategoryArrayList;
    private FragmentManager childFragmentManager;
    private BrowsePlansFragment browsePlansFragment;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private String responseString;
    private int mCurrentPosition  = -1 ;
    private HashMap<String, BrowsePlansFragment> browsePlansFragmentHashMap;


    public BrowsePlansFragmentPagerAdapter(FragmentManager childFragmentManager, ArrayList<String> planCategoryArrayList,
                                           MobilePrepaidFragment mobilePrepaidFragment, String responseString) {
        super(childFragmentManager);
        this.childFragmentManager = childFragmentManager;
        this.planCategoryArrayList = planCategoryArrayList;
        this.responseString = responseString;
        this.mobilePrepaidFragment = mobilePrepaidFragment;
        browsePlansFragmentHashMap=new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("sdkhkj",""+position);
        // Example: position 2 looks up "FRAG_2". The first time, that key is absent, so a fragment
        // is created with position 2 and stored under it.
        if(  browsePlansFragmentHashMap.containsKey("FRAG_" + position))
            browsePlansFragment = browsePlansFragmentHashMap.get("FRAG_"+position);
        else {
            browsePlansFragment = new BrowsePlansFragment();
            browsePlansFragment.setData(mobilePrepaidFragment, responseString, position, planCategoryArrayList);
            browsePlansFragmentHashMap.put("FRAG_" + position, browsePlansFragment);

        }

        return browsePlansFragment;
    }

    @Override
    public int getCount() {
        // The tab count follows the category list, which must not be null.
        return planCategoryArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return planCategoryArrayList.get(position);
    }

}
