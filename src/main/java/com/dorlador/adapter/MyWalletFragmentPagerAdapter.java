/*
 * Supplies the two tabs of the wallet screen. A new page fragment is created on each getItem call,
 * and the latest instance of each kind is kept in a field so that other code can reach the live
 * pages.
 */
package com.dorlador.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlador.fragment.MyBrandsFragment;
import com.dorlador.fragment.MyDorladorFragment;
import com.dorlador.fragment.MyWalletFragment;
import com.dorlador.dorlador.MainActivity;

/**
 * Two-page pager; page 0 is MyDorladorFragment, every other position MyBrandsFragment.
 */
public class MyWalletFragmentPagerAdapter extends FragmentPagerAdapter {

    private MainActivity mainActivity;
    final int PAGE_COUNT = 2;
    /**
     * Indexed by position; getCount limits positions to 0 and 1.
     */
    private String tabTitles[] = new String[] {"My Swych","My Brands"};
    private Context context;
    private MyBrandsFragment myBrandsFragment;
    private MyDorladorFragment myDorladorFragment;
    private MyWalletFragment myWalletFragment;

    public MyWalletFragmentPagerAdapter(FragmentManager fm, MainActivity mainActivity, MyWalletFragment myWalletFragment) {
        super(fm);
        this.mainActivity = mainActivity;
        this.myWalletFragment = myWalletFragment;
    }

    @Override
    public Fragment getItem(int position) {

        if(position==0)
        {
            myDorladorFragment= new MyDorladorFragment();
            myDorladorFragment.setActivityReferenceVariable(mainActivity);
            return myDorladorFragment;
        }
        else
         {
            myBrandsFragment = new MyBrandsFragment();
             myBrandsFragment.setActivityReferenceVariable(mainActivity,myWalletFragment);
             return myBrandsFragment ;
         }
    }

    /**
     * Returns the stored instance, which is null if getItem has not yet built that page.
     */
    public Fragment getSelectedItem(int position){
        if(position ==0){
            return myDorladorFragment;
        }
        else{
            return myBrandsFragment;
        }
    }

    /**
     * Returns the page-0 fragment whatever page is currently shown.
     */
    public Fragment getSelectedFragment(){
        return myDorladorFragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
