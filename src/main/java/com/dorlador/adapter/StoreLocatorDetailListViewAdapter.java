/*
 * Lists store addresses, one row per JSON object in the address list, showing that object's
 * address and city text. getView inflates a fresh row each time, points the two shared TextView
 * fields at it, then fills them from the object at that position.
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

import org.json.JSONObject;

public class StoreLocatorDetailListViewAdapter extends BaseAdapter {

	private MainActivity mainActivity;
	private TextView cityTextView;
	private TextView addressTextView;
	private ArrayList<String> cityArrayList;
	private ArrayList<JSONObject> addressArrayList;

	public StoreLocatorDetailListViewAdapter(MainActivity mainActivity, ArrayList<String> cityArrayList, ArrayList<JSONObject> addressArrayList) {
		this.mainActivity = mainActivity;
		this.cityArrayList = cityArrayList;
		this.addressArrayList = addressArrayList;
	}
	
	/**
	 * Swaps in new lists without notifying the list view; the caller has to call
	 * notifyDataSetChanged for the row count and rows to change.
	 */
	public void setData(ArrayList<String> cityArrayList, ArrayList<JSONObject> addressArrayList) {
		this.cityArrayList = cityArrayList;
		this.addressArrayList = addressArrayList;
	}

	@Override
	public int getCount() {
		// The row count follows the address list only.
		return addressArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(this.mainActivity).inflate(
				R.layout.store_locator_detail_adapter_layout, null);
		initView(convertView);
		setData(pos);
		

		return convertView;
	}

	private void setData(int pos) {
		JSONObject jsonObject = addressArrayList.get(pos); 
		// Address is set before city is read, so an object that lacks "city" still shows its
		// address; the exception is printed and the city view keeps the layout's text.
		try {
			addressTextView.setText(jsonObject.getString("address"));
			cityTextView.setText(jsonObject.getString("city"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initView(View convertView) {
		addressTextView = convertView.findViewById(R.id.addressTextView);
		cityTextView = convertView.findViewById(R.id.cityTextView);
	}
	

}
