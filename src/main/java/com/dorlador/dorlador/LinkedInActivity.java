/*
 * Two background threads drive the LinkedIn client library. The first gets a request token for the
 * callback address, then loads that token's authorization page in the web view on the main thread.
 * When the page navigates to the callback address, the WebViewClient catches it and passes the
 * oauth_verifier to getProfileInformation. On a second thread, that method trades the token and
 * verifier for an access token and the current user's profile. Back on the main thread, linkedInId
 * is set and loginUser posts the names, the id and the device id to sign-in.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;
import com.linkedin.platform.utils.Constants;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * LinkedIn counterpart of GoogleLoginActivity: LinkedIn's authorization page runs in the web view
 * and hands back to the callback address; then it signs in on the server with the LinkedIn id. An
 * account with a verified mobile is stored here and ends with result code 20; otherwise the keys
 * go back to SignInActivity, which asks for the mobile number.
 */
public class LinkedInActivity extends AppCompatActivity {
    /**
     * Used on both worker threads: first to get liToken, then to exchange liToken and the verifier
     * for an access token.
     */
    private LinkedInOAuthService oAuthService;
    /**
     * Builds the API client from the access token so that the current user's profile can be read.
     */
    private LinkedInApiClientFactory factory;
    /**
     * Written by the first worker thread before the authorization page loads, and read by the
     * second. The callback address is reached only from that page, so the token is set by the time
     * getProfileInformation uses it.
     */
    private LinkedInRequestToken liToken;
    private WebView webView;
    /**
     * Set on the main thread just before loginUser, which reads it for the request body and for
     * the RESULT_OK intent.
     */
    private String linkedInId;
    /**
     * Link flags from the last "ok" sign-in reply; they stay 0 until one arrives and are handed on
     * as strings, so 1 becomes "1".
     */
    private int fbFlag = 0, gpFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_in);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation to any address starting with the callback prefix is caught, and
                // returning true keeps the web view from loading it. Every other address,
                // including LinkedIn's own pages, loads as usual.
                if (url.startsWith(Constants.OAUTH_CALLBACK_URL)) {
                    // The verifier is read from the callback's query string; Uri.getQueryParameter
                    // yields null when that parameter is absent.
                    getProfileInformation(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });

        oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(Constants.LINKEDIN_CONSUMER_KEY, Constants.LINKEDIN_CONSUMER_SECRET, Constants.scopeParams);
        factory = LinkedInApiClientFactory.newInstance(Constants.LINKEDIN_CONSUMER_KEY, Constants.LINKEDIN_CONSUMER_SECRET);
        // Getting the request token does network I/O, so it runs off the main thread; the page
        // load is posted back with runOnUiThread because a WebView must be used from the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                liToken = oAuthService.getOAuthRequestToken(Constants.OAUTH_CALLBACK_URL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(liToken.getAuthorizationUrl());
                    }
                });
            }
        }).start();
    }

    /* get information from linkedin account */
    private void getProfileInformation(final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token exchange and the profile fetch both block on the network, which is why
                // they share this worker thread.
                LinkedInAccessToken accessToken = oAuthService.getOAuthAccessToken(liToken, verifier);
                final Person person = factory.createLinkedInApiClient(accessToken).getProfileForCurrentUser();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before loginUser is called, because loginUser reads the field rather
                        // than taking the id as an argument.
                        linkedInId = person.getId();
                        loginUser(person.getFirstName(), person.getLastName());
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the Facebook sign-in, only the names, the LinkedIn id and the device id are sent; no
     * e-mail or gender. The headers are unsigned, carrying only appv and request_type.
     */
    private void loginUser(String firstName, String lastName) {
        try {
            RetrofitClient.showProgressDialog(null, LinkedInActivity.this);

            JsonObject data = new JsonObject();
            data.addProperty("first_name", firstName);
            data.addProperty("last_name", lastName);
            data.addProperty("linkedin_id", linkedInId);
            data.addProperty("device_id", com.dorlador.util.Constants.getDeviceId(LinkedInActivity.this));

            HashMap<String, Object> headParms = new HashMap<>();
            headParms.put("appv", "1.1");
            headParms.put("request_type", "app");

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.POSTResponseWithHeader("https://api.voucherhub.example/sign-in", headParms, data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            JSONObject jsonResponse = new JSONObject(response.body().string());

                            if (jsonResponse.getString("ack").equals("ok")) {
                                // These keys are required, and getString or getInt throws into the
                                // catch below if any one is missing.
                                String user_id = jsonResponse.getString("user_uid");
                                String secret_key = jsonResponse.getString("secret_key");
                                int dorlador = jsonResponse.getInt("total_dorlador");
                                fbFlag = jsonResponse.getInt("fb_flag");
                                gpFlag = jsonResponse.getInt("gplus_flag");

                                // Only is_mverify equal to 1 stores the keys here; any other value
                                // returns them to the caller unstored, in a RESULT_OK intent.
                                if (jsonResponse.getInt("is_mverify") == 1) {
                                    saveUserData(user_id, secret_key, dorlador);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("user_id", user_id);
                                    intent.putExtra("secret_key", secret_key);
                                    intent.putExtra("total_dorlador", dorlador);
                                    intent.putExtra("fb_login_type", fbFlag + "");
                                    intent.putExtra("g_login_type", gpFlag + "");
                                    // The intent carries linkedin_id where the Facebook screen
                                    // passes fb_id; the other extras match it key for key.
                                    intent.putExtra("linkedin_id", linkedInId);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                // A refused sign-in shows the server's msg and keeps the web view
                                // screen open.
                                ErrorDialog error = new ErrorDialog(LinkedInActivity.this, jsonResponse.getString("msg"));
                                error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                error.setCanceledOnTouchOutside(false);
                                error.show();
                            }
                        } else {
                            // Non-2xx replies show the status only, for example "Server Error :
                            // 503".
                            Toast.makeText(LinkedInActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LinkedInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // Network failures show the no-internet dialog and leave the activity open.
                    RetrofitClient.showNoInternetDialog(LinkedInActivity.this);
                }
            });

        } catch (Exception e) {
            // Catches exceptions raised while building the request, such as from getDeviceId, and
            // hides the progress dialog.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(LinkedInActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The int balance is widened to float, so 150 is stored as "150.0". Result code 20 differs
     * from the RESULT_OK (-1) used when the mobile number is still unverified.
     */
    private void saveUserData(String user_id, String secret_key, float dorlador) {
        UserData userdata = new UserData(getApplicationContext());
        userdata.setKeyValue("user_id", user_id);
        userdata.setKeyValue("secret_key", secret_key);
        userdata.setKeyValue("total_dorlador", dorlador + "");
        userdata.setKeyValue("fb_login_type", fbFlag + "");
        userdata.setKeyValue("g_login_type", gpFlag + "");
        setResult(20, new Intent());
        finish();
    }
}
