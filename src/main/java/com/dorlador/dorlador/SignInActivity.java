/*
 * Runs a multi-step sign-in screen that switches among four panels in one layout: identifier plus
 * password, a first one-time code, a second identifier, and a second one-time code. A password
 * sign-in posts the identifier for verification, may ask for a code, then posts the sign-in
 * request. Social sign-in starts another activity for a result and jumps to the second-identifier
 * panel. Fields such as userId, secretKey, vCode, mCode, secondOTP and firstIDEmail carry state
 * between the asynchronous Retrofit callbacks, so each step relies on an earlier one having filled
 * them. Completed sign-ins are written to UserData, then the activity returns RESULT_OK to its
 * caller or opens MainActivity.
 */
package com.dorlador.dorlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * When launched with the boolean extra from_send_buy_dorlador, the success paths end with
 * setResult and finish instead of opening MainActivity.
 */
public class SignInActivity extends AppCompatActivity {

    private EditText firstUIDEditText;
    private EditText passwordEditText;

    private ImageView googleLoginImageView;
    private ImageView linkedInLoginImageView;

    private ImageView facebookLoginImageView;

    private ScrollView signInScrollView;
    /**
     * Each step changes visibility among these four panels, hiding the one just finished and
     * showing the next.
     */
    private RelativeLayout firstUIDRelativeLayout, firstOTPRelativeLayout, secondUIDRelativeLayout, secondOTPRelativeLayout;
    private EditText firstOTPEditText, secondUIDEditText, secondOTPEditText;
    private Button signInButton, firstOTPSubmitButton, secondUIDSubmitButton, secondOTPSubmitButton;
    private TextView forgotPasswordTextView, socialSignInTextView;
    /**
     * These are codes returned by the email-verification call. An empty vCode marks the phone path
     * and makes loginUser send mcode instead of vcode. Both start empty, so a response without
     * vCode passes empty strings on.
     */
    private String vCode = "", mCode = "";
    private int loginType = 0, postFlag = 0;
    /**
     * These social flags are strings that default to "0". They are overwritten from the sign-in
     * response or from the social activity's result. addToPreferences copies them only for the
     * Facebook and Google buttons.
     */
    private String fbFlag = "0", gpFlag = "0";
    /**
     * firstIDEmail records which kind of identifier the user gave first. The second-identifier
     * panel then asks for the other kind: a phone number after an email, an email after a phone.
     * isNewUser is set when the sign-in response has a newuser key.
     */
    private boolean isNewUser = false, firstIDEmail = false, firstIDPhone = false;
    /**
     * userId comes from the sign-in response or the social result and is sent as uid when the
     * second identifier is confirmed. secretKey is written to UserData once registration finishes.
     */
    private String userId = null, secretKey;
    /**
     * The verification flags default to 0 and are set only when the first response carries
     * verification_status. loginUser takes its direct save path only when both equal 1.
     */
    private int totalDorlador, isEmailVerified, isMobileVerified;
    /**
     * secondOTP holds the expected code returned by the user-verification response. It is compared
     * with what the user types in the second OTP panel.
     */
    private String firstOTP, secondOTP;
    /**
     * mobileOTP becomes the first OTP field's hint when vCode comes back empty; emailOTP is used
     * otherwise.
     */
    private String mobileOTP = "Please enter OTP sent on your mobile", emailOTP = "Please enter OTP sent to your registered email";
    /**
     * Holds the current LocalBroadcastManager receiver that fills an OTP field automatically. The
     * second-stage receiver replaces it, and onDestroy unregisters whichever one is current.
     */
    private BroadcastReceiver receiver;
    /**
     * isSendBuyDorlador is read from the launch intent. When true, the social activities get the
     * same extra, and success ends this activity with RESULT_OK.
     */
    private boolean isSendBuyDorlador = false, isRedeemDorlador = false;
    /**
     * Request code used when the screen was opened from the send/buy flow; a cancelled result
     * simply finishes this activity.
     */
    public static final int SEND_BUY_DORLADOR_REQUEST_CODE = 1;
    /**
     * Request code for ordinary social sign-in; a cancelled result sends the user to MainActivity.
     */
    public static final int REQUEST_MOBILE = 2;
    /**
     * Holds the last result Intent from a social activity. addToPreferences reads the provider id
     * extras from it later, after the second code is confirmed.
     */
    private Intent data;
    /**
     * The social button pressed sets its flag to 1, and the password sign-in button resets all
     * three to 0. A non-zero flag makes the final step call addToPreferences.
     */
    private int facebook = 0, google = 0, linkedIn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        setStatusBarColor();
        getData();
        // initView must run before registerEvents and setComponentsFont, because both dereference
        // the view fields it assigns; calling them first would throw NullPointerException.
        initView();

        registerEvents();
        setComponentsFont();

    }

    private void getData() {
        // A missing extra defaults to false, which selects the MainActivity paths.
        isSendBuyDorlador = getIntent().getBooleanExtra("from_send_buy_dorlador", false);
    }

    private void setComponentsFont() {
        // One Typeface instance from the app's assets is shared by the eleven views below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        firstUIDEditText.setTypeface(typeface);
        passwordEditText.setTypeface(typeface);
        signInButton.setTypeface(typeface);
        firstOTPEditText.setTypeface(typeface);
        firstOTPSubmitButton.setTypeface(typeface);
        secondUIDEditText.setTypeface(typeface);
        secondUIDSubmitButton.setTypeface(typeface);
        secondOTPEditText.setTypeface(typeface);
        secondOTPSubmitButton.setTypeface(typeface);
        forgotPasswordTextView.setTypeface(typeface);
        socialSignInTextView.setTypeface(typeface);
    }

    private void setStatusBarColor() {
        // Window.setStatusBarColor exists from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the
        // window draw the bar background the colour applies to, and older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    private void registerEvents() {
        // Each social button marks its provider, then starts that provider's activity for a
        // result. From the send/buy flow it forwards the extra and uses
        // SEND_BUY_DORLADOR_REQUEST_CODE; otherwise it uses REQUEST_MOBILE. The reply arrives in
        // onActivityResult.
        facebookLoginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebook = 1;
                if (isSendBuyDorlador) {
                    Intent intent = new Intent(SignInActivity.this, FBLoginActivity.class);
                    intent.putExtra("from_send_buy_dorlador", true);
                    startActivityForResult(intent, SEND_BUY_DORLADOR_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(SignInActivity.this, FBLoginActivity.class);
                    startActivityForResult(intent, REQUEST_MOBILE);
                }
            }
        });

        googleLoginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                google = 1;
                if (isSendBuyDorlador) {
                    Intent intent = new Intent(SignInActivity.this, GoogleLoginActivity.class);
                    intent.putExtra("from_send_buy_dorlador", true);
                    startActivityForResult(intent, SEND_BUY_DORLADOR_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(SignInActivity.this, GoogleLoginActivity.class);
                    startActivityForResult(intent, REQUEST_MOBILE);
                }
            }
        });

        linkedInLoginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkedIn = 1;
                if (isSendBuyDorlador) {
                    Intent intent = new Intent(SignInActivity.this, LinkedInActivity.class);
                    intent.putExtra("from_send_buy_dorlador", true);
                    startActivityForResult(intent, SEND_BUY_DORLADOR_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(SignInActivity.this, LinkedInActivity.class);
                    startActivityForResult(intent, REQUEST_MOBILE);
                }
            }
        });

        // Returning false lets the EditText still handle the touch itself, so focus, cursor
        // placement and the keyboard behave normally. The listener only requests a layout pass and
        // resets the soft input mode.
        firstUIDEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                firstUIDEditText.requestLayout();

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;
            }
        });

        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                passwordEditText.requestLayout();

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the social flags stops a password sign-in from writing provider data in
                // addToPreferences after an earlier social attempt was abandoned.
                facebook = 0;
                google = 0;
                linkedIn = 0;
                if (firstUIDEditText.getText().length() == 0) {
                    Toast.makeText(SignInActivity.this, "Please enter email / phone", Toast.LENGTH_SHORT).show();
                } else if (passwordEditText.getText().length() == 0) {
                    Toast.makeText(SignInActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(firstUIDEditText.getText().toString()).matches() && !Patterns.PHONE.matcher(firstUIDEditText.getText().toString()).matches()) {
                    Toast.makeText(SignInActivity.this, "Please enter valid email / phone", Toast.LENGTH_SHORT).show();
                } else {
                    String email = "", phone = "", password = "";
                    // For a phone entry, email stays empty; loginUsingFirstUID uses that to choose
                    // the mobile key and set firstIDPhone.
                    if (Patterns.EMAIL_ADDRESS.matcher(firstUIDEditText.getText().toString()).matches())
                        email = firstUIDEditText.getText().toString();

                    if (Patterns.PHONE.matcher(firstUIDEditText.getText().toString()).matches())
                        phone = firstUIDEditText.getText().toString();

                    if (passwordEditText.getText().toString().length() > 0)
                        password = passwordEditText.getText().toString();

                    loginUsingFirstUID(email, phone, password);
                }
            }
        });

        firstOTPSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstOTPSubmitButtonOnClick();
            }
        });

        secondUIDSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messages ask for the kind of identifier not given first: a mobile number
                // after an email sign-in, an email otherwise.
                if (secondUIDEditText.getText().length() == 0) {
                    if (firstIDEmail)
                        Toast.makeText(SignInActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SignInActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(secondUIDEditText.getText().toString()).matches() && !Patterns.PHONE.matcher(secondUIDEditText.getText().toString()).matches()) {
                    // Either pattern is accepted at this point; only the email-first case is
                    // narrowed further by the length check below.
                    if (firstIDEmail)
                        Toast.makeText(SignInActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SignInActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else if (firstIDEmail && secondUIDEditText.getText().length() != 10) {
                    Toast.makeText(SignInActivity.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                } else {

                    String email = "", phone = "";
                    if (Patterns.EMAIL_ADDRESS.matcher(secondUIDEditText.getText().toString()).matches())
                        email = secondUIDEditText.getText().toString();

                    if (Patterns.PHONE.matcher(secondUIDEditText.getText().toString()).matches())
                        phone = secondUIDEditText.getText().toString();

                    try {
                        RetrofitClient.showProgressDialog(null, SignInActivity.this);

                        Constants.getDeviceId(SignInActivity.this);

                        JsonObject jsonObject = new JsonObject();
                        // A phone entry is sent as mobile_no here, unlike the mobile key used by
                        // the first-step and sign-in requests.
                        if (email.length() > 0) {
                            jsonObject.addProperty("email_id", email);
                        } else {
                            jsonObject.addProperty("mobile_no", phone);
                        }

                        // Every request in this class sends these same two header values.
                        Map<String, Object> header = new HashMap<>();
                        header.put("appv", "1.1");
                        header.put("request_type", "app");

                        Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
                        // Asks the server to send a code to the second identifier. The response
                        // carries that code back, so the check against the user's entry happens on
                        // the device in secondOTPSubmitButtonOnClick.
                        Call<ResponseBody> resultCall = request.POSTResponseWithHeader("https://api.vouchers.example/user-verification", header, jsonObject);
                        // On Android, Retrofit delivers onResponse and onFailure on the main
                        // thread, so the callbacks can change views directly.
                        resultCall.enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                // The dialog is hidden before parsing, so a parse failure still
                                // leaves the screen usable.
                                RetrofitClient.hideProgressDialog();
                                try {

                                    if (response.isSuccessful()) {

                                        String mResponse = response.body().string();
                                        JSONObject object = new JSONObject(mResponse);

                                        // getString throws JSONException when ack is missing; the
                                        // catch below turns that into the generic message.
                                        String ack = object.getString("ack");
                                        if (ack.equals("ok")) {
                                            secondUIDRelativeLayout.setVisibility(View.GONE);
                                            secondOTPRelativeLayout.setVisibility(View.VISIBLE);

                                            // After an email first identifier the code goes to the
                                            // phone, so only this branch installs the auto-read
                                            // receiver.
                                            if (firstIDEmail) {
                                                secondOTPEditText.setHint("Please enter OTP sent in your mobile");
                                                secondOTP = object.getString("mCode");
                                                setAutoReadSecondOTPBroadcastReceiver();
                                            } else {
                                                secondOTPEditText.setHint("Please enter OTP sent in your email");
                                                secondOTP = object.getString("vCode");
                                            }

                                        } else {

                                            // Any ack other than ok is reported as the identifier
                                            // already being registered, whatever the server's
                                            // reason.
                                            if (firstIDEmail) {
                                                Toast.makeText(SignInActivity.this, "This mobile number is already registered", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(SignInActivity.this, "This email is already registered", Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                    } else {
                                        // A non-2xx HTTP status is shown with its number, for
                                        // example "Server Error : 500".
                                        Toast.makeText(SignInActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // onFailure covers transport errors such as lost connectivity or
                                // timeouts. HTTP error statuses arrive in onResponse instead.
                                t.printStackTrace();
                                RetrofitClient.hideProgressDialog();
                                RetrofitClient.showNoInternetDialog(SignInActivity.this);
                            }
                        });

                    } catch (Exception e) {
                        // This catch handles failures while building or enqueuing the request, and
                        // it removes the progress dialog shown at the start.
                        RetrofitClient.hideProgressDialog();
                        Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        });

        secondOTPSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondOTPSubmitButtonOnClick();
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Confirms the second identifier. The typed code must exactly equal secondOTP, case-sensitive,
     * unlike the first step's equalsIgnoreCase. It then posts the identifier, code and userId. On
     * ack ok it stores the session in UserData, adds social preferences if a provider flag is set,
     * and leaves the screen. An ack other than ok leaves the panel in place with no message. The
     * button and the second auto-read receiver both call it.
     */
    private void secondOTPSubmitButtonOnClick() {
        if (secondOTPEditText.getText().length() == 0) {
            Toast.makeText(SignInActivity.this, "Please enter OTP to proceed", Toast.LENGTH_SHORT).show();
        } else if (!secondOTP.equals(secondOTPEditText.getText().toString())) {
            Toast.makeText(SignInActivity.this, "Invalid OTP entered", Toast.LENGTH_SHORT).show();
        } else {

            // The identifier kind is worked out again from the field text. An email entry sends
            // email_id with vcode; a phone entry sends mobile_no with mcode.
            String email = "", phone = "";
            if (Patterns.EMAIL_ADDRESS.matcher(secondUIDEditText.getText().toString()).matches())
                email = secondUIDEditText.getText().toString();

            if (Patterns.PHONE.matcher(secondUIDEditText.getText().toString()).matches())
                phone = secondUIDEditText.getText().toString();

            try {
                RetrofitClient.showProgressDialog(null, SignInActivity.this);

                Constants.getDeviceId(SignInActivity.this);

                JsonObject jsonObject = new JsonObject();
                if (email.length() > 0) {
                    jsonObject.addProperty("email_id", email);
                    jsonObject.addProperty("vcode", secondOTPEditText.getText().toString());
                } else {
                    jsonObject.addProperty("mobile_no", phone);
                    jsonObject.addProperty("mcode", secondOTPEditText.getText().toString());
                }
                // userId must already be set by loginUser or onActivityResult. Gson's addProperty
                // stores a null value as JSON null.
                jsonObject.addProperty("uid", userId);

                Map<String, Object> header = new HashMap<>();
                header.put("appv", "1.1");
                header.put("request_type", "app");

                Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
                Call<ResponseBody> resultCall = request.POSTResponseWithHeader("https://api.vouchers.example/update-user-info", header, jsonObject);
                resultCall.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        RetrofitClient.hideProgressDialog();
                        try {

                            if (response.isSuccessful()) {

                                String mResponse = response.body().string();
                                JSONObject object = new JSONObject(mResponse);

                                String ack = object.getString("ack");
                                if (ack.equals("ok")) {

                                    UserData userData = new UserData(SignInActivity.this);
                                    userData.setKeyValue("user_id", userId);
                                    userData.setKeyValue("secret_key", secretKey);
                                    // totalDorlador is an int here, so a balance of 5 is saved as
                                    // "5".
                                    userData.setKeyValue("total_dorlador", totalDorlador + "");

                                    // addToPreferences reads the last social result from data.
                                    // Password sign-ins cleared all three flags, so they skip this
                                    // call.
                                    if (facebook != 0 || google != 0 || linkedIn != 0) {
                                        addToPreferences();
                                    }

                                    Toast.makeText(SignInActivity.this, "Registration Successful!", Toast.LENGTH_SHORT).show();
                                    // Opened from the send/buy flow, the activity hands back
                                    // RESULT_OK with an empty Intent; otherwise MainActivity
                                    // replaces this screen.
                                    if (isSendBuyDorlador) {
                                        setResult(RESULT_OK, new Intent());
                                        finish();
                                    } else {
                                        Intent homeIntent = new Intent(SignInActivity.this, MainActivity.class);
                                        startActivity(homeIntent);
                                        finish();
                                    }

                                }

                            } else {
                                Toast.makeText(SignInActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        RetrofitClient.hideProgressDialog();
                        RetrofitClient.showNoInternetDialog(SignInActivity.this);
                    }
                });

            } catch (Exception e) {
                RetrofitClient.hideProgressDialog();
                Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks the first code against vCode for an email identifier, or against mCode for a phone
     * identifier, ignoring case. A match calls loginUser with both stored codes. An empty entry
     * and a wrong entry get different messages. The button and the first auto-read receiver both
     * call it.
     */
    private void firstOTPSubmitButtonOnClick() {
        Constants.getDeviceId(SignInActivity.this);

        try {

            String enteredOTP = firstOTPEditText.getText().toString();

            if (firstIDEmail) {
                // For example, with vCode "ab12" an entry of "AB12" is accepted because the
                // comparison ignores case.
                if (!enteredOTP.isEmpty() && enteredOTP.equalsIgnoreCase(vCode)) {
                    loginUser(vCode, mCode);
                } else if (enteredOTP.isEmpty()) {
                    Toast.makeText(SignInActivity.this, "Please Enter Verification Code", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SignInActivity.this, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!enteredOTP.isEmpty() && enteredOTP.equalsIgnoreCase(mCode)) {
                    loginUser(vCode, mCode);
                } else if (enteredOTP.isEmpty()) {
                    Toast.makeText(SignInActivity.this, "Please Enter Verification Code", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SignInActivity.this, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a password sign-in. It records whether the identifier is an email or a phone,
     * posts it, and reads the response. If vCode is returned, the OTP panel is shown and the user
     * continues through firstOTPSubmitButtonOnClick. Without vCode it reads verification_status
     * and calls loginUser at once. loginUser later reads the password from the field itself.
     */
    private void loginUsingFirstUID(String email, String phone, String password) {
        try {
            RetrofitClient.showProgressDialog(null, this);

            Constants.getDeviceId(SignInActivity.this);

            JsonObject jsonObject = new JsonObject();
            if (email.length() > 0) {
                // These flags decide the second-step prompts and which stored code
                // firstOTPSubmitButtonOnClick compares against.
                firstIDEmail = true;
                firstIDPhone = false;
                jsonObject.addProperty("email_id", email);
            } else {
                firstIDPhone = true;
                firstIDEmail = false;
                jsonObject.addProperty("mobile", phone);
            }

            Map<String, Object> header = new HashMap<>();
            header.put("appv", "1.1");
            header.put("request_type", "app");

            Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> resultCall = request.POSTResponseWithHeader("https://api.vouchers.example/email-verification", header, jsonObject);
            resultCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    RetrofitClient.hideProgressDialog();
                    try {

                        if (response.isSuccessful()) {

                            String mResponse = response.body().string();
                            JSONObject object = new JSONObject(mResponse);

                            String ack = object.getString("ack");
                            if (ack.equals("ok")) {


                                // mCode is read only when vCode is present; a response with mCode
                                // but no vCode takes the else branch.
                                if (object.has("vCode")) {
                                    vCode = object.getString("vCode");

                                    if (object.has("mCode")) {
                                        mCode = object.getString("mCode");
                                    }

                                    firstUIDRelativeLayout.setVisibility(View.GONE);
                                    firstOTPRelativeLayout.setVisibility(View.VISIBLE);

                                    // An empty vCode means the code went to the phone, so the
                                    // mobile hint and the auto-read receiver are used. For
                                    // example, vCode "" with mCode "4821" selects this branch.
                                    if (vCode.equals("")) {
                                        firstOTPEditText.setHint(mobileOTP);
                                        setAutoReadFirstOTPBroadcastReceiver();
                                    } else {
                                        firstOTPEditText.setHint(emailOTP);
                                    }
                                } else {
                                    // Without codes, the server reports verification state
                                    // instead. optInt returns 0 for a missing key, so both keys
                                    // must be present and equal 1 for loginUser to save straight
                                    // away.
                                    JSONObject verifyState = object.getJSONObject("verification_status");
                                    isEmailVerified = verifyState.optInt("is_everified");
                                    isMobileVerified = verifyState.optInt("is_mverify");
                                    // Here vCode and mCode are the field values, still empty
                                    // unless an earlier response set them.
                                    loginUser(vCode, mCode);
                                }

                            } else {
                                // A missing msg key throws and falls through to the generic
                                // message in the catch below.
                                ErrorDialog signInDialog = new ErrorDialog(SignInActivity.this, object.getString("msg"));
                                signInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                signInDialog.setCanceledOnTouchOutside(false);
                                signInDialog.show();
                            }

                        } else {
                            Toast.makeText(SignInActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(SignInActivity.this);
                }
            });

        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field from activity_sign_in. findViewById returns null for an ID not in
     * that layout, and later calls on that field would throw.
     */
    private void initView() {
        firstUIDEditText = findViewById(R.id.firstUIDEditText);
        passwordEditText = findViewById(R.id.passwordEditText);

        facebookLoginImageView = findViewById(R.id.facebookLoginImageView);
        googleLoginImageView = findViewById(R.id.googleLoginImageView);
        linkedInLoginImageView = findViewById(R.id.linkedInLoginImageView);

        signInScrollView = findViewById(R.id.signInScrollView);
        firstUIDRelativeLayout = findViewById(R.id.firstUIDRelativeLayout);
        firstOTPRelativeLayout = findViewById(R.id.firstOTPRelativeLayout);
        secondUIDRelativeLayout = findViewById(R.id.secondUIDRelativeLayout);
        secondOTPRelativeLayout = findViewById(R.id.secondOTPRelativeLayout);
        firstOTPEditText = findViewById(R.id.firstOTPEditText);
        secondUIDEditText = findViewById(R.id.secondUIDEditText);
        secondOTPEditText = findViewById(R.id.secondOTPEditText);

        signInButton = findViewById(R.id.signInButton);
        firstOTPSubmitButton = findViewById(R.id.firstOTPSubmitButton);
        secondUIDSubmitButton = findViewById(R.id.secondUIDSubmitButton);
        secondOTPSubmitButton = findViewById(R.id.secondOTPSubmitButton);

        forgotPasswordTextView = findViewById(R.id.forgotPasswordTextView);
        socialSignInTextView = findViewById(R.id.socialSignInTextView);
    }

    /**
     * Registers a LocalBroadcastManager receiver for ACTION_MAIN intents carrying a message extra,
     * which only broadcasts from inside this app can reach. The receiver takes four characters of
     * the message as the code, puts them in the first OTP field with the cursor at the end, and
     * submits at once.
     */
    private void setAutoReadFirstOTPBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                String message = extras.getString("message");

                if (message != null) {
                    // substring(24, 28) keeps exactly the four characters at indices 24 through
                    // 27. A message shorter than 28 characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    firstOTPEditText.setText(message.substring(24, 28));
                    firstOTPEditText.setSelection(firstOTPEditText.getText().length());
                    // Submitting here gives a wrong code the same messages as a manual entry.
                    firstOTPSubmitButtonOnClick();
                }
            }

        };

        LocalBroadcastManager.getInstance(SignInActivity.this).registerReceiver(receiver, filter);

    }

    /**
     * Same auto-fill for the second OTP field. It first unregisters the current receiver, so the
     * first-stage one stops writing into the first field. The receiver field then points to the
     * newest receiver, which onDestroy unregisters.
     */
    private void setAutoReadSecondOTPBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        if (receiver != null)
            LocalBroadcastManager.getInstance(SignInActivity.this).unregisterReceiver(receiver);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                String message = extras.getString("message");

                if (message != null) {
                    secondOTPEditText.setText(message.substring(24, 28));
                    secondOTPEditText.setSelection(secondOTPEditText.getText().length());
                    secondOTPSubmitButtonOnClick();
                }
            }

        };

        LocalBroadcastManager.getInstance(SignInActivity.this).registerReceiver(receiver, filter);

    }

    /**
     * Records the social provider after registration completes. login_type is 2, 1 or 3 for the
     * Facebook, Google or LinkedIn button, with user_login 1 and sa_login_type 0, plus the
     * provider id from the stored result extras. Only the Facebook and Google branches copy fbFlag
     * and gpFlag. data must be the result Intent saved in onActivityResult.
     */
    private void addToPreferences() {
        UserData userData = new UserData(SignInActivity.this);

        if (facebook == 1) {
            userData.setKeyValue("login_type", 2);
            userData.setKeyValue("user_login", 1);
            userData.setKeyValue("sa_login_type", 0);
            userData.setKeyValue("fb_login_type", fbFlag);
            userData.setKeyValue("g_login_type", gpFlag);
            userData.setKeyValue("fb_id", data.getExtras().getString("fb_id"));
        }

        if (google == 1) {
            userData.setKeyValue("login_type", 1);
            userData.setKeyValue("user_login", 1);
            userData.setKeyValue("sa_login_type", 0);
            userData.setKeyValue("fb_login_type", fbFlag);
            userData.setKeyValue("g_login_type", gpFlag);
            userData.setKeyValue("gplus_id", data.getExtras().getString("gplus_id"));
        }

        if (linkedIn == 1) {
            userData.setKeyValue("login_type", 3);
            userData.setKeyValue("user_login", 1);
            userData.setKeyValue("sa_login_type", 0);
            userData.setKeyValue("linkedin_id", data.getExtras().getString("linkedin_id"));
        }
    }

    /**
     * Saves the session and moves on only for a non-empty user_id; an empty id leaves the screen
     * as it is. total_dorlador is a float parameter, so an int balance of 5 is stored as "5.0".
     * gotoHomePage then chooses between the second-identifier step and leaving.
     */
    private void saveUserData(String user_id, String secret_key, float total_dorlador, String user_fname, String user_lname) {
        if (!user_id.equals("")) {
            UserData userData = new UserData(SignInActivity.this);
            userData.setKeyValue("user_id", user_id);
            userData.setKeyValue("secret_key", secret_key);
            userData.setKeyValue("total_dorlador", total_dorlador + "");
            userData.setKeyValue("user_fname", user_fname);
            userData.setKeyValue("user_lname", user_lname);
            gotoHomePage();
        }
    }

    /**
     * New users still need the other identifier, so the OTP panel is replaced by the
     * second-identifier panel. It is set up for a 10-digit phone after an email sign-in, or for an
     * email otherwise. Existing users leave the screen: RESULT_OK for a send/buy caller,
     * MainActivity otherwise.
     */
    private void gotoHomePage() {
        if (isNewUser) {
            firstOTPRelativeLayout.setVisibility(View.GONE);
            secondUIDRelativeLayout.setVisibility(View.VISIBLE);
            if (firstIDEmail) {
                secondUIDEditText.setHint("Enter mobile number");
                secondUIDEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Caps typing at 10 characters; the submit handler then requires exactly 10.
                InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
                secondUIDEditText.setFilters(new InputFilter[]{lengthFilter});
            } else {
                secondUIDEditText.setHint("Enter email");
                secondUIDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        } else {

            if (isSendBuyDorlador) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                Intent homeIntent = new Intent(SignInActivity.this, MainActivity.class);
                startActivity(homeIntent);
                finish();
            }
        }
    }

    /**
     * Sends the final sign-in request. It rebuilds the email or mobile, password and device id
     * from the first panel, adds vcode when vCode is non-empty and mcode otherwise, and posts. On
     * ack ok it records userId; a newuser key also sets isNewUser. If both verification flags are
     * 1, it saves through saveUserData; otherwise it keeps secretKey and opens the
     * second-identifier panel.
     */
    private void loginUser(String vCode, String mCode) {
        // Unlike the other calls in this class, this one uses the returned id, sending it as
        // device_id.
        String deviceId = Constants.getDeviceId(SignInActivity.this);

        try {

            RetrofitClient.showProgressDialog(null, this);

            JsonObject jsonObject = new JsonObject();

            String email = "", phone = "", password = "";
            if (Patterns.EMAIL_ADDRESS.matcher(firstUIDEditText.getText().toString()).matches())
                email = firstUIDEditText.getText().toString();

            if (Patterns.PHONE.matcher(firstUIDEditText.getText().toString()).matches())
                phone = firstUIDEditText.getText().toString();

            if (passwordEditText.getText().toString().length() > 0)
                password = passwordEditText.getText().toString();

            if (email.length() > 0) {
                jsonObject.addProperty("email_id", email);
            } else {
                jsonObject.addProperty("mobile", phone);
            }
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("device_id", deviceId);
            // Example: an email sign-in with vCode "ab12" sends vcode "ab12", while a phone
            // sign-in with vCode "" sends mcode. If both codes are empty, mcode "" is sent.
            if (!vCode.equals(""))
                jsonObject.addProperty("vcode", vCode);
            else
                jsonObject.addProperty("mcode", mCode);

            loginType = 1;
            postFlag = 2;

            Map<String, Object> header = new HashMap<>();
            header.put("appv", "1.1");
            header.put("request_type", "app");

            Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> resultCall = request.POSTResponseWithHeader("https://api.vouchers.example/sign-in", header, jsonObject);
            resultCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {

                        if (response.isSuccessful()) {

                            String mResponse = response.body().string();
                            JSONObject object = new JSONObject(mResponse);

                            String ack = object.getString("ack");
                            if (ack.equals("ok")) {
                                Toast.makeText(SignInActivity.this, "Verified Successfully", Toast.LENGTH_SHORT).show();

                                // newuser and user_uid both carry the id. Only newuser marks the
                                // user as new, which makes gotoHomePage ask for the second
                                // identifier even after a full save.
                                if (object.has("newuser")) {
                                    userId = object.getString("newuser");
                                    isNewUser = true;
                                } else if (object.has("user_uid")) {
                                    userId = object.getString("user_uid");
                                    String mblNo = object.getString("mobile_no");
                                    // These extras go onto this activity's own launch intent, so
                                    // later getIntent calls in this activity see them.
                                    getIntent().putExtra("dorlador_uid", userId);
                                    getIntent().putExtra("dorlador_mble", mblNo);
                                }

                                // After a code-based first step the flags keep their previous
                                // values, 0 by default. The else branch therefore runs unless both
                                // were set to 1 earlier.
                                if (isEmailVerified == 1 && isMobileVerified == 1) {
                                    secretKey = object.getString("secret_key");
                                    totalDorlador = 0;
                                    // total_dorlador, fb_flag and gplus_flag are optional, but
                                    // first_name and last_name are required: a missing name throws
                                    // and ends in the generic message.
                                    if (object.has("total_dorlador"))
                                        totalDorlador = object.getInt("total_dorlador");

                                    if (object.has("fb_flag"))
                                        fbFlag = object.getInt("fb_flag") + "";

                                    if (object.has("gplus_flag"))
                                        gpFlag = object.getInt("gplus_flag") + "";

                                    String userfname = object.getString("first_name");
                                    String userlname = object.getString("last_name");

                                    saveUserData(userId, secretKey, totalDorlador, userfname, userlname);
                                } else {
                                    // secretKey is kept for secondOTPSubmitButtonOnClick, which
                                    // saves it once the second identifier is confirmed.
                                    secretKey = object.getString("secret_key");
                                    firstUIDRelativeLayout.setVisibility(View.GONE);
                                    firstOTPRelativeLayout.setVisibility(View.GONE);
                                    secondUIDRelativeLayout.setVisibility(View.VISIBLE);
                                    if (firstIDEmail) {
                                        secondUIDEditText.setHint("Enter mobile number");
                                        secondUIDEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                                        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
                                        secondUIDEditText.setFilters(new InputFilter[]{lengthFilter});
                                    } else {
                                        secondUIDEditText.setHint("Enter email");
                                        secondUIDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    }
                                }

                            } else {
                                ErrorDialog signInDialog = new ErrorDialog(SignInActivity.this, object.getString("msg"));
                                signInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                signInDialog.setCanceledOnTouchOutside(false);
                                signInDialog.show();
                            }

                        } else {
                            Toast.makeText(SignInActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(SignInActivity.this);
                }
            });

        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText(SignInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Receives social sign-in results. On RESULT_OK, both request codes copy the session values
     * and flags from the extras, treat the first identifier as an email, and show the
     * second-identifier panel for a phone number; the user then finishes through the second OTP
     * step. A cancelled result ends this screen, and for REQUEST_MOBILE it also opens
     * MainActivity. Any other request code only stores data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored before the switch so addToPreferences can read the provider id extras later.
        this.data = data;
        switch (requestCode) {
            case SEND_BUY_DORLADOR_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    userId = data.getExtras().getString("user_id");
                    secretKey = data.getExtras().getString("secret_key");
                    // getInt returns 0 when total_dorlador is absent.
                    totalDorlador = data.getExtras().getInt("total_dorlador");
                    fbFlag = data.getExtras().getString("fb_login_type");
                    gpFlag = data.getExtras().getString("g_login_type");

                    // Setting this to true makes the second panel ask for a phone number, and
                    // makes its submit handler require 10 characters and expect the mobile code.
                    firstIDEmail = true;
                    firstUIDRelativeLayout.setVisibility(View.GONE);
                    firstOTPRelativeLayout.setVisibility(View.GONE);
                    secondUIDRelativeLayout.setVisibility(View.VISIBLE);
                    if (firstIDEmail) {
                        secondUIDEditText.setHint("Enter phone number");
                        secondUIDEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
                        secondUIDEditText.setFilters(new InputFilter[]{lengthFilter});
                    } else {
                        secondUIDEditText.setHint("Enter email");
                        secondUIDEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    }
                } else {
                    finish();
                }
                break;
            case REQUEST_MOBILE:
                if (resultCode == RESULT_OK) {
                    // Same extraction as the send/buy case; only the handling of a cancelled
                    // result differs.
                    userId = data.getExtras().getString("user_id");
                    secretKey = data.getExtras().getString("secret_key");
                    totalDorlador = data.getExtras().getInt("total_dorlador");
                    fbFlag = data.getExtras().getString("fb_login_type");
                    gpFlag = data.getExtras().getString("g_login_type");

                    firstIDEmail = true;
                    firstUIDRelativeLayout.setVisibility(View.GONE);
                    firstOTPRelativeLayout.setVisibility(View.GONE);
                    secondUIDRelativeLayout.setVisibility(View.VISIBLE);
                    if (firstIDEmail) {
                        secondUIDEditText.setHint("Enter phone number");
                        secondUIDEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
                        secondUIDEditText.setFilters(new InputFilter[]{lengthFilter});
                    } else {
                        secondUIDEditText.setHint("Enter email");
                        secondUIDEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    }
                } else {
                    Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters whichever receiver is current, so LocalBroadcastManager keeps no reference
        // to this destroyed activity's views.
        if (receiver != null)
            LocalBroadcastManager.getInstance(SignInActivity.this).unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes even when the screen was opened from the send/buy
        // flow, so that caller receives the default cancelled result.
        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
