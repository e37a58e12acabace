/*
 * A dialog that turns a chosen quantity into a purchase. The Redeem button multiplies the
 * denomination by the quantity and compares the total with the stored "total_dorlador". If the
 * balance covers it, redeemDorlador buys the vouchers outright. Otherwise buyDorlador creates a
 * payment order for the difference and starts PActivity with the order data and the product
 * details. Both paths read "user_id" and "secret_key" from UserData to sign the request. The
 * redeem path writes the new balance back, and the buy path writes the order ids.
 */
package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.RedeemQuantitySpinnerAdapter;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks how many vouchers of the chosen denomination to redeem. When the stored balance covers them
 * they are bought from it; otherwise the shortfall is paid for first and ThankYouActivity places
 * the redeem with the same "recharge_params".
 */
public class RedeemQuantityDialog extends Dialog {

    /**
     * The host activity. On the balance path it must also implement MyBrandsViewer.
     */
    private Activity activity;
    /**
     * The face value of a single voucher. It is used for the cost comparison and also sent as the
     * "denomination" string.
     */
    private int denominationAmount;
    private String brandUUID;
    private String cardImage;
    private String brandHash;
    private String type;
    /**
     * The same array feeds the spinner's adapter and is indexed by the selected position, so
     * position 0 means 1 and position 4 means 5.
     */
    private String[] redeemQuantity = {"1", "2", "3", "4", "5"};
    private Spinner redeemQuantitySpinner;
    private Button cancelButton;
    private Button redeemButton;

    public RedeemQuantityDialog(Activity activity, String brandId, int denominationAmount, String denominationUUID,
                                String brandUUID, String cardImage, String brandHash, String type) {
        super(activity);
        this.activity = activity;
        this.denominationAmount = denominationAmount;
        this.brandUUID = brandUUID;
        this.cardImage = cardImage;
        this.brandHash = brandHash;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeem_quantity_dialog_layout);
        initView();
        registerEvents();
    }

    private void initView() {
        redeemQuantitySpinner = findViewById(R.id.redeemQuantitySpinner);
        redeemQuantitySpinner.setAdapter(new RedeemQuantitySpinnerAdapter(activity, redeemQuantity));
        cancelButton = findViewById(R.id.cancelButton);
        redeemButton = findViewById(R.id.redeemButton);
    }

    private void registerEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and also fires any cancel listener the caller set.
                cancel();
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected position indexes back into redeemQuantity. For example, position 2
                // gives "3", which parses to 3.
                int quantity = Integer.parseInt(redeemQuantity[redeemQuantitySpinner.getSelectedItemPosition()]);
                // The balance is stored as text and may hold a fraction. The cast truncates it, so
                // "250.75" becomes 250. If the key is missing, "0" is used, and any non-zero cost
                // then goes to the buy path.
                int totalDorlador = (int) Double.parseDouble(new UserData(activity).getKeyValue("total_dorlador", "0"));
                // For example, a denomination of 500 and a quantity of 3 give a cost of 1500.
                int amount = denominationAmount * quantity;
                // Only the shortfall is bought, e.g. a balance of 100 and two vouchers of 300 give
                // an order of 500.
                if (amount <= totalDorlador) {
                    // A cost exactly equal to the balance, such as 1500 against 1500, takes this
                    // branch and buys nothing.
                    redeemDorlador(quantity);
                } else {
                    buyDorlador(amount - totalDorlador, quantity);
                }
            }
        });
    }

    /**
     * Spends the balance on the vouchers; the new balance replaces the stored one and the wallet
     * opens on My Brands.
     */
    private void redeemDorlador(int quantity) {
        try {
            RetrofitClient.showProgressDialog(null, activity);

            // The body holds the brand fields at the top level and a "products" array with a
            // single entry for this denomination.
            JsonObject mainJsonObject = new JsonObject();
            mainJsonObject.addProperty("brand_uid", brandUUID);
            mainJsonObject.addProperty("card_image", cardImage);

            JsonObject childJsonObject = new JsonObject();
            childJsonObject.addProperty("brandHash", brandHash);
            // Numbers are sent as strings, such as "500" and "3". These are the same texts that
            // buyDorlador puts into recharge_params.
            childJsonObject.addProperty("denomination", denominationAmount + "");
            childJsonObject.addProperty("productType", type);
            childJsonObject.addProperty("quantity", quantity + "");

            JsonArray mainJsonArray = new JsonArray();
            mainJsonArray.add(childJsonObject);
            mainJsonObject.add("products", mainJsonArray);

            UserData userData = new UserData(activity);
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            String url = "https://api.voucherhub.example/buy-brand-denomination";
            HashMap<String, Object> buy_brand_denomination_header = new HashMap<>();
            buy_brand_denomination_header.put("request_type", "app");
            buy_brand_denomination_header.put("appv", "1.1");
            // The x_authorize value is derived from this URL and the body's JSON text. The object
            // must not change after this line and before it is sent.
            buy_brand_denomination_header.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(url, mainJsonObject.toString(), secret_key));

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(url, buy_brand_denomination_header, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                // A non-2xx status only shows its code in a toast, and the dialog
                                // stays open.
                                if (response.isSuccessful()) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // optString returns "" for a missing key, so a reply without
                                    // "ack" goes to the else branch instead of throwing.
                                    if (jsonObject.optString("ack").equals("ok")) {
                                        // The balance is stored before the host is notified, so
                                        // the host's handler sees the new value. A missing key
                                        // would store "".
                                        new UserData(activity).setKeyValue("total_dorlador", jsonObject.optString("total_dorlador"));
                                        dismiss();
                                        ((MyBrandsViewer) activity).onRedeemDorlador();
                                    } else {
                                        // Any ack other than "ok" closes this dialog and shows the
                                        // server's msg in an InsufficientDorladorDialog.
                                        dismiss();
                                        InsufficientDorladorDialog insufficientDorladorDialog = new InsufficientDorladorDialog(activity, jsonObject.optString("msg"));
                                        insufficientDorladorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        insufficientDorladorDialog.setCanceledOnTouchOutside(false);
                                        insufficientDorladorDialog.show();
                                    }
                                } else {
                                    Toast.makeText(activity, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            // onFailure means no HTTP reply came back, so the shared no-internet
                            // dialog is shown.
                            RetrofitClient.showNoInternetDialog(activity);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders the missing amount and opens the payment screen with txt_flag "redeem".
     */
    private void buyDorlador(final int dorladorAmount, final int quantity) {
        try {
            RetrofitClient.showProgressDialog(null, activity);

            JsonObject mainJsonObject = new JsonObject();
            // Every value here is fixed except dorlador_amount. That is the shortfall, not the
            // full cost, so in the class comment's example the order is for 500.
            mainJsonObject.addProperty("flag", 1);
            mainJsonObject.addProperty("dorlador_amount", dorladorAmount);
            mainJsonObject.addProperty("mode_of_payment", 1);
            mainJsonObject.addProperty("dorlador_color", 2);
            mainJsonObject.addProperty("dorlador_msg_type", 0);
            mainJsonObject.addProperty("dorlador_for", "redeem");
            mainJsonObject.addProperty("comments", "");

            UserData userData = new UserData(activity);
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            String url = "https://api.voucherhub.example/send-dorlador-payment";
            HashMap<String, Object> send_dorlador_payment_header = new HashMap<>();
            send_dorlador_payment_header.put("request_type", "app");
            send_dorlador_payment_header.put("appv", "1.1");
            send_dorlador_payment_header.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(url, mainJsonObject.toString(), secret_key));

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(url, send_dorlador_payment_header, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                if (response.isSuccessful()) {
                                    // The body can be read only once, so it is kept in res, parsed
                                    // from there, and also handed to PDataClass whole.
                                    String res = response.body().string();
                                    UserData userData = new UserData(activity);
                                    // The reply must contain a "dorlador_order_id" object. Inside
                                    // it, getString throws on a missing email, mobile, uid or
                                    // first name, while the two ids use optString and fall back to
                                    // "".
                                    JSONObject orderIdObject = new JSONObject(res).getJSONObject("dorlador_order_id");

                                    PDataClass pdc = new PDataClass();
                                    pdc.setEmail(orderIdObject.getString("to_user_email"));
                                    pdc.setPmob(orderIdObject.getString("mobile_no"));
                                    pdc.setDorlador_amount(dorladorAmount + "");
                                    pdc.setDorlador_id(orderIdObject.optString("dorlador_id"));
                                    pdc.setDorlador_order_id(orderIdObject.optString("dorlador_order_id"));
                                    pdc.setPuid(orderIdObject.getString("from_user_uid"));
                                    pdc.setTxt_flag("redeem");
                                    // This is the balance from before the payment, because nothing
                                    // in this path updates it.
                                    pdc.setTotal_dorlador(userData.getKeyValue("total_dorlador", "0"));
                                    pdc.setResponse(res);
                                    pdc.setFirst_name(orderIdObject.getString("first_name"));

                                    // The two ids are saved in UserData so that they outlive this
                                    // dialog and the intent.
                                    userData.setKeyValue("payu_txnid", pdc.getDorlador_id());
                                    userData.setKeyValue("payu_dorlador_orderid", pdc.getDorlador_order_id());

                                    // Read back by ThankYouActivity.callToRedeemApi after the payment.
                                    HashMap<String, String> recharge_params = new HashMap<String, String>();
                                    // The keys match the JSON property names that redeemDorlador
                                    // sends, so the deferred redeem can rebuild the same body.
                                    recharge_params.put("brand_uid", brandUUID);
                                    recharge_params.put("card_image", cardImage);
                                    recharge_params.put("brandHash", brandHash);
                                    recharge_params.put("denomination", denominationAmount + "");
                                    recharge_params.put("productType", type);
                                    recharge_params.put("quantity", quantity + "");

                                    Intent intent = new Intent(activity, PActivity.class);
                                    intent.putExtra("PData", pdc);
                                    // HashMap is Serializable, so it travels in the intent as a
                                    // single extra.
                                    intent.putExtra("recharge_params", recharge_params);
                                    // The dialog is dismissed before the next screen starts, so it
                                    // does not stay attached to the host behind PActivity.
                                    dismiss();
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(activity);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A callback the host activity implements. It is called after a successful balance redeem,
     * once the new balance is stored and the dialog is dismissed.
     */
    public interface MyBrandsViewer {
        void onRedeemDorlador();
    }
}
