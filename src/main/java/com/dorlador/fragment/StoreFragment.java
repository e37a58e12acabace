/*
 * Shows a grid of brands fetched for the user's current position, and filters it as the user types
 * into a search field that belongs to the host activity. When the fragment becomes visible and no
 * request is running, it reads the location and issues an asynchronous GET. The response's brands
 * array replaces both jArray and the grid adapter. Each text change calls filterBrands, which
 * swaps the adapter's list but leaves jArray whole. setActivityReferenceVariable must be called
 * before onCreateView, and setGridView builds each cell and sends brand clicks back to the
 * activity.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CustomGridAdapter;
import com.dorlador.interfaces.GridAdapterInterface;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;
import com.dorlador.util.GPSTracker;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * CustomGridAdapter is built with this fragment as its GridAdapterInterface, so the cell views it
 * shows come from setGridView below.
 */
public class StoreFragment extends Fragment implements GridAdapterInterface{
    public boolean isCurrentFragment = false;
    private EditText searchEditText;
    private TextWatcher searchTextWatcher;
    private MainActivity mainActivity;
    private GPSTracker gps;
    /**
     * Hold the last known position; they start at 0.0 and keep their old values whenever a
     * location lookup returns null.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private BrandsFragment brandsFragment;
    /**
     * True from the moment a request is enqueued until onResponse, onFailure or a setup exception
     * clears it, so repeated visibility changes do not start overlapping requests.
     */
    private boolean isBRAND_LIST_USER_LOCATION_API_ServiceCall = false;
    private GridView grid;
    /**
     * The full, unfiltered brand list from the last parsed response; filterBrands reads from it
     * and never writes to it.
     */
    private JSONArray jArray;
    private CustomGridAdapter adapter;
    private JSONObject jObject;
    private RelativeLayout loading;
    private View storeBottomView;
    private RelativeLayout mainLayout, storeMainLayout;
    private SoftKeyboard softKeyboard;
    private InputMethodManager inputMethodManager;

    /**
     * The page number is only stored in the arguments bundle under "ARG_PAGE".
     */
    public static StoreFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("Fragment", "StoreFragment visible : " + isVisibleToUser);
        if (isVisibleToUser) {
            // The 100 ms delay runs the check after the visibility change returns; gps is only
            // created in initView, so nothing is requested before the view is built.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isBRAND_LIST_USER_LOCATION_API_ServiceCall && gps != null) {
                        if (gps.canGetLocation()) {
                            LatLng currentLocation = UtilClass.getCurrentLocation(getActivity());
                            if (currentLocation != null) {
                                latitude = currentLocation.latitude;
                                longitude = currentLocation.longitude;
                            }
                            // The doubles are joined in Java's default string form, so a fix at
                            // 12.5, 77.25 gives .../12.5/77.25, and a first call with no fix gives
                            // .../0.0/0.0.
                            String URL = "https://api.brands.example/brands-user-location/" + latitude + "/" + longitude;
                            getBrand_List_User_Location_API(URL);
                        }
                    }
                }
            }, 100);
        }
    }

    private void getBrand_List_User_Location_API(String URL) {
        try {
            // The spinner only appears while nothing has loaded yet, so a refresh keeps the
            // existing grid on screen.
            if (jArray == null || jArray.length() == 0) {
                loading.setVisibility(View.VISIBLE);
            }
            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("request_type", "app");
            // The flag is set before enqueue so that a visibility callback arriving during the
            // request sees it.
            isBRAND_LIST_USER_LOCATION_API_ServiceCall = true;
            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> responseBodyCall = apiService.GET_Brand_List_User_Location(headerMap, URL);

            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The spinner and flag are reset before parsing, so a body that fails to parse
                    // still allows the next request.
                    loading.setVisibility(View.GONE);
                    grid.setVisibility(View.VISIBLE);
                    isBRAND_LIST_USER_LOCATION_API_ServiceCall = false;
                    try {
                        // For an unsuccessful status body() is null, and the exception this throws
                        // is caught below, which leaves the previous grid in place.
                        String responseData = response.body().string();
                        if (responseData != null) {
                            try {
                                jObject = new JSONObject(responseData);
                                jArray = jObject.getJSONArray("brands");
                                // A fresh adapter holds the whole list, so any filter applied
                                // before the response is dropped until the next text change.
                                adapter = new CustomGridAdapter(StoreFragment.this, jArray);
                                grid.setAdapter(adapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // A failure hides the spinner but leaves the grid's visibility and contents
                    // unchanged.
                    loading.setVisibility(View.GONE);
                    isBRAND_LIST_USER_LOCATION_API_ServiceCall = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers errors raised while building or enqueuing the call, so the flag does not stay
            // stuck at true.
            loading.setVisibility(View.GONE);
            isBRAND_LIST_USER_LOCATION_API_ServiceCall = false;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_layout, container, false);
        // This resize mode applies to the whole activity window, not only this fragment, and stays
        // in effect after the fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView must run first because registerEvents uses searchEditText and softKeyboard,
        // which initView assigns.
        initView(view);
        registerEvents();
        return view;
    }

    private void registerEvents() {
        searchTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CORE SEARCH:", "onTextChanged:" + s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("CORE SEARCH:", "afterTextChanged:" + s.toString());
                // Every edit filters again over the full text, starting each time from the
                // complete jArray.
                filterBrands(s.toString());

            }
        };
        searchEditText.addTextChangedListener(searchTextWatcher);

        Log.d("desfs", "Store View onCreate");
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Log.d("desfs", "Store hide");
                        storeBottomView.setVisibility(View.VISIBLE);
                        // A grid-cell click sets hideKeyboard to 1; only while it is 0 does
                        // closing the keyboard put the activity's search bar back to its
                        // icon-and-title state and clear the text.
                        if (Constants.hideKeyboard == 0) {
                            mainActivity.setSearchImageViewVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextVisibility(View.GONE);
                            mainActivity.setBrandsTitleVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextEmptyText();
                        }
                    }
                });
                // This call runs on the callback's own thread, while the view changes above are
                // posted to the UI thread.
                mainActivity.isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow() {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        storeBottomView.setVisibility(View.GONE);
                    }
                });

                Log.d("desfs", "Store show");
                mainActivity.isKeyBoardVisible(true);

            }
        });


    }

    public void setIsCurrentFragment(boolean value) {
        this.isCurrentFragment = value;
    }



    /**
     * Does a case-insensitive substring match on brand_name: "leaf" matches "Green Leaf" and
     * "LEAFY". An entry without brand_name throws, is caught and is skipped. Empty text shows the
     * full jArray again.
     */
    public void filterBrands(String charText) {
        JSONArray filteredBrands = new JSONArray();
        if (!charText.isEmpty()) {
            charText = charText.toLowerCase();
            // Before the first response jArray is null, so count is 0 and the filter produces an
            // empty list.
            int count = jArray == null ? 0 : jArray.length();
            JSONObject jsonObject;
            for (int i = 0; i < count; i++) {

                try {
                    jsonObject = jArray.getJSONObject(i);
                    String brandName = jsonObject.getString("brand_name").toLowerCase();
                    if (brandName.contains(charText)) {
                        filteredBrands.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When nothing matches, the grid goes empty.
            if (adapter != null) {
                adapter.setGridList(filteredBrands);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Clearing the text does nothing until both a response and its adapter exist.
            if (jArray != null && adapter != null) {
                adapter.setGridList(jArray);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be called before the view is created, because initView and the keyboard callbacks use
     * mainActivity straight away.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity, BrandsFragment brandsFragment) {
        this.mainActivity = mainActivity;
        this.brandsFragment = brandsFragment;
    }

    /**
     * mainActivity has to be set through setActivityReferenceVariable before the view is created,
     * because it is used here right away.
     */
    private void initView(View view) {
        grid = view.findViewById(R.id.grid);
        loading = view.findViewById(R.id.loading_data);
        storeBottomView = view.findViewById(R.id.storeBottomView);
        mainActivity.addBrandsView(storeBottomView);
        storeMainLayout = view.findViewById(R.id.storeMainLayout);
        gps = new GPSTracker(getActivity());
        searchEditText = mainActivity.getSearchEditText();
        mainLayout = mainActivity.getMainLayout();
        inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search field belongs to the activity and outlives this view; removing the watcher
        // stops each rebuilt view from adding another one that filters a detached grid.
        searchEditText.removeTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View setGridView(int position, View view, ViewGroup parent, JSONArray gridList) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.grid_layout, parent, false);
                JSONObject jObject = new JSONObject();
                try {
                    jObject = gridList.getJSONObject(position);
                    TextView name = gridView.findViewById(R.id.name);
                    ImageView bimg = gridView.findViewById(R.id.bimg1);
                    name.setText(jObject.getString("brand_name"));
                    // The placeholder stays in the image view until the remote image at
                    // brand_image_path has loaded.
                    UrlImageViewHelper.setUrlDrawable(bimg, jObject.getString("brand_image_path"), R.mipmap.image_placeholder);
                    // The uid and path are copied into finals so that the click listener keeps the
                    // values for this cell.
                    final String uid = jObject.getString("brand_uid");
                    final String imgPath = jObject.getString("brand_image_path");
                    bimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the keyboard is hidden, so the keyboard-hide callback
                            // skips resetting the search bar while a brand is being opened.
                            Constants.hideKeyboard = 1;
                            Log.d("afdfadsf", "Store item clicked");
                            // Both branches open the brand with the same arguments; the only
                            // difference is that an open keyboard is closed first.
                            if (inputMethodManager.isAcceptingText()) {
                                mainActivity.hideKeyboard();
                                mainActivity.onBrandSelect(uid, imgPath, "Redeem Swych");
                            } else {
                                mainActivity.onBrandSelect(uid, imgPath, "Redeem Swych");
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A missing key leaves the cell partly filled, and that cell is still returned
                    // and shown.
                    e.printStackTrace();
                }

        return gridView;
    }
}
