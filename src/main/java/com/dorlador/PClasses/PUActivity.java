/*
 * Runs a PayU payment for the order in the "PData" extra, after first asking the app's server for
 * the payment hashes. onCreate calls getPU_Server_Hash, which posts the order id and a debug flag
 * through Retrofit with signed headers. On a successful reply without an error flag, Gson maps the
 * "result" object into PHash and passes it to doPayment. doPayment copies the PHash values into
 * PayU's PaymentParams, PayuConfig and PayuHashes and opens PayUBaseActivity for request code 100.
 * onActivityResult goes to ThankYouActivity when result data comes back; otherwise it shows a
 * cancel toast and goes back.
 */
package com.dorlador.PClasses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.util.CommonMethods;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PUActivity extends AppCompatActivity {
    private final String product_info = "MySwych";
    private Gson gson;
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    private PDataClass pDataClass;
    /**
     * onCreate sets this to "N" and sends it as is_debug. The PayU environment is then chosen from
     * the is_debug value in the server's reply, not from this field.
     */
    private String isDebug;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_tm);
        // This is set before any other PayU object is built later in doPayment.
        Payu.setInstance(this);
        pDataClass = getIntent().getParcelableExtra("PData");
        if (pDataClass == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        gson = new Gson();
        isDebug = "N";
        // The request is asynchronous, so this screen stays on its layout until the reply arrives.
        getPU_Server_Hash(pDataClass.getDorlador_id(), isDebug);
    }

    private void getPU_Server_Hash(final String dorlador_id, final String is_debug) {
        try {
            UserData userData = new UserData(this);
            // Both lookups fall back to "1" when nothing is stored under the key.
            final String userid = userData.getKeyValue("user_id", "1");
            final String secretKey = userData.getKeyValue("secret_key", "1");
            Map<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("Connection", "close");
            // The header value is the user id, a colon, and the signature that
            // UtilClass.authorizeRequestHeader computes for the hash endpoint with a null body and
            // the stored secret key. For example, user id 42 gives "42:" followed by that
            // signature.
            headers.put("x_authorize", userid + ":" + UtilClass.authorizeRequestHeader("https://api.vouchers.example/payu/generate-hash", null, secretKey));
            Map<String, Object> postData = new HashMap<>();
            postData.put("dorlador_id", dorlador_id);
            postData.put("is_debug", is_debug);
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiInterface.GET_PAYU_HASH(headers, postData);
            // Retrofit on Android delivers these callbacks on the main thread, so they can show
            // dialogs and start activities.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // string() consumes the body, so it can be read only once.
                            String valueResponse = response.body().string();
                            if (valueResponse != null) {
                                JSONObject jsonObject = new JSONObject(valueResponse);
                                // getBoolean throws if "error" is missing, and the catch below
                                // then shows "Error Occurred".
                                if (!jsonObject.getBoolean("error")) {
                                    // The "result" object is serialized back to text so that Gson
                                    // can map it into PHash by field name.
                                    String serverHash = jsonObject.getJSONObject("result").toString();
                                    PHash pHash = gson.fromJson(serverHash, PHash.class);
                                    doPayment(pHash);
                                } else {
                                    CommonMethods.errorDialogDisplay(jsonObject.getString("message"), PUActivity.this, true);
                                }
                            } else
                                CommonMethods.errorDialogDisplay(response.body().string(), PUActivity.this, true);
                        } else
                            CommonMethods.errorDialogDisplay(response.errorBody().string(), PUActivity.this, true);
                    } catch (Exception e) {
                        // Any JSON, IO or missing-key failure while handling the reply ends up
                        // here.
                        e.printStackTrace();
                        CommonMethods.errorDialogDisplay( "Error Occurred", PUActivity.this, true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // onFailure covers transport failures such as no connection, where no HTTP
                    // reply was received.
                    t.printStackTrace();
                    CommonMethods.errorDialogDisplay("Server Error", PUActivity.this, true);
                }
            });
        } catch (Exception e) {
            // This outer catch covers only failures while setting up the request; failures in the
            // reply are handled inside the callbacks.
            e.printStackTrace();
            CommonMethods.errorDialogDisplay("Network Error!\n\nPlease check your internet connection and try again", PUActivity.this, true);
        }
    }

    private void doPayment(PHash pHash) {
        int productionEnv;
        // The server's is_debug decides the environment: true gives 2 and false gives 0.
        if (pHash.isIs_debug()) {
            productionEnv = 2;
        } else {
            productionEnv = 0;
        }
        mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(pHash.getKey());
        mPaymentParams.setAmount(pHash.getAmount());
        mPaymentParams.setProductInfo(pHash.getProductinfo());
        mPaymentParams.setFirstName(pHash.getFirstname());
        mPaymentParams.setEmail(pHash.getEmail());
        // The phone number comes from the order passed in, while the other payer fields come from
        // the server reply.
        mPaymentParams.setPhone(pDataClass.getPmob());
        mPaymentParams.setTxnId(pHash.getTxnid());
        mPaymentParams.setSurl(pHash.getSurl());
        mPaymentParams.setFurl(pHash.getFurl());

        mPaymentParams.setUdf1(pHash.getUdf1());
        mPaymentParams.setUdf2(pHash.getUdf2());
        mPaymentParams.setUdf3(pHash.getUdf3());
        mPaymentParams.setUdf4(pHash.getUdf4());
        mPaymentParams.setUdf5(pHash.getUdf5());
        // var1 is used as the user credentials and also decides below whether the saved-card
        // hashes are set.
        mPaymentParams.setUserCredentials(pHash.getVar1());
        //Object that stores the Payu configuration
        payuConfig = new PayuConfig();
        payuConfig.setEnvironment(productionEnv);

        PayuHashes hashes = new PayuHashes();
        hashes.setPaymentHash(pHash.getPayment_hash());

        // various hashes to be used to fetch payment options (Store card hashes), delete card
        hashes.setPaymentRelatedDetailsForMobileSdkHash(pHash.getPayment_related_details_for_mobile_sdk());
        hashes.setVasForMobileSdkHash(pHash.getVas_for_mobile_sdk_hash());
        //For Saved cards
        if (pHash.getVar1() != null && (!pHash.getVar1().isEmpty()) && (!pHash.getVar1().equalsIgnoreCase(""))) {
            hashes.setStoredCardsHash(pHash.getGet_user_cards());
            hashes.setSaveCardHash(pHash.getSave_user_card());
            hashes.setDeleteCardHash(pHash.getDelete_user_card());
            hashes.setEditCardHash(pHash.getEdit_user_card());
        }

        Intent intent = new Intent(this, PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", hashes);
        // Request code 100 is the one that onActivityResult checks for.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any non-null data leads to the thank-you screen, whatever resultCode was returned.
            if (data != null) {
                Intent intent = new Intent(this, ThankYouActivity.class);
                intent.putExtra("txt_flag", pDataClass.getTxt_flag());
                intent.putExtra("recharge_params",getIntent().getSerializableExtra("recharge_params"));
                // NEW_TASK together with CLEAR_TASK clears the current task, so Back cannot return
                // to the payment screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.transaction_cancelled), Toast.LENGTH_LONG).show();
                // When no data comes back, the user sees the cancel message and is returned to the
                // previous screen.
                onBackPressed();
            }
        }
    }
}
