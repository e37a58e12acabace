/*
 * Shows a titleless dialog listing region names for the mobile prepaid screen. The regions and the
 * owning MobilePrepaidFragment are passed to CircleListViewAdapter along with the dialog itself.
 * The back image dismisses the dialog.
 */
package com.dorlador.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlador.adapter.CircleListViewAdapter;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

public class CircleDialog extends Dialog {

    private Context context;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private ImageView circleBackImageView;
    private ListView circleListView;
    private CircleListViewAdapter circleListViewAdapter;
    private ArrayList<String> regionArrayList;

    public CircleDialog(Context context, MobilePrepaidFragment mobilePrepaidFragment, ArrayList<String> regionArrayList) {
        super(context);
        this.context = context;
        this.mobilePrepaidFragment = mobilePrepaidFragment;
        // Used as given; the dialog shows whatever the list holds when the adapter is created in
        // onCreate.
        this.regionArrayList = regionArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.circle_dialog_listview);
        initView();
        // Runs after initView, which binds circleListView.
        setAdapter();
        registerEvents();
    }

    private void registerEvents() {
        circleBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setAdapter() {
        circleListViewAdapter = new CircleListViewAdapter(context, mobilePrepaidFragment, this, regionArrayList);
        circleListView.setAdapter(circleListViewAdapter);
    }

    // Initialize views using findViewById
    private void initView() {
        circleBackImageView = findViewById(R.id.circleBackImageView);
        circleListView = findViewById(R.id.circleListView);
    }
}
