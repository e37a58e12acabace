/*
 * A dialog that reads a voucher code, posts it with a signed x_authorize header, and handles the
 * reply on success or failure. On an "ok" ack it stores the returned balance under
 * "total_dorlador", refreshes the wallet screen if it is the one shown, then toasts and closes. On
 * any other ack it leaves the dialog open under an ErrorDialog. onCreate must inflate the layout
 * and look up the views before registerEvents attaches listeners to them.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.fragment.MyWalletFragment;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes a voucher code the user received and adds its amount to the wallet balance.
 */
public class DorladorCodeDialog extends Dialog {

    private ImageView closeDialogImageView;
    private EditText dorladorCodeEditText;
    private Button addCodeButton;

    /**
     * The host activity serves as the Context for toasts and UserData. Its fragment manager is
     * used to find the wallet screen after a successful add.
     */
    private MainActivity mainActivity;

    public DorladorCodeDialog(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // cannot swap order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dorlador_code_dialog_layout);
        // initView fills the view fields that registerEvents uses; calling them in the other order
        // would set listeners on null fields.
        initView();
        registerEvents();
    }

    private void registerEvents() {
        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        addCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a code of only spaces count as empty. Surrounding spaces are also
                // left out of the request.
                String code = dorladorCodeEditText.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(mainActivity, "Please enter code", Toast.LENGTH_SHORT).show();
                } else {
                    addDorladorCode(code);
                }
            }
        });
    }

    private void addDorladorCode(String code) {
        try {
            // The progress dialog stays up until the reply. onResponse, onFailure and the outer
            // catch each hide it.
            RetrofitClient.showProgressDialog(null, mainActivity);
            final UserData userData = new UserData(mainActivity);
            // If either key has never been stored, the fallback "1" is used as given.
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");

            JsonObject object = new JsonObject();
            object.addProperty("dorlador_code", code);

            String url = "https://api.vouchers.example/add-dorlador-code";
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // The header is built from the user id, a colon, and a value that UtilClass computes
            // from the URL, the body's JSON text and the secret key. Any property added to the
            // object after this line would not be part of the value.
            headers.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader(url, object.toString(), secretKey));

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.POSTResponseWithHeader(url, headers, object);
            // enqueue returns at once, and the result arrives later in one of the two callbacks
            // below.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        // The HTTP status is not checked first. Any failure reading or parsing the
                        // body, or a missing "ack", "msg" or "total_dorlador" key passed to
                        // getString, falls into the catch and shows the generic toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getString("ack").equals("ok")) {
                            // The new balance is stored first; the wallet page reads it from there.
                            userData.setKeyValue("total_dorlador", jsonObject.getString("total_dorlador"));
                            // Only a MyWalletFragment currently in mainFrameLayout is refreshed.
                            // Any other fragment, or none, skips this step.
                            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
                            if (fragment instanceof MyWalletFragment) {
                                ((MyWalletFragment) fragment).updateSwychBalance();
                            }
                            Toast.makeText(mainActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The dialog closes only on success, so after an error the user can
                            // edit the code and try again.
                            dismiss();
                        } else {
                            // The server's msg is shown in an ErrorDialog that cannot be closed by
                            // tapping outside. This dialog stays open beneath it.
                            ErrorDialog errorDialog = new ErrorDialog(mainActivity, jsonObject.getString("msg"));
                            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            errorDialog.setCanceledOnTouchOutside(false);
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    // onFailure covers calls that got no HTTP reply at all, and shows the shared
                    // no-internet dialog.
                    RetrofitClient.showNoInternetDialog(mainActivity);
                }
            });
        } catch (Exception e) {
            // This catch handles exceptions thrown while the request is built or enqueued, before
            // any callback runs.
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        closeDialogImageView = findViewById(R.id.closeDialogImageView);
        dorladorCodeEditText = findViewById(R.id.dorladorCodeEditText);
        addCodeButton = findViewById(R.id.addCodeButton);
    }
}
