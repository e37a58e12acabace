/*
 * Redeem screen for one brand, with all views looked up through the host activity in
 * onActivityCreated. Each onStart sends two requests. One fetches the brand's denominations; the
 * other asks whether the user likes the brand. The denomination response fills four parallel lists
 * and shows one of three layouts: a single fixed amount, two fixed amounts, or a typed amount
 * within a range. A redeem click first checks for a stored user id and sends the user to sign-in
 * if there is none. Otherwise onRedeemNowClick reads which layout is visible to pick a list index
 * and passes the picked values to RedeemQuantityDialog.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.RedeemDorladorFragmentPagerAdapter;
import com.dorlador.dialog.RedeemQuantityDialog;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Redeem screen for one brand. It loads the brand's denominations, lets the user pick a fixed
 * amount or type one within a range, and opens RedeemQuantityDialog with the chosen values.
 * setActivityReferenceVariable must be called before the fragment reaches onActivityCreated,
 * because brandId, brandImage and mainActivity are read from then on.
 */
public class RedeemDorladorFragment extends Fragment {

    private ImageView redeemBrandImageView;
    /**
     * Set only by setActivityReferenceVariable. setAdapter and the pager's idle-scroll handler
     * dereference it.
     */
    private MainActivity mainActivity;
    private RedeemDorladorFragmentPagerAdapter redeemDorladorFragmentPagerAdapter;
    private ViewPager myWalletViewPager;
    private PagerSlidingTabStrip myWalletTabs;
    /**
     * Hidden elsewhere and made visible again by the page-change listener whenever a swipe
     * settles.
     */
    public Button redeemNowButton;
    private RadioButton firstFixedRadioButton;
    private RadioButton secondFixedRadioButton;
    private TextView firstFixedTextView;
    private TextView secondFixedTextView;
    public View bottomView;
    private EditText denominationAmountEditText;
    private RelativeLayout firstFixedRelativeLayout;
    private RelativeLayout secondFixedRelativeLayout;
    private RelativeLayout denominationAmountRelativeLayout;
    private RelativeLayout mainLayout;
    /**
     * These five values are written by onRedeemNowClick from the selected list index just before
     * the dialog is built. They carry nothing between clicks.
     */
    private int denominationAmount;
    private String denominationUUID;
    private String brandImage;
    private String brandId;
    private String brandUUID;
    private String cardImage;
    private String brandHash;
    /**
     * Parallel lists in which the same index describes one denomination. Index 0 is the single
     * fixed entry, the range entry, or the first of two fixed entries. Index 1 exists only when
     * the response held two entries.
     */
    private ArrayList<String> denominationsUIDArrayList;
    private ArrayList<String> brandUIDArrayList;
    private ArrayList<String> cardImageArrayList;
    private ArrayList<String> brandHashArrayList;
    /**
     * Whole-number bounds for the typed amount. They are assigned only in the range case and
     * otherwise stay 0.
     */
    private int minDenomination;
    private int maxDenomination;
    /**
     * The "type" value from the latest denomination response. It is empty until a response
     * arrives, and with two entries the second entry's value wins.
     */
    private String type="";
    /**
     * Checked by the like-check response. A click sends like or unlike according to the state the
     * click leaves it in.
     */
    private CheckBox user_like;

    /**
     * Matched in onActivityResult to resume the redeem flow after sign-in.
     */
    public static final int REDEEM_SIGN_IN_REQUEST_CODE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.redeem_dorlador_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads only stored preferences, so it can run before any views are bound.
        redeemDorladorHelpImageViewVisibility();
        // Must come before the next four calls, which dereference the views and lists it assigns.
        initView();
        setBrandIcon();
        registerEvents();
        // The adapter has to be on the pager before setViewPager, because the tab strip builds its
        // tabs from the pager's adapter.
        setAdapter();
        setViewPager();
    }


    /**
     * Shows the redeem help screen while the redeem_dorlador_help_imageview_visibility flag is not stored yet
     */
    private void redeemDorladorHelpImageViewVisibility() {
        UserData userData = new UserData(getActivity());
        String helpImageViewVisibility = userData.getKeyValue("redeem_dorlador_help_imageview_visibility", "");
        // Only a missing or empty stored value triggers the help screen; any non-empty stored
        // value suppresses it.
        if (helpImageViewVisibility.equals("")) {
            ((MainActivity) getActivity()).redeemDorladorHelpImageViewVisibility();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests repeat on every start, so returning to this screen refetches and rebuilds
        // the denomination layouts.
        getBrandDenomination();
        checkUserLikedBrands();
    }


    /**
     * this method is used to get brand denomination
     */
    private void getBrandDenomination() {


        try {
            // Shown before the request. Each callback and the outer catch hide it again.
            RetrofitClient.showProgressDialog("Please wait...!", getActivity());

            // brandId is appended raw. If setActivityReferenceVariable has not run, the URL ends
            // in "null".
            String GET_BRAND_DENOMINATION = "https://api.shop.example/brand-denominations/" + brandId;

            // request headers
            HashMap<String, Object> headermap = new HashMap<>();
            headermap.put("request_type", "app");


            // enqueue runs the request in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, so the views can be touched there.
            Rest_API_Interface brandDenominationInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = brandDenominationInterface.GETResponseWithHeader(GET_BRAND_DENOMINATION, headermap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Hidden before the activity check so the dialog is dismissed even when the
                    // screen is already gone.
                    RetrofitClient.hideProgressDialog();
                    // Nothing is shown once the screen has been left.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {

                            String string = response.body().string();
                            JSONObject object = new JSONObject(string);
                            // getJSONArray throws if the key is missing, which lands in the catch
                            // below with the generic message.
                            JSONArray jsonArray = object.getJSONArray("denominations");
                            // Only arrays of length 1 and 2 are handled. An empty or longer array
                            // leaves the lists and layouts as they were.
                            if (jsonArray.length() == 1) {
                                JSONObject jsonObjectdata = jsonArray.getJSONObject(0);
                                // Each list is cleared before adding so a repeated onStart
                                // replaces the entry instead of appending a second one.
                                denominationsUIDArrayList.clear();
                                denominationsUIDArrayList.add(jsonObjectdata.optString("denomination_uid"));

                                brandUIDArrayList.clear();
                                brandUIDArrayList.add(jsonObjectdata.optString("brand_uid"));

                                cardImageArrayList.clear();
                                cardImageArrayList.add(jsonObjectdata.optString("brand_image_path"));

                                brandHashArrayList.clear();
                                brandHashArrayList.add(jsonObjectdata.optString("brand_hash"));
                                type = jsonObjectdata.optString("type");
                                // "fixed" matches in any letter case, while "range" below must be
                                // lowercase. If neither matches, the layouts keep their earlier
                                // visibility while the lists already hold the new entry.
                                if (jsonObjectdata.optString("valueType").equalsIgnoreCase("fixed")) {
                                    firstFixedRelativeLayout.setVisibility(View.VISIBLE);
                                    // Stored as display text. onRedeemNowClick later parses this
                                    // text back with Integer.parseInt.
                                    firstFixedTextView.setText(jsonObjectdata.optString("denomination_amount"));
                                    secondFixedRelativeLayout.setVisibility(View.GONE);
                                    denominationAmountRelativeLayout.setVisibility(View.GONE);
                                }


                                if (jsonObjectdata.optString("valueType").equals("range")) {
                                    firstFixedRelativeLayout.setVisibility(View.GONE);
                                    secondFixedRelativeLayout.setVisibility(View.GONE);
                                    denominationAmountRelativeLayout.setVisibility(View.VISIBLE);

                                    // The bounds arrive as decimal strings; the minimum is
                                    // rounded up and the maximum truncated toward zero. For
                                    // example, a minimum of "10.75" becomes 11, a maximum of
                                    // "10.75" becomes 10 and "500.00" becomes 500, while the hint
                                    // still shows the original text.
                                    minDenomination = (int) Math.ceil(Double.parseDouble(jsonObjectdata.optString("minimum_denomination")));
                                    maxDenomination = (int) Double.parseDouble(jsonObjectdata.optString("maximum_denomination"));
                                    // The hint shows the server strings unrounded, so it can read
                                    // "Min. 10.75" while 11 is the smallest accepted value.
                                    denominationAmountEditText.setHint("Min. " + jsonObjectdata.optString("minimum_denomination") + ", Max. " + jsonObjectdata.optString("maximum_denomination"));


                                }


                            }


                            // The two-entry case leaves the range layout's visibility untouched.
                            // It relies on that layout not being visible, since onRedeemNowClick
                            // only checks the two fixed rows.
                            if (jsonArray.length() == 2) {

                                denominationsUIDArrayList.clear();
                                brandUIDArrayList.clear();
                                cardImageArrayList.clear();
                                brandHashArrayList.clear();

                                // Entry 0 fills the first row and entry 1 the second, appending in
                                // that order so list index 0 and 1 line up with the first and
                                // second radio buttons.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    firstFixedRelativeLayout.setVisibility(View.VISIBLE);
                                    secondFixedRelativeLayout.setVisibility(View.VISIBLE);

                                    if (i == 0) {
                                        JSONObject jsonObjectdata = jsonArray.getJSONObject(i);
                                        firstFixedTextView.setText(jsonObjectdata.optString("denomination_amount"));
                                        denominationsUIDArrayList.add(jsonObjectdata.optString("denomination_uid"));
                                        brandUIDArrayList.add(jsonObjectdata.optString("brand_uid"));
                                        cardImageArrayList.add(jsonObjectdata.optString("brand_image_path"));
                                        brandHashArrayList.add(jsonObjectdata.optString("brand_hash"));
                                        type = jsonObjectdata.optString("type");
                                    }

                                    if (i == 1) {
                                        JSONObject jsonObjectdata = jsonArray.getJSONObject(i);
                                        secondFixedTextView.setText(jsonObjectdata.optString("denomination_amount"));
                                        denominationsUIDArrayList.add(jsonObjectdata.optString("denomination_uid"));
                                        brandUIDArrayList.add(jsonObjectdata.optString("brand_uid"));
                                        cardImageArrayList.add(jsonObjectdata.optString("brand_image_path"));
                                        brandHashArrayList.add(jsonObjectdata.optString("brand_hash"));
                                        // Overwrites the type taken from entry 0, so the dialog
                                        // always receives the second entry's type.
                                        type = jsonObjectdata.optString("type");
                                    }
                                }

                            }


                        } else {
                            // On an error status the previous lists and layouts stay in place.
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any parse problem ends here: a missing key, a non-numeric bound for
                        // parseDouble, or an unreadable body.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Hidden before the activity check for the same reason as in onResponse.
                    RetrofitClient.hideProgressDialog();
                    t.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });


        } catch (Exception e) {
            // Covers failures while building or enqueuing the request, before any callback exists
            // to hide the dialog.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * this method is used get image from URL
     */
    private void setBrandIcon() {

        // The loading drawable is shown until the image at brandImage has been fetched.
        UrlImageViewHelper.setUrlDrawable(redeemBrandImageView,
                brandImage, R.drawable.loading);
    }

    /**
     * Saves the mainActivity reference and brand data, and sets up the toolbar
     *
     * @param mainActivity
     */
    public void setActivityReferenceVariable(MainActivity mainActivity, String brandId, String brandImage) {
        // Stores values that onActivityCreated and onStart read, so it has to run before those
        // callbacks.
        this.mainActivity = mainActivity;
        this.brandId = brandId;
        this.brandImage = brandImage;

        // These toolbar changes act at once on the passed activity, so its toolbar views must
        // already exist when this is called.
        this.mainActivity.setSearchImageViewVisibility(View.GONE);
        this.mainActivity.setSearchEditTextVisibility(View.GONE);
        this.mainActivity.toolbarTitle.setText("Redeem Swych");
        this.mainActivity.setSearchEditTextEmptyText();
    }

    /**
     * this method is used set adapter for the view pager
     */
    private void setAdapter() {
        // Uses the child fragment manager so the pages are nested under this fragment, and hands
        // the pages this fragment along with the brand id.
        redeemDorladorFragmentPagerAdapter = new RedeemDorladorFragmentPagerAdapter(getChildFragmentManager(), mainActivity, brandId, this);
        myWalletViewPager.setAdapter(redeemDorladorFragmentPagerAdapter);
        // The offscreen limit equals the page count, so every page stays alive while swiping and
        // none is rebuilt. For example, with 3 pages the limit is 3.
        myWalletViewPager.setOffscreenPageLimit(redeemDorladorFragmentPagerAdapter.getCount());
    }

    /**
     * this method is used set view pager
     */
    private void setViewPager() {
        myWalletTabs.setViewPager(myWalletViewPager);
    }

    private void registerEvents() {
        // Key listeners get both the down and the up event. Returning true for Enter consumes
        // both, so the field never receives the Enter key and the keyboard is hidden instead.
        denominationAmountEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        // The row, its radio button and its text each select the same option and clear the other
        // one. Together these six listeners keep at most one of the two buttons checked.
        firstFixedRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstFixedRadioButton.setChecked(true);
                secondFixedRadioButton.setChecked(false);
            }
        });

        secondFixedRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondFixedRadioButton.setChecked(true);
                firstFixedRadioButton.setChecked(false);
            }
        });

        firstFixedRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstFixedRadioButton.setChecked(true);
                secondFixedRadioButton.setChecked(false);
            }
        });

        secondFixedRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondFixedRadioButton.setChecked(true);
                firstFixedRadioButton.setChecked(false);
            }
        });

        firstFixedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstFixedRadioButton.setChecked(true);
                secondFixedRadioButton.setChecked(false);
            }
        });

        secondFixedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondFixedRadioButton.setChecked(true);
                firstFixedRadioButton.setChecked(false);
            }
        });

        redeemNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemNowButtonClickEvent();
            }
        });

        user_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the checkbox has already toggled. A click
                // that checks the box therefore sends like, and if the request fails the box stays
                // toggled.
                updateBrandLikeStatus(user_like.isChecked());
            }
        });

        myWalletViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, the keyboard is dismissed and the bottom bar and button,
                // which may have been hidden while typing, are shown again.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mainActivity.hideKeyboard();
                    mainActivity.isKeyBoardVisible(false);
                    bottomView.setVisibility(View.VISIBLE);
                    redeemNowButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateBrandLikeStatus(boolean isLike) {
        try {
            UserData userData = new UserData(getActivity());
            // Falls back to "1" when nothing is stored. redeemNowButtonClickEvent treats that
            // value as "not signed in".
            String USER_ID = userData.getKeyValue("user_id", "1");
            String SECRET_KEY = userData.getKeyValue("secret_key", "1");


            RetrofitClient.showProgressDialog(null, getActivity());
            HashMap<String, Object> headermap = new HashMap<>();
            headermap.put("request_type", "app");
            // Only the path differs between like and unlike. The signature is computed over the
            // full path with no body and the stored secret, and it is sent as "userId:signature".
            String path = "";
            if (isLike) {
                path = "https://api.shop.example/users/like/" + brandId;
                String authorization = UtilClass.authorizeRequestHeader(path, null, SECRET_KEY);
                headermap.put("x_authorize", USER_ID + ":" + authorization);
            } else {
                path = "https://api.shop.example/users/unlike/" + brandId;
                String authorization = UtilClass.authorizeRequestHeader(path, null, SECRET_KEY);
                headermap.put("x_authorize", USER_ID + ":" + authorization);
            }

            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiInterface.GETResponseWithHeader(path, headermap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {
                            // isLike is the value captured when the request was made, not the
                            // checkbox's current state.
                            if (isLike) {
                                Toast.makeText(getActivity(), "You like this brand", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "You unlike this brand", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    RetrofitClient.showNoInternetDialog(getActivity());
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a click on redeemNowButton: asks for sign in first when no user is logged in
     */
    private void redeemNowButtonClickEvent() {
        UserData userData = new UserData(getActivity());
        String USER_ID = userData.getKeyValue("user_id", "1");
        // "1" is the not-signed-in marker. The stored profile keys are removed before sign-in so
        // no partial data survives from an earlier session.
        if (USER_ID.equals("1")) {
            userData.removeKey("user_id");
            userData.removeKey("secret_key");
            userData.removeKey("user_img");
            userData.removeKey("user_fname");
            userData.removeKey("user_email");
            userData.removeKey("total_dorlador");
            Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
            signInIntent.putExtra("from_send_buy_dorlador", true);
            // Started for a result so onActivityResult can re-run this handler once a user id has
            // been stored.
            startActivityForResult(signInIntent, REDEEM_SIGN_IN_REQUEST_CODE);
        } else {
            onRedeemNowClick();
        }

    }

    private void hideKeyboard(View view) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // The keyboard is hidden using the token of the window that holds the view. The null
            // check covers a missing system service.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void onRedeemNowClick() {
        // The visible rows decide the case. First shown and second gone means a single fixed
        // amount. Both shown means two fixed amounts. Anything else is treated as the typed range
        // amount.
        if (firstFixedRelativeLayout.getVisibility() == View.VISIBLE && secondFixedRelativeLayout.getVisibility() == View.GONE) {
            // The text stays empty until a response has filled it, so a click before that does
            // nothing.
            if (firstFixedTextView.getText().toString().isEmpty()) {
                return;
            }
            denominationAmount = Integer.parseInt(firstFixedTextView.getText().toString());
            denominationUUID = denominationsUIDArrayList.get(0);
            brandUUID = brandUIDArrayList.get(0);
            cardImage = cardImageArrayList.get(0);
            brandHash = brandHashArrayList.get(0);

        } else {

            if (firstFixedRelativeLayout.getVisibility() == View.VISIBLE && secondFixedRelativeLayout.getVisibility() == View.VISIBLE) {
                // If neither radio button is checked, the else branch picks the second entry. For
                // example, with both rows shown and no selection made, index 1 is sent.
                if (firstFixedRadioButton.isChecked()) {
                    denominationAmount = Integer.parseInt(firstFixedTextView.getText().toString());
                    denominationUUID = denominationsUIDArrayList.get(0);
                    brandUUID = brandUIDArrayList.get(0);
                    cardImage = cardImageArrayList.get(0);
                    brandHash = brandHashArrayList.get(0);

                } else {
                    denominationAmount = Integer.parseInt(secondFixedTextView.getText().toString());
                    denominationUUID = denominationsUIDArrayList.get(1);
                    brandUUID = brandUIDArrayList.get(1);
                    cardImage = cardImageArrayList.get(1);
                    brandHash = brandHashArrayList.get(1);
                }

            } else {
                // Checks run in order: empty text, below the minimum, then above the maximum. With
                // bounds 11 and 500, "5" gets the minimum message, "600" gets the maximum message,
                // and "250" passes.
                if (denominationAmountEditText.getText().length() == 0) {
                    Toast.makeText(getActivity(), "Please insert amount", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Integer.parseInt(denominationAmountEditText.getText().toString()) < minDenomination) {
                    Toast.makeText(getActivity(), "Please insert amount min " + minDenomination, Toast.LENGTH_SHORT).show();
                    return;
                } else if (Integer.parseInt(denominationAmountEditText.getText().toString()) > maxDenomination) {
                    Toast.makeText(getActivity(), "Please insert amount max " + maxDenomination, Toast.LENGTH_SHORT).show();
                    return;
                }


                denominationAmount = Integer.parseInt(denominationAmountEditText.getText().toString());
                // The range case has only one entry, so index 0 supplies the ids for the typed
                // amount.
                denominationUUID = denominationsUIDArrayList.get(0);
                brandUUID = brandUIDArrayList.get(0);
                cardImage = cardImageArrayList.get(0);
                brandHash = brandHashArrayList.get(0);
            }
        }


        // Everything the dialog receives comes from the fields set just above, plus brandId and
        // the type from the latest response.
        RedeemQuantityDialog redeemQuantityDialog = new RedeemQuantityDialog(getActivity(), brandId, denominationAmount,
                denominationUUID, brandUUID, cardImage, brandHash, type);
        // A transparent window background lets the dialog's own layout shape show. Outside touches
        // do not cancel it.
        redeemQuantityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        redeemQuantityDialog.setCanceledOnTouchOutside(false);
        redeemQuantityDialog.show();
    }


    /**
     * this method is used initialize variable
     */
    private void initView() {
        // Found through the activity's hierarchy, which already contains this fragment's inflated
        // view by the time onActivityCreated runs.
        redeemBrandImageView = getActivity().findViewById(R.id.redeemBrandImageView);
        myWalletViewPager = getActivity().findViewById(R.id.myWalletViewPager);
        myWalletTabs = getActivity().findViewById(R.id.myWalletTabs);
        redeemNowButton = getActivity().findViewById(R.id.redeemNowButton);
        firstFixedRadioButton = getActivity().findViewById(R.id.firstFixedRadioButton);
        secondFixedRadioButton = getActivity().findViewById(R.id.secondFixedRadioButton);
        firstFixedTextView = getActivity().findViewById(R.id.firstFixedTextView);
        secondFixedTextView = getActivity().findViewById(R.id.secondFixedTextView);
        denominationAmountEditText = getActivity().findViewById(R.id.denominationAmountEditText);
        firstFixedRelativeLayout = getActivity().findViewById(R.id.firstFixedRelativeLayout);
        secondFixedRelativeLayout = getActivity().findViewById(R.id.secondFixedRelativeLayout);
        denominationAmountRelativeLayout = getActivity().findViewById(R.id.denominationAmountRelativeLayout);
        bottomView = getActivity().findViewById(R.id.bottomView);
        // The lists are created here, once per onActivityCreated. A denomination response that
        // arrives later fills these instances.
        denominationsUIDArrayList = new ArrayList<>();
        brandUIDArrayList = new ArrayList<>();
        cardImageArrayList = new ArrayList<>();
        brandHashArrayList = new ArrayList<>();
        user_like = getActivity().findViewById(R.id.user_like);
    }

    private void checkUserLikedBrands() {
        UserData userData = new UserData(getActivity());
        // The defaults are signed and sent as they are, so the check also runs for a user who is
        // not signed in.
        String USER_ID = userData.getKeyValue("user_id", "1");
        String SECRET_KEY = userData.getKeyValue("secret_key", "1");
        HashMap<String, Object> headermap = new HashMap<>();
        headermap.put("request_type", "app");
        String path = "https://api.shop.example/users/like-check/" + brandId;
        String authorization = UtilClass.authorizeRequestHeader(path, null, SECRET_KEY);
        headermap.put("x_authorize", USER_ID + ":" + authorization);
        // There is no progress dialog, and every failure is only logged. The like state then stays
        // unchanged.
        try {
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiInterface.GETResponseWithHeader(path, headermap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String string = response.body().string();
                            JSONObject object = new JSONObject(string);
                            String ack = object.getString("ack");
                            if (ack.equals("ok")) {
                                // getInt throws if liked_flag is missing or not a number, and the
                                // catch below only logs it.
                                int liked_flag = object.getInt("liked_flag");
                                // A flag of 1 checks the box, but no other value ever unchecks it.
                                // Only a fresh view starts unchecked.
                                if (liked_flag == 1) {
                                    user_like.setChecked(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. After returning from sign-in, the button handler runs
        // again only if a user id is now stored, so a cancelled sign-in is not reopened.
        if (requestCode == REDEEM_SIGN_IN_REQUEST_CODE && !new UserData(getActivity()).getKeyValue("user_id", "1").equals("1")) {
            ((MainActivity) getActivity()).onLogin();
            redeemNowButtonClickEvent();
        }
    }
}
