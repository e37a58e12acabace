/*
 * Shows a list of store locations, built from lists the host activity supplies.
 * setActivityReferenceVariable must be called before onActivityCreated, because setAdapter passes
 * mainActivity and both lists to StoreLocatorDetailListViewAdapter as they stand at that moment.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorlador.adapter.StoreLocatorDetailListViewAdapter;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreLocatorDetailFragment extends Fragment {

    private MainActivity mainActivity;
    private ArrayList<String> cityArrayList;
    private ArrayList<JSONObject> addressArrayList;
    private ArrayList<String> pinArrayList;
    private ListView storeLocatorDetailListView;
    private StoreLocatorDetailListViewAdapter storeLocatorDetailListViewAdapter;
    public StoreLocatorDetailFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.store_locator_detail_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initView must run before setAdapter, which uses the ListView that initView finds.
        initView();
        setAdapter();
    }

    private void setAdapter()
    {
        storeLocatorDetailListViewAdapter = new StoreLocatorDetailListViewAdapter(mainActivity, cityArrayList, addressArrayList);
        storeLocatorDetailListView.setAdapter(storeLocatorDetailListViewAdapter);
    }

    private void initView()
    {
        // The lookup searches the activity's whole view tree rather than this fragment's view, so
        // it only works once the fragment's layout has been attached, which is why it runs from
        // onActivityCreated.
        storeLocatorDetailListView = getActivity().findViewById(R.id.storeLocatorDetailListView);
    }

    /**
     * Keeps the caller's list objects as they are; a null list is passed unchanged to the adapter.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity, ArrayList<String> listCity, ArrayList<JSONObject> listAddress)
    {
        this.mainActivity = mainActivity;
        this.cityArrayList = listCity;
        this.addressArrayList = listAddress;

    }
}
