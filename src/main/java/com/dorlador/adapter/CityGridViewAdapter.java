/*
 * Shows the keys of a city-to-addresses map as a grid of clickable city labels, and passes a
 * tapped city's address list to the main activity. The constructor and setCityArrayMap copy the
 * map's key set into cityArrayList, which fixes both the count and which city sits at each
 * position, in whatever order the HashMap iterates. getView inflates a new cell and then runs
 * initView, setData and registerEvents in that order, because the last two use the cityTextView
 * field that initView has just set.
 */
package com.dorlador.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class CityGridViewAdapter extends BaseAdapter {
    private MainActivity mainActivity;
    private ArrayList<String> pinArrayList;
    private HashMap<String, ArrayList<JSONObject>> cityArrayMap;
    /**
     * Raw live view of the map's keys; positions come from the cityArrayList copy, not from this
     * set.
     */
    private Set citySet;
    private ArrayList<String> cityArrayList;
    private ArrayList<JSONObject> addressArrayList;
    private TextView cityTextView;
    private EditText cityEditText;

    public CityGridViewAdapter(MainActivity mainActivity, HashMap<String, ArrayList<JSONObject>> cityArrayMap, EditText cityEditText)
    {
        this.mainActivity = mainActivity;
        this.cityArrayMap = cityArrayMap;
        citySet = cityArrayMap.keySet();
        cityArrayList = new ArrayList<String>(citySet);
        this.cityEditText = cityEditText;
        Util.println("SET:"+citySet,Log.DEBUG);
        Util.println("SET LIST:"+cityArrayList,Log.DEBUG);
    }


    /**
     * Rebuilds the position list from the new map's keys, so a position may name a different city
     * afterwards; no change notification is sent from here.
     */
    public void  setCityArrayMap( HashMap<String, ArrayList<JSONObject>> cityArrayMap)
    {
        this.cityArrayMap = cityArrayMap;
        citySet = cityArrayMap.keySet();
        cityArrayList = new ArrayList<String>(citySet);
        Util.println("MAP:"+cityArrayMap,Log.DEBUG);
        Util.println("SET LIST:"+cityArrayList,Log.DEBUG);
    }

    @Override
    public int getCount() {
        return cityArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the city name, so callers read cityArrayList to get the
        // city.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Cells are not recycled: every call inflates a new layout with no parent and ignores the
        // passed view.
        View v = LayoutInflater.from(mainActivity).inflate(R.layout.city_gridview_layout,null);

        initView(v);

        setData(position);

        registerEvents(position);

        return v;
    }

    private void registerEvents(final int position) {

        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is captured when the cell is built, but the list is read at click
                // time, so after setCityArrayMap the tap resolves against the new list.
                String city = cityArrayList.get(position);
                Util.println("CITY:"+String.valueOf(addressArrayList),Log.DEBUG);
                addressArrayList = cityArrayMap.get(city);
                Util.println("ADDRESS LIST:"+String.valueOf(addressArrayList),Log.DEBUG);
                // Both branches call onCityClick with the full city list and the tapped city's
                // addresses; focus on the city edit text only decides whether the keyboard is
                // hidden first.
                if(cityEditText.isFocused())
                {
                    mainActivity.hideKeyboard();
                    mainActivity.onCityClick(cityArrayList,addressArrayList);
                }
                else
                {
                    mainActivity.onCityClick(cityArrayList,addressArrayList);
                }

            }
        });
    }

    private void setData(int position) {

        cityTextView.setText(cityArrayList.get(position));
    }

    private void initView(View v) {

        cityTextView = v.findViewById(R.id.cityTextView);

    }

    /**
     * Callback contract for a city tap: it receives every city in grid order plus the address
     * objects of the tapped one.
     */
    public interface StoreLocatorListener{

        void onCityClick(ArrayList<String> cityArrayList, ArrayList<JSONObject> addressArrayList);
    }

}
