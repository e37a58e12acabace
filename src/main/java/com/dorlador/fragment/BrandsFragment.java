/*
 * Hosts a tabbed pager of three brand lists, Popular, Store and Favourite, linking a
 * PagerSlidingTabStrip to a ViewPager fed by BrandsFragmentPagerAdapter.
 * setActivityReferenceVariable must be called before the activity is created. onActivityCreated
 * runs initView, setAdapter, setViewPager and registerEvents in that order, and each step uses the
 * stored activity or what the previous step built. Finishing a swipe switches the activity's
 * toolbar from search mode back to titles.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dorlador.adapter.BrandsFragmentPagerAdapter;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.model.ViewPagerTab;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.ArrayList;

public class BrandsFragment extends Fragment {

    private MainActivity mainActivity;
    private int flag;
    private InputMethodManager inputMethodManager;
    private PagerSlidingTabStrip brandsTabs;
    /**
     * Built in initView and handed to the adapter; each entry pairs a tab icon with its label.
     */
    private ArrayList<ViewPagerTab> viewPagerTabs;
    private ViewPager brandsViewPager;
    private BrandsFragmentPagerAdapter brandsFragmentPagerAdapter;
    private SoftKeyboard softKeyboard;
    private int position;
    private RelativeLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.brands_layout, container, false);
    }

    public void setActivityReferenceVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.mainActivity.setPlusImageViewVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView finds the pager and tab strip through the activity, not through this fragment's
        // view, so both ids must already be in the activity's view hierarchy.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        setAdapter();
        setViewPager();
        registerEvents();
    }

    private void registerEvents() {
        brandsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPageInt = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Records the page and sets flag on every scroll callback; neither value is read
                // within this class.
                currentPageInt = position;
                flag = 1;
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                // Once a swipe finishes, search mode is closed and the titles come back.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mainActivity.setSearchImageViewVisibility(View.VISIBLE);
                    mainActivity.setPlusImageViewVisibility(View.GONE);
                    mainActivity.setSearchEditTextVisibility(View.GONE);
                    mainActivity.setTitleVisibility(View.VISIBLE);
                    mainActivity.setBrandsTitleVisibility(View.VISIBLE);
                    mainActivity.setSearchEditTextEmptyText();
                    mainActivity.hideKeyboard();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void setAdapter() {
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // managed along with it.
        brandsFragmentPagerAdapter = new BrandsFragmentPagerAdapter(getChildFragmentManager(), mainActivity, this, viewPagerTabs);
        brandsViewPager.setAdapter(brandsFragmentPagerAdapter);
        // Keeps as many pages alive off screen as the adapter reports, so swiping between tabs
        // does not destroy and recreate their fragments.
        brandsViewPager.setOffscreenPageLimit(brandsFragmentPagerAdapter.getCount());
    }

    private void setViewPager() {
        // Must follow setAdapter, because the tab strip builds its tabs from the pager's adapter.
        brandsTabs.setViewPager(brandsViewPager);
    }

    // Initialize views using findViewById
    private void initView() {
        brandsViewPager = getActivity().findViewById(R.id.brandsViewPager);
        brandsTabs = getActivity().findViewById(R.id.brandsTabs);
        viewPagerTabs = new ArrayList<>();
        viewPagerTabs.add(new ViewPagerTab(R.mipmap.brands_popular, "Popular"));
        viewPagerTabs.add(new ViewPagerTab(R.mipmap.brands_store, "Store"));
        viewPagerTabs.add(new ViewPagerTab(R.mipmap.brands_favourite, "Favourite"));
        mainActivity.setPlusImageViewVisibility(View.GONE);
        // Resets a shared static value in Constants each time the tabs are set up.
        Constants.hideKeyboard = 0;
        mainLayout = mainActivity.getMainLayout();
        inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);
    }
}
