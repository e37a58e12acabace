package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.payu.india.Model.PaymentParams;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for PayU's payment screen (the PayU library is not here): no payment is made, so it posts
 * the outcome "failure" to the order's furl, as the gateway does, unless a test called
 * setPaymentSucceeds(true), which posts "success" to the surl. It then finishes with RESULT_OK and the
 * gateway's response text under "result"; if the post fails the outcome is "failure".
 */
public class PayUBaseActivity extends Activity {

    private static final String TAG = "PayUBaseActivity";
    private static volatile boolean paymentSucceeds = false;

    public static void setPaymentSucceeds(boolean succeeds) {
        paymentSucceeds = succeeds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PaymentParams params = (PaymentParams) getIntent().getSerializableExtra("payment_params");

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("PayU payment\nAmount: " + params.getAmount() + "\nTransaction: " + params.getTxnId());
        setContentView(textView);

        final boolean paid = paymentSucceeds;
        final Map<String, String> fields = new LinkedHashMap<>();
        // Here the payment id is just the current time in milliseconds, whereas PayU's gateway
        // issues its own id for each payment.
        fields.put("mihpayid", String.valueOf(System.currentTimeMillis()));
        fields.put("key", params.getKey());
        fields.put("txnid", params.getTxnId());
        fields.put("amount", params.getAmount());
        fields.put("productinfo", params.getProductInfo());
        fields.put("firstname", params.getFirstName());
        fields.put("email", params.getEmail());
        fields.put("phone", params.getPhone());
        fields.put("status", paid ? "success" : "failure");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!post(paid ? params.getSurl() : params.getFurl(), fields)) {
                    fields.put("status", "failure");
                }
                final String result = new JSONObject(fields).toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("result", result);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Sends the fields as an HTML form would; true when the merchant's page accepted them. */
    private static boolean post(String url, Map<String, String> fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = field.getValue() == null ? "" : field.getValue();
                body.append(field.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code < 400;
        } catch (Exception e) {
            Log.w(TAG, "The payment outcome could not be sent to " + url, e);
            return false;
        }
    }
}
