/*
 * Supplies the three Brands tabs to a ViewPager and draws their custom tab views for
 * PagerSlidingTabStrip. getItem builds a new fragment for position 0, position 1, or any other
 * position. It hands that fragment the MainActivity and BrandsFragment, then keeps the newest
 * instance so getSelectedItem can return it later. Tab views come from the ViewPagerTab list.
 * Selecting a tab swaps its text and background colours between white and yellow and picks the
 * selected or plain icon by matching the tab's text.
 */
package com.dorlador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.dorlador.fragment.BrandsFragment;
import com.dorlador.fragment.FavouriteFragment;
import com.dorlador.fragment.PopularFragment;
import com.dorlador.fragment.StoreFragment;
import com.dorlador.model.ViewPagerTab;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter to show popular, store and favourite tabs in Brands fragment
 *
 */
public class BrandsFragmentPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider{

    /**
     * viewPagerTabs must hold at least this many entries, or getCustomTabView fails on
     * get(position).
     */
    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[] { "Popular", "Store", "Favourite" };
    private MainActivity mainActivity;
    private BrandsFragment brandsFragment;
     private PopularFragment popularFragment=null;
     private StoreFragment storeFragment=null;
     private FavouriteFragment favouriteFragment=null;
     private ArrayList<ViewPagerTab> viewPagerTabs;

    public BrandsFragmentPagerAdapter(FragmentManager fm,MainActivity mainActivity
            ,BrandsFragment brandsFragment,ArrayList<ViewPagerTab> tabs) {
        super(fm);
        this.mainActivity=mainActivity;
        this.brandsFragment=brandsFragment;
        this.viewPagerTabs=tabs;
    }

    /**
     * Any position other than 0 or 1 yields a FavouriteFragment. Each call replaces the stored
     * reference for its slot.
     */
    @Override
    public Fragment getItem(int position) {
        if(position==0 ) {
            popularFragment = new PopularFragment();
            popularFragment.setActivityReferenceVariable(mainActivity,brandsFragment);
            return popularFragment;
        }else if(position==1 ){
            storeFragment=new StoreFragment();
            storeFragment.setActivityReferenceVariable(mainActivity,brandsFragment);
            return storeFragment;
         }else{
            favouriteFragment=new FavouriteFragment();
            favouriteFragment.setActivityReferenceVariable(mainActivity,brandsFragment);
            return favouriteFragment;
        }
    }


    /**
     * Returns whichever instance getItem last created for that slot, or null if getItem has not
     * run for it. Positions above 1 map to the favourite fragment.
     */
    public Fragment getSelectedItem(int position) {
        if(position==0 ) {
            return  popularFragment;
        }else if(position==1 ){
            return  storeFragment;
        }else{
            return  favouriteFragment;
        }
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        // The view is inflated with no parent and returned for the tab strip to attach.
        LinearLayout customTabView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layyy, null);
        ImageView imageView = customTabView.findViewById(R.id.image);
        TextView textView = customTabView.findViewById(R.id.text);
        ViewPagerTab icon = viewPagerTabs.get(position);
        imageView.setImageResource(icon.image);
        textView.setText(icon.title);
        return customTabView;
    }

    @Override
    public void tabSelected(View tab) {
        LinearLayout customTabView = (LinearLayout) tab;
        ImageView imageView = customTabView.findViewById(R.id.image);
         TextView textView = customTabView.findViewById(R.id.text);
        textView.setTextColor(mainActivity.getResources().getColor(R.color.white));
        tab.setBackgroundColor(mainActivity.getResources().getColor(R.color.dorlador_yellow));

        // The icon is chosen by the tab's visible text, so these strings must match the titles in
        // viewPagerTabs. Any other text falls back to the favourite icon.
        if(textView.getText().toString().equals("Popular")){
            imageView.setImageResource(R.mipmap.brands_popular_selected);
        }else if(textView.getText().toString().equals("Store")){
            imageView.setImageResource(R.mipmap.brands_store_selected);
        }else{
            imageView.setImageResource(R.mipmap.brands_favourite_selected);
        }
    }

    @Override
    public void tabUnselected(View tab) {
        LinearLayout customTabView = (LinearLayout) tab;
        ImageView imageView = customTabView.findViewById(R.id.image);
        TextView textView = customTabView.findViewById(R.id.text);
        textView.setTextColor(mainActivity.getResources().getColor(R.color.dorlador_yellow));
        tab.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));

        // Mirrors tabSelected with the two colours swapped and the plain icon chosen.
        if(textView.getText().toString().equals("Popular")){
            imageView.setImageResource(R.mipmap.brands_popular);
        }else if(textView.getText().toString().equals("Store")){
            imageView.setImageResource(R.mipmap.brands_store);
        }else{
            imageView.setImageResource(R.mipmap.brands_favourite);
        }
    }
}
