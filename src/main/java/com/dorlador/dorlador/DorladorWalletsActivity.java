/*
 * A screen with no input of its own. onCreate reads the order id, puid and txt_flag from the
 * intent and starts the wallet payment at once. On an "ok" ack it stores the returned balance and
 * replaces the whole task with ThankYouActivity, forwarding txt_flag. Every failure path, whether
 * a server msg, an HTTP code, a parse error or a network error, goes through
 * CommonMethods.errorDialogDisplay with the same true argument.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.util.CommonMethods;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays the order dorlador_id from the wallet balance, then shows the result screen for txt_flag.
 */
public class DorladorWalletsActivity extends AppCompatActivity {

    /**
     * txt_flag is not used here. It is kept only to pass on unchanged to ThankYouActivity.
     */
    private String txtFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorlador_wallets);
        txtFlag = getIntent().getStringExtra("txt_flag");
        // getStringExtra returns null for a missing extra, and that null is passed straight into
        // the request.
        payUsingDorladorWallet(getIntent().getStringExtra("dorlador_id"), getIntent().getStringExtra("puid"));
    }

    private void payUsingDorladorWallet(String dorladorId, String puid) {
        try {
            RetrofitClient.showProgressDialog(null, DorladorWalletsActivity.this);
            UserData userData = new UserData(DorladorWalletsActivity.this);
            String userId = userData.getKeyValue("user_id", "1");
            // The fallback "1" is used as given when a key has never been stored.
            String secretKey = userData.getKeyValue("secret_key", "1");

            String url = "https://api.voucherhub.example/dorlador-wallet-payment";
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // Form fields are not part of the signature, which covers the URL alone.
            headers.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader(url, null, secretKey));

            // The order ids travel as arguments of this interface method rather than in a JSON
            // body.
            Call<ResponseBody> call = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .buyUsingDorladorWallet(dorladorId, puid, url, headers);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // getString throws on a missing "ack" or "total_dorlador", which lands
                            // in the catch below.
                            if (jsonObject.getString("ack").equals("ok")) {
                                // The new balance is stored before ThankYouActivity starts, so
                                // that screen and later ones read the updated value.
                                new UserData(DorladorWalletsActivity.this).setKeyValue("total_dorlador", jsonObject.getString("total_dorlador"));
                                Intent intent = new Intent(DorladorWalletsActivity.this, ThankYouActivity.class);
                                intent.putExtra("txt_flag", txtFlag);
                                // CLEAR_TASK, used together with NEW_TASK, removes the task's
                                // existing activities, so pressing back from ThankYouActivity
                                // cannot return to the payment screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // A non-ok ack shows the server's msg. The same helper and
                                // arguments are used for every error below.
                                CommonMethods.errorDialogDisplay(jsonObject.getString("msg"), DorladorWalletsActivity.this, true);
                            }
                        } else {
                            CommonMethods.errorDialogDisplay("Server Error : " + response.code(), DorladorWalletsActivity.this, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethods.errorDialogDisplay("Something went wrong", DorladorWalletsActivity.this, true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // onFailure means no HTTP reply came back, so a connection message is shown
                    // instead of a server one.
                    CommonMethods.errorDialogDisplay("Please check your Internet Connection", DorladorWalletsActivity.this, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            CommonMethods.errorDialogDisplay("Something went wrong", DorladorWalletsActivity.this, true);
        }
    }
}
