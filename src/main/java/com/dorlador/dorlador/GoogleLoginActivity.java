/*
 * Signs a user in to the app with a Google+ profile and reports the outcome to the activity that
 * started it. As in the connect flow, onCreate shows a loading animation, builds a Plus client and
 * connects at once; failures with a resolution open the Google sign-in UI, whose result returns in
 * onActivityResult and retries the connection, while mIntentInProgress and mSignInClicked keep the
 * resolution from repeating. On connect the profile is posted to the sign-in endpoint. A
 * mobile-verified account is saved in UserData and the activity finishes with result code 20;
 * otherwise the account data goes back in an Intent with RESULT_OK. Both endings clear the Google
 * default account before finishing.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleLoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code matched in onActivityResult to recognise the result of the sign-in resolution.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while the resolution UI is showing; onConnectionFailed drops failures during that time.
     */
    private boolean mIntentInProgress;
    /**
     * Allows onConnectionFailed to open the resolution UI; cleared on connect or when the user
     * cancels.
     */
    private boolean mSignInClicked;
    /**
     * Failure kept for resolveSignInError; it is null until onConnectionFailed stores one.
     */
    private ConnectionResult mConnectionResult;
    /**
     * personPhotoUrl goes into the sign-in body, and gPlusid is returned to the caller or saved;
     * getProfileInformation sets both before loginUser runs.
     */
    private String personPhotoUrl, gPlusid;
    /**
     * Filled from the server reply in onResponse before saveUserData or the result Intent read
     * them.
     */
    private int fbFlag = 0, gpFlag = 0;
    private boolean isSendBuyDorlador = false;
    private WebView webView;
    private RelativeLayout secondUIDRelativeLayout;
    private RelativeLayout secondOTPRelativeLayout;
    private EditText secondUIDEditText;
    private Button secondUIDSubmitButton;
    private Button secondOTPSubmitButton;

    /**
     * Tag for every debug log line in this class.
     */
    private static final String CLASS_NAME = GoogleLoginActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(CLASS_NAME, "onCreate: in");
        super.onCreate(savedInstanceState);

        Log.d(CLASS_NAME, "onCreate");
        setContentView(R.layout.activity_google_login);

        Log.d(CLASS_NAME, "onCreate: R.id.webView");
        webView = findViewById(R.id.webView);

        // The bundled loading animation plays while connecting and waiting for the server.
        webView.loadUrl("file:///android_asset/loading_ori.gif");
        webView.setBackgroundColor(Color.TRANSPARENT);

        Log.d(CLASS_NAME, "onCreate: R.id.secondUIDRelativeLayout");
        secondUIDRelativeLayout = findViewById(R.id.secondUIDRelativeLayout);
        secondOTPRelativeLayout = findViewById(R.id.secondOTPRelativeLayout);
        secondUIDSubmitButton = findViewById(R.id.secondOTPSubmitButton);
        secondOTPSubmitButton = findViewById(R.id.secondOTPSubmitButton);
        secondUIDEditText = findViewById(R.id.secondUIDEditText);

        Log.d(CLASS_NAME, "onCreate: new GoogleApiClient.Builder(this)");
        // This activity receives both callback kinds, so each connect ends in onConnected or
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        Log.d(CLASS_NAME, "onCreate: signInWithGplus");
        // Sign-in starts immediately on creation; registerEvents then runs on the buttons found
        // above.
        signInWithGplus();

        Log.d(CLASS_NAME, "onCreate: registerEvents");
        registerEvents();
    }

    private void registerEvents() {
        secondUIDSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        secondOTPSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /* Sign-in into google */
    private void signInWithGplus() {
        Log.d(CLASS_NAME, "signInWithGplus: in");
        Log.d(CLASS_NAME, "signInWithGplus: mGoogleApiClient.isConnecting: " + mGoogleApiClient.isConnecting());
        // mSignInClicked is set first so that a failure from this attempt is resolved instead of
        // only stored.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            Log.d(CLASS_NAME, "signInWithGplus: mGoogleApiClient.connect");
            mGoogleApiClient.connect();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        Log.d(CLASS_NAME, "resolveSignInError: in");

        Log.d(CLASS_NAME, "resolveSignInError: if(mConnectionResult.hasResolution): " + mConnectionResult.hasResolution());
        // Needs mConnectionResult from onConnectionFailed. A resolution starts the Google sign-in
        // activity, whose result arrives in onActivityResult with RC_SIGN_IN.
        if (mConnectionResult.hasResolution()) {
            Log.d(CLASS_NAME, "resolveSignInError: if(){in");
            try {
                mIntentInProgress = true;
                Log.d(CLASS_NAME, "resolveSignInError: mConnectionResult.startResolutionForResult");
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                Log.d(CLASS_NAME, "resolveSignInError: SendIntentException: " + e.getMessage());
                Log.d(CLASS_NAME, "resolveSignInError: mGoogleApiClient.connect");
                mGoogleApiClient.connect();
            } catch (Exception e) {
                mIntentInProgress = false;
                Log.d(CLASS_NAME, "resolveSignInError: Exception: " + e.getMessage());
            }
        }
    }

    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.d(CLASS_NAME, "onActivityResult: in");
        Log.d(CLASS_NAME, "onActivityResult: requestCode: " + requestCode);
        Log.d(CLASS_NAME, "onActivityResult: responseCode: " + responseCode);

        Log.d(CLASS_NAME, "onActivityResult: if(requestCode)");
        // When the user cancels the resolution, mSignInClicked is cleared so the next failure is
        // only stored and the sign-in UI does not reopen in a loop.
        if (requestCode == RC_SIGN_IN) {
            Log.d(CLASS_NAME, "onActivityResult: if(){in");

            Log.d(CLASS_NAME, "onActivityResult: if(responseCode)");
            if (responseCode != RESULT_OK) {
                Log.d(CLASS_NAME, "onActivityResult: if(){in");
                mSignInClicked = false;
            }

            // Cleared on every result so onConnectionFailed accepts the next failure.
            mIntentInProgress = false;

            Log.d(CLASS_NAME, "onActivityResult: if(mGoogleApiClient.isConnecting)");
            boolean isGoogleApiConnecting = mGoogleApiClient.isConnecting();
            // Reconnects only when no attempt is in progress; a successful resolution then
            // normally ends in onConnected.
            if (!isGoogleApiConnecting) {
                Log.d(CLASS_NAME, "onActivityResult: if(){in");
                Log.d(CLASS_NAME, "onActivityResult: mGoogleApiClient.connect");
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Cleared so a later failure does not start the resolution UI by itself.
        mSignInClicked = false;
        Log.d(CLASS_NAME, "onConnected: getProfileInformation");
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.d(CLASS_NAME, "onConnectionSuspended: in");
        // Reconnects at once after a suspension; a successful reconnect calls onConnected again,
        // which posts the profile again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(CLASS_NAME, "onConnectionFailed: in");

        Log.d(CLASS_NAME, "onConnectionFailed: result.hasResolution: " + result.hasResolution());
        Log.d(CLASS_NAME, "onConnectionFailed: result.getErrorCode: " + result.getErrorCode());
        Log.d(CLASS_NAME, "onConnectionFailed: result.getErrorMessage: " + result.getErrorMessage());
        // With no resolution, the Play services error dialog is shown and nothing else changes.
        if (!result.hasResolution()) {
            Log.d(CLASS_NAME, "onConnectionFailed: if(){in");
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
            return;
        }

        Log.d(CLASS_NAME, "onConnectionFailed: if(mIntentInProgress): " + mIntentInProgress);
        // Failures during an active resolution are ignored; otherwise the result is stored and
        // resolved only while a sign-in is pending.
        if (!mIntentInProgress) {
            Log.d(CLASS_NAME, "onConnectionFailed: if(){in");
            mConnectionResult = result;

            Log.d(CLASS_NAME, "onConnectionFailed: if(mSignInClicked): " + mSignInClicked);
            if (mSignInClicked) {
                Log.d(CLASS_NAME, "onConnectionFailed: if(){in");
                Log.d(CLASS_NAME, "onConnectionFailed: resolveSignInError");
                resolveSignInError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnecting here releases the client when the activity goes away.
        mGoogleApiClient.disconnect();
    }

    /**
     * Runs only while connected: it drops the chosen default account, disconnects and connects
     * again. Both finishing paths call it before finish.
     */
    private void signOutFromGplus() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /* get information from google account */
    private void getProfileInformation() {
        Log.d(CLASS_NAME, "getProfileInformation: in");
        try {
            Log.d(CLASS_NAME, "getProfileInformation: if(Plus.PeopleApi.getCurrentPerson)");
            // A null person shows a toast and makes no server call.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Log.d(CLASS_NAME, "getProfileInformation: if(){in");
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                Log.d(CLASS_NAME, "getProfileInformation: personName: " + personName);
                Person.Name _name = currentPerson.getName();
                String familyName = _name.getFamilyName();
                String name = _name.getGivenName();
                // Stored in a field because loginUser reads it for the image_path property instead
                // of taking it as an argument.
                personPhotoUrl = currentPerson.getImage().getUrl();
                String personGooglePlusProfile = currentPerson.getUrl();
                Log.d(CLASS_NAME, "getProfileInformation: Plus.AccountApi.getAccountName");
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                String personId = currentPerson.getId();
                String dob = currentPerson.getBirthday();
                String gender = null;
                // getGender value 1 maps to "female"; every other value maps to "male".
                int gd = currentPerson.getGender();
                // gender code 1 is female
                if (gd == 1) {
                    gender = "female";
                } else {
                    gender = "male";
                }

                gPlusid = currentPerson.getId();
                Log.d(CLASS_NAME, "getProfileInformation: loginUser");
                // The last argument is the constant 2, and city is always "".
                loginUser(personId, personName, name, familyName, email, gender, "", dob, 2);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information is null",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginUser(String personId, String username, String firstName,
                          String lastName, String emailId, String gender, String city, String dob, int isLogTyp) {
        try {
            // The progress dialog is hidden in onResponse, in onFailure and in the outer catch.
            RetrofitClient.showProgressDialog(null, GoogleLoginActivity.this);
            // The device id is sent in the body together with the profile fields.
            String deviceId = Constants.getDeviceId(GoogleLoginActivity.this);

            JsonObject data = new JsonObject();
            data.addProperty("username", username);
            data.addProperty("email_id", emailId);
            data.addProperty("first_name", firstName);
            data.addProperty("last_name", lastName);
            data.addProperty("date_of_birth", dob);
            data.addProperty("gender", gender);
            data.addProperty("image_path", personPhotoUrl);
            data.addProperty("gplus_id", personId);
            data.addProperty("device_id", deviceId);

            // No x_authorize header is added here, only the app version and request type.
            HashMap<String, Object> headParms = new HashMap<>();
            headParms.put("appv", "1.1");
            headParms.put("request_type", "app");

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.POSTResponseWithHeader("https://api.voucherhub.example/sign-in", headParms, data);
            // Retrofit delivers these callbacks on the main thread, so they can show dialogs,
            // toasts and finish the activity.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            // The body is read once as a string, then parsed as JSON.
                            String jsonData = response.body().string();
                            JSONObject jsonResponse = new JSONObject(jsonData);

                            if(jsonResponse.getString("ack").equals("ok")) {
                                // getString and getInt throw if a field is missing or has the
                                // wrong type, and the catch below then shows "Something went
                                // wrong".
                                String user_id = jsonResponse.getString("user_uid");
                                String secret_key = jsonResponse.getString("secret_key");
                                int dorlador = jsonResponse.getInt("total_dorlador");
                                fbFlag = jsonResponse.getInt("fb_flag");
                                gpFlag = jsonResponse.getInt("gplus_flag");

                                int isMVerify = jsonResponse.getInt("is_mverify");
                                // Only is_mverify equal to 1 saves the session locally; any other
                                // value returns the data to the caller and saves nothing.
                                if(isMVerify == 1) {
                                    saveUserData(user_id, secret_key, dorlador);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("user_id", user_id);
                                    intent.putExtra("secret_key", secret_key);
                                    intent.putExtra("total_dorlador", dorlador);
                                    // The flags are passed as strings, so 1 becomes "1"; user_name
                                    // joins the names, so "Ann" and "Lee" give "Ann Lee". user_img
                                    // comes from the server reply, not from the Google photo.
                                    intent.putExtra("fb_login_type", fbFlag + "");
                                    intent.putExtra("g_login_type", gpFlag + "");
                                    intent.putExtra("user_fname", firstName);
                                    intent.putExtra("user_lname", lastName);
                                    intent.putExtra("user_name", firstName + " " + lastName);
                                    intent.putExtra("user_email", emailId);
                                    intent.putExtra("gplus_id", gPlusid);
                                    intent.putExtra("user_img", jsonResponse.getString("image_path"));
                                    setResult(RESULT_OK, intent);
                                    signOutFromGplus();
                                    finish();
                                }
                            }
                        } else {
                            // A non-2xx reply shows its status, for example "Server Error : 500".
                            Toast.makeText(GoogleLoginActivity.this,"Server Error : "+response.code(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GoogleLoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures show the no-internet dialog after the progress dialog is
                    // hidden.
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(GoogleLoginActivity.this);
                }
            });


        } catch (Exception e) {
            // Catches errors raised while building or queuing the request, before any callback
            // runs.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(GoogleLoginActivity.this,"Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The int total is widened to float, so 150 is stored as "150.0". An empty user_id saves
     * nothing and does not finish the activity. login_type, user_login and sa_login_type are
     * stored as numbers, and the Google and Facebook flags as strings.
     */
    private void saveUserData(String user_id, String secret_key, float dorlador) {
        if (!user_id.equals("")) {
            UserData userdata = new UserData(getApplicationContext());
            userdata.setKeyValue("user_id", user_id);
            userdata.setKeyValue("secret_key", secret_key);
            userdata.setKeyValue("total_dorlador", dorlador + "");
            userdata.setKeyValue("login_type", 2);
            userdata.setKeyValue("user_login", 1);
            userdata.setKeyValue("sa_login_type", 0);
            userdata.setKeyValue("fb_login_type", fbFlag + "");
            userdata.setKeyValue("g_login_type", gpFlag + "");
            userdata.setKeyValue("gplus_id", gPlusid);
            gotoHomePage();
        }
    }

    private void gotoHomePage() {
        // The from_send_buy_dorlador extra defaults to false. Result code 20 with an empty Intent
        // marks the locally saved path, apart from the RESULT_OK path in onResponse.
        isSendBuyDorlador = getIntent().getBooleanExtra("from_send_buy_dorlador", false);
        Intent intent = new Intent();
        if (isSendBuyDorlador) {
            setResult(20, intent);
            signOutFromGplus();
            finish();
        } else {
            setResult(20, intent);
            signOutFromGplus();
            finish();
        }
    }
}
