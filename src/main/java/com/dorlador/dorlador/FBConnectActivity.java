/*
 * Opens the Facebook login as soon as the screen is created, asking only for the public profile,
 * then sends the returned Facebook user id to the server's connect endpoint. The request is
 * authorized with the stored user id and secret key. The login result comes back through
 * onActivityResult into callbackManager, which dispatches to the registered callback. Success
 * leads to connectUser, while cancel or error leads to goBack. An "ok" reply sets the stored
 * fb_login_type to "1", logs out of the Facebook session and reopens MainActivity; any other reply
 * shows the server message and leaves this screen open.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.Arrays;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Facebook counterpart of GoogleConnectActivity: links the signed-in account with the Facebook
 * account, then reopens MainActivity, which the settings dialog finished.
 */
public class FBConnectActivity extends AppCompatActivity {
    /**
     * Created in onCreate before the login starts. onActivityResult forwards every activity result
     * to it, so it has to exist before the login result arrives.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_login);

        callbackManager = CallbackManager.Factory.create();
        // The callback is registered before logInWithReadPermissions is called, so the result of
        // that login already has a listener.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the user id of the access token is sent; no profile request is made on this
                // path.
                connectUser(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                // A cancelled login leaves the link unchanged and returns straight to a fresh
                // MainActivity.
                goBack();
            }

            @Override
            public void onError(FacebookException error) {
                // The SDK's own error text is shown before leaving, so the user still sees why the
                // link failed.
                Toast.makeText(FBConnectActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                goBack();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback above would never run, and the screen would
        // stay open with no outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a body holding only fb_id. It shows a progress dialog first, and every outcome below
     * hides it again.
     */
    private void connectUser(String fbId) {
        try {
            RetrofitClient.showProgressDialog(null, FBConnectActivity.this);
            UserData preference = new UserData(getApplicationContext());

            JsonObject data = new JsonObject();
            data.addProperty("fb_id", fbId);

            HashMap<String, Object> headParms = new HashMap<>();
            headParms.put("request_type", "app");
            headParms.put("appv", "1.1");
            // x_authorize is the stored user_id, a colon, then UtilClass.authorizeRequestHeader
            // over the same URL, the body's JSON text and the stored secret_key. The body is
            // complete before this line so that the value covers exactly the text that is sent.
            String xAuthorize = preference.getKeyValue("user_id", "") + ":" + UtilClass.authorizeRequestHeader("https://api.voucherhub.example/user/connect/facebook", data.toString(), preference.getKeyValue("secret_key", ""));
            headParms.put("x_authorize", xAuthorize);

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.POSTResponseWithHeader("https://api.voucherhub.example/user/connect/facebook", headParms, data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Hidden before any parsing, so the dialog goes away even when the body cannot
                    // be read.
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            JSONObject jsonResponse = new JSONObject(response.body().string());

                            // A reply without an "ack" key throws JSONException, which lands in
                            // the catch below as "Something went wrong".
                            if (jsonResponse.getString("ack").equals("ok")) {
                                // The link is recorded locally first; logOut then clears the
                                // Facebook SDK session, so only the server and this flag keep the
                                // link.
                                new UserData(getApplicationContext()).setKeyValue("fb_login_type", "1");
                                LoginManager.getInstance().logOut();
                                goBack();
                            } else {
                                // A refused link shows the server's msg and keeps this screen
                                // open; goBack is not called on this path.
                                ErrorDialog error = new ErrorDialog(FBConnectActivity.this, jsonResponse.getString("msg"));
                                error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                error.setCanceledOnTouchOutside(false);
                                error.show();
                            }
                        } else {
                            // For a non-2xx reply only the HTTP status is shown, for example
                            // "Server Error : 500", and the screen stays open.
                            Toast.makeText(FBConnectActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FBConnectActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // Network failures or failures to read the call end in the no-internet dialog
                    // rather than a toast.
                    RetrofitClient.showNoInternetDialog(FBConnectActivity.this);
                }
            });

        } catch (Exception e) {
            // Handles failures while building the request, before any callback exists, so the
            // progress dialog is hidden here too.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(FBConnectActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Starts a new MainActivity with the extra menu set to 0, then finishes this activity so that
     * Back does not return to it.
     */
    private void goBack() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("menu", 0);
        startActivity(intent);
        finish();
    }
}
