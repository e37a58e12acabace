/*
 * Renders the given gender strings as spinner rows: each call inflates a new
 * profile_gender_item_layout and sets its text from the array at that position.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.dorlador.R;

public class ProfileGenderSpinnerAdapter extends BaseAdapter {

    private Context context;
    private String[] genderList;

    public ProfileGenderSpinnerAdapter(Context context, String[] genderList)
    {
        this.context = context;
        this.genderList = genderList;
    }

    @Override
    public int getCount() {
        return genderList.length;
    }

    @Override
    public Object getItem(int position) {
        // Gives the position, so callers map a selection back to genderList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getDropDownView is not overridden, so BaseAdapter uses this same row in the dropdown list.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.profile_gender_item_layout,null);

        TextView genderTextView = v.findViewById(R.id.genderTextView);
        genderTextView.setText(genderList[position]);
        return v;
    }
}
