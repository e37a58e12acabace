/*
 * Hosts a two-page ViewPager with a tab strip and keeps MainActivity's toolbar in step with the
 * shown page. setActivityReferenceVariable must be called before onActivityCreated, since it
 * supplies the MainActivity used for the adapter and toolbar calls and picks the starting page.
 * onActivityCreated binds the views, builds the adapter, links the tab strip, and then selects the
 * start page. After each swipe settles, the toolbar icons, search field and keyboard are reset for
 * the page, and that page's help overlay is requested while its stored flag is still empty.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dorlador.adapter.MyWalletFragmentPagerAdapter;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.Util;

public class MyWalletFragment extends Fragment {

	private MainActivity mainActivity;

	private PagerSlidingTabStrip myWalletTabs;

	private ViewPager myWalletViewPager;

	private MyWalletFragmentPagerAdapter myWalletFragmentPagerAdapter;
	/**
	 * Starts false; it is read on returning to page 0 to choose between the two keyboard-hiding
	 * calls.
	 */
	private boolean isKeyboardVisible;
	private HorizontalScrollView horizontalScrollView;
	private TextView selectBrandsTextView;
	/**
	 * "MySwych" selects page 0; any other value selects page 1.
	 */
	private String currentTab="MySwych";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_wallet_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Util.println("MY WALLET CALLED",Log.DEBUG);
		initView();
		registerEvents();
		setAdapter();
		setViewPager();
		// Runs last because the pager needs its adapter before setCurrentItem can select a page.
		setViewPagerPosition();
	}

	/**
	 * Any exception, such as a null mainActivity, is printed and the page selection step is
	 * abandoned.
	 */
	private void setViewPagerPosition() {
		try {
			if (currentTab.equals("MySwych")) {
				myWalletViewPager.setCurrentItem(0);
				mainActivity.setSearchImageViewVisibility(View.GONE);
				myDorladorHelpImageViewVisibility();
			} else {
				myWalletViewPager.setCurrentItem(1);
				mainActivity.setSearchImageViewVisibility(View.VISIBLE);
				myBrandsHelpImageViewVisibility();

			}
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Requests the help overlay only while the stored value is still the empty default; once
	 * anything is stored under the key, it is skipped.
	 */
	private void myDorladorHelpImageViewVisibility() {
		UserData userData=new UserData(getActivity());
		String myDorladorHelpImageViewVisibility=userData.getKeyValue("my_dorlador_help_imageview_visibility","");
		if(myDorladorHelpImageViewVisibility.equals("")) {
			((MainActivity)getActivity()).myDorladorHelpImageViewVisibility();
		}
	}
	private void myBrandsHelpImageViewVisibility() {
		UserData userData=new UserData(getActivity());
		String myBrandsHelpImageViewVisibility=userData.getKeyValue("my_brands_help_imageview_visibility","");
		// Logs the raw stored flag before the same empty-string test as the page 0 helper.
		Log.d("ehfruiho", myBrandsHelpImageViewVisibility);
		if(myBrandsHelpImageViewVisibility.equals("")) {
			((MainActivity)getActivity()).myBrandsHelpImageViewVisibility();
		}
	}

	public void setActivityReferenceVariable(MainActivity mainActivity, String currentTabString) {

		this.mainActivity= mainActivity;
		this.currentTab=currentTabString;
	}

	private void setAdapter() {
		myWalletFragmentPagerAdapter=new MyWalletFragmentPagerAdapter(getChildFragmentManager(), mainActivity, this);
		myWalletViewPager.setAdapter(myWalletFragmentPagerAdapter);
		// The offscreen limit equals the page count, so every page stays created and keeps its
		// views and data while the other tab is shown.
		myWalletViewPager.setOffscreenPageLimit(myWalletFragmentPagerAdapter.getCount());
		myWalletViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int currentPage=0;

			@Override
			public void onPageSelected(int position) {



			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// During a drag, position is the page at the left edge of the viewport; once the
				// scroll is idle it equals the settled page, which is what
				// onPageScrollStateChanged reads.
				currentPage=position;



			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Toolbar changes wait until the swipe has settled, so a partial drag does not
				// flicker them.
				if(state==ViewPager.SCROLL_STATE_IDLE){
					//idle state

					if(currentPage==0){          

						mainActivity.setSearchImageViewVisibility(View.GONE);

						mainActivity.setPlusImageViewVisibility(View.VISIBLE);
						mainActivity.setSearchEditTextVisibility(View.GONE);
						mainActivity.setTitleVisibility(View.VISIBLE);
						mainActivity.setSearchEditTextEmptyText();
						if(isKeyboardVisible){
							mainActivity.hideMyWalletKeyboard(horizontalScrollView, selectBrandsTextView);
						}else{
							mainActivity.hideKeyboard();
						}					
						myDorladorHelpImageViewVisibility();
						
					}else{

						mainActivity.setSearchImageViewVisibility(View.VISIBLE);

						mainActivity.setPlusImageViewVisibility(View.VISIBLE);
						mainActivity.setSearchEditTextVisibility(View.GONE);
						mainActivity.setTitleVisibility(View.VISIBLE);
						mainActivity.setSearchEditTextEmptyText();
						mainActivity.hideKeyboard();						
						myBrandsHelpImageViewVisibility();
					}
				}

			}
		});
	}

	private void setViewPager() {

		myWalletTabs.setViewPager(myWalletViewPager);

	}

	private void initView() {

		// Looked up through the activity's view tree, which by this point includes this fragment's
		// inflated layout.
		myWalletViewPager = getActivity().findViewById(R.id.myWalletViewPager);
		myWalletTabs = getActivity().findViewById(R.id.myWalletTabs);


	}

	private void registerEvents() {

	}

	/**
	 * Refreshes the displayed balance only if the currently selected page is the MyDorladorFragment;
	 * otherwise it does nothing.
	 */
	public void updateSwychBalance(){
		// The adapter reports which page fragment is selected; null means none.
		Fragment fragment = myWalletFragmentPagerAdapter.getSelectedFragment();
		
		if(fragment != null && fragment instanceof MyDorladorFragment){
			MyDorladorFragment myDorladorFragment = (MyDorladorFragment)fragment;
			myDorladorFragment.setData();
		}
		
	}


}
