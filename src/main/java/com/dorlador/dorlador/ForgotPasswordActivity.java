/*
 * Checks only that the e-mail field is not empty, then calls forgotPassword. That method sends the
 * address through Rest_API_Interface.forgotPassword with the app headers. For any 2xx reply it
 * shows the reply's msg in an ErrorDialog. A progress dialog covers the request and is hidden on
 * every outcome: reply, network failure, or failure while building the call. Non-2xx replies and
 * unreadable bodies end in a toast.
 */
package com.dorlador.dorlador;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the entered e-mail to the server, which mails a link to reset the password, and shows the
 * server's reply.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailEditText = findViewById(R.id.emailEditText);
        submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked: the text is not trimmed or validated, so a lone space
                // is sent as it is.
                if (emailEditText.getText().length() == 0) {
                    Toast.makeText(ForgotPasswordActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                } else {
                    forgotPassword(emailEditText.getText().toString());
                }
            }
        });
    }

    /**
     * No stored user keys are read, and no x_authorize header is built; the endpoint URL is passed
     * to the interface method as an argument, together with the headers.
     */
    private void forgotPassword(String email) {
        try {
            // Shown before the call and hidden in each callback and in the catch below, so every
            // path closes it.
            RetrofitClient.showProgressDialog(null, this);

            Map<String, Object> header = new HashMap<>();
            header.put("appv", "1.1");
            header.put("request_type", "app");

            Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> resultCall = request.forgotPassword(email, "https://api.vouchers.example/users/forgot-password", header);
            resultCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            // The body is read as JSON; a non-JSON body, or one without msg,
                            // throws into the catch and shows "Something went wrong".
                            JSONObject object = new JSONObject(response.body().string());

                            // The msg is shown for every 2xx reply, success or refusal, because
                            // ack is not read; ErrorDialog serves as the message box in both
                            // cases.
                            ErrorDialog dialog = new ErrorDialog(ForgotPasswordActivity.this, object.getString("msg"));
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // For example, a 500 reply shows "Server Error : 500", and the field
                            // keeps its text so it can be retried.
                            Toast.makeText(ForgotPasswordActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ForgotPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // A failed network call shows the no-internet dialog instead of a toast.
                    RetrofitClient.showNoInternetDialog(ForgotPasswordActivity.this);
                }
            });

        } catch (Exception e) {
            // Failures while creating the call arrive here before any callback can hide the
            // dialog.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(ForgotPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
