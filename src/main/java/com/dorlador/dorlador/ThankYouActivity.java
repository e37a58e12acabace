/*
 * Shows the result screen after a buy, send, recharge or redeem. onCreate picks one of three
 * panels (success, fail, recharge/redeem result). With the "recharge_flag" extra set to
 * "from_balance" it shows the caller's message straight away. Otherwise
 * getDorladorOrderDetailsData sends a signed GET for the stored order; for recharge and redeem it
 * then chains a signed POST to the buy endpoint. The "txt_flag" extra, kept in txtFlag, is read by
 * every handler to pick texts, share messages and navigation targets. Every exit starts
 * MainActivity with a "fragment_type" extra and finishes this screen.
 */
package com.dorlador.dorlador;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.share.widget.GameRequestDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.RateUsDialog;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThankYouActivity extends AppCompatActivity {

    /**
     * Filled from UserData inside getDorladorOrderDetailsData; they are only valid after that call
     * has started.
     */
    private String userUUID;
    private String secretKey;
    /**
     * Built as the fixed order path plus dorladorOrderId. The request signature is computed over
     * this exact string.
     */
    private String orderDetailsUrl;
    private String dorladorOrderId;
    private ImageView whatsappImageView,facebookImageView,twitterImageView;
    private String userName;
    private TextView dorladorAmountTextView,transactionIdTextView,boughtSentTextView,rechargeAnotherButton,rechargeSuccessTextView;
    private RelativeLayout successRelativeLayout,failRelativeLayout,rechargeRelativeLayout;
    private Button buyAnotherButton,tryAgainButton;
    private ImageView shareDorladorImageView;
    /**
     * Holds the "txt_flag" extra. This class compares it against "buy", "sell", "recharge" and
     * "redeem"; the final else of each handler takes whatever is left over.
     */
    private String txtFlag;
    /**
     * True when the system restores this activity from saved state. The async order callback reads
     * it so that the chained recharge or redeem POST is not sent again on a restored screen.
     */
    private boolean isRecreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        // savedInstanceState is non-null only when the activity is being restored, for example
        // after a configuration change, so the flag must be captured here in onCreate.
        isRecreated = savedInstanceState != null;
        requestDialog = new GameRequestDialog(ThankYouActivity.this);
        setStatusBarColor();
        // initView must run before setButtonTitle and registerEvents, because both dereference the
        // view fields it fills.
        initView();
        setButtonTitle();

        // The balance path never queries the server. It only shows the recharge panel with
        // whatever text the caller passed in the "message" extra.
        if (getIntent().getStringExtra("recharge_flag") != null &&
                getIntent().getStringExtra("recharge_flag").equals("from_balance")){
            rechargeRelativeLayout.setVisibility(View.VISIBLE);
            successRelativeLayout.setVisibility(View.GONE);
            failRelativeLayout.setVisibility(View.GONE);
            rechargeSuccessTextView.setText(getIntent().getStringExtra("message"));
            // Only the exact text "Recharge Successful" opens the rate-us dialog. A message such
            // as "Recharge Fail" is displayed without it.
            if (getIntent().getStringExtra("message") != null &&
                    getIntent().getStringExtra("message").equals("Recharge Successful")){
                openRateUsDialog();
            }
        } else{
            // All other entries depend on the order id stored under "payu_dorlador_orderid" in
            // UserData, which is read inside this call.
            getDorladorOrderDetailsData();
        }
        // The button listeners are attached on both paths. The three share icons get listeners
        // only later, inside the successful order callback.
        registerEvents();

    }

    /**
     * Sets the labels from the flag: "buy" gives "Buy Another" and " is Bought", and "sell" gives
     * "Send Another" and " is Sent". Recharge and redeem have no branch here, so they keep the
     * layout's own texts.
     */
    private void setButtonTitle() {
        txtFlag = getIntent().getStringExtra("txt_flag");
        if (txtFlag.equals("buy")){
            buyAnotherButton.setText("Buy Another");
            boughtSentTextView.setText(" is Bought");
        } else if (txtFlag.equals("sell")){
            buyAnotherButton.setText("Send Another");
            boughtSentTextView.setText(" is Sent");
        }
    }

    /**
     * Window.setStatusBarColor exists only from Lollipop (API 21), so older devices keep the
     * default bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to draw the colour
     * at all.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.status_bar_color));
        }
    }

    /**
     * Shows the progress dialog, signs and enqueues a GET for the order, and handles the result
     * asynchronously. The dialog is closed on every exit path: at the top of onResponse, in
     * onFailure, and in the outer catch for errors raised while building the request.
     */
    private void getDorladorOrderDetailsData() {
        try {
            RetrofitClient.showProgressDialog(null,ThankYouActivity.this);
            //get user saved data
            UserData userData = new UserData(ThankYouActivity.this);
            userUUID = userData.getKeyValue("user_id","1");
            secretKey = userData.getKeyValue("secret_key","1");
            dorladorOrderId = userData.getKeyValue("payu_dorlador_orderid","1");
            userName = userData.getKeyValue("user_fname","");

            //set orderDetailsUrl
            orderDetailsUrl = "https://api.voucherhub.example/dorlador-order/"+dorladorOrderId;
            //authorization request headers
            HashMap<String, Object> authorizeHeaderParams = new HashMap<>();
            // The x_authorize header is "userUUID:signature". The signature comes from the final
            // URL, a null body because this is a GET, and the user's secret key, so the URL has to
            // be complete before this line.
            authorizeHeaderParams.put("x_authorize", userUUID+":"+UtilClass.authorizeRequestHeader(orderDetailsUrl,null,secretKey));
            authorizeHeaderParams.put("request_type","app");
            authorizeHeaderParams.put("appv","1.1");

            Call<ResponseBody> call = RetrofitClient.getRetrofitInstance()
                    .create(Rest_API_Interface.class)
                    .GETResponseWithHeader(orderDetailsUrl, authorizeHeaderParams);

            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // the callbacks on the main thread. That is why the callbacks below can change views
            // directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hiding the dialog before any branch guarantees it is closed whether the
                    // result is success, status failure, a server error or a parse exception.
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            //convert string into json object
                            String playload = response.body().string();
                            JSONObject jsonObject = new JSONObject(playload);
                            //if dorlador is successful
                            int status = jsonObject.getInt("status");
                            // Status 1 is the only value treated as a delivered dorlador; any other
                            // status falls to the per-flow failure views below, keyed on txtFlag
                            // rather than on anything in the response.
                            if (status == 1){
                                successRelativeLayout.setVisibility(View.VISIBLE);
                                failRelativeLayout.setVisibility(View.GONE);
                                rechargeRelativeLayout.setVisibility(View.GONE);

                                //these fields must be present; a missing one fails the whole response
                                jsonObject.getString("dorlador_img");
                                //get amount
                                final String dorlador_amt_txt_share = jsonObject.getString("dorlador_amount");

                                jsonObject.getString("dorlador_expiry_date");

                                jsonObject.getString("to_user_name");

                                jsonObject.getInt("send_buy_flag");

                                //get dorlador code
                                final String dorlador_code_txt_share = jsonObject.getString("dorlador_code");

                                // Read as an int and shown as the transaction ID further down. A
                                // missing or non-numeric value throws into the catch below.
                                final int dorladorId = jsonObject.getInt("dorlador_id");

                                // from_user_mobile is optional. Checking has() first stops its
                                // absence from failing the response, unlike the fields read
                                // unconditionally above.
                                if (jsonObject.has("from_user_mobile")){
                                    jsonObject.getString("from_user_mobile");
                                }

                                // The share listeners capture the amount and code as final locals,
                                // but read txtFlag and userName when clicked. For example, amount
                                // "500" and code "ABC" produce a message containing "INR 500 from
                                // <userName> ... Code is ABC".
                                whatsappImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_SEND with text/plain and no target package, so
                                        // the system picks the receiving app. The icon itself does
                                        // not restrict the destination.
                                        Intent whatsappIntent = new Intent();
                                        whatsappIntent.setAction(Intent.ACTION_SEND);
                                        // "buy" shares a generic promotional line; every other
                                        // flag shares the recipient message carrying the amount,
                                        // sender name and the dorlador code itself.
                                        if (txtFlag.equals("buy")) {
                                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "I just used Swych, a Digital Gift Card which provides the recipient with a vast choice of brands for redemption. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        } else{
                                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "You have received a Swych Gift Card of INR "+dorlador_amt_txt_share+" from "+ userName +" and your Swych Code is "+dorlador_code_txt_share+". To redeem your Gift Card please download Swych app from Google play. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        }
                                        whatsappIntent.setType("text/plain");
                                        startActivity(whatsappIntent);
                                    }
                                });

                                // Builds the same intent and texts as the first icon. Any change
                                // to the share message must be made in all three listeners.
                                facebookImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent facebookIntent = new Intent();
                                        facebookIntent.setAction(Intent.ACTION_SEND);
                                        if (txtFlag.equals("buy")) {
                                            facebookIntent.putExtra(Intent.EXTRA_TEXT, "I just used Swych, a Digital Gift Card which provides the recipient with a vast choice of brands for redemption. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        } else{
                                            facebookIntent.putExtra(Intent.EXTRA_TEXT, "You have received a Swych Gift Card of INR "+dorlador_amt_txt_share+" from "+ userName +" and your Swych Code is "+dorlador_code_txt_share+". To redeem your Gift Card please download Swych app from Google play. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        }
                                        facebookIntent.setType("text/plain");
                                        startActivity(facebookIntent);
                                    }
                                });

                                // Third copy of the same share intent; it differs from the other
                                // two only in the view it is attached to.
                                twitterImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent twitterIntent = new Intent();
                                        twitterIntent.setAction(Intent.ACTION_SEND);
                                        if (txtFlag.equals("buy")) {
                                            twitterIntent.putExtra(Intent.EXTRA_TEXT, "I just used Swych, a Digital Gift Card which provides the recipient with a vast choice of brands for redemption. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        } else{
                                            twitterIntent.putExtra(Intent.EXTRA_TEXT, "You have received a Swych Gift Card of INR "+dorlador_amt_txt_share+" from "+ userName +" and your Swych Code is "+dorlador_code_txt_share+". To redeem your Gift Card please download Swych app from Google play. https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                                        }
                                        twitterIntent.setType("text/plain");
                                        startActivity(twitterIntent);
                                    }
                                });
                                // dorlador_amount must be an integer string; a value such as "500.00"
                                // makes parseInt throw, which is caught below after the share
                                // listeners are already attached.
                                dorladorAmountTextView.setText(Html.fromHtml(Constants.getRupeesStringByInt(Integer.parseInt(dorlador_amt_txt_share))));
                                // Produces text such as "Your Transaction ID is 42" for a
                                // dorlador_id of 42.
                                transactionIdTextView.setText("Your Transaction ID is "+dorladorId);
                                // Recharge and redeem flows chain a second network call after the
                                // order lookup, only when the screen is first created so a
                                // recreated screen places no second purchase; only the plain
                                // buy/sell flow opens the rate-us dialog directly from here.
                                if (txtFlag.equals("recharge")){
                                    Log.d("sdjsidj","Hello1");
                                    if (!isRecreated){
                                        callToRechargeApi();
                                    }
                                } else if (txtFlag.equals("redeem")){
                                    Log.d("sdjsidj","Hello2");
                                    if (!isRecreated){
                                        callToRedeemApi();
                                    }
                                } else{
                                    openRateUsDialog();

                                }

                            } else{
                                // A non-1 status reuses the recharge panel with a failure text for
                                // recharge and redeem. All other flags get the separate fail
                                // panel, whose try-again button is wired in registerEvents.
                                if (txtFlag.equals("recharge")) {
                                    rechargeRelativeLayout.setVisibility(View.VISIBLE);
                                    successRelativeLayout.setVisibility(View.GONE);
                                    failRelativeLayout.setVisibility(View.GONE);
                                    rechargeSuccessTextView.setText("Recharge Fail");
                                } else if (txtFlag.equals("redeem")) {
                                    rechargeRelativeLayout.setVisibility(View.VISIBLE);
                                    successRelativeLayout.setVisibility(View.GONE);
                                    failRelativeLayout.setVisibility(View.GONE);
                                    rechargeSuccessTextView.setText("Redeem Fail");
                                } else{
                                    successRelativeLayout.setVisibility(View.GONE);
                                    failRelativeLayout.setVisibility(View.VISIBLE);
                                    rechargeRelativeLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A non-2xx reply only shows the HTTP code in a toast. No panel
                            // visibility is changed, so the screen keeps its layout defaults.
                            Toast.makeText(ThankYouActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(ThankYouActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(ThankYouActivity.this);
                }
            });
        } catch (Exception e) {
            // Covers synchronous failures while reading UserData, signing or creating the call; in
            // those cases no request has been enqueued.
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(ThankYouActivity.this, "Somthing went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    GameRequestDialog requestDialog;

    /**
     * Every button here opens MainActivity with a "fragment_type" extra naming the screen to show,
     * then calls finish so this result screen is not left on the back stack.
     */
    private void registerEvents() {
        buyAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "buy" returns to the buy screen and "sell" to the send screen. Recharge, redeem
                // and any other flag fall to the "Recharge" screen.
                if (txtFlag.equals("buy")){
                    Intent buyIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                    buyIntent.putExtra("fragment_type","Buy Swych");
                    startActivity(buyIntent);
                    finish();
                } else if (txtFlag.equals("sell")){
                    Intent sendIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                    sendIntent.putExtra("fragment_type","Send Swych");
                    startActivity(sendIntent);
                    finish();
                } else{
                    Intent sendIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                    sendIntent.putExtra("fragment_type","Recharge");
                    startActivity(sendIntent);
                    finish();
                }
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "buy" goes back to buying; every other flag, including recharge and redeem,
                // is sent to the send screen.
                if (txtFlag.equals("buy")){
                    Intent buyIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                    buyIntent.putExtra("fragment_type","Buy Swych");
                    startActivity(buyIntent);
                    finish();
                } else{
                    Intent sendIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                    sendIntent.putExtra("fragment_type","Send Swych");
                    startActivity(sendIntent);
                    finish();
                }
            }
        });

        // This button sits on the recharge panel. The recharge and redeem callbacks relabel it as
        // "Go To Recharge" or "Go To Redeem". Here "recharge" opens the recharge screen and every
        // other flag, including a missing one on the balance path, opens the redeem screen.
        rechargeAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(ThankYouActivity.this, MainActivity.class);
                if (txtFlag.equals("recharge")) {
                    sendIntent.putExtra("fragment_type", "Recharge");
                } else{
                    sendIntent.putExtra("fragment_type", "Redeem");
                }
                startActivity(sendIntent);
                finish();
            }
        });
    }

    /**
     * Binds every view field from activity_thank_you. The other methods assume these lookups
     * succeeded and the fields are non-null.
     */
    private void initView() {
        whatsappImageView = findViewById(R.id.whatsappImageView);
        facebookImageView = findViewById(R.id.facebookImageView);
        twitterImageView = findViewById(R.id.twitterImageView);
        dorladorAmountTextView = findViewById(R.id.dorladorAmountTextView);
        transactionIdTextView = findViewById(R.id.transactionIdTextView);
        boughtSentTextView = findViewById(R.id.boughtSentTextView);
        successRelativeLayout = findViewById(R.id.successRelativeLayout);
        failRelativeLayout = findViewById(R.id.failRelativeLayout);
        rechargeRelativeLayout = findViewById(R.id.rechargeRelativeLayout);
        buyAnotherButton = findViewById(R.id.buyAnotherButton);
        tryAgainButton = findViewById(R.id.tryAgainButton);
        shareDorladorImageView = findViewById(R.id.shareDorladorImageView);
        rechargeSuccessTextView = findViewById(R.id.rechargeSuccessTextView);
        rechargeAnotherButton = findViewById(R.id.rechargeAnotherButton);
    }

    /**
     * Waits 2000 ms before showing the rate-us dialog, so the result panel is visible first. The
     * no-argument Handler uses the calling thread's looper, which is the main thread for both
     * onCreate and the Retrofit callbacks.
     */
    private void openRateUsDialog(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from building or showing the dialog is swallowed. For example, if
                // the activity finishes during the 2 s delay, there is no window left to attach
                // the dialog to.
                try {
                    RateUsDialog rateUsDialog = new RateUsDialog(ThankYouActivity.this);
                    rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rateUsDialog.setCanceledOnTouchOutside(false);
                    rateUsDialog.show();
                } catch (Exception e){

                }
            }
        },2000);
    }

    /**
     * Sends a redeem purchase POST built from the "recharge_params" extra. The body is {brand_uid,
     * card_image, products:[{brandHash, denomination, productType, quantity}]}. The server's "ack"
     * field decides between the success and fail texts on the recharge panel.
     */
    private void callToRedeemApi() {
        try {
            RetrofitClient.showProgressDialog(null, ThankYouActivity.this);
            // The extra must be a HashMap<String,String>. If it is missing, the null map makes the
            // first get throw, and the outer catch hides the progress dialog and shows a toast.
            HashMap<String,String> rechargeParams = (HashMap<String, String>) getIntent().getSerializableExtra("recharge_params");

            String brandId = rechargeParams.get("brand_uid");
            String cardImage = rechargeParams.get("card_image");
            String brandHash = rechargeParams.get("brandHash");
            String denomination = rechargeParams.get("denomination");
            String productType = rechargeParams.get("productType");
            String quantity = rechargeParams.get("quantity");

            JsonObject object = new JsonObject();
            object.addProperty("brand_uid", brandId);
            object.addProperty("card_image", cardImage);

            JsonObject product = new JsonObject();
            product.addProperty("brandHash", brandHash);
            product.addProperty("denomination", denomination);
            product.addProperty("productType", productType);
            product.addProperty("quantity", quantity);

            JsonArray products = new JsonArray();
            products.add(product);
            object.add("products", products);

            UserData userData = new UserData(ThankYouActivity.this);
            String userId = userData.getKeyValue("user_id", "1");
            String secretkey_user = userData.getKeyValue("secret_key", "1");

            String URL = "https://api.voucherhub.example/buy-brand-denomination";
            //authorization request headers
            HashMap<String, Object> authorizeHeaderParams = new HashMap<>();
            authorizeHeaderParams.put("request_type", "app");
            authorizeHeaderParams.put("appv", "1.1");
            // The signature is computed over object.toString(), and the same JsonObject is passed
            // as the body. Any property added after this line would be sent but not covered by the
            // signature.
            authorizeHeaderParams.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader(URL, object.toString(), secretkey_user));

            Call<ResponseBody> call = RetrofitClient.getRetrofitInstance()
                    .create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(URL, authorizeHeaderParams, object);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            //convert string into json object
                            String playload = response.body().string();
                            // The panel is switched before the body is parsed. If parsing fails,
                            // the result panel is still shown with its previous text, alongside
                            // the error toast.
                            rechargeRelativeLayout.setVisibility(View.VISIBLE);
                            successRelativeLayout.setVisibility(View.GONE);
                            failRelativeLayout.setVisibility(View.GONE);
                            rechargeAnotherButton.setText("Go To Redeem");
                            JSONObject jsonObject = new JSONObject(playload);
                            // optString returns an empty string when "ack" is absent. So a reply
                            // without ack is treated as a failure rather than throwing.
                            if (jsonObject.optString("ack").equals("ok")){
                                rechargeSuccessTextView.setText("Redeem Successful");
                                openRateUsDialog();
                            } else{
                                rechargeSuccessTextView.setText("Redeem Fail");
                            }
                        } else {
                            Toast.makeText(ThankYouActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(ThankYouActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(ThankYouActivity.this);
                }
            });
        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText(ThankYouActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same request flow as callToRedeemApi, with three differences in the body. quantity is fixed
     * at "1", product_flag is added at the top level, and the consumer and service fields are
     * nested inside the single product.
     */
    private void callToRechargeApi() {

        try {
            RetrofitClient.showProgressDialog(null, ThankYouActivity.this);
            HashMap<String,String> rechargeParams = (HashMap<String, String>) getIntent().getSerializableExtra("recharge_params");

            String brandId = rechargeParams.get("brand_uid");
            String cardImage = rechargeParams.get("card_image");
            String brandHash = rechargeParams.get("brandHash");
            String denomination = rechargeParams.get("denomination");
            String productType = rechargeParams.get("productType");
            // The quantity is hardcoded rather than taken from the extra, so a recharge always
            // buys exactly one unit.
            String quantity = "1";
            String consumerNumberValue = rechargeParams.get("consumerNumber");
            String rechargeTypeValue = rechargeParams.get("rechargeType");
            String serviceCodeValue = rechargeParams.get("serviceCode");
            String regionCodeValue = rechargeParams.get("regionCode");
            String productFlag = rechargeParams.get("product_flag");

            JsonObject object = new JsonObject();
            object.addProperty("brand_uid", brandId);
            object.addProperty("card_image", cardImage);
            object.addProperty("product_flag", productFlag);

            JsonObject product = new JsonObject();

            product.addProperty("brandHash", brandHash);
            product.addProperty("denomination", denomination);
            product.addProperty("productType", productType);
            product.addProperty("quantity", quantity);

            JsonObject params = new JsonObject();
            params.addProperty("rechargeType", rechargeTypeValue);
            params.addProperty("consumerNumber", consumerNumberValue);
            params.addProperty("serviceCode", serviceCodeValue);
            params.addProperty("regionCode", regionCodeValue);

            // Yields products[0].params = {"rechargeType":…, "consumerNumber":…, "serviceCode":…,
            // "regionCode":…},
            // nested inside the product rather than at the top level.
            product.add("params", params);

            JsonArray products = new JsonArray();

            products.add(product);
            object.add("products", products);

            UserData userData = new UserData(ThankYouActivity.this);
            String userId = userData.getKeyValue("user_id", "1");
            String secretkey_user = userData.getKeyValue("secret_key", "1");

            String URL = "https://api.voucherhub.example/buy-brand-denomination";
            //authorization request headers
            HashMap<String, Object> authorizeHeaderParams = new HashMap<>();
            authorizeHeaderParams.put("request_type", "app");
            authorizeHeaderParams.put("appv", "1.1");
            // As with redeem, the header is signed over the final serialized body, so the nested
            // params object must be attached before this line.
            authorizeHeaderParams.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader(URL, object.toString(), secretkey_user));

            Call<ResponseBody> call = RetrofitClient.getRetrofitInstance()
                    .create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(URL, authorizeHeaderParams, object);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            //convert string into json object
                            String playload = response.body().string();
                            rechargeRelativeLayout.setVisibility(View.VISIBLE);
                            successRelativeLayout.setVisibility(View.GONE);
                            failRelativeLayout.setVisibility(View.GONE);
                            // The label is set before parsing, so both the success and fail
                            // outcomes offer the same route back to the recharge screen.
                            rechargeAnotherButton.setText("Go To Recharge");
                            JSONObject jsonObject = new JSONObject(playload);
                            // Only an ack of exactly "ok" counts as success and triggers the
                            // delayed rate-us dialog. Any other or missing value shows "Recharge
                            // Fail".
                            if (jsonObject.optString("ack").equals("ok")){
                                rechargeSuccessTextView.setText("Recharge Successful");
                                openRateUsDialog();
                            } else{
                                rechargeSuccessTextView.setText("Recharge Fail");
                            }
                        } else {
                            Toast.makeText(ThankYouActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(ThankYouActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(ThankYouActivity.this);
                }
            });
        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText( ThankYouActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Back does not return to the previous screen. It opens MainActivity with fragment_type "11"
     * and finishes this activity, so the payment screens behind it are not resumed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ThankYouActivity.this,MainActivity.class);
        intent.putExtra("fragment_type","11");
        startActivity(intent);
        finish();
    }
}
