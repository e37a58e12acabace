/*
 * Shows transactions, one row per index of five parallel string lists, with the reference-number
 * list setting the row count. Each getView inflates a new row, stores its text views in shared
 * fields through initView, then fills them with setTransactionData, so the two must run in that
 * order for the same row.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.ArrayList;

public class TransactionsListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * All five lists are read at the same index, so each must be at least as long as
     * referenceNumberArrayList.
     */
    private ArrayList<String> referenceNumberArrayList, amountArrayList, dateTimeArrayList, titleArrayList, statusArrayList;
	/**
	 * These fields hold the widgets of the row being bound and are replaced on every getView call.
	 */
	private TextView referenceNumberTextView, amountTextView, dateTimeTextView, titleTextView, orderMessageTextView;

    public TransactionsListViewAdapter(Context context, ArrayList<String> referenceNumberArrayList, ArrayList<String> amountArrayList,
			ArrayList<String> dateTimeArrayList, ArrayList<String> titleArrayList, ArrayList<String> statusArrayList) {
        super();
        this.context = context;
        this.referenceNumberArrayList = referenceNumberArrayList;
        this.amountArrayList = amountArrayList;
        this.dateTimeArrayList = dateTimeArrayList;
        this.titleArrayList = titleArrayList;
        this.statusArrayList = statusArrayList;
    }

    @Override
    public int getCount() {
        return referenceNumberArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is ignored and a new row inflated each time, so no state carries over from a
    	// recycled row.
    	convertView = LayoutInflater.from(context).inflate(R.layout.transaction_listview_item_layout, null);
        initView(convertView);
        setTransactionData(position);
        return convertView;
    }

	private void setTransactionData(int position) {
		referenceNumberTextView.setText("Reference No " + referenceNumberArrayList.get(position));
        // The amount string is parsed as a double, then narrowed to float: "1249.50" becomes
        // 1249.5f. A non-numeric string throws NumberFormatException out of getView.
        amountTextView.setText(Constants.getRupeesStringByFloat((float)Double.parseDouble(amountArrayList.get(position))));
        dateTimeTextView.setText(dateTimeArrayList.get(position));
        titleTextView.setText(titleArrayList.get(position));
        // The status string is shown in the order message view.
        orderMessageTextView.setText(statusArrayList.get(position));
	}

	private void initView(View convertView) {
        referenceNumberTextView = convertView.findViewById(R.id.referenceNumberTextView);
        amountTextView = convertView.findViewById(R.id.amountTextView);
        dateTimeTextView = convertView.findViewById(R.id.dateTimeTextView);
        titleTextView = convertView.findViewById(R.id.titleTextView);
        orderMessageTextView = convertView.findViewById(R.id.orderMessageTextView);
    }
}
