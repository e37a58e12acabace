/*
 * Supplies three tabs for one brand (brand details, redeem terms and store locator) as fragments
 * that each receive the activity, the brand id and the parent redeem fragment. getItem creates a
 * fresh fragment on each call and keeps the newest one for each position in a field, which
 * getSelectedItem hands back later. When the primary page changes, setPrimaryItem passes that
 * page's view to measureCurrentView on the CustomPager container.
 */
package com.dorlador.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorlador.fragment.BrandDetailsFragment;
import com.dorlador.fragment.RedeemDorladorFragment;
import com.dorlador.fragment.RedeemTCFragment;
import com.dorlador.fragment.StoreLocatorFragment;
import com.dorlador.model.CustomPager;
import com.dorlador.dorlador.MainActivity;

public class RedeemDorladorFragmentPagerAdapter extends FragmentStatePagerAdapter {
	final int PAGE_COUNT = 3;
	private MainActivity mainActivity;
	/**
	 * Newest fragments built by getItem, one per position; each stays null until getItem has run
	 * for it.
	 */
	private BrandDetailsFragment brandDetailsFragment;
	private StoreLocatorFragment storeLocatorFragment;
	private RedeemTCFragment redeemTCFragment;
	private RedeemDorladorFragment redeemDorladorFragment;
	private String brandId ;
    private String[] tabTitles = { "Brand Details", "Redeem T&C", "Store Locator" };
    /**
     * Position last measured; starting at -1 means the first primary page is always measured.
     */
    private int mCurrentPosition = -1;
	
	public RedeemDorladorFragmentPagerAdapter(FragmentManager fm, MainActivity mainActivity, String brandId, RedeemDorladorFragment redeemDorladorFragment) {
		super(fm);
		this.mainActivity = mainActivity;
		this.brandId = brandId;
		this.redeemDorladorFragment = redeemDorladorFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 and 1 falls to the store locator, matching the third title.
		if (position == 0) {
			brandDetailsFragment = new BrandDetailsFragment();
			brandDetailsFragment.setActivityReferenceVariable(mainActivity, brandId, redeemDorladorFragment);
			return brandDetailsFragment;
		} else if (position == 1) {
			redeemTCFragment = new RedeemTCFragment();
			redeemTCFragment.setActivityReferenceVariable(mainActivity, brandId, redeemDorladorFragment);
			return redeemTCFragment;
		} else {
			storeLocatorFragment = new StoreLocatorFragment();
			storeLocatorFragment.setActivityReferenceVariable(mainActivity, brandId, redeemDorladorFragment);
			return storeLocatorFragment;
		}
	}
	
	/**
	 * Any position other than 0 or 1 returns the store locator field. The result is null before
	 * getItem has built that page.
	 */
	public Fragment getSelectedItem(int position) {
		if (position == 0) {
			return brandDetailsFragment;
		} else if (position == 1) {
			return redeemTCFragment;
		} else {
			return storeLocatorFragment;
		}
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
	
	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
		
        // Skipping a repeated position avoids measuring again on every call for the same page.
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // The container must be a CustomPager, or this cast throws ClassCastException.
            CustomPager pager = (CustomPager) container;
            // mCurrentPosition is set only once the fragment has a view, so a page whose view is
            // not yet created is measured on a later call.
            if (fragment != null && fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }
	
	@Override
    public int getCount() {
        return PAGE_COUNT;
    }
	
}
