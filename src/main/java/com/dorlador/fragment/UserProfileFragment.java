/*
 * Loads the signed-in user's profile when the view is created and replaces the photo through a
 * picker-then-upload flow. onCreateView binds the four views, wires the photo tap to an
 * ACTION_GET_CONTENT picker and starts getUserProfileData. The picker's result returns through
 * onActivityResult to uploadProfileImage, which reads the image into memory and posts it as
 * multipart. Both requests sign an x_authorize header from the stored user_id and secret_key, use
 * RetrofitClient's progress dialog, and report a non-"ok" ack through showError. The host activity
 * must implement ProfileImageSelector, because a successful upload casts it to that interface.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's details from the server. Tapping the photo picks a new one, which is
 * uploaded, stored as user_img and handed to the host through ProfileImageSelector.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Matched in onActivityResult so only this picker's result triggers an upload.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private ImageView profileImageView;
    private TextView nameTextView, emailTextView, mobileTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_layout, container, false);

        profileImageView = view.findViewById(R.id.profileImageView);
        nameTextView = view.findViewById(R.id.nameTextView);
        emailTextView = view.findViewById(R.id.emailTextView);
        mobileTextView = view.findViewById(R.id.mobileTextView);

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Calling the fragment's own startActivityForResult routes the result back to this
                // fragment's onActivityResult rather than only to the activity.
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            }
        });

        // The profile is fetched each time the view is recreated, not only once per fragment.
        getUserProfileData();
        return view;
    }

    private void getUserProfileData() {
        UserData userData = new UserData(getActivity());
        final String URL = "https://api.prepaid.example/account-info";

        HashMap<String, Object> headers = new HashMap<>();
        headers.put("request_type", "app");
        // The header is the user id, a colon, then the value authorizeRequestHeader derives from
        // this URL and the stored secret_key; the same URL constant is used for both the header
        // and the request.
        headers.put("x_authorize", userData.getKeyValue("user_id", "1") + ":" + UtilClass.authorizeRequestHeader(URL, null, userData.getKeyValue("secret_key", "1")));

        try {
            RetrofitClient.showProgressDialog(null, getActivity());
            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            // The POST body is an empty JSON object; the user is identified only by the headers.
            apiService.POSTResponseWithHeader(URL, headers, new JsonObject()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        // No isSuccessful check here, so an error status gives a null body, and
                        // the NullPointerException ends in the generic toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getString("ack").equals("ok")) {
                            // The loading drawable is shown while the remote image downloads.
                            UrlImageViewHelper.setUrlDrawable(profileImageView, jsonObject.getString("image_path"), R.drawable.loading);
                            // First and last name are joined with one space, e.g. "Ann" and "Lee"
                            // give "Ann Lee".
                            nameTextView.setText(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                            emailTextView.setText(jsonObject.getString("email_id"));
                            mobileTextView.setText(jsonObject.getString("mobile_no"));
                        } else {
                            showError(jsonObject.getString("msg"));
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
            // This catch only hides the dialog and logs; no message is shown to the user.
            RetrofitClient.hideProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns RESULT_CANCELED, so nothing is uploaded.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            uploadProfileImage(data.getData());
        }
    }

    private void uploadProfileImage(Uri imageUri) {
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri);
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the whole image into memory in 8192-byte chunks; a 20,000-byte file reads
            // 8192, 8192 and 3616 bytes, then -1 ends the loop.
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                image.write(buffer, 0, n);
            }
            inputStream.close();

            // The progress dialog appears only after the file has been read, so a read failure
            // goes straight to the catch below.
            RetrofitClient.showProgressDialog(null, getActivity());
            UserData userData = new UserData(getActivity());
            final String URL = "https://api.vouchers.example/users/profile-image";

            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // Signed the same way as the profile fetch but over the upload URL, and with an appv
            // header added.
            headers.put("x_authorize", userData.getKeyValue("user_id", "1") + ":" + UtilClass.authorizeRequestHeader(URL, null, userData.getKeyValue("secret_key", "1")));

            MultipartBody.Part filePart = MultipartBody.Part.createFormData("profile_image", "profile_image.jpg",
                    RequestBody.create(image.toByteArray(), MediaType.parse("image/*")));

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            apiService.uploadProfileImage(filePart, URL, headers).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        // Unlike the profile fetch, the HTTP status is checked first, so a non-2xx
                        // reply shows its code, e.g. "Server Error : 500".
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getString("ack").equals("ok")) {
                                String imagePath = jsonObject.getString("image_path");
                                // The new path is saved under user_img before the view is updated
                                // and the host is notified. If the host does not implement
                                // ProfileImageSelector, the cast throws after saving and the catch
                                // shows the generic toast.
                                new UserData(getActivity()).setKeyValue("user_img", imagePath);
                                UrlImageViewHelper.setUrlDrawable(profileImageView, imagePath, R.drawable.loading);
                                ((ProfileImageSelector) getActivity()).onProfileImageSelect();
                            } else {
                                showError(jsonObject.getString("msg"));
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
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Shared by both requests to show a server "msg"; the dialog can't be dismissed by an outside
     * touch.
     */
    private void showError(String message) {
        ErrorDialog errorDialog = new ErrorDialog(getActivity(), message);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    /**
     * Implemented by the host activity; onProfileImageSelect is called only after an upload
     * returns "ok" and user_img has been stored.
     */
    public interface ProfileImageSelector {
        void onProfileImageSelect();
    }
}
