/*
 * A DialogFragment that shows plan categories as swipeable tabs, with a back icon that dismisses
 * it. setData needs to run before the view is created: onCreateView builds a
 * BrowsePlansFragmentPagerAdapter from the stored category list, prepaid fragment and response
 * string, and these are still null if setData was never called. onCreateView inflates the layout,
 * finds the views, wires the listeners and then connects the adapter, pager and tab strip. onStart
 * makes the dialog window background transparent, so only the layout's own background shows.
 */
package com.dorlador.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dorlador.adapter.BrowsePlansFragmentPagerAdapter;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

public class BrowsePlansDialogTwo extends DialogFragment {

    private Context context;
    private ArrayList<String>planCategoryArrayList;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private ViewPager browsePlansViewPager;
    private BrowsePlansFragmentPagerAdapter browsePlansFragmentPagerAdapter;
    private PagerSlidingTabStrip browsePlansTabs;
    /**
     * The raw response text given to setData, passed unchanged to the pager adapter.
     */
    private String responseString;
    private ImageView browsePlansBackImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browse_plans_dialog_two, container);
        // The title bar is removed from the fragment's dialog before the inflated view is set as
        // its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initView runs first because registerEvents and setAdapter both use the views it looks
        // up.
        initView(view);
        registerEvents();
        setAdapter();
        return view;
    }

    private void registerEvents()
    {

        browsePlansViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        browsePlansBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Stores references only; the values take effect the next time onCreateView builds the
     * adapter.
     */
    public void setData(Context context, ArrayList<String>planCategoryArrayList, MobilePrepaidFragment mobilePrepaidFragment,String responseString)
    {
        this.context=context;
        this.planCategoryArrayList=planCategoryArrayList;
        this.responseString=responseString;
        this.mobilePrepaidFragment=mobilePrepaidFragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The dialog window exists by onStart, which makes this the point where its background can
        // be replaced.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setAdapter()
    {


        // The child fragment manager makes the page fragments belong to this dialog fragment, so
        // they are removed along with it.
        browsePlansFragmentPagerAdapter = new BrowsePlansFragmentPagerAdapter(getChildFragmentManager(),planCategoryArrayList,mobilePrepaidFragment,responseString);
        browsePlansViewPager.setAdapter(browsePlansFragmentPagerAdapter);
        // PagerSlidingTabStrip reads its tabs from the pager's adapter, so the adapter must
        // already be set on the pager at this point.
        browsePlansTabs.setViewPager(browsePlansViewPager);
    }

    private void initView(View view)
    {
         browsePlansViewPager=view.findViewById(R.id.browsePlansViewPager);
        browsePlansTabs=view.findViewById(R.id.browsePlansTabs);
        browsePlansBackImageView=view.findViewById(R.id.browsePlansBackImageView);

    }


}
