/*
 * A screen that checks three password fields locally and then posts the old and new passwords with
 * a signed x_authorize header. On an "ok" ack it toasts the server's msg and finishes. Any other
 * ack shows that msg in an ErrorDialog, while a non-2xx status or a parse error shows a toast. In
 * every case except success the screen stays open for another try.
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

import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password on the server; opened from the settings dialog.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * All three fields are read as entered, with no trimming, so spaces count as characters.
     */
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    private Button changePasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        changePasswordButton = findViewById(R.id.changePasswordButton);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failure is reported. An empty
                // confirmation with a non-empty new password fails at the match check, not
                // earlier.
                if (oldPasswordEditText.getText().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter old password", Toast.LENGTH_SHORT).show();
                } else if (newPasswordEditText.getText().length() == 0) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter new password", Toast.LENGTH_SHORT).show();
                } else if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                } else {
                    // For example, old "abc" with new and confirm both "xyz" passes every check
                    // and sends "abc" and "xyz".
                    changePassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString());
                }
            }
        });
    }

    private void changePassword(String oldPassword, String newPassword) {
        try {
            RetrofitClient.showProgressDialog(null, this);
            UserData userData = new UserData(this);
            // The same string is used for the header value and for the request, so the value is
            // computed over the exact URL that is called.
            final String URL = "https://api.vouchers.example/users/change-password";

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("old_password", oldPassword);
            jsonObject.addProperty("new_password", newPassword);

            Map<String, Object> header = new HashMap<>();
            header.put("request_type", "app");
            header.put("appv", "1.1");
            // The header is the user id, a colon, and a value computed from the URL, the body's
            // JSON text and the secret key. The fallback "1" is used as given when a key is
            // absent.
            header.put("x_authorize", userData.getKeyValue("user_id", "1") + ":" + UtilClass.authorizeRequestHeader(URL, jsonObject.toString(), userData.getKeyValue("secret_key", "1")));

            Rest_API_Interface request = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> resultCall = request.POSTResponseWithHeader(URL, header, jsonObject);
            resultCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            JSONObject object = new JSONObject(response.body().string());

                            // getString throws if "ack" or "msg" is missing, and the catch then
                            // shows the generic toast.
                            if (object.getString("ack").equals("ok")) {
                                Toast.makeText(ChangePasswordActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                // finish() returns to whichever screen opened this one.
                                finish();
                            } else {
                                // The fields keep their text under the error dialog, so the user
                                // can correct them and resend.
                                ErrorDialog errorDialog = new ErrorDialog(ChangePasswordActivity.this, object.getString("msg"));
                                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                errorDialog.setCanceledOnTouchOutside(false);
                                errorDialog.show();
                            }
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChangePasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // onFailure means no HTTP reply came back at all, so the shared no-internet
                    // dialog is shown.
                    RetrofitClient.showNoInternetDialog(ChangePasswordActivity.this);
                }
            });

        } catch (Exception e) {
            // This catch handles failures while building or enqueuing the request, so the progress
            // dialog is hidden here too.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(ChangePasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
