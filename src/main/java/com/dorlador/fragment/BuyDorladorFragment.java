/*
 * Runs a purchase screen where the user picks one of three preset amounts or types a custom
 * amount, then picks a card colour and an optional message. The amount label and the card preview
 * update as the user makes each choice. The choices are held in cardColor, cardMessage and the
 * checked state of the three preset radio buttons, and the listeners share all of these.
 * onActivityCreated must run initView before registerEvents, because every listener is attached to
 * a view that initView looks up. The buy button goes through buyDorladorButtonClickEvent, which
 * checks the amount and the stored sign-in and may send the user to SignInActivity first. It then
 * calls buyDorladorButtonOnClick, which posts a signed JSON request and, on a successful reply,
 * starts PActivity with the order details.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment where the user picks an amount, a card colour and an optional card message, then buys a
 * Dorlador. A successful server reply hands the order details to PActivity.
 */
public class BuyDorladorFragment extends Fragment
{
    /**
     * Shows the chosen amount as formatted by Constants.getRupeesStringByInt. The preset handlers,
     * the touch listener and the TextWatcher all overwrite it, so it shows whichever of them ran
     * last.
     */
    private TextView amountTextView;
    /**
     * Preset buttons for 100, 500 and 1000. Each handler that checks one of them unchecks the
     * other two. buyDorladorButtonClickEvent reads "none checked" as a request to use the typed
     * amount.
     */
    private RadioButton hundredRadioButton, fiveHundredRadioButton, thousandRadioButton;
    private RadioButton orangeRadioButton, greenRadioButton, blueRadioButton, redRadioButton, pinkRadioButton;
    private RadioButton thankYouRadioButton, birthdayRadioButton, congratulationsRadioButton, getWellSoonRadioButton, bonVoyageRadioButton, loveYouRadioButton, justLikeThatRadioButton;
    /**
     * Each row repeats its radio button's handler, so a tap anywhere in the row selects that
     * preset.
     */
    private RelativeLayout hundredRelativeLayout, fiveHundredRelativeLayout, thousandRelativeLayout;
    /**
     * Message rows that toggle cardMessage exactly as the matching radio buttons do.
     */
    private RelativeLayout thankYouRelativeLayout, birthdayRelativeLayout, congratulationsRelativeLayout, getWellSoonRelativeLayout, bonVoyageRelativeLayout, loveYouRelativeLayout, justLikeThatRelativeLayout;
    private ImageView cardMessageImageView;
    /**
     * Custom amount field. Its text is used only when no preset is checked.
     */
    private EditText dorladorAmountEditText;
    private Button buyDorladorButton;
    private RelativeLayout mainLayout;
    private InputMethodManager inputMethodManager;
    /**
     * Built in initView from mainLayout. registerEvents attaches the callback that hides and shows
     * bottomView as the keyboard opens and closes.
     */
    private SoftKeyboard softKeyboard;
    /**
     * Set to GONE while the soft keyboard is shown and back to VISIBLE when it hides.
     */
    private View bottomView;
    private RelativeLayout dorladorCardRelativeLayout;

    /**
     * cardColor starts at 2 (Green), so a purchase made without touching a colour sends green.
     * dorladorAmount is set only in buyDorladorButtonOnClick, just before the request is built.
     */
    int cardColor = 2, dorladorAmount;
    /**
     * Filled from the server reply in onResponse and copied into PDataClass. They start empty and
     * keep the values of the last reply until the next one arrives.
     */
    String dorladorId = "", dorladorOrderId = "",dorladorUserId = "", dorladorMobileNumber = "", dorladorEmail = "", firstName = "";

    /**
     * Name of the separate preferences file that receives the order id in onResponse, stored under
     * the key constant below.
     */
    public static final String MyPREFERENCES = "PayU" ;
    public static final String PayU_TXNID = "PayU_TXNIDKey";

    /**
     * Request code for the sign-in screen. onActivityResult retries the purchase only for this
     * code.
     */
    public static final int SIGN_IN_REQUEST_CODE = 2;

    /**
     * Assigned in onResponse, just before the order id is written to it.
     */
    private SharedPreferences sharedpreferences;
    private int cardMessage = 0; // 1 = Thank you, 2 = Birthday, 3 = Congratulations, 4 = Get well soon, 5 = Bon Voyage, 6 = Love You, 7 = Just Like That

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.buy_dorlador_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Runs after onCreateView, so the inflated layout is already in the activity's view tree
        // when initView searches it.
        super.onActivityCreated(savedInstanceState);

        // Resizes the window when the keyboard opens, so the layout shrinks while the custom
        // amount is typed instead of being covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        helpImageVisibility();
        // initView must come before registerEvents: every listener is set on a field that initView
        // assigns, and calling registerEvents first would throw a NullPointerException.
        initView();
        registerEvents();
    }

    private void helpImageVisibility()
    {
        // If no "visible" value is stored, the default "" is returned and MainActivity is asked to
        // run its own helpImageVisibility.
        String visible = new UserData(getActivity()).getKeyValue("visible", "");
        if (visible.equals("")) {
            ((MainActivity) getActivity()).helpImageVisibility();
        }
    }

    private void registerEvents()
    {
        // Colour codes are 1 Orange, 2 Green, 3 Blue, 4 Red, 5 Pink. These are the values sent as
        // dorlador_color and matched in setCardMessageColor.
        orangeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 1;
                // The preview is redrawn straight away with the current message. If no message is
                // picked, the green icon stays whatever colour is chosen.
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        greenRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 2;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        blueRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 3;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        redRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 4;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        pinkRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardColor = 5;
                setCardMessageColor(cardMessage, cardColor);
            }
        });

        // All purchase logic is in buyDorladorButtonClickEvent, so onActivityResult can run the
        // same checks again after sign-in.
        buyDorladorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDorladorButtonClickEvent();
            }
        });

        hundredRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset handler sets all three buttons explicitly, so the selection stays
                // exclusive even when the tap lands on a row layout rather than the button.
                hundredRadioButton.setChecked(true);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);

                // Clearing the typed amount matters because buyDorladorButtonClickEvent treats a
                // non-empty field as a custom amount only when no preset is checked.
                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                // This must run after the field is cleared: setText("") fires the TextWatcher,
                // which writes 0 to this label, so the preset value has to be written last.
                amountTextView.setText(Constants.getRupeesStringByInt(100));
            }
        });

        fiveHundredRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveHundredRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);

                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(500));
            }
        });

        thousandRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thousandRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);

                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(1000));
            }
        });

        // The radio buttons repeat the row handlers, so a tap on the button and a tap on its row
        // leave the same state.
        hundredRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hundredRadioButton.setChecked(true);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);

                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(100));
            }
        });

        fiveHundredRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveHundredRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);

                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(500));
            }
        });

        thousandRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thousandRadioButton.setChecked(true);
                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);

                dorladorAmountEditText.setText("");
                dorladorAmountEditText.clearFocus();
                amountTextView.setText(Constants.getRupeesStringByInt(1000));
            }
        });

        // Touching the field switches to custom mode: all presets are unchecked and the label
        // shows whatever is already typed.
        dorladorAmountEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                hundredRadioButton.setChecked(false);
                fiveHundredRadioButton.setChecked(false);
                thousandRadioButton.setChecked(false);

                // An empty field shows 0, so the label never keeps a preset value once custom mode
                // is entered.
                if(dorladorAmountEditText.getText().length() == 0) {
                    amountTextView.setText(Constants.getRupeesStringByInt(0));
                }else {
                    try {
                        // For example, "250" already typed shows 250 as soon as the field is
                        // touched.
                        amountTextView.setText(Constants.getRupeesStringByInt(Integer.parseInt(dorladorAmountEditText.getText().toString())));
                    } catch (NumberFormatException e) {
                        amountTextView.setText(Constants.getRupeesStringByInt(0));
                    }
                }
                // Returning false lets the EditText handle the touch too, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        dorladorAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Parses the whole field on every change, not just the changed range. For
                    // example, an empty field throws NumberFormatException and the label falls
                    // back to 0.
                    amountTextView.setText(Constants.getRupeesStringByInt(Integer.parseInt(dorladorAmountEditText.getText().toString())));
                }catch (NumberFormatException e){
                    amountTextView.setText(Constants.getRupeesStringByInt(0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps bottomView out of the way while the keyboard is open and tells MainActivity the
        // keyboard state.
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                // The visibility change is posted with runOnUiThread, so it runs on the UI thread
                // whichever thread delivers this callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                });
                ((MainActivity)getActivity()).isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.setVisibility(View.GONE);
                    }
                });
                ((MainActivity)getActivity()).isKeyBoardVisible(true);
            }
        });

        // Tapping the selected message again clears it. For example, with cardMessage 1, a second
        // tap on Thank you sets 0 and the preview returns to the green icon.
        thankYouRadioButton.setOnClickListener(v -> {
            if(cardMessage == 1) {
                cardMessage = 0;
            }else {
                cardMessage = 1;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        birthdayRadioButton.setOnClickListener(v -> {
            if(cardMessage == 2) {
                cardMessage = 0;
            }else {
                cardMessage = 2;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        congratulationsRadioButton.setOnClickListener(v -> {
            if(cardMessage == 3) {
                cardMessage = 0;
            }else {
                cardMessage = 3;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        getWellSoonRadioButton.setOnClickListener(v -> {
            if(cardMessage == 4) {
                cardMessage = 0;
            }else {
                cardMessage = 4;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        bonVoyageRadioButton.setOnClickListener(v -> {
            if(cardMessage == 5) {
                cardMessage = 0;
            }else {
                cardMessage = 5;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        loveYouRadioButton.setOnClickListener(v -> {
            if(cardMessage == 6) {
                cardMessage = 0;
            }else {
                cardMessage = 6;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        justLikeThatRadioButton.setOnClickListener(v -> {
            if(cardMessage == 7) {
                cardMessage = 0;
            }else {
                cardMessage = 7;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        // Same toggle as the Thank you radio button, so the row and the button cannot disagree
        // about cardMessage.
        thankYouRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 1) {
                cardMessage = 0;
            }else {
                cardMessage = 1;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        birthdayRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 2) {
                cardMessage = 0;
            }else {
                cardMessage = 2;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        congratulationsRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 3) {
                cardMessage = 0;
            }else {
                cardMessage = 3;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        getWellSoonRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 4) {
                cardMessage = 0;
            }else {
                cardMessage = 4;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        bonVoyageRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 5) {
                cardMessage = 0;
            }else {
                cardMessage = 5;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        loveYouRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 6) {
                cardMessage = 0;
            }else {
                cardMessage = 6;
            }
            setCardMessageColor(cardMessage, cardColor);
        });

        justLikeThatRelativeLayout.setOnClickListener(v -> {
            if(cardMessage == 7) {
                cardMessage = 0;
            }else {
                cardMessage = 7;
            }
            setCardMessageColor(cardMessage, cardColor);
        });
    }

    /**
     * Runs the purchase checks in order: an amount is present, then the user is signed in, then
     * the custom limit. Only after these does it call buyDorladorButtonOnClick.
     */
    private void buyDorladorButtonClickEvent()
    {
        // First check: if no preset is checked and the field is empty there is nothing to buy, so
        // the user is only prompted.
        if (!hundredRadioButton.isChecked() && !fiveHundredRadioButton.isChecked() && !thousandRadioButton.isChecked() && (dorladorAmountEditText.getText().length() == 0)) {
            Toast.makeText(getActivity(), "Please add or select amount", Toast.LENGTH_SHORT).show();
        } else
        {
            UserData userData = new UserData(getActivity());
            // "1" is the default when no user_id is stored, so both "never signed in" and a stored
            // "1" count as signed out.
            String user_id = userData.getKeyValue("user_id", "1");
            if(user_id.equals("1")) {
                // Clears the stored account values before sign-in, so no account data from an
                // earlier session is left in place.
                userData.removeKey("user_id");
                userData.removeKey("secret_key");
                userData.removeKey("user_img");
                userData.removeKey("user_fname");
                userData.removeKey("user_email");
                userData.removeKey("total_dorlador");

                Intent intent = new Intent(getActivity(),SignInActivity.class);
                intent.putExtra("from_send_buy_dorlador", true);
                // The result comes back to onActivityResult here, which retries this method once a
                // user_id has been stored.
                startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
            } else {
                // Custom amounts are checked against the limit. The presets never are, since all
                // three are below it.
                if (!hundredRadioButton.isChecked() && !fiveHundredRadioButton.isChecked() && !thousandRadioButton.isChecked() && (dorladorAmountEditText.getText().length() != 0)) {
                    // The limit is inclusive: 50000 passes and 50000.5 is refused. A value such as
                    // 120.5 passes this check but later fails Integer.parseInt in
                    // buyDorladorButtonOnClick, which ends in the "Something went wrong" toast.
                    if (Double.parseDouble(dorladorAmountEditText.getText().toString()) > 50000) {
                        Toast.makeText(getActivity(), "You can not buy more than Rs. 50,000", Toast.LENGTH_SHORT).show();
                    } else {
                        buyDorladorButtonOnClick();
                    }
                }
                else {
                    buyDorladorButtonOnClick();

                }
            }
        }
    }

    private void buyDorladorButtonOnClick()
    {
        try {

            // The dialog is shown before anything can throw. The catch below, onResponse and
            // onFailure each hide it, so it is cleared on every exit path.
            RetrofitClient.showProgressDialog(null, getActivity());

            JsonObject jsonObject = new JsonObject();
            // Presets are checked in the order 100, 500, 1000, and the typed text is used only
            // when none is checked. This matches how buyDorladorButtonClickEvent decided whether
            // to apply the limit.
            if (hundredRadioButton.isChecked()) {
                dorladorAmount = 100;
            } else if (fiveHundredRadioButton.isChecked()) {
                dorladorAmount = 500;
            } else if (thousandRadioButton.isChecked()) {
                dorladorAmount = 1000;
            } else {
                // A value too large for an int, or one with a decimal part, throws
                // NumberFormatException here and is handled by the outer catch.
                dorladorAmount = Integer.parseInt(dorladorAmountEditText.getText().toString());
            }

            // The constants flag and mode_of_payment are sent as fixed values, the same on every
            // purchase.
            jsonObject.addProperty("flag", 1);
            UserData userData = new UserData(getActivity());
            // Same "1" default as the sign-in check, which has already made sure a real user_id is
            // stored by this point.
            String sender_userid = userData.getKeyValue("user_id", "1");

            String sender_secretkey = userData.getKeyValue("secret_key", "1");

            //RequestBody Format
            jsonObject.addProperty("dorlador_amount", dorladorAmount);
            jsonObject.addProperty("mode_of_payment", 1);
            jsonObject.addProperty("dorlador_color", cardColor);

            jsonObject.addProperty("dorlador_msg_type", cardMessage);
            jsonObject.addProperty("comments", "");

            String url = "https://api.backend.example/send-dorlador-payment";
            Map<String, Object> headers = new HashMap();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // The header is the user id, a colon, then a value computed from the url,
            // jsonObject.toString() and the stored secret key. Every body property must therefore
            // be added before this line.
            headers.put("x_authorize", sender_userid + ":" + UtilClass.authorizeRequestHeader(url, jsonObject.toString(), sender_secretkey));
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            // Sends jsonObject as the POST body, along with the same url and headers that the
            // authorization value was computed over.
            Call<ResponseBody> call = apiInterface.POSTResponseWithHeader(url, headers, jsonObject);
            // enqueue returns at once. On Android, Retrofit delivers onResponse and onFailure
            // later on the main thread, after the fragment may already have been left.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog is hidden before the null check, so it does not stay up if the
                    // screen was left while the request was running.
                    RetrofitClient.hideProgressDialog();
                    // Nothing is shown once the screen has been left.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {
                            // A response body can be read only once. The string is kept in res
                            // because it is parsed here and also forwarded whole through
                            // setResponse.
                            String res = response.body().string();

                            // total_dorlador is read before the reply is handled and forwarded as it
                            // was stored.
                            String total_dorlador = new UserData(getActivity()).getKeyValue("total_dorlador", "0");

                            JSONObject mainObject = new JSONObject(res);
                            // Order data sits inside a nested object named "dorlador_order_id".
                            // dorlador_id and dorlador_order_id use optString and become empty if
                            // absent. The other fields use getString, which throws if they are
                            // missing; that lands in the catch below and shows "Something went
                            // wrong".
                            JSONObject innerObject = mainObject.getJSONObject("dorlador_order_id");
                            dorladorId = innerObject.optString("dorlador_id");
                            dorladorOrderId = innerObject.optString("dorlador_order_id");
                            dorladorUserId = innerObject.getString("from_user_uid");
                            dorladorMobileNumber = innerObject.getString("mobile_no");
                            dorladorEmail = innerObject.getString("to_user_email");
                            firstName = innerObject.getString("first_name");

                            UserData userData = new UserData(getActivity());
                            // The two ids are saved in UserData, and the transaction id also goes
                            // into the separate preferences file below.
                            userData.setKeyValue("payu_txnid", dorladorId);
                            userData.setKeyValue("payu_dorlador_orderid", dorladorOrderId);

                            sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(PayU_TXNID, "" + dorladorId);
                            // commit writes synchronously, so the id is stored before PActivity is
                            // started.
                            editor.commit();

                            PDataClass data = new PDataClass();
                            data.setEmail(dorladorEmail);
                            data.setPmob(dorladorMobileNumber);
                            // The amount travels as a string. For example, the 500 preset is sent
                            // as "500".
                            data.setDorlador_amount("" + dorladorAmount);
                            data.setDorlador_id(dorladorId);
                            data.setDorlador_order_id(dorladorOrderId);
                            data.setPuid(dorladorUserId);
                            data.setTxt_flag("buy");
                            data.setTotal_dorlador(total_dorlador);
                            // The raw reply is passed along unchanged, alongside the fields
                            // already taken out of it.
                            data.setResponse(res);
                            data.setFirst_name(firstName);

                            Intent intent = new Intent(getActivity(), PActivity.class);
                            intent.putExtra("PData", data);
                            // Only this path leaves the screen. Every other outcome shows a toast
                            // or a dialog and keeps the user here.
                            startActivity(intent);

                        } else {
                            // A non-2xx reply shows its status code. For example, a 500 reply
                            // shows "Server Error : 500", and no order data is stored.
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parsing errors and a missing required field both end here, after the
                        // dialog has already been hidden.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Called when no HTTP reply is received at all, such as a network error or
                    // timeout, as opposed to an error status code.
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }

                    // Every transport failure is shown as the no-internet dialog, whatever its
                    // actual cause.
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, such as the parse
            // of the custom amount. It hides the dialog that was shown at the top of the try.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void initView() {
        // Views are looked up through the activity rather than the fragment's own view. This works
        // because onActivityCreated runs after the layout from onCreateView is in the activity's
        // view tree.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mainLayout = getActivity().findViewById(R.id.mainLayout);
        // The helper watches mainLayout; its callback is set later in registerEvents.
        softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);

        dorladorCardRelativeLayout = getActivity().findViewById(R.id.dorladorCardRelativeLayout);

        cardMessageImageView = getActivity().findViewById(R.id.cardMessageImageView);

        orangeRadioButton = getActivity().findViewById(R.id.orangeRadioButton);
        greenRadioButton = getActivity().findViewById(R.id.greenRadioButton);
        blueRadioButton = getActivity().findViewById(R.id.blueRadioButton);
        redRadioButton = getActivity().findViewById(R.id.redRadioButton);
        pinkRadioButton = getActivity().findViewById(R.id.pinkRadioButton);

        amountTextView = getActivity().findViewById(R.id.amountTextView);
        // The label starts at 500. This code does not check a preset button to match it.
        amountTextView.setText(Constants.getRupeesStringByInt(500));

        hundredRelativeLayout = getActivity().findViewById(R.id.hundredRelativeLayout);
        fiveHundredRelativeLayout = getActivity().findViewById(R.id.fiveHundredRelativeLayout);
        thousandRelativeLayout = getActivity().findViewById(R.id.thousandRelativeLayout);

        hundredRadioButton = getActivity().findViewById(R.id.hundredRadioButton);
        fiveHundredRadioButton = getActivity().findViewById(R.id.fiveHundredRadioButton);
        thousandRadioButton = getActivity().findViewById(R.id.thousandRadioButton);

        dorladorAmountEditText = getActivity().findViewById(R.id.dorladorAmountEditText);

        buyDorladorButton = getActivity().findViewById(R.id.buyDorladorButton);

        bottomView = getActivity().findViewById(R.id.bottomView);

        thankYouRadioButton = getActivity().findViewById(R.id.thankYouRadioButton);
        birthdayRadioButton = getActivity().findViewById(R.id.birthdayRadioButton);
        congratulationsRadioButton = getActivity().findViewById(R.id.congratulationsRadioButton);
        getWellSoonRadioButton = getActivity().findViewById(R.id.getWellSoonRadioButton);
        bonVoyageRadioButton = getActivity().findViewById(R.id.bonVoyageRadioButton);
        loveYouRadioButton = getActivity().findViewById(R.id.loveYouRadioButton);
        justLikeThatRadioButton = getActivity().findViewById(R.id.justLikeThatRadioButton);

        thankYouRelativeLayout = getActivity().findViewById(R.id.thankYouRelativeLayout);
        birthdayRelativeLayout = getActivity().findViewById(R.id.birthdayRelativeLayout);
        congratulationsRelativeLayout = getActivity().findViewById(R.id.congratulationsRelativeLayout);
        getWellSoonRelativeLayout = getActivity().findViewById(R.id.getWellSoonRelativeLayout);
        bonVoyageRelativeLayout = getActivity().findViewById(R.id.bonVoyageRelativeLayout);
        loveYouRelativeLayout = getActivity().findViewById(R.id.loveYouRelativeLayout);
        justLikeThatRelativeLayout = getActivity().findViewById(R.id.justLikeThatRelativeLayout);
    }

    /**
     * Sign-in returns here and the purchase is tried again once a user_id is stored. A cancelled
     * sign-in stores none, so the user stays on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SIGN_IN_REQUEST_CODE && !new UserData(getActivity()).getKeyValue("user_id", "1").equals("1")) {
            ((MainActivity) getActivity()).onLogin();
            buyDorladorButtonClickEvent();
        }
    }

    /**
     * Picks the preview image from message (0-7) and colour (1-5). With no message, every colour
     * shows buy_dorlador_green_icon. Any value outside these ranges leaves the current image
     * unchanged.
     */
    private void setCardMessageColor(int cardMessage, int cardColor) {
        // The outer switch picks the message and the inner switch picks the colour. For example,
        // message 2 with colour 4 shows red_happy_birthday.
        switch (cardMessage) {
            // Reached on first load, and also whenever a selected message is tapped again, because
            // the toggles reset cardMessage to 0.
            case 0 :
                //No message selected
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
                        break;
                }
                break;
            // From here on, each message has five images, one per colour code, in the same order
            // as the colour listeners.
            case 1 :
                //Thank You Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_thank_you);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_thank_you);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_thank_you);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_thank_you);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_thank_you);
                        break;
                }
                break;
            case 2 :
                //Happy Birthday Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_happy_birthday);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_happy_birthday);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_happy_birthday);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_happy_birthday);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_happy_birthday);
                        break;
                }
                break;
            case 3 :
                //Congratulations Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_congratulations);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_congratulations);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_congratulations);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_congratulations);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_congratulations);
                        break;
                }
                break;
            case 4 :
                //Get Well Soon Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_get_well_soon);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_get_well_soon);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_get_well_soon);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_get_well_soon);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_get_well_soon);
                        break;
                }
                break;
            case 5 :
                //Bon Voyage Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_bon_voyage);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_bon_voyage);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_bon_voyage);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_bon_voyage);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_bon_voyage);
                        break;
                }
                break;
            case 6 :
                //Love You Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_love_you);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_love_you);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_love_you);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_love_you);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_love_you);
                        break;
                }
                break;
            // 7 is the highest message value that any toggle sets, so this is the last image
            // group.
            case 7 :
                //Just Like That Message
                switch (cardColor) {
                    case 1 :
                        //Orange
                        cardMessageImageView.setImageResource(R.drawable.orange_just_like_that);
                        break;
                    case 2:
                        //Green
                        cardMessageImageView.setImageResource(R.drawable.green_just_like_that);
                        break;
                    case 3:
                        //Blue
                        cardMessageImageView.setImageResource(R.drawable.blue_just_like_that);
                        break;
                    case 4:
                        //Red
                        cardMessageImageView.setImageResource(R.drawable.red_just_like_that);
                        break;
                    case 5:
                        //Pink
                        cardMessageImageView.setImageResource(R.drawable.pink_just_like_that);
                        break;
                }
                break;
        }
    }
}
