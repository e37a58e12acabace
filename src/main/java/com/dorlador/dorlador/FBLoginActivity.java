/*
 * Runs the Facebook login with the public_profile and email permissions at creation. It then asks
 * the Graph API for the user's id, names, e-mail and gender, and posts them with the device id to
 * the sign-in endpoint. Control runs from onCreate to the Facebook callback, to
 * getProfileInformation, to loginUser, and ends either in saveUserData or in a RESULT_OK intent
 * carrying the keys. fbId is set in the Graph callback and read both by loginUser and by the
 * result intent. fbFlag and gpFlag are taken from the reply before either branch reads them. A
 * cancel or an SDK error finishes with no result set, so the caller receives RESULT_CANCELED.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;

import java.util.Arrays;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Facebook counterpart of GoogleLoginActivity: signs in on the server with the Facebook id. An
 * account with a verified mobile is stored here and ends with result code 20; otherwise the keys
 * go back to SignInActivity, which asks for the mobile number.
 */
public class FBLoginActivity extends AppCompatActivity {
    /**
     * Created before the login starts; onActivityResult hands every result to it so that the
     * callback registered in onCreate fires.
     */
    private CallbackManager callbackManager;
    /**
     * The Facebook id from the Graph reply. It is set before loginUser runs, because the request
     * body and the RESULT_OK intent both read it.
     */
    private String fbId;
    /**
     * Link flags from the last "ok" sign-in reply; they stay 0 until one arrives. They are passed
     * on or stored as strings, so 1 becomes "1".
     */
    private int fbFlag = 0, gpFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_login);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login does not sign in yet; the profile is fetched first with the
                // new access token.
                getProfileInformation(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FBLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // email is requested along with public_profile because loginUser sends it to the server as
        // email_id.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback registered in onCreate never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /* get information from facebook account */
    private void getProfileInformation(AccessToken accessToken) {
        // A "me" request returns the profile of the user who owns accessToken; executeAsync below
        // sends it without blocking onCreate's caller.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // optString gives "" for an absent field, so a profile without e-mail or gender
                // still signs in, with empty strings for those fields.
                fbId = object.optString("id");
                loginUser(object.optString("first_name"), object.optString("last_name"), object.optString("email"), object.optString("gender"));
            }
        });
        Bundle parameters = new Bundle();
        // Only these five fields are requested, and their names must match the keys read in
        // onCompleted.
        parameters.putString("fields", "id,first_name,last_name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the profile, fbId and the device id to sign-in. The headers carry only appv and
     * request_type, with no x_authorize, because no stored user keys are read here.
     */
    private void loginUser(String firstName, String lastName, String emailId, String gender) {
        try {
            RetrofitClient.showProgressDialog(null, FBLoginActivity.this);

            JsonObject data = new JsonObject();
            data.addProperty("email_id", emailId);
            data.addProperty("first_name", firstName);
            data.addProperty("last_name", lastName);
            data.addProperty("gender", gender);
            data.addProperty("fb_id", fbId);
            data.addProperty("device_id", Constants.getDeviceId(FBLoginActivity.this));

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
                            // Any 2xx reply is parsed as JSON; a body that is not JSON throws and
                            // ends in the "Something went wrong" toast.
                            JSONObject jsonResponse = new JSONObject(response.body().string());

                            if (jsonResponse.getString("ack").equals("ok")) {
                                // Each of these keys is required: getString and getInt throw when
                                // one is missing, which sends an "ok" reply to the catch below.
                                String user_id = jsonResponse.getString("user_uid");
                                String secret_key = jsonResponse.getString("secret_key");
                                int dorlador = jsonResponse.getInt("total_dorlador");
                                fbFlag = jsonResponse.getInt("fb_flag");
                                gpFlag = jsonResponse.getInt("gplus_flag");

                                // Only the value 1 stores the keys on the device here. 0 or any
                                // other value hands them back to the caller unstored, in the
                                // RESULT_OK intent.
                                if (jsonResponse.getInt("is_mverify") == 1) {
                                    saveUserData(user_id, secret_key, dorlador);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("user_id", user_id);
                                    intent.putExtra("secret_key", secret_key);
                                    intent.putExtra("total_dorlador", dorlador);
                                    // The flags are sent as strings, the same form saveUserData
                                    // writes, so the caller can store them unchanged.
                                    intent.putExtra("fb_login_type", fbFlag + "");
                                    intent.putExtra("g_login_type", gpFlag + "");
                                    intent.putExtra("fb_id", fbId);
                                    setResult(RESULT_OK, intent);
                                    // The Facebook session is logged out on both success paths
                                    // before finishing, so the next login starts a fresh session.
                                    LoginManager.getInstance().logOut();
                                    finish();
                                }
                            } else {
                                // A refused sign-in shows the server's msg, and the activity stays
                                // open behind the dialog.
                                ErrorDialog error = new ErrorDialog(FBLoginActivity.this, jsonResponse.getString("msg"));
                                error.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                error.setCanceledOnTouchOutside(false);
                                error.show();
                            }
                        } else {
                            // Non-2xx replies show only the status code, for example "Server Error
                            // : 404".
                            Toast.makeText(FBLoginActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FBLoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // Network failures show the no-internet dialog and keep the activity open.
                    RetrofitClient.showNoInternetDialog(FBLoginActivity.this);
                }
            });

        } catch (Exception e) {
            // Handles exceptions raised while building the request, such as from
            // Constants.getDeviceId, and hides the dialog that was just shown.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(FBLoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The int balance is widened to float, so it is stored with a decimal part: 150 becomes
     * "150.0". Result code 20 is distinct from RESULT_OK (-1), which the unverified path uses, so
     * the two outcomes can be told apart.
     */
    private void saveUserData(String user_id, String secret_key, float dorlador) {
        UserData userdata = new UserData(getApplicationContext());
        userdata.setKeyValue("user_id", user_id);
        userdata.setKeyValue("secret_key", secret_key);
        userdata.setKeyValue("total_dorlador", dorlador + "");
        userdata.setKeyValue("fb_login_type", fbFlag + "");
        userdata.setKeyValue("g_login_type", gpFlag + "");
        setResult(20, new Intent());
        LoginManager.getInstance().logOut();
        finish();
    }
}
