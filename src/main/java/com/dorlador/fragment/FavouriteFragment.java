/*
 * Shows the signed-in user's liked brands as a grid and filters it as the user types in a search
 * box that MainActivity owns. When the tab becomes visible, a delayed task fetches the list over
 * Retrofit. It keeps the parsed array in jArray and builds a CustomGridAdapter that calls back
 * into setGridView for each tile. The shared search EditText feeds filterBrands through a
 * TextWatcher added in onCreateView and removed in onDestroyView. A SoftKeyboard helper on
 * MainActivity's main layout toggles the bottom view and the toolbar search controls, gated by the
 * shared Constants.hideKeyboard flag that a tile tap sets.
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

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CustomGridAdapter;
import com.dorlador.interfaces.GridAdapterInterface;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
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
 * Grid of the brands the user has liked, with a search box owned by MainActivity filtering it.
 * setActivityReferenceVariable must be called before the view is created, because initView uses
 * mainActivity straight away.
 */
public class FavouriteFragment extends Fragment implements GridAdapterInterface {

    private MainActivity mainActivity;

    /**
     * Full list from the last successful response, null until one arrives; filterBrands reads it
     * but never changes it, so clearing the search restores every liked brand.
     */
    private JSONArray jArray;

    private GridView grid;
    private JSONObject jObject;
    private CustomGridAdapter adapter;
    private RelativeLayout mainLayout;
    private RelativeLayout favouriteMainLayout;
    private EditText searchEditText;
    private TextWatcher searchTextWatcher;
    private InputMethodManager inputMethodManager;
    private SoftKeyboard softKeyboard;
    private RelativeLayout loading;
    private View favouriteBottomView;
    public boolean isCurrentFragment = false;
    private TextView noFavouriteTextView;
    private BrandsFragment brandsFragment;
    /**
     * True while a liked-brands request is in flight: set just before enqueue and cleared in
     * onResponse, onFailure and the outer catch, so repeated visibility changes do not start a
     * second request.
     */
    private boolean isBRAND_LIST_LIKED_API_Service_Call = false;


    /**
     * The page number travels in the argument Bundle under "ARG_PAGE", which the framework keeps
     * when it recreates the fragment.
     */
    public static FavouriteFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        FavouriteFragment fragment = new FavouriteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("Fragment", "Favourite Fragment visible : " + isVisibleToUser);
        // Fetches only on becoming visible, 100 ms later on the main looper; the guard is read
        // when the delayed task runs, so two quick visibility changes inside the delay still start
        // just one request.
        if (isVisibleToUser) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isBRAND_LIST_LIKED_API_Service_Call) {
                        getBrand_Liked_List_API();
                    }
                }
            }, 100);
        }

    }

    private void getBrand_Liked_List_API() {
        try {
            // The spinner appears only when there is nothing to show yet; a refresh over an
            // existing grid keeps the old tiles visible without it.
            if (jArray == null || jArray.length() == 0) {
                loading.setVisibility(View.VISIBLE);
            }
            UserData userData = new UserData(getActivity());
            // "1" is the fallback when no user is stored, and the branch below treats it as signed
            // out.
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("request_type", "app");
            String brand_Like_List_API = "";
            // Signed-in users get a per-user URL plus an x_authorize header of the form
            // userId:signature, where the signature comes from UtilClass.authorizeRequestHeader
            // over that exact URL and the secret key. For user 42 the request goes to
            // .../liked-brands/42 with a header starting "42:". Signed-out users call the bare URL
            // with only request_type.
            if (!userId.equals("1")) {
                brand_Like_List_API = "https://api.vouchers.example/liked-brands/" + userId;
                final String auth = UtilClass.authorizeRequestHeader(brand_Like_List_API, null, secretKey);
                final String x_authorize = userId + ":" + auth;
                headerMap.put("x_authorize", x_authorize);
            } else {
                brand_Like_List_API = "https://api.vouchers.example/liked-brands";
            }
            Rest_API_Interface apiServices = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiServices.GET_LIKED_BRAND_LIST(headerMap, brand_Like_List_API);
            // Set after the call is built but before enqueue; if anything above throws, the outer
            // catch clears it instead.
            isBRAND_LIST_LIKED_API_Service_Call = true;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit on Android delivers callbacks on the main thread, so views are
                    // touched directly here.
                    loading.setVisibility(View.GONE);
                    grid.setVisibility(View.VISIBLE);
                    isBRAND_LIST_LIKED_API_Service_Call = false;
                    try {
                        // A missing body, invalid JSON or no "brands" array ends in the catch
                        // below, and the previous adapter and jArray stay untouched.
                        String responseString = response.body().string();
                        if (responseString != null) {
                            jObject = new JSONObject(responseString);
                            jArray = jObject.getJSONArray("brands");
                            if (jArray.length() != 0) {
                                grid.setVisibility(View.VISIBLE);
                                noFavouriteTextView.setVisibility(View.GONE);
                                // A new adapter is built from the fresh array each time, so a
                                // filter applied to the old adapter no longer shows until the
                                // search text changes again.
                                adapter = new CustomGridAdapter(FavouriteFragment.this, jArray);
                                grid.setAdapter(adapter);
                            } else {
                                grid.setVisibility(View.GONE);
                                noFavouriteTextView.setVisibility(View.VISIBLE);
                                noFavouriteTextView.setText("You do not like any brand yet....");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On network failure only the spinner and the guard are reset; tiles from an
                    // earlier load stay as they were.
                    loading.setVisibility(View.GONE);
                    isBRAND_LIST_LIKED_API_Service_Call = false;
                }
            });
        } catch (Exception e) {
            // loading is still null if this runs before initView has assigned it, hence the check.
            if (loading != null)
                loading.setVisibility(View.GONE);
            isBRAND_LIST_LIKED_API_Service_Call = false;
            e.printStackTrace();
        }
    }

    public FavouriteFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_layout, container, false);
        // Resize mode makes the window shrink rather than pan when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView must come first, because registerEvents uses searchEditText and softKeyboard,
        // which initView assigns.
        initView(rootView);
        registerEvents();
        return rootView;
    }

    public void setActivityReferenceVariable(MainActivity mainActivity, BrandsFragment brandsFragment) {
        this.mainActivity = mainActivity;
        this.brandsFragment = brandsFragment;
    }

    private void registerEvents() {
        // Filtering runs in afterTextChanged, once per edit, on the whole current text; the other
        // two callbacks only log or do nothing.
        searchTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.d("CORE SEARCH:", "afterTextChanged:" + s.toString());
                filterBrands(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.d("CORE SEARCH:", "onTextChanged:" + s.toString());
            }

        };
        searchEditText.addTextChangedListener(searchTextWatcher);
        Log.d("desfs", "Favorite View onCreate");

        // Both callbacks post their view changes through runOnUiThread, so the views are updated
        // on the main thread whichever thread SoftKeyboard calls from.
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("desfs", "Favourite hide");
                        favouriteBottomView.setVisibility(View.VISIBLE);

                        // Constants.hideKeyboard is 1 after a brand tile was tapped, and the
                        // toolbar is then left alone; otherwise the search field collapses back to
                        // the search icon and brands title, and its text is cleared.
                        if (Constants.hideKeyboard == 0) {
                            mainActivity.setSearchImageViewVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextVisibility(View.GONE);
                            mainActivity.setBrandsTitleVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextEmptyText();
                        }

                    }
                });
                // Runs outside the posted runnable, so MainActivity may learn the keyboard state
                // before the view changes above take effect.
                mainActivity.isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favouriteBottomView.setVisibility(View.GONE);
                    }
                });
                Log.d("desfs", "Favourite show");
                mainActivity.isKeyBoardVisible(true);
            }
        });
    }

    public void setIsCurrentFragment(boolean isCurrentFragment) {

        this.isCurrentFragment = isCurrentFragment;
    }

    //This method filter brand respect to input from user
    public void filterBrands(String searchString) {
        // Case-insensitive substring match on brand_name: typing "Ama" keeps "Panama Tea" and
        // "Samarth Foods" but drops "Bolt". An object without brand_name throws inside the loop
        // and is skipped.
        JSONArray tmpJArray = new JSONArray();
        if (!searchString.isEmpty()) {
            String string_brand = searchString.toLowerCase();
            int length = jArray == null ? 0 : jArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject each_object = jArray.getJSONObject(i);
                    String brandName = each_object.getString("brand_name").toLowerCase();
                    if (brandName.contains(string_brand)) {
                        tmpJArray.put(each_object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no adapter yet, meaning no successful load, the filtered result is discarded.
            if (adapter != null) {
                adapter.setGridList(tmpJArray);
                adapter.notifyDataSetChanged();
            }

        } else {
            // An empty search hands the adapter the unfiltered jArray again.
            if (jArray != null && adapter != null) {
                adapter.setGridList(jArray);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View rootView) {

        favouriteBottomView = rootView.findViewById(R.id.favouriteBottomView);

        mainActivity.addBrandsView(favouriteBottomView);

        grid = rootView.findViewById(R.id.grid);
        loading = rootView.findViewById(R.id.loading_data);
        // The search field and main layout belong to MainActivity and are shared with other
        // fragments, so this fragment only adds and removes its own watcher on them.
        searchEditText = mainActivity.getSearchEditText();
        mainLayout = mainActivity.getMainLayout();

        favouriteMainLayout = rootView.findViewById(R.id.favouriteMainLayout);
        inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A new SoftKeyboard is built on each view creation, attached to MainActivity's main
        // layout.
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);
        noFavouriteTextView = rootView.findViewById(R.id.noFavouriteTextView);

        // The spinner starts hidden; getBrand_Liked_List_API shows it only when the list is empty.
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView adds a new watcher to the shared EditText, so removing it here stops
        // typing from filtering a destroyed view and stops watchers piling up across recreations.
        searchEditText.removeTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public View setGridView(int pos, View child, ViewGroup parent, JSONArray tmpJArray) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.grid_layout, parent, false);
        JSONObject each_object = new JSONObject();
        try {
            each_object = tmpJArray.getJSONObject(pos);
            TextView textView = gridView.findViewById(R.id.name);
            ImageView imageView = gridView.findViewById(R.id.bimg1);

            textView.setText(each_object.getString("brand_name"));
            // Shows image_placeholder until the image at brand_image_path is set; a tile missing
            // any of these keys throws JSONException and is returned without its click handler.
            UrlImageViewHelper.setUrlDrawable(imageView, each_object.getString("brand_image_path"), R.mipmap.image_placeholder);
            final String uid = each_object.getString("brand_uid");
            final String imgPath = each_object.getString("brand_image_path");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks a brand tap so that a keyboard-hide callback caused by the hide below
                    // leaves the toolbar alone.
                    Constants.hideKeyboard = 1;
                    // Both branches open the same brand; the keyboard is hidden first only while
                    // an editor is taking input.
                    if (inputMethodManager.isAcceptingText()) {
                        mainActivity.hideKeyboard();
                        mainActivity.onBrandSelect(uid, imgPath, "Redeem Swych");
                    } else {
                        mainActivity.onBrandSelect(uid, imgPath, "Redeem Swych");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (gridView);
    }
}
