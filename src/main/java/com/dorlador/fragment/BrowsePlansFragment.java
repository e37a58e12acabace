/*
 * Lists the mobile prepaid plans of one category, parsed from a plan response string supplied by
 * the caller. setData must be called before onCreateView. onCreateView creates seven parallel
 * lists, fills them through getPlanData and hands them to BrowsePlansListViewAdapter along with
 * the owning MobilePrepaidFragment. Index i in every list describes the same plan. reloadData and
 * onResume only tell the adapter to redraw; they do not reparse.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorlador.adapter.BrowsePlansListViewAdapter;
import com.dorlador.dorlador.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowsePlansFragment extends Fragment {

    private ListView browsePlansListView;
    private ArrayList<String> planCategoryArrayList;
    private MobilePrepaidFragment mobilePrepaidFragment;
    private String responseString;
    private int position;
    private BrowsePlansListViewAdapter browsePlansListViewAdapter;
    private ArrayList<String> talkTimeArrayList;
    private ArrayList<String> messageArrayList;
    private ArrayList<String> validityArrayList;
    private ArrayList<String> amountArrayList;
    private ArrayList<String> typeArrayList;
    private ArrayList<String> tariffPlanArrayList;
    private ArrayList<String> skuIdArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View browsePlansFragmentLayoutView = inflater.inflate(R.layout.browse_plans_fragment_layout, container, false);
        initView(browsePlansFragmentLayoutView);
        talkTimeArrayList = new ArrayList<>();
        messageArrayList = new ArrayList<>();
        validityArrayList = new ArrayList<>();
        amountArrayList = new ArrayList<>();
        typeArrayList = new ArrayList<>();
        tariffPlanArrayList = new ArrayList<>();
        skuIdArrayList = new ArrayList<>();
        getPlanData();
        setAdapter();
        return browsePlansFragmentLayoutView;
    }

    private void setAdapter() {
        browsePlansListViewAdapter = new BrowsePlansListViewAdapter(getActivity(), mobilePrepaidFragment, this, talkTimeArrayList,
                messageArrayList, validityArrayList, amountArrayList, typeArrayList, tariffPlanArrayList, skuIdArrayList);
        browsePlansListView.setAdapter(browsePlansListViewAdapter);
    }

    private void initView(View browsePlansFragmentLayoutView) {
        browsePlansListView = browsePlansFragmentLayoutView.findViewById(R.id.browsePlansListView);
    }

    /**
     * Lets other code redraw the list after changing plan data, without reparsing the response.
     */
    public void reloadData() {
        browsePlansListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        browsePlansListViewAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes planCategoryArrayList to choose which category key getPlanData reads, so it
     * must be within that list's bounds.
     */
    public void setData(MobilePrepaidFragment mobilePrepaidFragment, String responseString, int position, ArrayList<String> planCategoryArrayList) {
        this.mobilePrepaidFragment = mobilePrepaidFragment;
        this.responseString = responseString;
        this.position = position;
        this.planCategoryArrayList = planCategoryArrayList;
    }

    // Get Plan Data
    private void getPlanData() {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject planDetailJsonObject = jsonObject.getJSONObject("plan_details");
            JSONObject denominationJsonObject = planDetailJsonObject.getJSONObject("denominations");
            JSONObject planCategoryJsonObject = denominationJsonObject.getJSONObject(planCategoryArrayList.get(position));
            JSONArray planJsonArray = planCategoryJsonObject.getJSONArray("plans");
            // Clearing keeps the lists aligned if parsing is repeated. A JSONException from the
            // key lookups above leaves them empty.
            talkTimeArrayList.clear();
            messageArrayList.clear();
            validityArrayList.clear();
            amountArrayList.clear();
            typeArrayList.clear();
            tariffPlanArrayList.clear();
            skuIdArrayList.clear();
            for (int i = 0; i < planJsonArray.length(); i++) {
                JSONObject planJsonObject = planJsonArray.getJSONObject(i);
                talkTimeArrayList.add("0");
                messageArrayList.add(planJsonObject.optString("description"));
                validityArrayList.add(planJsonObject.optString("validity"));
                // optInt gives 0 when "name" is missing or not a number, so such plans show an
                // amount of "0". For example, a name of 199 becomes "199".
                amountArrayList.add(planJsonObject.optInt("name") + "");
                typeArrayList.add(planJsonObject.optString("type"));
                tariffPlanArrayList.add(planJsonObject.optString("tariffPlan"));
                skuIdArrayList.add(planJsonObject.optString("skuId"));
            }
        } catch (JSONException e) {
            // A failure partway through the loop keeps the rows added so far. They stay aligned
            // across the lists, because each field in a row is read with an opt method that does
            // not throw.
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
