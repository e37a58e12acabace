/*
 * Shows each circle name from regionArrayList as a row in the circle dialog. Every getView
 * inflates a new row, puts the name on it and sets a click handler. A click sets the chosen circle
 * on MobilePrepaidFragment, cancels the dialog, and then reports the selected position to
 * circleDialogOnCose.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.fragment.CircleDialog;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

/**
 * Listview adapter to show list of all circles in Circle Dialog
 *
 */
public class CircleListViewAdapter extends BaseAdapter {

    private Context context;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private CircleDialog circleDialog;
    /**
     * Rebound to the newest row on each getView; click handlers capture the position, not this
     * field.
     */
    private TextView circleTextView;
    ArrayList<String> regionArrayList;

    public CircleListViewAdapter (Context context, MobilePrepaidFragment mobilePrepaidFragment,
                                  CircleDialog circleDialog,ArrayList<String> regionArrayList)
    {
        this.context = context;
        this.mobilePrepaidFragment = mobilePrepaidFragment;
        this.circleDialog = circleDialog;
        this.regionArrayList = regionArrayList;
    }

    @Override
    public int getCount() {
        return regionArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the circle name.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override

    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The convertView argument is ignored, so rows are never reused.
        View circleView = LayoutInflater.from(context).inflate(R.layout.operator_listview_adapter_layout, null);
        initView(circleView);
        setCircleText(position);
        registerEvents(position);
        return circleView;
    }
    /*
    function to register events on widgets
     */
    private void registerEvents(final int position) {
        circleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The circle is set before the dialog closes and the position is passed on, so the
                // fragment already holds the name when circleDialogOnCose runs.
                mobilePrepaidFragment.setCircle(regionArrayList.get(position));
                circleDialog.cancel();
                mobilePrepaidFragment.circleDialogOnCose(position);
            }
        });
    }
    /*
    function to show circle in circleTextView
     */
    private void setCircleText( int position) {
        circleTextView.setText(regionArrayList.get(position));
    }
/*
    function to get references of widgets in xml
     */
    private void initView(View circleView) {
        circleTextView = circleView.findViewById(R.id.operatorTextView);
    }


}
