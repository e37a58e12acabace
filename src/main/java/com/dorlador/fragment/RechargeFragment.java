/*
 * Shows recharge pages in a ViewPager with a PagerSlidingTabStrip above it. Setup waits for
 * onActivityCreated because the pager and tabs are found through the activity, and it runs in
 * order: find the views, set the pager adapter, then bind the tabs, since the strip builds its
 * tabs from the pager's adapter.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dorlador.adapter.RechargeFragmentPagerAdapter;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

public class RechargeFragment extends Fragment
{
    private ViewPager myWalletViewPager;
    private PagerSlidingTabStrip myWalletTabs;
    private MainActivity mainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.recharge_layout,container,false);
        return view;
    }
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initView();
        registerEvents();
        setAdapter();
        setViewPager();
    }

    /**
     * Must be called before onActivityCreated, since setAdapter passes mainActivity to the pager
     * adapter.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity)
    {
        this.mainActivity=mainActivity;
    }
    private void setAdapter()
    {
        // The child fragment manager keeps the page fragments nested under this fragment.
        RechargeFragmentPagerAdapter adapter=new RechargeFragmentPagerAdapter(getChildFragmentManager(),mainActivity);
        myWalletViewPager.setAdapter(adapter);
    }
    private void setViewPager()
    {
        myWalletTabs.setViewPager(myWalletViewPager);
    }
    private void initView()
    {
        // findViewById on the activity searches its whole view hierarchy, not only the view
        // inflated in onCreateView.
        myWalletViewPager=getActivity().findViewById(R.id.myWalletViewPager);
        myWalletTabs=getActivity().findViewById(R.id.myWalletTabs);
    }
    private void registerEvents()
    {
    }
}
