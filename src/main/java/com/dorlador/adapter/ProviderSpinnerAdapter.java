/*
 * Shows brand names as spinner rows. Each getView inflates provider_spinner_adapter_layout and
 * sets its text from brandNameArrayList at that position, and the count follows the list's size.
 */
package com.dorlador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

public class ProviderSpinnerAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    /**
     * Holds only the label of the most recently inflated row; each getView call overwrites it.
     */
    private TextView providerTextView;
    private ArrayList<String> brandNameArrayList;

    public ProviderSpinnerAdapter(MainActivity mainActivity, ArrayList<String> brandNameArrayList){
        this.mainActivity = mainActivity;
         this.brandNameArrayList = brandNameArrayList;
    }

    @Override
    public int getCount() {
        return brandNameArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, so the brand name is read from brandNameArrayList by the caller.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflating from the application context applies the application's theme rather than the
        // activity's.
        View v = LayoutInflater.from(mainActivity.getApplicationContext()).inflate(R.layout.provider_spinner_adapter_layout,null);

        initView(v,position);

        return v;
    }

    private void initView(View v, int position) {

        providerTextView = v.findViewById(R.id.providerTextView);
        providerTextView.setText(brandNameArrayList.get(position));

    }
}
