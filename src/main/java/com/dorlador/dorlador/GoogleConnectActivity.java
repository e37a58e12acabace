/*
 * Links the signed-in app user's account to a Google+ identity. onCreate shows a loading
 * animation, builds a Plus client and connects at once, and the connection callbacks drive the
 * rest of the flow. A failed connection that has a resolution opens the Google sign-in UI; its
 * result comes back in onActivityResult, which connects again, while mIntentInProgress and
 * mSignInClicked stop a second resolution from being stacked on the first. Once connected, the
 * profile id is sent in a signed POST. An ok reply stores a Google login flag and opens
 * MainActivity; any other ack value shows the server's message in a dialog.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleConnectActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that ties startResolutionForResult to onActivityResult; the value 0 is only
     * compared there.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity is on screen; onConnectionFailed ignores new failures
     * during that time.
     */
    private boolean mIntentInProgress;
    /**
     * Set when a sign-in starts and cleared on connect or when the user cancels the resolution;
     * only while it is set does a failure open the resolution UI.
     */
    private boolean mSignInClicked;
    /**
     * Last failure that had a resolution, kept for resolveSignInError; it is null until
     * onConnectionFailed stores one.
     */
    private ConnectionResult mConnectionResult;
    private String personPhotoUrl, gPlusid;
    private int fbFlag = 0, gpFlag = 0;
    private boolean isSendBuyDorlador = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);

        WebView webView = findViewById(R.id.webView);

        // The bundled loading animation plays in the WebView while the connect and the server call
        // run; the transparent background lets the layout show around it.
        webView.loadUrl("file:///android_asset/loading_ori.gif");
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both callback kinds are this activity, so each connect attempt ends in onConnected or
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // Sign-in starts as soon as the screen is created, with no user action.
        signInWithGplus();
    }

    /* Sign-in into google */
    private void signInWithGplus() {
        // mSignInClicked is set before connecting so that a failure from this attempt is resolved
        // instead of only stored.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // Relies on mConnectionResult having been set by onConnectionFailed. If the resolution
        // intent cannot be sent, the flag is cleared and a fresh connect may report a new failure.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A cancelled or failed resolution clears mSignInClicked, so the next failure is only
        // stored and the sign-in UI does not reopen in a loop.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            // Cleared on every result, success or not, so onConnectionFailed accepts the next
            // failure.
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Cleared so that a failure after a later suspension does not start the sign-in UI by
        // itself.
        mSignInClicked = false;
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure with no resolution shows the Play services error dialog and leaves the sign-in
        // state untouched.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        // Failures that arrive while a resolution is already showing are dropped.
        if (!mIntentInProgress) {
            mConnectionResult = result;
            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    private void signOutFromGplus() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /* get information from google account */
    private void getProfileInformation() {
        try {
            // A null person shows a toast and makes no server call.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                Person.Name _name = currentPerson.getName();
                String familyName = _name.getFamilyName();
                String name = _name.getGivenName();
                personPhotoUrl = currentPerson.getImage().getUrl();
                String personGooglePlusProfile = currentPerson.getUrl();
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                String personId = currentPerson.getId();
                String dob = currentPerson.getBirthday();
                String gender = null;
                // getGender value 1 maps to "female"; every other value, including an unknown one,
                // maps to "male".
                int gd = currentPerson.getGender();
                // gender code 1 is female
                if (gd == 1) {
                    gender = "female";
                } else {
                    gender = "male";
                }

                gPlusid = currentPerson.getId();
                // loginUser builds its request body from personId alone; the other arguments do
                // not reach the server.
                loginUser(personId, personName, name, familyName, email, gender, "", dob, 2);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information is null",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception here, such as a null name or image, is only printed, and the loading
            // screen stays up.
            e.printStackTrace();
        }
    }

    public void loginUser(String personId, String username, String firstName,
                          String lastName, String emailId, String gender, String city, String dob, int isLogTyp) {
        try {
            // The progress dialog opens before the request, and the response path, the failure
            // path and the outer catch each hide it.
            RetrofitClient.showProgressDialog(null, GoogleConnectActivity.this);
            UserData preference = new UserData(getApplicationContext());
            SharedPreferences sharedpreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);

            JsonObject data = new JsonObject();
            data.addProperty("gplus_id", personId);

            HashMap<String, Object> headParms = new HashMap<>();
            headParms.put("request_type", "app");
            headParms.put("appv", "1.1");
            // x_authorize is the stored user id, a colon, then a value UtilClass computes from the
            // endpoint, the JSON body string and the stored secret key; the body is serialised
            // from the same data object that is sent. A stored id of "42" gives "42:" followed by
            // that value, and a missing id or key falls back to "".
            String xAuthorize = preference.getKeyValue("user_id", "") + ":" + UtilClass.authorizeRequestHeader("https://api.voucherhub.example/user/connect/google", data.toString(), preference.getKeyValue("secret_key", ""));
            headParms.put("x_authorize", xAuthorize);

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.POSTResponseWithHeader("https://api.voucherhub.example/user/connect/google", headParms, data);
            // The call runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, so they can touch the UI.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            String jsonData = response.body().string();
                            JSONObject jsonResponse = new JSONObject(jsonData);

                            // getString throws if "ack" is absent; the catch below then shows
                            // "Something went wrong".
                            if(jsonResponse.getString("ack").equals("ok")) {
                                UserData userData = new UserData(getApplicationContext());
                                userData.setKeyValue("g_login_type", "1");
                                goBack();
                            } else {
                                // The dialog cannot be dismissed by touching outside it, and the
                                // activity stays open behind it.
                                ErrorDialog error = new ErrorDialog(GoogleConnectActivity.this, jsonResponse.getString("msg"));
                                error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                error.setCanceledOnTouchOutside(false);
                                error.show();
                            }
                        } else {
                            // A non-2xx reply shows its status, for example "Server Error : 500".
                            Toast.makeText(GoogleConnectActivity.this,"Server Error : "+response.code(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GoogleConnectActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures, such as no network, end in the no-internet dialog.
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(GoogleConnectActivity.this);
                }
            });


        } catch (Exception e) {
            // Catches errors raised while building or queuing the request, before any callback
            // runs.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(GoogleConnectActivity.this,"Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void goBack() {
        // MainActivity opens with menu 0, and finish removes this screen so Back does not return
        // to it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("menu", 0);
        startActivity(intent);
        finish();
    }

}
