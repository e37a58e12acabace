/*
 * Lists prepaid plans from parallel string lists, where index i in every list describes the same
 * plan. getView inflates a new row on each call and points the shared TextView fields at it. It
 * fills in talktime and amount, formatted by Constants.getRupeesStringByString, plus message and
 * validity, and makes the row clickable. A click sends the plan's amount, type, tariff plan and
 * SKU id back to MobilePrepaidFragment.onBrowsePlansDialogClose. setData swaps only four of the
 * lists, so the type, tariff and SKU lists must still line up with the new ones.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlador.fragment.BrowsePlansFragment;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.ArrayList;

/**
 * ListView Adapter in BrowsePlans to show different TalkTime, validity, message of plans
 *
 */
public class BrowsePlansListViewAdapter extends BaseAdapter {
    private Context context;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private BrowsePlansFragment browsePlansFragment;
    /**
     * These lists are indexed by plan. getCount uses the talktime list, so every other list must
     * be at least as long.
     */
    private ArrayList<String> talkTimeArrayList,messageArrayList,validityArrayList,amountArrayList,typeArrayList,tariffPlanArrayList
                             ,skuIdArrayList;
    /**
     * These fields are overwritten on each getView call and point only at the row currently being
     * built.
     */
    private TextView talkTimeTextView, messageTextView, validityTextView, amountTextView;
    private LinearLayout browsePlansMainLinearLayout;

    public BrowsePlansListViewAdapter(Context context, MobilePrepaidFragment mobilePrepaidFragment,
                                      BrowsePlansFragment browsePlansFragment, ArrayList<String> talkTimeArrayList, ArrayList<String> messageArrayList,
                                      ArrayList<String> validityArrayList, ArrayList<String> amountArrayList ,ArrayList<String> typeArrayList,
                                      ArrayList<String> tariffPlanArrayList ,ArrayList<String> skuIdArrayList)
    {
        this.context = context;
        this.mobilePrepaidFragment = mobilePrepaidFragment;
        this.browsePlansFragment = browsePlansFragment;
        this.talkTimeArrayList = talkTimeArrayList;
        this.messageArrayList = messageArrayList;
        this.validityArrayList = validityArrayList;
        this.amountArrayList = amountArrayList;
        this.typeArrayList =    typeArrayList;
        this.tariffPlanArrayList= tariffPlanArrayList;
        this.skuIdArrayList =   skuIdArrayList;
    }

    @Override
    public int getCount() {
        return talkTimeArrayList.size();
    }

    /**
     * Returns the position itself, not the plan data.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override

    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The recycled view argument is ignored, so each call inflates a new row. initView must
        // run first, because setPlans and registerEvents use the fields it sets.
        View planView = LayoutInflater.from(context).inflate(R.layout.browse_plans_adapter_layout, null);
        initView(planView);
        setPlans(position);
        registerEvents(position);
        return planView;
    }
    /*
    function to register events on widgets
     */
    private void registerEvents(final int position) {
        browsePlansMainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is built, so a click reports the plan that
                // row shows.
                mobilePrepaidFragment.onBrowsePlansDialogClose(amountArrayList.get(position),typeArrayList.get(position)
                       ,tariffPlanArrayList.get(position) ,skuIdArrayList.get(position) );
            }
        });
    }
    /*
    function to set data in text views
     */
    private void setPlans(int position) {


        talkTimeTextView.setText("Talktime : "+Constants.getRupeesStringByString(talkTimeArrayList.get(position)));
        amountTextView.setText(Constants.getRupeesStringByString(amountArrayList.get(position)));
        messageTextView.setText(messageArrayList.get(position));
        validityTextView.setText("Validity : "+validityArrayList.get(position));
    }

    /*
    function to get references of widgets in xml
     */
    private void initView(View planView) {
        talkTimeTextView = planView.findViewById(R.id.talkTimeTextView);
        amountTextView = planView.findViewById(R.id.amountTextView);
        messageTextView = planView.findViewById(R.id.messageTextView);
        validityTextView = planView.findViewById(R.id.validityTextView);
        browsePlansMainLinearLayout = planView.findViewById(R.id.browsePlansMainLinearLayout);
    }

    /**
     * Replaces only the talktime, message, validity and amount lists. The row count then follows
     * the new talktime list.
     */
    public void setData(ArrayList<String> talkTimeArrayList, ArrayList<String> messageArrayList,
                        ArrayList<String> validityArrayList, ArrayList<String> amountArrayList) {
        this.talkTimeArrayList = talkTimeArrayList;
        this.messageArrayList = messageArrayList;
        this.validityArrayList = validityArrayList;
        this.amountArrayList = amountArrayList;

    }


}
