package com.dorlador.dorlador;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.OperatorDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Utility bill form: the biller is chosen from the bill-payment operators.
 */
public class UtilityBillFormActivity extends AppCompatActivity {

    private TextView operatorTextView;
    private ArrayList<String> operatorArrayList = new ArrayList<>();
    private ArrayList<String> typeArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_bill_form);
        operatorTextView = (TextView) findViewById(R.id.operatorTextView);
        operatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperatorClick();
            }
        });
    }

    private void onOperatorClick() {
        RetrofitClient.showProgressDialog(null, this);
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("request_type", "app");
        headers.put("appv", "1.1");
        try {
            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .GETResponseWithHeader("https://api.rechargeapp.example/brands/get-all-service-providers/Bill-Payment", headers)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                operatorArrayList.clear();
                                typeArrayList.clear();
                                JSONArray jsonArray = new JSONObject(response.body().string()).getJSONArray("service_providers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    operatorArrayList.add(jsonArray.getJSONObject(i).optString("brand_name"));
                                    typeArrayList.add(jsonArray.getJSONObject(i).optString("type"));
                                }
                                // A null fragment tells the operator list to call back this activity.
                                OperatorDialog operatorDialog = new OperatorDialog(UtilityBillFormActivity.this, null, operatorArrayList, typeArrayList);
                                operatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                operatorDialog.setCanceledOnTouchOutside(false);
                                operatorDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(UtilityBillFormActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(UtilityBillFormActivity.this);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
        }
    }

    public void setOperator(String operator) {
        operatorTextView.setText(operator);
    }

    /**
     * Nothing further is chosen after the operator on this form.
     */
    public void operatorDialogOnCose(int position, String type) {
    }
}
