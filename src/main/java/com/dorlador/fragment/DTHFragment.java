/*
 * Runs the DTH recharge form through three server calls. Tapping the operator field loads the DTH
 * providers into five parallel lists and opens OperatorDialog with this fragment;
 * operatorDialogOnCose then sets brandHash, brandUUID, cardImage and type from the chosen
 * position. Proceed checks sign-in and the three fields, then compares the amount in whole units
 * with the stored balance. A covered amount goes to proceedButtonOnClick, which buys the recharge
 * and updates the balance. A larger one goes to buyDorlador, which opens a payment order for the
 * difference and passes it, with the recharge parameters, to PActivity. The balance label is
 * refreshed on each resume through mainActivity.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.OperatorDialog;
import com.dorlador.model.CustomEditText;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DTH recharge on the model of MobilePrepaidFragment: subscriber id, operator and amount, paid
 * from the balance, or by buying the shortfall first through PActivity.
 */
public class DTHFragment extends Fragment {

    /**
     * Request code for starting SignInActivity; onActivityResult acts only on this code.
     */
    public static final int SIGN_IN_REQUEST_CODE = 20;

    /**
     * Name of the preference file, and the key in it, under which buyDorlador commits the order's
     * dorlador_id before PActivity starts.
     */
    public static final String MyPREFERENCES = "PayU";
    public static final String PayU_TXNID = "PayU_TXNIDKey";

    private TextView totalDorladorTextView;
    private TextView operatorTextView;
    private CustomEditText subscriberIdEditText;
    private CustomEditText amountEditText;
    private Button proceedButton;

    private MainActivity mainActivity;

    /**
     * These five lists are cleared and filled in step from one provider reply, so index i in each
     * one describes the same operator.
     */
    private ArrayList<String> operatorArrayList = new ArrayList<>();
    private ArrayList<String> brandHashArrayList = new ArrayList<>();
    private ArrayList<String> brandUidArrayList = new ArrayList<>();
    private ArrayList<String> brandImagePathArrayList = new ArrayList<>();
    private ArrayList<String> typeArrayList = new ArrayList<>();

    /**
     * Selection state set by operatorDialogOnCose. Until an operator is picked, brandHash and type
     * are empty, and brandUUID and cardImage are null.
     */
    private String brandHash = "";
    private String brandUUID;
    private String cardImage;
    private String type = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dth_layout, container, false);
        initView(view);
        registerEvents();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label also catches balance changes made while another
        // screen was open.
        setTotalDorlador();
    }

    /**
     * Must be called before the view is created, as the balance is read through mainActivity.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void setTotalDorlador() {
        UserData userData = new UserData(mainActivity);
        // The stored balance string, "0" when absent, is formatted by
        // Constants.getRupeesStringByString before display.
        totalDorladorTextView.setText("Total Balance: " + Constants.getRupeesStringByString(userData.getKeyValue("total_dorlador", "0")));
    }

    private void registerEvents() {
        operatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateOperatorClick();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedButtonClickEvent();
            }
        });
    }

    private void proceedButtonClickEvent() {
        UserData userData = new UserData(getActivity());
        // As on the mobile tab, "1" marks a signed-out user; the recharge goes on after sign-in.
        if (userData.getKeyValue("user_id", "1").equals("1")) {
            // The stored account keys, the balance among them, are cleared before SignInActivity
            // opens with from_send_buy_dorlador. The result comes back under SIGN_IN_REQUEST_CODE.
            userData.removeKey("user_id");
            userData.removeKey("secret_key");
            userData.removeKey("user_img");
            userData.removeKey("user_fname");
            userData.removeKey("user_email");
            userData.removeKey("total_dorlador");
            Intent signIn = new Intent(getActivity(), SignInActivity.class);
            signIn.putExtra("from_send_buy_dorlador", true);
            startActivityForResult(signIn, SIGN_IN_REQUEST_CODE);
        } else if (subscriberIdEditText.getText().length() == 0) {
            Toast.makeText(getActivity(), "Please enter subscriber id", Toast.LENGTH_SHORT).show();
        } else if (operatorTextView.getText().length() == 0) {
            Toast.makeText(getActivity(), "Please select operator", Toast.LENGTH_SHORT).show();
        } else if (amountEditText.getText().length() == 0) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
        } else {
            // Both values are parsed as doubles and cut to int, dropping any fraction: a balance
            // of "150.0" gives 150, and an amount of "99.9" gives 99.
            int totalAmount = (int) Double.parseDouble(userData.getKeyValue("total_dorlador", "0"));
            int amount = (int) Double.parseDouble(amountEditText.getText().toString());
            // A balance that covers the amount pays the recharge; otherwise the shortfall is bought first.
            if (amount <= totalAmount) {
                proceedButtonOnClick();
            } else {
                // For example, a balance of 150 and an amount of 200 buys 50; an amount of exactly
                // 150 is covered and pays directly.
                buyDorlador(amount - totalAmount);
            }
        }
    }

    /**
     * Opens a payment order for dorladorAmount units, with fixed order fields and a signed header.
     * On a 2xx reply it records the order ids and starts PActivity with the payment data and the
     * recharge still to be placed.
     */
    private void buyDorlador(final int dorladorAmount) {
        try {
            RetrofitClient.showProgressDialog(null, getActivity());

            JsonObject mainJsonObject = new JsonObject();
            mainJsonObject.addProperty("flag", 1);
            mainJsonObject.addProperty("dorlador_amount", dorladorAmount);
            mainJsonObject.addProperty("mode_of_payment", 1);
            mainJsonObject.addProperty("dorlador_color", 2);
            mainJsonObject.addProperty("dorlador_msg_type", 0);
            mainJsonObject.addProperty("dorlador_for", "recharge");
            mainJsonObject.addProperty("comments", "");
            mainJsonObject.addProperty("recharge", "1");

            UserData userData = new UserData(getActivity());
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            String url = "https://api.rechargeapp.example/send-dorlador-payment";
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // x_authorize is user_id, a colon, then the value UtilClass.authorizeRequestHeader
            // derives from the URL, the body's JSON text and secret_key. The body must therefore
            // be complete before this line.
            headers.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(url, mainJsonObject.toString(), secret_key));

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(url, headers, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                if (response.isSuccessful()) {
                                    // The body is read once into res, because it is needed both
                                    // for parsing and, unchanged, in pdc.setResponse.
                                    String res = response.body().string();
                                    UserData userData = new UserData(getActivity());
                                    // The order details sit under dorlador_order_id. Fields read
                                    // with getString are required, and a missing one throws into
                                    // the toast below; dorlador_id and the inner dorlador_order_id
                                    // fall back to "" through optString.
                                    JSONObject orderIdObject = new JSONObject(res).getJSONObject("dorlador_order_id");

                                    PDataClass pdc = new PDataClass();
                                    pdc.setEmail(orderIdObject.getString("to_user_email"));
                                    pdc.setPmob(orderIdObject.getString("mobile_no"));
                                    pdc.setDorlador_amount(dorladorAmount + "");
                                    pdc.setDorlador_id(orderIdObject.optString("dorlador_id"));
                                    pdc.setDorlador_order_id(orderIdObject.optString("dorlador_order_id"));
                                    pdc.setPuid(orderIdObject.getString("from_user_uid"));
                                    pdc.setTxt_flag("recharge");
                                    // This is the stored balance at the time of ordering, not the
                                    // balance after the purchase.
                                    pdc.setTotal_dorlador(userData.getKeyValue("total_dorlador", "0"));
                                    pdc.setResponse(res);
                                    pdc.setFirst_name(orderIdObject.getString("first_name"));

                                    // The transaction id goes both into UserData and into the PayU
                                    // preference file, alongside the order id; commit writes
                                    // synchronously, so it is saved before PActivity starts.
                                    userData.setKeyValue("payu_txnid", pdc.getDorlador_id());
                                    userData.setKeyValue("payu_dorlador_orderid", pdc.getDorlador_order_id());
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
                                    editor.putString(PayU_TXNID, pdc.getDorlador_id());
                                    editor.commit();

                                    Intent in = new Intent(getActivity(), PActivity.class);
                                    // The recharge parameters are read from the form when the
                                    // reply arrives, so edits made while the request was running
                                    // are what PActivity receives.
                                    putRechargeParams(in);
                                    in.putExtra("PData", pdc);
                                    startActivity(in);
                                } else {
                                    // A non-2xx reply shows only the status, and PActivity is not
                                    // started.
                                    Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(getActivity());
                        }
                    });
        } catch (Exception e) {
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Buys one product from the balance. The top level holds brand_uid, card_image and
     * product_flag. products is a one-element array whose item holds brandHash, denomination,
     * productType, quantity "1", and params with the subscriber number and the DTH service code.
     */
    private void proceedButtonOnClick() {
        try {
            RetrofitClient.showProgressDialog(null, getActivity());

            JsonObject mainJsonObject = new JsonObject();
            mainJsonObject.addProperty("brand_uid", brandUUID);
            mainJsonObject.addProperty("card_image", cardImage);
            mainJsonObject.addProperty("product_flag", "recharge");

            JsonObject childJsonObject = new JsonObject();
            childJsonObject.addProperty("brandHash", brandHash);
            // The denomination is sent as typed, for example "99.9"; putRechargeParams sends the
            // truncated "99" instead.
            childJsonObject.addProperty("denomination", amountEditText.getText().toString());
            childJsonObject.addProperty("productType", type);
            childJsonObject.addProperty("quantity", "1");

            JsonObject subJsonObject = new JsonObject();
            subJsonObject.addProperty("rechargeType", "TalkTime");
            subJsonObject.addProperty("consumerNumber", subscriberIdEditText.getText().toString());
            subJsonObject.addProperty("serviceCode", "DTHRECH");
            childJsonObject.add("params", subJsonObject);

            JsonArray mainJsonArray = new JsonArray();
            mainJsonArray.add(childJsonObject);
            mainJsonObject.add("products", mainJsonArray);

            UserData userData = new UserData(getActivity());
            String user_id = userData.getKeyValue("user_id", "1");
            String secret_key = userData.getKeyValue("secret_key", "1");

            String url = "https://api.rechargeapp.example/buy-brand-denomination";
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // The header is derived from the finished body text, so nothing is added to
            // mainJsonObject after this line.
            headers.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(url, mainJsonObject.toString(), secret_key));

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(url, headers, mainJsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                if (response.isSuccessful()) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // Success needs both ack "ok" and the new balance, which replaces the stored one.
                                    if (jsonObject.optString("ack").equals("ok") && jsonObject.has("total_dorlador")) {
                                        // optString keeps the server's text form of the balance,
                                        // which setTotalDorlador then formats for the label.
                                        new UserData(getActivity()).setKeyValue("total_dorlador", jsonObject.optString("total_dorlador"));
                                        setTotalDorlador();
                                        showRechargeResult("Recharge Successful");
                                    } else {
                                        // A 2xx reply without "ok" or without total_dorlador still
                                        // opens the result screen, here with "Recharge Fail".
                                        showRechargeResult("Recharge Fail");
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(getActivity());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void showRechargeResult(String message) {
        // ThankYouActivity starts as the root of a new task: NEW_TASK together with CLEAR_TASK
        // drops MainActivity and this form from the back stack.
        Intent intent = new Intent(getActivity(), ThankYouActivity.class);
        intent.putExtra("txt_flag", "recharge");
        intent.putExtra("recharge_flag", "from_balance");
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Fetches the whole DTH provider list again on every tap of the operator field, with unsigned
     * headers.
     */
    private void onUpdateOperatorClick() {
        try {
            RetrofitClient.showProgressDialog(null, getActivity());

            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");

            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .GETResponseWithHeader("https://api.rechargeapp.example/brands/get-all-service-providers/DTH", headers)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                if (response.isSuccessful()) {
                                    // The lists are cleared and filled together, so one index names one operator in each.
                                    operatorArrayList.clear();
                                    brandHashArrayList.clear();
                                    brandUidArrayList.clear();
                                    brandImagePathArrayList.clear();
                                    typeArrayList.clear();
                                    // If the reply lacks service_providers, the lists stay cleared
                                    // and no dialog opens; the catch shows "Something went wrong".
                                    JSONArray jsonArray = new JSONObject(response.body().string()).getJSONArray("service_providers");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // optString puts "" in place of a missing field, so all
                                        // five lists still grow by exactly one per provider.
                                        operatorArrayList.add(jsonObject.optString("brand_name"));
                                        brandHashArrayList.add(jsonObject.optString("brand_hash"));
                                        brandUidArrayList.add(jsonObject.optString("brand_uid"));
                                        brandImagePathArrayList.add(jsonObject.optString("brand_image_path"));
                                        typeArrayList.add(jsonObject.optString("type"));
                                    }
                                    // The dialog receives this fragment for its callbacks, along
                                    // with the names and types; positions it reports index the
                                    // lists just filled.
                                    OperatorDialog operatorDialog = new OperatorDialog(getActivity(), DTHFragment.this, operatorArrayList, typeArrayList);
                                    operatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    operatorDialog.setCanceledOnTouchOutside(false);
                                    operatorDialog.show();
                                } else {
                                    Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(getActivity());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOperator(String operator) {
        // The operator text is what the proceed check treats as a selected operator.
        operatorTextView.setText(operator);
    }

    /**
     * Called back by the operator dialog with the position in the last provider reply.
     */
    public void operatorDialogOnCose(int position, String type) {
        // The position has to fall within the lists from the last reply. type is taken from the
        // argument, not from typeArrayList.
        brandHash = brandHashArrayList.get(position);
        brandUUID = brandUidArrayList.get(position);
        cardImage = brandImagePathArrayList.get(position);
        this.type = type;
    }

    /**
     * The recharge fields ThankYouActivity places once the shortfall is paid.
     */
    private void putRechargeParams(Intent in) {
        // These are the same values as the direct purchase, flattened into one string map, except
        // that denomination is truncated: "99.9" becomes "99".
        HashMap<String, String> recharge_params = new HashMap<String, String>();
        recharge_params.put("brandHash", brandHash);
        recharge_params.put("brand_uid", brandUUID);
        recharge_params.put("card_image", cardImage);
        recharge_params.put("denomination", (int) Double.parseDouble(amountEditText.getText().toString()) + "");
        recharge_params.put("product_flag", "recharge");
        recharge_params.put("productType", type);
        recharge_params.put("rechargeType", "TalkTime");
        recharge_params.put("consumerNumber", subscriberIdEditText.getText().toString());
        recharge_params.put("quantity", "1");
        recharge_params.put("serviceCode", "DTHRECH");
        in.putExtra("recharge_params", recharge_params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not examined. MainActivity's signed-in state and the balance are
        // refreshed, then the proceed checks run again with whatever keys are now stored.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            ((MainActivity) getActivity()).onLogin();
            setTotalDorlador();
            proceedButtonClickEvent();
        }
    }

    private void initView(View view) {
        // These views are looked up before registerEvents and onResume use them, since
        // onCreateView calls initView first.
        totalDorladorTextView = view.findViewById(R.id.totalDorladorTextView);
        subscriberIdEditText = view.findViewById(R.id.subscriberIdEditText);
        operatorTextView = view.findViewById(R.id.operatorTextView);
        amountEditText = view.findViewById(R.id.amountEditText);
        proceedButton = view.findViewById(R.id.proceedButton);
    }
}
