/*
 * Shows the settings dialog over MainActivity, with rows for changing the password, turning
 * notifications on or off, and connecting or disconnecting Facebook and Google. onCreate binds the
 * views, attaches the listeners, and then sets the switch and the social rows from values stored
 * through UserData. The notification switch saves a 1 or 0 flag. A social row either opens its
 * connect screen or posts a disconnect request; a successful disconnect clears the stored login
 * type and refreshes the labels. The row labels also act as state, because the click handlers
 * compare the shown text to decide between connect and disconnect.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.ChangePasswordActivity;
import com.dorlador.dorlador.FBConnectActivity;
import com.dorlador.dorlador.GoogleConnectActivity;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsDialog extends Dialog {
    /**
     * The host activity is used as the Context for preferences, toasts and child dialogs, and it
     * is the activity that the connect actions finish.
     */
    private MainActivity activity;
    private LinearLayout changePasswordLinearLayout;
    private LinearLayout notificationLinearLayout;
    private TextView notificationTextView;
    private TextView changePasswordTextView;
    private ImageView closeDialogImageView;
    private SwitchCompat notificationsSwitch;
    /**
     * Used by the notification toggle and its listener; the other methods build their own local
     * UserData.
     */
    private UserData userData;
    private LinearLayout facebookLinearLayout, googleLinearLayout;
    private TextView facebookTextView, googleTextView;

    public SettingsDialog(MainActivity a) {
        super(a);
        this.activity = a;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_dialog_layout);
        // initView must run first, because every later call reads the view fields it assigns, and
        // those fields are null until then.
        initView();
        registerEvents();
        // This runs after the switch listener is attached, so a setChecked that changes the state
        // here fires the listener; the "ON" tag lets the listener tell this startup change apart
        // from a user tap.
        setNotificationToggle();

        setSocialConnectMessages();

    }

    /**
     * A blank stored login type, or the "0" flag that sign-in stores, means not connected, so the
     * row offers "Connect"; any other value offers "Disconnect".
     */
    private void setSocialConnectMessages() {
        UserData userData = new UserData(activity);
        String fb_login_type = userData.getKeyValue("fb_login_type", "");
        String g_login_type = userData.getKeyValue("g_login_type", "");
        // For example, a stored "0" or a missing key gives "Connect", while any other value, such
        // as "1", gives "Disconnect".
        if(fb_login_type.equals("") || fb_login_type.equals("0")){
            // These exact strings are matched by the click handlers, so any change to them must
            // also be made in setLoginType and in both listeners.
            facebookTextView.setText("3. Connect with Facebook");
        }else{
            facebookTextView.setText("3. Disconnect with Facebook");
        }
        if(g_login_type.equals("") || g_login_type.equals("0")){
            googleTextView.setText("4. Connect with Google");
        }else{
            googleTextView.setText("4. Disconnect with Google");
        }
    }

    private void setNotificationToggle() {
        // A missing flag defaults to 1, so notifications show as on until the user turns them off.
        int notification_flag =userData.getKeyValue("notification_flag", 1);
        if(notification_flag == 1){
            // The tag is set before setChecked so the listener sees "ON" if the call fires it, and
            // saves the flag without showing a toast.
            notificationsSwitch.setTag("ON");
            notificationsSwitch.setChecked(true);
        }else{
            notificationsSwitch.setChecked(false);
            // Both branches set a non-null tag, which the listener needs, because it calls
            // getTag().equals without a null check.
            notificationsSwitch.setTag("");
        }
    }


    private void registerEvents() {
        changePasswordLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the password screen starts, so it is not left showing
                // when the user comes back.
                cancel();
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                activity.startActivity(intent);

            }
        });

        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();

            }
        });

        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // An "ON" tag means the check came from setNotificationToggle at startup; the
                    // flag is saved quietly and the tag is cleared, so later user taps take the
                    // branch that shows a toast.
                    if(notificationsSwitch.getTag().equals("ON")){
                        userData.setKeyValue("notification_flag", 1);
                        notificationsSwitch.setTag("");
                    }else{
                        userData.setKeyValue("notification_flag", 1);
                        notificationsSwitch.setTag("");
                        Toast.makeText(activity, "Notification on", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Turning the switch off always stores 0 and shows a toast, whether the change
                    // came from the user or from startup.
                    userData.setKeyValue("notification_flag", 0);
                    notificationsSwitch.setTag("");
                    Toast.makeText(activity, "Notification off", Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebookLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: "Connect" opens the connect screen, and any other
                // text sends a disconnect request.
                if(facebookTextView.getText().toString().equals("3. Connect with Facebook")){
                    Intent intent = new Intent(activity, FBConnectActivity.class);
                    activity.startActivity(intent);
                    // The dialog is closed and MainActivity finished, so returning from the connect
                    // screen does not land back on this dialog's host.
                    dismiss();
                    activity.finish();
                }else{
                    disconnectWithSocialMedia("facebook");
                }
            }
        });

        googleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text-based choice as the Facebook row, with the Google label and connect
                // activity.
                if(googleTextView.getText().toString().equals("4. Connect with Google")){
                    Intent intent = new Intent(activity, GoogleConnectActivity.class);
                    activity.startActivity(intent);
                    dismiss();
                    activity.finish();
                }else{
                    // The medianame passed here becomes the last path segment of the request URL
                    // and also chooses which stored login type is cleared on success.
                    disconnectWithSocialMedia("google");
                }
            }
        });
    }


    private void initView() {
        userData = new UserData(activity);
        // Each lookup expects its id in settings_dialog_layout; a missing id leaves the field
        // null, and the first listener or setter that uses it then fails.
        changePasswordLinearLayout = findViewById(R.id.changePasswordLinearLayout);
        notificationLinearLayout = findViewById(R.id.notificationLinearLayout);
        changePasswordTextView = findViewById(R.id.changePasswordTextView);
        notificationTextView = findViewById(R.id.notificationTextView);
        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        closeDialogImageView = findViewById(R.id.closeDialogImageView);

        facebookLinearLayout = findViewById(R.id.facebookLinearLayout);
        googleLinearLayout = findViewById(R.id.googleLinearLayout);
        facebookTextView = findViewById(R.id.facebookTextView);
        googleTextView = findViewById(R.id.googleTextView);
    }

    private void disconnectWithSocialMedia(final String medianame){
        try {
            // The progress dialog is hidden on every exit: in onResponse, in onFailure, and in the
            // outer catch.
            RetrofitClient.showProgressDialog(null, activity);
            UserData userData = new UserData(activity);
            // When nothing is stored, both the id and the key fall back to "1", and the request is
            // still sent.
            final String user_id = userData.getKeyValue("user_id", "1");
            final String secret_key = userData.getKeyValue("secret_key", "1");

            final String URL = "https://api.shop.example/user/disconnect/"+medianame;

            Map<String, Object> headersMap = new HashMap<>();
            headersMap.put("request_type", "app");
            headersMap.put("appv", "1.1");
            // The header value has the form "user_id:signature", with the signature computed over
            // the disconnect URL with an empty body.
            headersMap.put("x_authorize", user_id + ":" + UtilClass.authorizeRequestHeader(URL, "", secret_key));

            // The call sends a POST with an empty JSON body and is enqueued asynchronously, so the
            // labels change only later, inside the callback.
            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class)
                    .POSTResponseWithHeader(URL, headersMap, new JsonObject()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        if (response.isSuccessful()) {
                            // For a 2xx reply, the body is read once as a string and parsed as
                            // JSON; a reply with no "ack" field, or one that is not JSON, throws
                            // and ends in the "Something went wrong" toast below.
                            String data_response = response.body().string();
                            if(medianame.equals("facebook")){
                                JSONObject jsonObject = new JSONObject(data_response);
                                if (jsonObject.getString("ack").equals("ok")) {
                                    UserData userData = new UserData(activity);
                                    // Clearing the value to "" makes setLoginType, and later
                                    // setSocialConnectMessages, treat Facebook as not connected.
                                    userData.setKeyValue("fb_login_type", "");
                                    setLoginType();
                                }else{
                                    // When the server does not send ack "ok", its "msg" text is
                                    // shown in a modal ErrorDialog that cannot be dismissed by
                                    // touching outside it.
                                    ErrorDialog cdd = new ErrorDialog(activity, jsonObject.getString("msg"));
                                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    cdd.setCanceledOnTouchOutside(false);
                                    cdd.show();
                                }
                            }else if(medianame.equals("google")){
                                JSONObject jsonObject = new JSONObject(data_response);
                                if (jsonObject.getString("ack").equals("ok")) {
                                    UserData userData = new UserData(activity);
                                    userData.setKeyValue("g_login_type", "");
                                    setLoginType();
                                }else{
                                    ErrorDialog cdd = new ErrorDialog(activity, jsonObject.getString("msg"));
                                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    cdd.setCanceledOnTouchOutside(false);
                                    cdd.show();
                                }
                            }

                        } else {
                            // A non-2xx status shows only its code, for example "Server Error :
                            // 500", and changes no stored state.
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
                    // onFailure covers transport errors, such as a missing connection, and shows
                    // the no-internet dialog.
                    RetrofitClient.showNoInternetDialog(activity);
                }
            });

        } catch (Exception e) {
            // This catches errors raised while the request is built or enqueued, before any
            // callback runs.
            RetrofitClient.hideProgressDialog();
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * It re-reads both stored login types after a disconnect and rewrites the labels with the same
     * rule as setSocialConnectMessages: a value other than "" and "0" gives "Disconnect".
     */
    private void setLoginType(){
        UserData userData = new UserData(activity);
        String fb_login_type = userData.getKeyValue("fb_login_type", "");
        String g_login_type = userData.getKeyValue("g_login_type", "");
        if(!fb_login_type.equals("") && !fb_login_type.equals("0")){
            facebookTextView.setText("3. Disconnect with Facebook");
        }else{
            facebookTextView.setText("3. Connect with Facebook");
        }
        if(!g_login_type.equals("") && !g_login_type.equals("0")){
            googleTextView.setText("4. Disconnect with Google");
        }else{
            googleTextView.setText("4. Connect with Google");
        }
    }

}
