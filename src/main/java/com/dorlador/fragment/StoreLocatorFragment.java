/*
 * Shows a brand's stores grouped by city and lets the user search its stores by city name. The
 * host must call setActivityReferenceVariable first. onCreateView then builds the views, wires the
 * search button and the city field, and binds a CityGridViewAdapter to cityArrayMap. When the tab
 * becomes visible, setUserVisibleHint reads the current position, and getBrandStoreLocator fetches
 * the nearby stores and regroups them into cityArrayMap for the grid. A city search goes to a
 * second endpoint, and its index-aligned result lists are handed to MainActivity.onCityClick,
 * while the parent RedeemDorladorFragment's bottom bar and redeem button are hidden whenever the
 * city field has focus.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CityGridViewAdapter;
import com.dorlador.model.CustomEditText;
import com.dorlador.model.ExpandableHeightGridView;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.GPSTracker;
import com.dorlador.util.UtilClass;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Store locator tab for one brand. setActivityReferenceVariable must run before the view is
 * created, because initView dereferences redeemDorladorFragment and setAdapter passes mainActivity.
 */
public class StoreLocatorFragment extends Fragment {

    private String brandId;
    private Button searchButton;
    private InputMethodManager inputMethodManager;
    private TextView noStoreLocatorTextView;
    private RelativeLayout loadingRelativeLayout, cityRelativeLayout;
    /**
     * Public field; the same instance is also handed to CityGridViewAdapter in setAdapter.
     */
    public CustomEditText cityEditText;
    private ExpandableHeightGridView cityGridView;
    private GPSTracker gps;
    private ArrayList<String> pinArrayList;
    /**
     * Stores from the nearby-stores reply, keyed by their "city" value. The adapter holds this
     * same map instance, so the map is cleared and refilled in place, never replaced.
     */
    private HashMap<String, ArrayList<JSONObject>> cityArrayMap;
    private ArrayList<String> addressArrayList;
    /**
     * Results of the latest city search; entry i of searchCityArrayList is the city of store i in
     * searchAddressArrayList.
     */
    private ArrayList<String> searchCityArrayList;
    private ArrayList<JSONObject> searchAddressArrayList;
    private CityGridViewAdapter cityGridViewAdapter;
    /**
     * Position sent with the nearby-stores request; both stay 0.0 until a location fix is read.
     */
    private double latitude, longitude;
    private RelativeLayout mainLayout, storeLocatorMainLayout;
    private RedeemDorladorFragment redeemDorladorFragment;
    private MainActivity mainActivity;
    /**
     * Set to true only after a request went out with a real location fix, which stops
     * setUserVisibleHint from requesting again on later visits.
     */
    private boolean isBRAND_STORE_LOCATOR_API_Call = false;

    /**
     * Runs each time the tab's visibility changes, which makes it the place where the
     * nearby-stores request is started.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The 100 ms delay lets onCreateView finish first. This method can be called before
            // the view exists, and gps is only set in initView; without it nothing is requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the request when one with a real fix was already made, when the view
                    // (and so gps) is not built yet, or when location cannot be read.
                    if (!isBRAND_STORE_LOCATOR_API_Call && gps != null && gps.canGetLocation()) {
                        LatLng result = UtilClass.getCurrentLocation(getActivity());
                        // If no fix is returned, the request is sent with coordinates 0.0/0.0 and
                        // the flag stays false, so a later visit asks again with a real position.
                        if (result != null) {
                            latitude = result.latitude;
                            longitude = result.longitude;
                            isBRAND_STORE_LOCATOR_API_Call = true;
                        }
                        getBrandStoreLocator();
                    }
                }
            }, 100);
        }
    }

    /**
     * Requests the stores near latitude/longitude for brandId, passing the values as path
     * segments, and shows a progress dialog until a reply or failure arrives. The reply's
     * "is_online" value picks one of three screens: empty or missing shows a "no store locator"
     * message, 1 shows the brand's web address, and any other number shows the city grid. A
     * non-numeric value makes parseInt throw, which ends in the generic error toast.
     */
    private void getBrandStoreLocator() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("request_type", "app");
            RetrofitClient.showProgressDialog(null, getActivity());
            String url = "https://api.shop-host.example/brand-stores/" + brandId + "/" + latitude + "/" + longitude;
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            apiInterface.GETResponseWithHeader(url, params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);

                            if (jsonObject.optString("is_online").equals("")) {
                                loadingRelativeLayout.setVisibility(View.GONE); //Hide Loader
                                cityRelativeLayout.setVisibility(View.GONE);
                                noStoreLocatorTextView.setVisibility(View.VISIBLE);
                                noStoreLocatorTextView.setText("Sorry, no store locator found.");
                            } else if (Integer.parseInt(jsonObject.optString("is_online")) == 1) {
                                loadingRelativeLayout.setVisibility(View.GONE); //Hide Loader
                                noStoreLocatorTextView.setVisibility(View.VISIBLE);
                                noStoreLocatorTextView.setText("Visit : " + jsonObject.optString("brand_url"));
                                cityRelativeLayout.setVisibility(View.GONE);
                            } else {
                                loadingRelativeLayout.setVisibility(View.GONE); //Hide Loader
                                noStoreLocatorTextView.setVisibility(View.GONE);
                                cityRelativeLayout.setVisibility(View.VISIBLE);

                                // Groups the stores by city. Example: stores with cities A, B, A
                                // give A → [store 0, store 2] and B → [store 1]. A store without
                                // "city" is filed under the empty-string key.
                                JSONArray jsonArray = jsonObject.getJSONArray("stores");
                                cityArrayMap.clear();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        List<JSONObject> cityStores = new ArrayList<>();

                                        if (cityArrayMap.containsKey(obj.optString("city"))) {
                                            cityStores = cityArrayMap.get(obj.optString("city"));
                                        }
                                        cityStores.add(obj);
                                        // A fresh copy is stored on every add; cityArrayMap is
                                        // cleared first, so a later response replaces the list.
                                        cityArrayMap.put(obj.optString("city"), new ArrayList<>(cityStores));
                                    }
                                } else {
                                    // A reply with an empty store list hides the grid;
                                    // cityArrayMap was still cleared above, so the adapter gets an
                                    // empty map.
                                    cityRelativeLayout.setVisibility(View.GONE);
                                }
                                // Hands the same map instance back to the adapter after refilling.
                                cityGridViewAdapter.setCityArrayMap(cityArrayMap);
                            }
                            // Runs after every successful reply, including the two message-only
                            // branches, where the map is left as it was.
                            cityGridViewAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                // No reply at all: closes the dialog and shows the no-internet dialog instead of a
                // toast.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        } catch (Exception e) {
            // Reached when building or enqueuing the call throws. The dialog shown above is closed
            // here because no callback will run to close it.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the view and wires it in a fixed order: initView creates the widgets and collections
     * that registerEvents and setAdapter use. ADJUST_RESIZE makes the window resize when the
     * keyboard opens rather than being covered. It is set on the activity's window, so it stays in
     * force for the activity beyond this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_locator_layout, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(view);
        registerEvents();
        setAdapter();
        return view;
    }

    /**
     * Wires the search button and the city field's focus changes; both listeners rely on
     * mainActivity and redeemDorladorFragment set by setActivityReferenceVariable.
     */
    private void registerEvents() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a toast; no request is made.
                if (cityEditText.getText().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter city.", Toast.LENGTH_SHORT).show();
                } else {
                    // If the keyboard is taking input, it is closed first; the search runs in both
                    // cases.
                    if (inputMethodManager.isAcceptingText()) {
                        mainActivity.hideKeyboard();
                        searchButtonOnClick();
                    } else
                        searchButtonOnClick();
                }
            }
        });

        // Gaining focus hides the parent's bottom bar and redeem button and reports the keyboard
        // as open to MainActivity. Losing focus restores both and reports the keyboard as closed.
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    redeemDorladorFragment.bottomView.setVisibility(View.GONE);
                    redeemDorladorFragment.redeemNowButton.setVisibility(View.GONE);
                    mainActivity.isKeyBoardVisible(true);
                } else {
                    redeemDorladorFragment.bottomView.setVisibility(View.VISIBLE);
                    redeemDorladorFragment.redeemNowButton.setVisibility(View.VISIBLE);
                    mainActivity.isKeyBoardVisible(false);
                }
            }
        });
    }

    /**
     * Looks up this brand's stores in the typed city. A reply with "ack" of "ok" fills the two
     * search lists and opens them through MainActivity.onCityClick. Any other reply shows a toast
     * and puts the bottom controls back, the same way losing focus does.
     */
    private void searchButtonOnClick() {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("request_type", "app");

        try {
            // The city text is escaped as one path segment, e.g. "New Delhi" becomes "New%20Delhi".
            String url = "https://api.shop-host.example/brands-city-wise/" + brandId + "/" + URLEncoder.encode(cityEditText.getText().toString(), "UTF-8").replace("+", "%20");
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            // The call is built before the progress dialog opens. If encoding or building throws,
            // the catch at the end still closes the dialog.
            Call<ResponseBody> call = apiInterface.GETResponseWithHeader(url, headers);

            RetrofitClient.showProgressDialog("Please wait...!", getActivity());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    if (response.isSuccessful()) {
                        try {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if (jsonObject.optString("ack").equals("ok")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("brands");
                                // Each search replaces the earlier results; the two lists stay
                                // index-aligned (city i belongs to store i).
                                searchCityArrayList.clear();
                                searchAddressArrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    searchCityArrayList.add(obj.optString("city")); //Add City
                                    searchAddressArrayList.add(obj);    //Add Address and All details of View map
                                }
                                // The same two list objects are passed on every search, so the
                                // next search clears them in place.
                                mainActivity.onCityClick(searchCityArrayList, searchAddressArrayList);
                            } else {
                                Toast.makeText(getActivity(), "No stores found in " + cityEditText.getText().toString(), Toast.LENGTH_SHORT).show();
                                // The lines below also set the bottom controls directly, so the
                                // controls come back whether or not the focus listener runs.
                                cityEditText.clearFocus();
                                redeemDorladorFragment.bottomView.setVisibility(View.VISIBLE);
                                redeemDorladorFragment.redeemNowButton.setVisibility(View.VISIBLE);
                                mainActivity.isKeyBoardVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(getActivity());
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            // Reached if building the URL or the call throws, for example on an encoding error;
            // the dialog is closed in case it was opened.
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            RetrofitClient.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Stores the host references and the brand used by every request, then calls resetBrandsView
     * on the activity right away, so a null activity throws here.
     */
    public void setActivityReferenceVariable(MainActivity activity, String brandId, RedeemDorladorFragment redeemDorladorFragment) {
        this.mainActivity = activity;
        this.brandId = brandId;
        this.redeemDorladorFragment = redeemDorladorFragment;
        this.mainActivity.resetBrandsView();
        Log.d("rhlhlhll", brandId);
    }

    /**
     * The adapter gets mainActivity, the shared cityArrayMap and the city field; the grid shows
     * whatever that map holds when notified.
     */
    private void setAdapter() {
        cityGridViewAdapter = new CityGridViewAdapter(mainActivity, cityArrayMap, cityEditText);
        cityGridView.setAdapter(cityGridViewAdapter);
    }

    /**
     * Creates gps here, and setUserVisibleHint checks gps before requesting; until this runs, no
     * request is started.
     */
    private void initView(View view) {
        gps = new GPSTracker(getActivity());
        noStoreLocatorTextView = view.findViewById(R.id.noStoreLocatorTextView);
        cityGridView = view.findViewById(R.id.cityGridView);
        cityGridView.setExpanded(true);
        loadingRelativeLayout = view.findViewById(R.id.loadingRelativeLayout);

        cityRelativeLayout = view.findViewById(R.id.cityRelativeLayout);
        cityEditText = view.findViewById(R.id.cityEditText);
        // Hands the field the parent's bottom controls so it can restore them itself. This needs
        // redeemDorladorFragment to be set already.
        cityEditText.setBottomView(redeemDorladorFragment.bottomView, redeemDorladorFragment.redeemNowButton, mainActivity);
        searchButton = view.findViewById(R.id.searchButton);

        // The collections are created fresh each time the view is built, so a rebuilt view starts
        // empty and setAdapter binds the new map.
        addressArrayList = new ArrayList<>();
        cityArrayMap = new HashMap<>();
        pinArrayList = new ArrayList<>();

        searchCityArrayList = new ArrayList<>();
        searchAddressArrayList = new ArrayList<>();

        storeLocatorMainLayout = view.findViewById(R.id.storeLocatorMainLayout);
        // Used by the search button to tell whether the keyboard is open.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
