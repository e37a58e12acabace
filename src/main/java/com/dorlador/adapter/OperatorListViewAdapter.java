/*
 * Lists operator names inside an OperatorDialog and, on tap, hands the chosen operator to the
 * screen that opened the dialog: a UtilityBillFormActivity when no fragment is given, otherwise a
 * MobilePrepaidFragment or DTHFragment. operatorArrayList and typeArrayList are parallel lists.
 * getView inflates a new row each time, then initView sets the shared operatorTextView field that
 * setOperatorText and registerEvents rely on.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlador.dialog.OperatorDialog;
import com.dorlador.fragment.DTHFragment;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.UtilityBillFormActivity;

import java.util.ArrayList;

public class OperatorListViewAdapter extends BaseAdapter {

    private Context context;
    private Fragment fragment;
    private TextView operatorTextView;
    /**
     * The row count comes from this list, while a tap also reads typeArrayList at the same
     * position, so that list needs at least as many entries.
     */
    private ArrayList<String> operatorArrayList;
    private ArrayList<String> typeArrayList;
    private OperatorDialog operatorDialog;

    public OperatorListViewAdapter(Context context, Fragment fragment, OperatorDialog operatorDialog, ArrayList<String> operatorArrayList, ArrayList<String> typeArrayList)
    {
        this.context =context;
        this.fragment = fragment;
        this.operatorDialog = operatorDialog;
        this.operatorArrayList = operatorArrayList;
        this.typeArrayList = typeArrayList;
    }

    @Override
    public int getCount() {
        return operatorArrayList.size();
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
    public View getView(int position, View view, ViewGroup parent) {

        // Rows are not recycled; every call inflates a new layout with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.operator_listview_adapter_layout,null);

        initView(v);

        setOperatorText(position);

        registerEvents(position);

        return v;
    }

    private void registerEvents(final int position) {

        operatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch sets the operator, cancels the dialog and then reports the position
                // and its type. With a null fragment, the context must be a
                // UtilityBillFormActivity because it is cast to one. A fragment of any other type
                // matches no branch, so the tap does nothing and the dialog stays open.
                if(fragment == null){ //On Utility Form Activity
                    ((UtilityBillFormActivity)context).setOperator(operatorArrayList.get(position));
                    operatorDialog.cancel();
                    ((UtilityBillFormActivity)context).operatorDialogOnCose(position,typeArrayList.get(position));
                }else if(fragment instanceof MobilePrepaidFragment) {
                    ((MobilePrepaidFragment)fragment).setOperator(operatorArrayList.get(position));
                    operatorDialog.cancel();
                    ((MobilePrepaidFragment) fragment).operatorDialogOnCose(position,typeArrayList.get(position));
                }

                else if(fragment instanceof DTHFragment) {
                    ((DTHFragment)fragment).setOperator(operatorArrayList.get(position));
                    operatorDialog.cancel();
                    ((DTHFragment) fragment).operatorDialogOnCose(position,typeArrayList.get(position));
                }
            }
        });

    }

    private void setOperatorText(int position) {
        operatorTextView.setText(operatorArrayList.get(position));
    }


    private void initView(View v) {

        operatorTextView = v.findViewById(R.id.operatorTextView);

    }
}
