/*
 * Shows the vouchers the user has redeemed as a grid of brand tiles with amount and days to
 * expiry, filtered by MainActivity's search field. Becoming visible starts a delayed, signed
 * request. Its "brands_redeemed" array is stored in jArray and wrapped in a CustomGridAdapter that
 * calls setGridView for each tile; an empty result shows the server's "msg" text instead. A
 * TextWatcher on the shared search EditText drives filterBrands, and a SoftKeyboard helper
 * restores the toolbar when the keyboard closes, choosing between the "My Wallet" and "Redeem
 * Swych" states by the flag that a tile tap sets. setActivityReferenceVariable must run before
 * onCreateView, because initView reads mainActivity.
 */
package com.dorlador.fragment;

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
import android.widget.ProgressBar;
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

public class MyBrandsFragment extends Fragment implements GridAdapterInterface {

    private GridView grid;
    private MainActivity mainActivity;
    /**
     * Last loaded redeemed-brand list, null before the first success; filterBrands builds subsets
     * from it without changing it.
     */
    private JSONArray jArray;
    private MyWalletFragment myWalletFragment;
    private CustomGridAdapter adapter;
    private RelativeLayout mainLayout;
    private RelativeLayout myBrandsMainLayout;
    private EditText searchEditText;
    private TextWatcher searchTextWatcher;
    private InputMethodManager inputMethodManager;
    private SoftKeyboard softKeyboard;
    private RelativeLayout loading;
    private JSONObject jObject;
    /**
     * Guards against overlapping requests: true from just before enqueue until onResponse,
     * onFailure or the outer catch clears it.
     */
    private boolean isREDEEM_USER_BRAND_NEW_Call;
    private TextView noBrandTextView;
    private View myBrandsBottomView;
    /**
     * 0 until a tile is tapped, then 1; nothing in this class sets it back to 0, so every later
     * keyboard-hide callback keeps the "Redeem Swych" toolbar.
     */
    private int flag = 0;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible, 100 ms later on the main looper; the guard is
        // checked when the delayed task runs, so two quick visibility changes still start only one
        // request.
        if (isVisibleToUser) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isREDEEM_USER_BRAND_NEW_Call) {
                        getREDEEM_USER_BRAND_NEW_API_Call();
                    }
                }
            }, 100);
        }

    }

    private void getREDEEM_USER_BRAND_NEW_API_Call() {
        try {
            // The spinner shows only when there is no data yet; otherwise it is hidden explicitly
            // and the existing grid stays in view during the refresh.
            if (jArray == null || jArray.length() == 0) {
                loading.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.GONE);
            }
            // Unlike the liked-brands screen, this request is always signed: with no stored user,
            // "1" is used as both the user id and the key.
            UserData userData = new UserData(mainActivity);
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");
            final String redeem_user_brand_new_Api = "https://api.vouchers.example/user-brands-redeemed-new";
            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("request_type", "app");
            // The signature covers this fixed URL and the secret key, and the header value is
            // userId:signature, so user 42 sends "42:" followed by the signature.
            final String auth = UtilClass.authorizeRequestHeader(redeem_user_brand_new_Api, null, secretKey);
            final String x_authorize = userId + ":" + auth;
            headerMap.put("x_authorize", x_authorize);
            Rest_API_Interface apiServices = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiServices.GET_REDEEM_USER_BRAND_NEW_API(headerMap, redeem_user_brand_new_Api);
            isREDEEM_USER_BRAND_NEW_Call = true;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loading.setVisibility(View.GONE);
                    isREDEEM_USER_BRAND_NEW_Call = false;
                    try {
                        // A missing body or invalid JSON ends in the catch, and the previous grid
                        // and jArray stay as they were.
                        final String responseString = response.body().string();
                        if (responseString != null) {
                            jObject = new JSONObject(responseString);
                            // A response without "brands_redeemed" is treated as an empty list
                            // rather than as an error.
                            jArray = jObject.has("brands_redeemed") ? jObject.getJSONArray("brands_redeemed") : new JSONArray();
                            if (jArray.length() >= 1) {
                                grid.setVisibility(View.VISIBLE);
                                noBrandTextView.setVisibility(View.GONE);
                                adapter = new CustomGridAdapter(MyBrandsFragment.this, jArray);
                                grid.setAdapter(adapter);
                            } else {
                                grid.setVisibility(View.GONE);
                                noBrandTextView.setVisibility(View.VISIBLE);
                                Log.d("lfjlo", jObject.optString("msg"));
                                noBrandTextView.setText(jObject.optString("msg"));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure only the spinner and guard are reset; earlier tiles stay on
                    // screen.
                    t.printStackTrace();
                    loading.setVisibility(View.GONE);
                    isREDEEM_USER_BRAND_NEW_Call = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // loading is null if this runs before initView has assigned it.
            if (loading != null)
                loading.setVisibility(View.GONE);
            isREDEEM_USER_BRAND_NEW_Call = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_brands_layout, container, false);
        // Resize mode makes the window shrink rather than pan when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(rootView);
        registerEvents();
        return rootView;
    }

    private void registerEvents() {
        // afterTextChanged filters on the whole current text once per edit; the other two
        // callbacks only log or do nothing.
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
        // The EditText belongs to MainActivity and is shared, so this watcher is removed again in
        // onDestroyView.
        searchEditText.addTextChangedListener(searchTextWatcher);

        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                Log.d("sjoai", "Check1");
                // Posted through runOnUiThread so the view changes run on the main thread whatever
                // thread SoftKeyboard calls from.
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("sjoai", "Check2");
                        myBrandsBottomView.setVisibility(View.VISIBLE);
                        // With flag 0 the wallet toolbar returns, with the plus icon shown and the
                        // search cleared; the search icon stays only while an editor is still
                        // accepting text. With flag 1 a tile was tapped, so the plus and search
                        // icons are hidden and the title becomes "Redeem Swych".
                        if (flag == 0) {

                            Log.d("sjoai", "Check3");
                            mainActivity.plusImageView.setVisibility(View.VISIBLE);
                            if (inputMethodManager.isAcceptingText()) {
                                mainActivity.searchImageView.setVisibility(View.VISIBLE);
                            } else {
                                mainActivity.searchImageView.setVisibility(View.GONE);
                            }
                            mainActivity.searchEditText.setVisibility(View.GONE);
                            mainActivity.toolbarTitle.setVisibility(View.VISIBLE);
                            mainActivity.toolbarTitle.setText("My Wallet");
                            mainActivity.setSearchEditTextEmptyText();
                        } else{
                            mainActivity.plusImageView.setVisibility(View.GONE);
                            mainActivity.searchImageView.setVisibility(View.GONE);
                            mainActivity.searchEditText.setVisibility(View.GONE);
                            mainActivity.toolbarTitle.setVisibility(View.VISIBLE);
                            mainActivity.toolbarTitle.setText("Redeem Swych");
                            mainActivity.setSearchEditTextEmptyText();
                        }
                    }

                });
                Log.d("sjoai", "Check4");
                // Runs outside the posted runnable, so MainActivity may be told before the views
                // above change.
                mainActivity.isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("desfs2", "Comming");
                        myBrandsBottomView.setVisibility(View.GONE);
                    }
                });
                mainActivity.isKeyBoardVisible(true);
            }
        });
    }


    //This method filter brand respect to input from user
    public void filterBrands(String searchString) {
        // Same matching as the favourites grid, a lower-cased substring test on brand_name: "bol"
        // keeps "Bolt Store" and "Tribolo" but drops "Panama Tea". Objects lacking brand_name are
        // skipped by the catch.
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
            // Without an adapter, meaning no successful load yet, the filtered list is dropped.
            if (adapter != null) {
                adapter.setGridList(tmpJArray);
                adapter.notifyDataSetChanged();
            }

        } else {
            // An empty search restores the full jArray.
            if (adapter != null && jArray != null) {
                adapter.setGridList(jArray);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public MyBrandsFragment() {
    }

    public void setActivityReferenceVariable(MainActivity mainActivity, MyWalletFragment myWalletFragment) {
        this.mainActivity = mainActivity;
        this.myWalletFragment = myWalletFragment;

        // resetBrandsView runs on the activity as soon as the references are set, before this
        // fragment's view exists.
        mainActivity.resetBrandsView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View rootView) {
        myBrandsBottomView = rootView.findViewById(R.id.myBrandsBottomView);
        grid = rootView.findViewById(R.id.grid);
        loading = rootView.findViewById(R.id.loading_data);
        searchEditText = mainActivity.getSearchEditText();
        mainLayout = mainActivity.getMainLayout();
        myBrandsMainLayout = rootView.findViewById(R.id.myBrandsMainLayout);
        inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A new SoftKeyboard is built on each view creation, attached to MainActivity's main
        // layout.
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);
        noBrandTextView = rootView.findViewById(R.id.noBrandTextView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, each view recreation would leave another watcher on the shared EditText,
        // filtering a view that no longer exists.
        searchEditText.removeTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public View setGridView(int pos, View child, ViewGroup parent, JSONArray tmpJArray) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.my_brands_grid_layout, parent, false);
        JSONObject each_object = new JSONObject();
        try {
            each_object = tmpJArray.getJSONObject(pos);
            ImageView imageView = gridView.findViewById(R.id.bimg1);
            ProgressBar imgprogressBar = gridView.findViewById(R.id.imgprogressBar);
            // The tile's progress bar is hidden at once, and image_placeholder shows until the
            // brand image is set.
            imgprogressBar.setVisibility(View.GONE);
            UrlImageViewHelper.setUrlDrawable(imageView, each_object.getString("brand_image_path"), R.mipmap.image_placeholder);

            final TextView amountTextView = gridView.findViewById(R.id.amountTextView);
            final TextView expiryDaysTextView = gridView.findViewById(R.id.expiryDaysTextView);
            // get plus valueOf accepts the amount as a JSON number or a string, and a value such
            // as "100.5" is shown with its fraction.
            final String amount = String.valueOf(each_object.get("denomination_amount"));
            // If any of these keys is missing, JSONException is thrown before the texts and click
            // handler are set, so the tile shows only its image.
            final String expiryDays = each_object.getString("voucher_expiry_days");
            final String orderId = each_object.getString("order_uid");
            amountTextView.setText(Constants.getRupeesStringByString(amount));
            expiryDaysTextView.setText("Days to Expire: " + expiryDays);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the keyboard is hidden, so a hide callback after this picks the
                    // "Redeem Swych" toolbar; MainActivity then shows the detail for this
                    // order_uid.
                    flag=1;
                    mainActivity.hideKeyboard();
                    mainActivity.showRedeemedDetail(orderId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (gridView);
    }

    /**
     * Contract for opening a redeemed order's detail by its order_uid; the tile click calls
     * MainActivity's showRedeemedDetail with that same argument.
     */
    public interface RedeemedDetailViewer{
        public void showRedeemedDetail(String orderId);
    }
}
