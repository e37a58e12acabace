/*
 * Runs a mobile recharge screen. A ten-digit number, typed or picked from contacts, starts a
 * circle lookup that fills shared fields: brandHash, brandUUID, cardImage, type and regionCode.
 * The operator dialog, circle dialog and plans dialog can overwrite those fields through their
 * public callbacks. On proceed, the recharge is paid from the stored balance when that covers it;
 * otherwise only the shortfall is bought first through a payment activity.
 * setActivityReferenceVariable must run before onCreateView, because initView and the focus
 * listeners read mainActivity. Each network call shows the progress dialog, and every callback
 * path hides it again.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.BrowsePlansDialogTwo;
import com.dorlador.dialog.OperatorDialog;
import com.dorlador.model.CustomEditText;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The purchase state lives in fields, not in the views. Any path that builds a request
 * (proceedButtonOnClick, putRechargeParams, onBrowsePlansClick) reads whatever the last lookup or
 * dialog callback left there. A plan, operator or circle choice only takes effect if it happens
 * before proceed is pressed.
 */
public class MobilePrepaidFragment extends Fragment {

    //Result request code
    public static final int MOBILE_RECHARGE_CONTACT_DETAIL_REQUEST_CODE = 10;
    public static final int SIGN_IN_REQUEST_CODE = 20;

    /**
     * This is the name of the private preferences file that buyDorlador opens. The next constant
     * is the key under which it writes the dorlador_id of the latest payment order.
     */
    public static final String MyPREFERENCES = "PayU";
    public static final String PayU_TXNID = "PayU_TXNIDKey";

    /**
     * These are contact-picker cursors used in onActivityResult. The contact cursor comes from
     * managedQuery; the phone and email cursors are closed right after their rows are read.
     */
    private Cursor cursorPhone;
    private Cursor cursorEmail;
    private Cursor cursorContact;

    private RelativeLayout prepaidRelativeLayout;
    private RelativeLayout postpaidRelativeLayout;
    private RadioButton prepaidRadioButton;
    private RadioButton postpaidRadioButton;
    private TextView totalDorladorTextView;
    private TextView browsePlansMobileTextView;
    private TextView countryCodeTextView;
    private TextView updateOperatorTextView;
    private RelativeLayout mainLayout;
    private RelativeLayout addMobileNumberRelativeLayout;
    private View mobilePrepaidBottomView;
    private CustomEditText mobileEditText;
    private TextView operatorTextView;
    private CustomEditText amountEditText;
    private CheckBox instantPaymentCheckbox;
    private Button proceedButton;


    /**
     * This field is set by setActivityReferenceVariable. It is used for the main layout and to
     * report keyboard visibility from the focus listeners.
     */
    private MainActivity mainActivity;

    /**
     * These lists are refilled in onUpdateOperatorClick. Position i of the operator name, brand
     * hash, brand uid, image path and type lists describes the same provider. operatorDialogOnCose
     * relies on that alignment when it indexes them by the dialog position.
     */
    private ArrayList<String> mobileOperatorArrayList;
    private ArrayList<String> operatorArrayList;

    /**
     * The region names and region codes are parallel in the same way. circleDialogOnCose maps a
     * chosen position in the circle dialog to its code.
     */
    private ArrayList<String> regionArrayList;
    private ArrayList<String> brandHashArrayList;
    private ArrayList<String> regionCodeArrayList;

    private ArrayList<String> brandUidArrayList;
    private ArrayList<String> brandImagePathArrayList;
    private ArrayList<String> typeArrayList;
    /**
     * This list is filled with the category keys of the plans response in onBrowsePlansClick and
     * handed to the plans dialog.
     */
    private ArrayList<String> planCategoryArrayList;


    private String[] operatorArray = new String[]{"Airtel", "Vodaphone", "Idea", "Jio", "Docomo", "Aircel", "Reliance", "Uninor", "Hutch", "Tata Indicom", "Aircel",
            "Reliance", "Uninor", "Hutch", "Tata Indicom"};

    private String[] circleArray = new String[]{"Maharashtra", "Madhya Pradesh", "Karnataka", "Odisha", "Kerala", "Gujrat",
            "Rajasthan", "Punjab", "Hariyana", "Kerala", "Delhi", "Manipur", "Uttar Pradesh", "Uttarakhand", "Chhattisgarh"};

    private String[] talkTimeArray = new String[]{"20", "0", "0", "100", "50", "0"};
    private String[] messageArray = new String[]{"Full Talktime", "75 MB data", "300 SMS", "Full Talktime and free Vodaphone to Vodaphone call for one month", "Recharge of 75", "Unlimited Airtel to Airtel mobile calls for one month"};
    private String[] validityArray = new String[]{"1 Day", "1 Month", "10 Days", "Unlimited", "20 Days", "Unlimited"};
    private String[] amountArray = new String[]{"20", "29", "24", "100", "50", "95"};

    /**
     * These hold the names last passed to setOperator and setCircle. They are joined as
     * operator-circle in the operator text.
     */
    private String operator = "";
    private String circle = "";

    private SharedPreferences sharedpreferences;
    /**
     * The success and failure URLs are rebuilt from the order's dorlador_id each time a payment
     * order is created.
     */
    private String surl;
    private String furl;
    private int storeOneClickHash;

    /**
     * This is the shortfall between the amount entered and the stored balance, computed in
     * proceedButtonClickEvent just before buyDorlador.
     */
    int dorladorAmount;

    /**
     * An empty regionCode means no circle is known yet, and proceedButtonClickEvent refuses to
     * continue. The mobile watcher resets it on every edit; a lookup or a circle choice sets it.
     */
    private String brandHash = "";
    private String regionCode = "";
    private BrowsePlansDialogTwo browsePlansDialogTwo;
    private boolean isBrowsePlansClick = false;
    private String type = "";
    private String value;
    private String brandUUID;
    private String cardImage;
    /**
     * An empty tariffPlan makes both request builders send rechargeType TalkTime. Only a plan
     * picked in the plans dialog changes it, and any edit of the number empties it again.
     */
    private String tariffPlan = "";
    private String skuId = "";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resizing the window for the keyboard keeps the form fields visible. initView must come
        // first, since registerEvents attaches listeners to the views it looks up.
        View view = inflater.inflate(R.layout.mobile_prepaid_layout, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(view);
        registerEvents();
        return view;
    }

    @Override
    public void onResume() {
        // The balance text is refreshed on every resume, so it also updates after returning from
        // the sign-in or payment screens.
        super.onResume();
        setTotalDorlador();
    }

    private void setTotalDorlador() {
        // The balance is stored as a string under total_dorlador, with "0" when absent, and is
        // formatted by Constants.getRupeesStringByString.
        UserData userData = new UserData(mainActivity);
        totalDorladorTextView.setText("Total Swych: "+Constants.getRupeesStringByString(userData.getKeyValue("total_dorlador", "0")));
    }

    private void registerEvents() {

        // While the number is being typed, the bottom view is hidden and the activity is told the
        // keyboard is up. Losing focus reverses both.
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobilePrepaidBottomView.setVisibility(View.GONE);
                    mainActivity.isKeyBoardVisible(true);
                } else {
                    mainActivity.isKeyBoardVisible(false);
                    mobilePrepaidBottomView.setVisibility(View.VISIBLE);
                }
            }
        });

        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("MobilePrepaidFragment", focusMovedByCode + " " + hasFocus);
                // The flag is 1 only when focus was moved here by code after an operator lookup, a
                // dialog, or a circle choice; that case keeps the bottom view shown and uses up
                // the flag.
                if (focusMovedByCode == 1 && hasFocus) {
                    mobilePrepaidBottomView.setVisibility(View.VISIBLE);
                    focusMovedByCode = 0;
                } else if (hasFocus) {

                    mobilePrepaidBottomView.setVisibility(View.GONE);
                    mainActivity.isKeyBoardVisible(true);

                } else {
                    // Losing focus restores the bottom view in every case, whatever the flag
                    // holds.
                    mainActivity.isKeyBoardVisible(false);
                    mobilePrepaidBottomView.setVisibility(View.VISIBLE);

                }
            }
        });
        // The four prepaid and postpaid handlers set both radio buttons by hand, so exactly one
        // stays checked. That checked state later picks which provider list onUpdateOperatorClick
        // fetches. Browse plans is offered only for prepaid.
        prepaidRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                prepaidRadioButton.setChecked(true);
                postpaidRadioButton.setChecked(false);
                browsePlansMobileTextView.setVisibility(View.VISIBLE);
                // Clearing the mobile field fires its watcher, which also empties regionCode and
                // tariffPlan. A switch of plan kind therefore cannot reuse a circle found for the
                // other kind.
                clearAllFields();
            }
        });

        prepaidRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepaidRadioButton.setChecked(true);
                postpaidRadioButton.setChecked(false);
                browsePlansMobileTextView.setVisibility(View.VISIBLE);
                clearAllFields();
            }
        });

        postpaidRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepaidRadioButton.setChecked(false);
                postpaidRadioButton.setChecked(true);
                browsePlansMobileTextView.setVisibility(View.GONE);
                clearAllFields();
            }
        });

        postpaidRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepaidRadioButton.setChecked(false);
                postpaidRadioButton.setChecked(true);
                browsePlansMobileTextView.setVisibility(View.GONE);
                clearAllFields();
            }
        });

        // The plans request needs brandHash and regionCode. With no operator text, the operator
        // dialog runs first; its circle choice reaches onBrowsePlansClick through
        // circleDialogOnCose.
        browsePlansMobileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBrowsePlansClick = true;
                if (operatorTextView.getText().length() == 0) {
                    onUpdateOperatorClick();
                } else {
                    onBrowsePlansClick();
                }
            }
        });
        addMobileNumberRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen contact returns through onActivityResult under this request code.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, MOBILE_RECHARGE_CONTACT_DETAIL_REQUEST_CODE);

            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                proceedButtonClickEvent();

            }
        });
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The country code label is shown only while the field holds text.
                if (mobileEditText.getText().length() == 0) {
                    countryCodeTextView.setVisibility(View.GONE);
                } else {
                    countryCodeTextView.setVisibility(View.VISIBLE);
                }
                // A changed number drops the circle and plan of the older one. Exactly ten digits
                // starts a circle lookup; any other length drops the operator text so an older
                // lookup never stays beside a changed number.
                regionCode = "";
                tariffPlan = "";
                if (mobileEditText.getText().length() == 10) {
                    onSetMobileNumber();
                } else {
                    updateOperatorTextView.setVisibility(View.GONE);
                    operatorTextView.setText("");
                }

            }
        });

        // The update link and the operator text both reopen the full provider list, so the user
        // can override the operator and circle found by the lookup.
        updateOperatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateOperatorClick();
            }
        });

        operatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateOperatorClick();
            }
        });
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone typed 0 is removed, so an amount cannot start with zero. For example,
                // typing 0 leaves the field empty. The setText call re-enters this watcher with
                // length 0, which fails the check, so there is no loop.
                if (amountEditText.length() == 1 && amountEditText.getText().toString().equals("0")) {
                    amountEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The tap resets focus with the flag at 0, so the focus listener takes its plain branch:
        // it hides the bottom view and reports the keyboard even if the field already had focus.
        amountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.clearFocus();
                focusMovedByCode = 0;
                amountEditText.requestFocus();

            }
        });
    }

    private void clearAllFields() {

        // Emptying the number triggers the watcher's resets. brandHash, brandUUID, cardImage and
        // type keep their values until the next lookup or dialog choice.
        mobileEditText.setText("");
        operatorTextView.setText("");
        amountEditText.setText("");

    }

    /**
     * These are filled from the order object that the send-payment call returns, and are passed on
     * to the payment activity.
     */
    String dorladorId = "";
    String dorladorOrderId = "";
    String dorladorUserId = "";
    String dorladorMobileNumber = "";
    String dorladorEmail = "";
    String firstName = "";


    /**
     * The checks run in this order: session, number, operator and region, amount. Then the method
     * either pays from the balance or buys the shortfall; only the first failing check shows its
     * message.
     */
    private void proceedButtonClickEvent() {
        UserData userData = new UserData(getActivity());

        // A user_id equal to the default "1" is treated as signed out. The session keys are
        // cleared and sign-in starts. The SIGN_IN_REQUEST_CODE case in onActivityResult runs this
        // method again after a successful sign-in.
        if(userData.getKeyValue("user_id","1").equals("1"))
        {
            userData.removeKey("user_id");
            userData.removeKey("secret_key");
            userData.removeKey("user_img");
            userData.removeKey("user_fname");
            userData.removeKey("user_email");
            userData.removeKey("total_dorlador");
            Intent signIn = new Intent(getActivity(),SignInActivity.class);
            signIn.putExtra("from_send_buy_dorlador",true);
            startActivityForResult(signIn,SIGN_IN_REQUEST_CODE);
        }
        else
        {

        if (mobileEditText.getText().length() == 0) {
            Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
        } else if(mobileEditText.getText().length()<10)
        {
            Toast.makeText(getActivity(), "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
        }else
        {
            if (operatorTextView.getText().length() == 0) {
                Toast.makeText(getActivity(), "Please select operator", Toast.LENGTH_SHORT).show();
            } else if(regionCode.equals("")) {
                Toast.makeText(getActivity(), "Please select correct operator and region", Toast.LENGTH_SHORT).show();
            }
            else {
                if (amountEditText.getText().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
                } else {

                        // Both values are parsed as doubles and truncated to int. For example, a
                        // balance of "150.75" becomes 150 and an amount of "99.9" becomes 99.
                        int totalAmount = (int) Double.parseDouble(userData.getKeyValue("total_dorlador", "0"));
                        int amount = (int) Double.parseDouble(amountEditText.getText().toString());

                        // Take a balance of 150. An amount of 120, or exactly 150, is paid from
                        // the balance. An amount of 200 starts buyDorlador with a shortfall of 50.
                        if (amount <= totalAmount) {

                            proceedButtonOnClick();

                        } else {
                            dorladorAmount = amount - totalAmount;
                            buyDorlador(dorladorAmount);
                        }

                }
        }

        }
        }
    }


    /**
     * This method creates a payment order for the shortfall only. On success it stores the order
     * id and opens the payment activity, with the order data and the recharge details taken from
     * the current fields.
     */
    private void buyDorlador(final int dorladorAmount) {

        try {

            RetrofitClient.showProgressDialog(null,getActivity());

            JsonObject mainJsonObject = new JsonObject();
            // dorlador_amount carries only the shortfall passed in, for example 50 for an amount
            // of 200 against a balance of 150. The other properties are fixed values for a
            // recharge purchase.
            mainJsonObject.addProperty("flag", 1);

            UserData userData = new UserData(getActivity());
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            mainJsonObject.addProperty("dorlador_amount", dorladorAmount);
            mainJsonObject.addProperty("mode_of_payment", 1);
            mainJsonObject.addProperty("dorlador_color", 2);
            mainJsonObject.addProperty("dorlador_msg_type", 0);
            mainJsonObject.addProperty("dorlador_for", "recharge");
            mainJsonObject.addProperty("comments", "");
            mainJsonObject.addProperty("recharge", "1");

            HashMap<String, Object> send_dorlador_payment_header = new HashMap<>();
            send_dorlador_payment_header.put("request_type", "app");
            send_dorlador_payment_header.put("appv", "1.1");
            // The authorization header is computed from the URL, this body's text and the secret
            // key, so every property has to be added before this line. The same object is then
            // sent as the body.
            send_dorlador_payment_header.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader("https://api.rechargeapp.example/send-dorlador-payment", mainJsonObject.toString(), secret_key));

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader("https://api.rechargeapp.example/send-dorlador-payment", send_dorlador_payment_header, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            RetrofitClient.hideProgressDialog();
                            // Nothing is shown once the screen has been left.
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                if (response.isSuccessful()) {

                                    // The response body can be read only once, so its text is kept
                                    // in res and reused for parsing and for PDataClass.
                                    String res = response.body().string();

                                    UserData userData = new UserData(getActivity());
                                    // This is the balance as stored before the payment, handed to
                                    // the payment activity through PDataClass.
                                    String totalDorlador = userData.getKeyValue("total_dorlador", "0");


                                    JSONObject jsonObject = new JSONObject(res);
                                    // "dorlador_order_id" holds the order object; the ids inside are
                                    // optional but user, mobile, email and name are required and
                                    // throw if missing.
                                    JSONObject orderIdObject = jsonObject.getJSONObject("dorlador_order_id");
                                    dorladorId = orderIdObject.optString("dorlador_id");
                                    dorladorOrderId = orderIdObject.optString("dorlador_order_id");
                                    dorladorUserId = orderIdObject.getString("from_user_uid");
                                    dorladorMobileNumber = orderIdObject.getString("mobile_no");
                                    dorladorEmail = orderIdObject.getString("to_user_email");
                                    firstName = orderIdObject.getString("first_name");


                                    // The success and failure return URLs both end with the new
                                    // dorlador_id.
                                    surl = "https://api.rechargeapp.example/dorlador-pgresponse/success/" + dorladorId;
                                    furl = "https://api.rechargeapp.example/dorlador-pgresponse/failure/" + dorladorId;

                                    Intent in = new Intent(getActivity(), PActivity.class);
                                    // The recharge details are taken from the fields now, so a
                                    // later change on this screen does not alter what the payment
                                    // activity received.
                                    putRechargeParams(in);
                                    PDataClass pdc = new PDataClass();
                                    pdc.setEmail(dorladorEmail);
                                    pdc.setPmob(dorladorMobileNumber);
                                    pdc.setDorlador_amount(dorladorAmount + "");
                                    pdc.setDorlador_id(dorladorId);
                                    pdc.setDorlador_order_id(dorladorOrderId);
                                    pdc.setPuid(dorladorUserId);
                                    pdc.setTxt_flag("recharge");
                                    pdc.setTotal_dorlador(totalDorlador);
                                    pdc.setResponse(res);
                                    pdc.setFirst_name(firstName);

                                    // The order id is written to UserData and also to the private
                                    // preferences file. commit writes synchronously, so the value
                                    // is stored before the payment activity starts.
                                    userData.setKeyValue("payu_txnid", dorladorId);
                                    userData.setKeyValue("payu_dorlador_orderid", dorladorOrderId);

                                    sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString(PayU_TXNID, dorladorId + "");
                                    editor.commit();

                                    in.putExtra("PData", pdc);

                                    startActivity(in);


                                } else {

                                    // This branch covers a non-success HTTP status; only the code
                                    // is shown.
                                    Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            RetrofitClient.showNoInternetDialog(getActivity());

                        }
                    });
        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    /**
     * This method pays the recharge from the stored balance. It posts one product: the brand hash,
     * the raw amount text as denomination, the product type, quantity 1, and params with
     * rechargeType, the number, service code MOBRECH and regionCode.
     */
    private void proceedButtonOnClick() {
        try {

            RetrofitClient.showProgressDialog(null,getActivity());

            JsonObject mainJsonObject = new JsonObject();

            mainJsonObject.addProperty("brand_uid", brandUUID);
            mainJsonObject.addProperty("card_image", cardImage);
            mainJsonObject.addProperty("product_flag", "recharge");


            JsonObject childJsonObject = new JsonObject();

            childJsonObject.addProperty("brandHash", brandHash);
            // The amount text is sent as typed, for example "99.5", whereas putRechargeParams
            // truncates it to "99".
            childJsonObject.addProperty("denomination", amountEditText.getText().toString());
            childJsonObject.addProperty("productType", type);
            childJsonObject.addProperty("quantity", "1");

            JsonObject subJsonObject = new JsonObject();

            if (tariffPlan.equals(""))
                subJsonObject.addProperty("rechargeType", "TalkTime");
            else
                subJsonObject.addProperty("rechargeType", tariffPlan);

            subJsonObject.addProperty("consumerNumber", mobileEditText.getText().toString());
            subJsonObject.addProperty("serviceCode", "MOBRECH");
            subJsonObject.addProperty("regionCode", regionCode);

            childJsonObject.add("params", subJsonObject);

            JsonArray mainJsonArray = new JsonArray();
            mainJsonArray.add(childJsonObject);
            mainJsonObject.add("products", mainJsonArray);

            UserData userData = new UserData(getActivity());
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            Log.d("MobilePrepaidFragment", mainJsonObject.toString());

            HashMap<String, Object> buy_brand_denomination_header = new HashMap<>();
            buy_brand_denomination_header.put("request_type", "app");
            buy_brand_denomination_header.put("appv", "1.1");
            // This header is signed over the final body text, just as in buyDorlador.
            buy_brand_denomination_header.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader("https://api.rechargeapp.example/buy-brand-denomination", mainJsonObject.toString(), secret_key));


            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader("https://api.rechargeapp.example/buy-brand-denomination", buy_brand_denomination_header, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                if (response.isSuccessful()) {

                                    String res = response.body().string();
                                    UserData userData = new UserData(getActivity());
                                    JSONObject jsonObject = new JSONObject(res);

                                    // Success needs both ack "ok" and a total_dorlador value. The
                                    // new balance is stored and shown, and then the result screen
                                    // opens. The task flags make it the only activity in a new
                                    // task.
                                    if (jsonObject.optString("ack").equals("ok") && jsonObject.has("total_dorlador")) {
                                        userData.setKeyValue("total_dorlador", jsonObject.optString("total_dorlador") + "");
                                        setTotalDorlador();
                                        Intent giftcardSuccessIntent = new Intent(getActivity(), ThankYouActivity.class);
                                        giftcardSuccessIntent.putExtra("txt_flag", "recharge");
                                        giftcardSuccessIntent.putExtra("recharge_flag", "from_balance");
                                        giftcardSuccessIntent.putExtra("message", "Recharge Successful");
                                        giftcardSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(giftcardSuccessIntent);

                                    } else {
                                        Intent giftcardFailedIntent = new Intent(getActivity(), ThankYouActivity.class);
                                        giftcardFailedIntent.putExtra("txt_flag", "recharge");
                                        giftcardFailedIntent.putExtra("recharge_flag", "from_balance");
                                        giftcardFailedIntent.putExtra("message", "Recharge Fail");
                                        giftcardFailedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(giftcardFailedIntent);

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
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            RetrofitClient.showNoInternetDialog(getActivity());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * This method fetches plans for the current brandHash and regionCode, which form the last two
     * path segments. For example, hash AB and code 12 end the path with /AB/12. Then it opens the
     * plans dialog.
     */
    private void onBrowsePlansClick() {

        try {

            RetrofitClient.showProgressDialog(null,getActivity());


            String browsePlanUrl = "https://api.rechargeapp.example/brands/get-plans/" + brandHash + "/" + regionCode;

            HashMap<String, Object> fetchallplans = new HashMap<>();
            fetchallplans.put("request_type", "app");
            fetchallplans.put("appv", "1.1");

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .GETResponseWithHeader(browsePlanUrl, fetchallplans)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                if (response.isSuccessful()) {

                                    String res = response.body().string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(res);
                                        // The category names are the keys of
                                        // plan_details.denominations, in the order the JSON object
                                        // iterates them.
                                        jsonObject = jsonObject.getJSONObject("plan_details");
                                        jsonObject = jsonObject.getJSONObject("denominations");

                                        planCategoryArrayList.clear();

                                        Iterator<String> iterator = jsonObject.keys();

                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            planCategoryArrayList.add(key);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The dialog is kept in a field so that
                                    // onBrowsePlansDialogClose can dismiss it.
                                    browsePlansDialogTwo = new BrowsePlansDialogTwo();
                                    browsePlansDialogTwo.setData(getActivity(), planCategoryArrayList, MobilePrepaidFragment.this, res);

                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.add(browsePlansDialogTwo, "fragment_dialog");
                                    transaction.commit();

                                    // The delay lets the dialog appear before focus moves to the
                                    // amount field, flagged so the bottom view stays shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            focusMovedByCode = 1;
                                            mobileEditText.clearFocus();
                                            amountEditText.clearFocus();
                                            amountEditText.requestFocus();
                                        }
                                    }, 1000);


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
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            RetrofitClient.showNoInternetDialog(getActivity());

                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * This method loads either the prepaid or the postpaid provider list, depending on the checked
     * radio button. It refills the parallel provider and region lists and opens the operator
     * dialog.
     */
    private void onUpdateOperatorClick() {
        try {

            RetrofitClient.showProgressDialog(null,getActivity());

            HashMap<String, Object> service_providers_header = new HashMap<>();
            service_providers_header.put("request_type", "app");
            service_providers_header.put("appv", "1.1");

            String serviceProviderUrl = "";

            if (prepaidRadioButton.isChecked()) {
                serviceProviderUrl = "https://api.rechargeapp.example/brands/get-all-service-providers/Recharge";
            } else {
                serviceProviderUrl = "https://api.rechargeapp.example/brands/get-all-service-providers/Bill-Payment";
            }

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .GETResponseWithHeader(serviceProviderUrl, service_providers_header)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                if (response.isSuccessful()) {

                                    String res = response.body().string();
                                    try {
                                        // Every list is cleared before refilling, so the positions
                                        // match the new response. Region lists are filled after
                                        // the providers from the same response.
                                        operatorArrayList.clear();
                                        regionArrayList.clear();

                                        brandHashArrayList.clear();
                                        regionCodeArrayList.clear();

                                        brandUidArrayList.clear();
                                        brandImagePathArrayList.clear();
                                        typeArrayList.clear();

                                        JSONObject jsonObject = new JSONObject(res);
                                        JSONArray jsonArray = jsonObject.getJSONArray("service_providers");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            operatorArrayList.add(jsonObject1.optString("brand_name"));

                                            brandHashArrayList.add(jsonObject1.optString("brand_hash"));

                                            brandUidArrayList.add(jsonObject1.optString("brand_uid"));
                                            brandImagePathArrayList.add(jsonObject1.optString("brand_image_path"));
                                            typeArrayList.add(jsonObject1.optString("type"));

                                        }

                                        JSONArray jsonArray1 = jsonObject.getJSONArray("region");
                                        for (int i = 0; i < jsonArray1.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                            regionArrayList.add(jsonObject1.optString("region_name"));
                                            regionCodeArrayList.add(jsonObject1.optString("region_code"));

                                        }
                                    } catch (Exception e) {

                                    }
                                    // The operator dialog gets the names and types; its choice
                                    // comes back through operatorDialogOnCose as a position into
                                    // these same lists.
                                    OperatorDialog operatorDialog = new OperatorDialog(getActivity(), MobilePrepaidFragment.this, operatorArrayList, typeArrayList);
                                    operatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    operatorDialog.setCanceledOnTouchOutside(false);
                                    operatorDialog.show();

                                    // The same delayed, flagged focus move as after the plans
                                    // dialog.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            focusMovedByCode = 1;
                                            mobileEditText.clearFocus();
                                            amountEditText.clearFocus();
                                            amountEditText.requestFocus();
                                        }
                                    }, 1000);


                                } else {

                                    Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                Toast.makeText(getActivity(), "Somthing went wrong", Toast.LENGTH_SHORT).show();
                            }


                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            RetrofitClient.showNoInternetDialog(getActivity());

                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Someting went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method looks up operator and circle for the ten-digit number. Success fills the shared
     * purchase fields and regionCode. An error ack leaves regionCode empty, so proceed stays
     * blocked until a circle is chosen in the dialogs.
     */
    private void onSetMobileNumber() {

        try {

            RetrofitClient.showProgressDialog(null,getActivity());

            HashMap<String, Object> get_circle_header = new HashMap<>();
            get_circle_header.put("request_type", "app");
            get_circle_header.put("appv", "1.1");

            String getCircleAndOperator = "https://api.rechargeapp.example/brands/get-circle/" + mobileEditText.getText().toString();

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .GETResponseWithHeader(getCircleAndOperator, get_circle_header)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                if (response.isSuccessful()) {

                                    String res = response.body().string();

                                    JSONObject jsonObject = new JSONObject(res);

                                    if (jsonObject.has("ack")) {
                                        if (jsonObject.optString("ack").equals("error")) {

                                            // Only the first digit is used to judge the number.
                                            // For example, 9876543210 starts with 9, so the user
                                            // is asked to pick an operator; 5123456789 starts with
                                            // 5 and is reported as invalid.
                                            int firstDigit = Integer.parseInt(mobileEditText.getText().toString().substring(0,1));

                                            if (firstDigit >=7) {
                                                updateOperatorTextView.setVisibility(View.VISIBLE);
                                                Toast.makeText(getActivity(), "Please select operator", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(getActivity(), "Invalid mobile number", Toast.LENGTH_SHORT).show();

                                            }
                                            // The return leaves every shared field as the watcher
                                            // reset it.
                                            return;
                                        }
                                    }

                                    jsonObject = jsonObject.getJSONObject("circle_details");

                                    String operatorName = jsonObject.optString("serviceProviderName");
                                    String circleName = jsonObject.optString("regionName");

                                    type = jsonObject.optString("productType");
                                    brandHash = jsonObject.optString("serviceProvider");
                                    brandUUID = jsonObject.optString("brand_uid");
                                    cardImage = jsonObject.optString("brand_image_path");

                                    // With regionCode set here, proceedButtonClickEvent no longer
                                    // stops at the region check.
                                    regionCode = jsonObject.optString("region");
                                    updateOperatorTextView.setVisibility(View.VISIBLE);

                                    // The operator text shows provider and region names joined
                                    // with a dash, for example Op-Region.
                                    operatorTextView.setText(operatorName + "-" + circleName);
                                    // The flag keeps the bottom view shown when focus jumps to the
                                    // amount after a successful lookup.
                                    focusMovedByCode = 1;
                                    amountEditText.requestFocus();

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
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            RetrofitClient.showNoInternetDialog(getActivity());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The activity is kept for later use and its brands view is reset. This must run before
     * onCreateView, because initView reads the activity's main layout.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.mainActivity.resetBrandsView();
    }

    private void initView(View view) {

        prepaidRelativeLayout = view.findViewById(R.id.prepaidRelativeLayout);
        postpaidRelativeLayout = view.findViewById(R.id.postpaidRelativeLayout);
        prepaidRadioButton = view.findViewById(R.id.prepaidRadioButton);
        postpaidRadioButton = view.findViewById(R.id.postpaidRadioButton);
        totalDorladorTextView = view.findViewById(R.id.totalDorladorTextView);
        browsePlansMobileTextView = view.findViewById(R.id.browsePlansMobileTextView);
        countryCodeTextView = view.findViewById(R.id.countryCodeTextView);
        updateOperatorTextView = view.findViewById(R.id.updateOperatorTextView);
        // This layout comes from the activity, not from this fragment's view.
        mainLayout = mainActivity.getMainLayout();
        addMobileNumberRelativeLayout = view.findViewById(R.id.addMobileNumberRelativeLayout);
        mobilePrepaidBottomView = view.findViewById(R.id.mobilePrepaidBottomView);

        mobileEditText = view.findViewById(R.id.mobileEditText);
        operatorTextView = view.findViewById(R.id.operatorTextView);
        amountEditText = view.findViewById(R.id.amountEditText);

        instantPaymentCheckbox = view.findViewById(R.id.instantPaymentCheckbox);

        proceedButton = view.findViewById(R.id.proceedButton);

        // The lists are created here, so the dialog and network callbacks that use them can only
        // run after the view exists.
        mobileOperatorArrayList = new ArrayList<>();
        operatorArrayList = new ArrayList<>();

        regionArrayList = new ArrayList<>();
        brandHashArrayList = new ArrayList<>();
        regionCodeArrayList = new ArrayList<>();

        brandUidArrayList = new ArrayList<>();
        brandImagePathArrayList = new ArrayList<>();
        typeArrayList = new ArrayList<>();

        planCategoryArrayList = new ArrayList<>();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two results are handled here: a picked contact, and a return from sign-in.
        switch (requestCode) {
            case MOBILE_RECHARGE_CONTACT_DETAIL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String fName = "";
                    String mobileNo = "";
                    String email = "";
                    Uri uri = data.getData();
                    // Only the first row of the picked contact is used, for its id, name and
                    // has-phone flag.
                    cursorContact = getActivity().managedQuery(uri, null, null, null, null);

                    if (cursorContact.moveToFirst()) {
                        String contactId = cursorContact.getString(cursorContact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String name = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        fName = name;

                        String hasPhone = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {

                            cursorPhone =
                                    getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = " + contactId,
                                            null,
                                            null);

                            // The array is sized from the row count and filled in cursor order;
                            // whitespace is removed from each number as it is read.
                            final String phoneArray[] = new String[cursorPhone.getCount()];
                            int x = 0;
                            while (cursorPhone.moveToNext()) {
                                String contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneArray[x] = contactNumber.replaceAll("\\s", "");
                                x++;
                            }
                            cursorPhone.close();

                            if (phoneArray.length != 0) {
                                if (phoneArray.length == 1) {
                                    // A single number is normalized. If it contains +91, the first
                                    // three characters are dropped; otherwise a leading 0 is
                                    // dropped; then non-digits are stripped. For example, "+91
                                    // 98765 43210" becomes "+919876543210" and then "9876543210",
                                    // and "098765-43210" becomes "9876543210".
                                    String finalPhone = phoneArray[0];
                                    if (finalPhone.contains("+91")) {
                                        finalPhone = finalPhone.substring(3);
                                    } else if (finalPhone.startsWith("0")) {
                                        finalPhone = finalPhone.substring(1);
                                    }
                                    finalPhone = getOnlyDigits(finalPhone);

                                    mobileNo = finalPhone;
                                } else {
                                    // Several numbers: let the user pick one
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Contact List");

                                    // The chosen number goes straight into the field, after the
                                    // same normalization. Here mobileNo stays empty, so
                                    // setUserData below first clears the field, and the choice
                                    // fills it later.
                                    builder.setSingleChoiceItems(phoneArray, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (phoneArray[which].contains("+91")) {
                                                String phoneArrayString = getOnlyDigits(phoneArray[which].substring(3));
                                                mobileEditText.setText(phoneArrayString);
                                            } else if (phoneArray[which].startsWith("0")) {
                                                String phoneArrayString = getOnlyDigits(phoneArray[which].substring(1));
                                                mobileEditText.setText(phoneArrayString);
                                            } else {
                                                String phoneArrayString = getOnlyDigits(phoneArray[which]);
                                                mobileEditText.setText(phoneArrayString);
                                            }

                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }


                        }

                        cursorEmail =
                                getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                                + " = " + contactId,
                                        null,
                                        null);

                        // If a contact has several emails, the last row read is the one kept.
                        while (cursorEmail.moveToNext()) {
                            String contactEmailAddress = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            email = contactEmailAddress;
                        }
                        cursorEmail.close();

                    }

                    // Only the number is applied. Setting text of exactly ten digits fires the
                    // watcher, and so a circle lookup starts.
                    setUserData(fName, mobileNo, email);

                }
                break;

            // This branch does not check resultCode; a cancelled sign-in stores no user_id, so
            // nothing is repeated then.
            case SIGN_IN_REQUEST_CODE:
                // A user_id other than the default "1" means sign-in stored a session. The
                // activity is told about the login and the balance is redrawn.
                if (!new UserData(getActivity()).getKeyValue("user_id", "1").equals("1")) {
                    ((MainActivity)getActivity()).onLogin();
                    setTotalDorlador();
                    // This repeats the proceed checks with the new session.
                    proceedButtonClickEvent();
                }
                break;
        }

    }

    /**
     * Every character outside 0-9 is removed. For example, "98-76 54" becomes "987654", and an
     * empty string stays empty.
     */
    public static String getOnlyDigits(String s) {
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(s);
        return matcher.replaceAll("");
    }

    /**
     * The name and email are accepted but not used; only the number reaches the mobile field,
     * which fires its watcher.
     */
    private void setUserData(String name, String number, String email) {

        mobileEditText.setText(number);
    }

    /**
     * The operator is joined with the current circle, which may still be empty. For example,
     * operator Op with no circle yet shows "Op-".
     */
    public void setOperator(String operatorName) {
        operator = operatorName;
        operatorTextView.setText(operatorName + "-" + circle);
    }

    /**
     * Choosing a circle moves focus to the amount with the flag set so the bottom view stays shown.
     */
    public void setCircle(String circleName) {
        circle = circleName;
        // The text pairs the new circle with the operator already set.
        operatorTextView.setText(operator + "-" + circle);
        focusMovedByCode = 1;
        amountEditText.requestFocus();
    }

    /**
     * This flag is set to 1 right before any code-driven focus request on the amount field. The
     * amount focus listener reads it once and resets it to 0, so a later tap by the user is
     * handled normally.
     */
    private int focusMovedByCode = 0;

    /**
     * This callback runs after an operator is chosen. The position selects brand hash, uid and
     * image from the parallel lists of the last provider response; the type comes from the dialog.
     * Then the circle dialog opens with the region names.
     */
    public void operatorDialogOnCose(int position, String type) {

        brandHash = brandHashArrayList.get(position);
        brandUUID = brandUidArrayList.get(position);
        cardImage = brandImagePathArrayList.get(position);
        this.type = type;
        CircleDialog circleDialog = new CircleDialog(getActivity(), MobilePrepaidFragment.this, regionArrayList);
        circleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        circleDialog.setCanceledOnTouchOutside(false);
        circleDialog.show();
    }

    public void circleDialogOnCose(int position) {
        // The region code is trimmed and plans are fetched right away. So the operator-then-circle
        // path always ends in the plans dialog, for prepaid and for postpaid alike.
        regionCode = regionCodeArrayList.get(position).trim();
        onBrowsePlansClick();

    }

    /**
     * This is called by the plans dialog. It needs browsePlansDialogTwo, which only
     * onBrowsePlansClick sets. The chosen plan overwrites the amount, type and tariffPlan that the
     * proceed requests read.
     */
    public void onBrowsePlansDialogClose(String rupees, String planType, String planTariffPlan, String planSkuId) {
        browsePlansDialogTwo.dismiss();
        amountEditText.setText(rupees);
        type = planType;
        tariffPlan = planTariffPlan;
        skuId = planSkuId;
    }

    /**
     * This method flattens the same recharge details that proceedButtonOnClick nests into one map
     * for the payment activity. The amount is truncated to whole units here, for example "99.5"
     * becomes "99".
     */
    private void putRechargeParams(Intent in) {
        HashMap<String, String> recharge_params = new HashMap<String, String>();

        recharge_params.put("brandHash", brandHash);
        recharge_params.put("brand_uid", brandUUID);
        recharge_params.put("card_image", cardImage);
        recharge_params.put("denomination", (int) Double.parseDouble(amountEditText.getText().toString()) + "");
        recharge_params.put("product_flag", "recharge");
        recharge_params.put("productType", type);
        if (tariffPlan.equals(""))
            recharge_params.put("rechargeType", "TalkTime");
        else
            recharge_params.put("rechargeType", tariffPlan);

        recharge_params.put("consumerNumber", mobileEditText.getText().toString());
        recharge_params.put("quantity", "1");
        recharge_params.put("serviceCode", "MOBRECH");
        recharge_params.put("regionCode", regionCode);

        // The map travels in the intent as a serializable HashMap under recharge_params.
        in.putExtra("recharge_params", recharge_params);

    }
}
