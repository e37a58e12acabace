/*
 * A dialog with no title bar that lists operators and has a back icon that dismisses it. onCreate
 * inflates the layout, finds the back icon and the list view, then fills the list with an
 * OperatorListViewAdapter. The adapter receives the context, the owning fragment, this dialog and
 * both the operator and type lists.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorlador.adapter.OperatorListViewAdapter;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

public class OperatorDialog extends Dialog {
    private Fragment fragment;
    private Context context;
    private ArrayList<String>operatorArrayList;
    private ArrayList<String>typeArrayList;
    private OperatorListViewAdapter operatorListViewAdapter;
    private ListView operatorListView;
    private ImageView operatorBackImageView;


    /**
     * The lists are stored by reference and handed to the adapter unchanged in setAdapter.
     */
    public OperatorDialog(Context context, Fragment fragment, ArrayList<String> operatorArrayList, ArrayList<String> typeArrayList)
    {
        super(context);
        this.context=context;
        this.fragment=fragment;
        this.operatorArrayList=operatorArrayList;
        this.typeArrayList=typeArrayList;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.operator_dialog_layout);
        // initView has to come first, because setAdapter and registerEvents both use the views it
        // finds.
        initView();
        setAdapter();
        registerEvents();


    }

    private void registerEvents()
    {
        operatorBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setAdapter()
    {

        // The adapter gets this dialog instance alongside the fragment, so rows have a reference
        // to the dialog that shows them.
        operatorListViewAdapter=new OperatorListViewAdapter(context, fragment,OperatorDialog.this,operatorArrayList,typeArrayList);
        operatorListView.setAdapter(operatorListViewAdapter);
    }

    private void initView()
    {
        operatorBackImageView=findViewById(R.id.operatorBackImageView);
        operatorListView=findViewById(R.id.operatorListView);
    }
}
