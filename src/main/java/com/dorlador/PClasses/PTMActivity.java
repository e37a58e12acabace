/*
 * Starts a Paytm production payment as soon as the activity is created, using the order from the
 * "PData" extra. onCreate builds the request map from the order's id, customer id, mobile, email
 * and amount plus fixed merchant values. It then adds a CHECKSUMHASH from generateCheckSum, wraps
 * the map in a PaytmOrder and hands control to PaytmPGService. Results come back only through the
 * anonymous callback, which shows toasts or logs the response and never finishes or leaves the
 * activity.
 */
package com.dorlador.PClasses;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.dorlador.dorlador.R;

import java.util.HashMap;
import java.util.TreeMap;

 public class PTMActivity extends Activity {
        private PDataClass pDataClass;
        /**
         * generateCheckSum fills this as a key-sorted copy of the request map.
         */
        private TreeMap<String, String> paytmParams;
        private String PayTM_CallBackURL;
        private PaytmPGService PayTMService;
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView; calling it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_pay_tm);
        pDataClass=getIntent().getParcelableExtra("PData");
        if(pDataClass==null)
        {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            // The return stops onCreate from building a request when there is no order.
            finish();
            return;
        }
        PayTMService = PaytmPGService.getProductionService();
        // The callback URL carries dorlador_id as its ORDER_ID query value, which is the same
        // value sent as the ORDER_ID parameter.
        PayTM_CallBackURL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+pDataClass.getDorlador_id();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID" , "YOUR_PAYTM_MID");
        // ORDER_ID takes dorlador_id, not dorlador_order_id.
        paramMap.put("ORDER_ID" , pDataClass.getDorlador_id());
        paramMap.put("CUST_ID" , pDataClass.getPuid());
        paramMap.put("MOBILE_NO" , pDataClass.getPmob());
        paramMap.put("EMAIL" , pDataClass.getEmail());
        paramMap.put("CHANNEL_ID" , "WAP");
        paramMap.put("TXN_AMOUNT" , pDataClass.getDorlador_amount());
        paramMap.put("WEBSITE" , "GCINETwap");
        paramMap.put("INDUSTRY_TYPE_ID", "Retail106");
        paramMap.put("CALLBACK_URL", PayTM_CallBackURL);
        // The checksum is computed before the CHECKSUMHASH key is added, so its input holds only
        // the other ten parameters.
        paramMap.put("CHECKSUMHASH" , generateCheckSum(paramMap));
        PaytmOrder Order = new PaytmOrder(paramMap);
        // The order has to be initialized on the service before startPaymentTransaction is called.
        PayTMService.initialize(Order,null);
        PayTMService.startPaymentTransaction(PTMActivity.this, true, true,
                new PaytmPaymentTransactionCallback() {
                    /*Call Backs*/
                    public void someUIErrorOccurred(String inErrorMessage) {
                        Toast.makeText(PTMActivity.this, "UI ERROR OCCURRED : "+inErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    public void onTransactionResponse(Bundle inResponse) {
                        // A completed transaction is only logged; nothing here finishes the
                        // activity or moves on to another screen.
                        Log.d("PAYTM","onTransactionResponse: "+inResponse.toString());
                    }
                    public void networkNotAvailable() {
                        Toast.makeText(PTMActivity.this, "NO NETWORK AVAILABLE", Toast.LENGTH_SHORT).show();
                    }
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        Toast.makeText(PTMActivity.this, "Authentication failed: Server error" + inErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    public void onErrorLoadingWebPage(int iniErrorCode,String inErrorMessage, String inFailingUrl) {
                        Toast.makeText(PTMActivity.this,"ERROR LOADING WEB PAGE : Error Code : "+ iniErrorCode+" Error : "+inErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    // Both cancel paths only show a toast and leave the activity open.
                    public void onBackPressedCancelTransaction() {
                        Toast.makeText(PTMActivity.this, "TRANSACTION CANCELLED", Toast.LENGTH_SHORT).show();
                    }
                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                        Toast.makeText(PTMActivity.this, "TRANSACTION CANCELLED : "+inErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }

        );
    }
     // Copies the parameters into a sorted map; no checksum is computed here, so an empty one is returned
     public String generateCheckSum(HashMap<String,String> mapData) {
         try{
             // A new TreeMap is made on every call and replaces the previous copy; its keys are
             // ordered by natural String order.
             paytmParams = new TreeMap<>();
             paytmParams.putAll(mapData);
         }catch (Exception e) {
             e.printStackTrace();
         }
         return "";
     }

}
