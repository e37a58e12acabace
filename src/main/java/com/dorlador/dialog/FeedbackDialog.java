/*
 * A dialog opened from ThankYouActivity that sends the text the user types as app feedback. On
 * Send it builds a JSON body from the stored user id and email, the text, the device's build
 * details and the app's version. It adds an x_authorize header built with the stored secret key
 * and POSTs everything through the shared Retrofit client while a progress dialog is shown. The
 * async callback hides the progress dialog and shows a toast with the result; the dialog dismisses
 * itself only when the server answers with status 1. A network failure shows the no-internet
 * dialog instead, and the close icon dismisses without sending.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.lang.reflect.Field;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackDialog extends Dialog {


    private ImageView closeDialogImageView;
    private EditText contentEditText;
    private Button sendButton;

    private ThankYouActivity thankYouActivity;

    public FeedbackDialog(ThankYouActivity thankYouActivity) {
        super(thankYouActivity);
        this.thankYouActivity=thankYouActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_dialog_layout);
        initView();
        registerEvents();
    }



    private void registerEvents()
    {
        //dismiss the dialog
        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The progress dialog opens first; onResponse, onFailure and the outer catch
                    // each hide it again.
                    RetrofitClient.showProgressDialog(null, thankYouActivity);
                    PackageInfo pInfo = null;
                    String version ="";
                    int versionCode = 0;
                    // If the app's own package lookup fails, the body still goes out with
                    // appVersionName "" and appVersionCode 0.
                    try {
                        pInfo = thankYouActivity.getPackageManager().getPackageInfo(thankYouActivity.getPackageName(), 0);
                        version = pInfo.versionName;
                        versionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    UserData userData = new UserData(thankYouActivity);
                    // When nothing is stored under these keys, both values fall back to "1" and
                    // the request is still sent.
                    String userId = userData.getKeyValue("user_id", "1");
                    String secretKey = userData.getKeyValue("secret_key", "1");

                    JsonObject object = new JsonObject();
                    object.addProperty("userUUID",userId);
                    object.addProperty("email",userData.getKeyValue("user_email",""));
                    // The text is read at click time and sent as it is, even when it is empty.
                    object.addProperty("content",contentEditText.getText().toString());
                    //getting device details
                    object.addProperty("sdkVersion",""+Build.VERSION.SDK_INT);
                    object.addProperty("model",Build.MODEL);
                    object.addProperty("release",Build.VERSION.RELEASE);
                    object.addProperty("manufacturer", Build.MANUFACTURER);
                    // The VERSION_CODES field whose value is the SDK level.
                    String versionCodeName = "";
                    // getInt(null) works because these fields are static. If several names share
                    // the device's level, the last match wins. If none matches, for example on a
                    // level newer than the constants, versionCodeName stays empty. An
                    // IllegalAccessException here is handled by the outer catch.
                    for (Field field : Build.VERSION_CODES.class.getFields()) {
                        if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                            versionCodeName = field.getName();
                        }
                    }
                    object.addProperty("versionCodeName", versionCodeName);
                    object.addProperty("incremental",Build.VERSION.INCREMENTAL);

                    object.addProperty("appVersionName",version);
                    object.addProperty("appVersionCode",""+versionCode);

                    String url = "https://appv1.service.example/users/app/feedback";

                    HashMap<String, Object> headers = new HashMap<String, Object>();
                    headers.put("request_type", "app"); // set the feature, from where you are hitting the api
                    headers.put("appv", "1.1"); // set the current version of the api
                    // The header value is the user id, a colon, then what authorizeRequestHeader
                    // returns for this URL, the JSON text of the body at this moment and the
                    // secret key. Any property added after this line is not covered by that value.
                    headers.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader(url, object.toString(), secretKey)); // set headers/tokens

                    Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
                    Call<ResponseBody> responseBodyCall = apiService.POSTResponseWithHeader(url, headers, object);

                    // enqueue returns at once; the response arrives later in one of the two
                    // callbacks below.
                    responseBodyCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            RetrofitClient.hideProgressDialog();
                            try {
                                if (response.isSuccessful()){
                                    // string() reads the whole body in one go, so the body is only
                                    // consumed once here.
                                    String json = response.body().string();
                                    JSONObject feedback = new JSONObject(json);

                                    // optInt returns 0 when "status" is missing or not a number,
                                    // so a reply without it takes the Error branch and the dialog
                                    // stays open.
                                    if (feedback.optInt("status") == 1){
                                        Toast.makeText(getContext(), feedback.optString("message"),Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                    else{
                                        Toast.makeText(getContext(),"Error",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{

                                    // A non-2xx reply shows its code, for example "Server Error :
                                    // 500", and leaves the dialog open so the user can send again.
                                    Toast.makeText(thankYouActivity, "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(thankYouActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Called when no HTTP response came back at all, such as a failed
                            // connection.
                            t.printStackTrace();
                            RetrofitClient.hideProgressDialog();
                            RetrofitClient.showNoInternetDialog(thankYouActivity);
                        }
                    });
                } catch (Exception e) {
                    RetrofitClient.hideProgressDialog();
                    Toast.makeText(thankYouActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        });
    }

    private void initView()
    {
        closeDialogImageView=findViewById(R.id.closeDialogImageView);
        contentEditText=findViewById(R.id.contentEditText);
        sendButton=findViewById(R.id.sendButton);
    }

}
