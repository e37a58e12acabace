/*
 * A plain dialog with no title bar that shows the browse-plans layout when it is created. The
 * constructor keeps the prepaid fragment, four plan-detail string arrays and a category list.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.dorlador.adapter.BrowsePlansListViewAdapter;
import com.dorlador.fragment.MobilePrepaidFragment;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

public class BrowsePlansDialog extends Dialog {


    private Context context;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private ListView browsePlansListView;
    private BrowsePlansListViewAdapter browsePlansListViewAdapter;
    private String[] talkTimeArray;
    private String[]messageArray;
    private String[] validityArray;
    private String[] amountArray;
    private ArrayList<String>planCategoryArrayList;




    /**
     * Each argument is stored by reference, not copied, so later changes the caller makes to the
     * arrays or the list are visible here.
     */
    public BrowsePlansDialog(Context context, MobilePrepaidFragment mobilePrepaidFragment, String[] talkTimeArray, String[] messageArray, String[] validityArray, String[] amountArray, ArrayList<String> planCategoryArrayList)
    {
        super(context);
        this.context=context;
        this.mobilePrepaidFragment=mobilePrepaidFragment;
        this.talkTimeArray=talkTimeArray;
        this.messageArray=messageArray;
        this.validityArray=validityArray;
        this.amountArray=amountArray;
        this.planCategoryArrayList=planCategoryArrayList;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browse_plans_dialog_layout);
        initView();


    }

    private void initView()
    {

    }

}
