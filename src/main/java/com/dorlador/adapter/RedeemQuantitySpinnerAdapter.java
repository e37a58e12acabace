/*
 * Feeds a string array to a spinner: each row is inflated from the quantity layout and shows the
 * string at its position, and the count is the array length.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.dorlador.R;

public class RedeemQuantitySpinnerAdapter extends BaseAdapter {
	private Context context;
	private String[] redeemQuantity;
	private TextView redeemQuantityTextView;
	
	/**
	 * The array is kept as given; getCount and getView read it directly.
	 */
	public RedeemQuantitySpinnerAdapter(Context context, String[] redeemQuantity) {
		this.context = context;
		this.redeemQuantity = redeemQuantity;
	}
	
	@Override
	public int getCount() {
		return redeemQuantity.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the quantity string, so a caller wanting the text must index
		// the array itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView. BaseAdapter's
		// default getDropDownView calls getView, so the open list uses this same layout.
		convertView = LayoutInflater.from(context).inflate(R.layout.redeem_quantity_layout, null);
		redeemQuantityTextView = convertView.findViewById(R.id.redeemQuantityTextView);
		redeemQuantityTextView.setText(redeemQuantity[position]);
		return convertView;
	}

}
