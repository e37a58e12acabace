/*
 * Fetches the signed-in user's received list each time the fragment starts and shows it through a
 * ReceivedDorladorAdapter. The request carries an x_authorize header built from the stored user_id
 * and secret_key, and a progress dialog covers the wait. Non-2xx replies, body read failures and
 * network failures end in a toast or the no-internet dialog instead.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.ReceivedDorladorAdapter;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists dorlador received by the signed-in user, switching between the list and an empty-state
 * layout.
 */
public class ReceivedDorladorFragment extends Fragment
{
    private ListView receivedDorladorListView;
    private RelativeLayout emptyDataRelativeLayout;
    private LinearLayout receivedDorladorListLinearLayout;
    private ReceivedDorladorAdapter receivedDorladorAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.received_dorlador_fragment_layout, container, false);
        initView(view);
        return view;
    }


    /**
     * Only looks up views; nothing loads until onStart.
     */
    private void initView(View view)
    {
        receivedDorladorListView = view.findViewById(R.id.receivedDorladorListView);
        emptyDataRelativeLayout = view.findViewById(R.id.emptyDataRelativeLayout);
        receivedDorladorListLinearLayout = view.findViewById(R.id.receivedDorladorListLinearLayout);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so coming back to the screen fetches again and replaces the
        // adapter.
        getReceivedDorladorData();
    }

    private void getReceivedDorladorData()
    {
        try
        {
            // The dialog is dismissed on every exit path: reply, failure and the outer catch.
            RetrofitClient.showProgressDialog(null,getActivity());
            UserData userData = new UserData(getActivity());
            // Both values fall back to "1" when nothing is stored under the key.
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");
            // The value is userId, a colon, then what UtilClass.authorizeRequestHeader returns for
            // this same URL, a null argument and the secret key, so the URL here must match the
            // one requested below.
            headers.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader
                    ("https://api.shopfront.example/user-received-dorlador", null, secretKey));
            RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class).GETResponseWithHeader
                    ("https://api.shopfront.example/user-received-dorlador", headers).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // Dismissed before the activity check so the dialog does not outlive a
                    // fragment that has already left.
                    RetrofitClient.hideProgressDialog();
                    // Left before the reply came: no screen to show it on.
                    if (getActivity() == null)
                        return;
                    try
                    {
                        if (response.isSuccessful())
                        {
                            String stringData = response.body().string();
                            try
                            {
                                JSONObject jsonObject = new JSONObject(stringData);
                                JSONArray jArray = jsonObject.getJSONArray("received_dorlador");
                                // One or more entries show the list; an empty array shows the
                                // empty layout. A missing received_dorlador key throws
                                // JSONException and leaves both layouts as they were.
                                if (jArray.length() >= 1)
                                {
                                    emptyDataRelativeLayout.setVisibility(View.GONE);
                                    receivedDorladorListLinearLayout.setVisibility(View.VISIBLE);
                                    receivedDorladorAdapter = new ReceivedDorladorAdapter(getActivity(), jArray);
                                    receivedDorladorListView.setAdapter(receivedDorladorAdapter);
                                } else
                                {
                                    receivedDorladorListLinearLayout.setVisibility(View.GONE);
                                    emptyDataRelativeLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                            Toast.makeText(getActivity(), "Server Error : " + String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        // Reached on failures while reading the body, such as an IO error from
                        // string().
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null)
                        return;
                    // Any transport failure, not only a lost connection, shows this dialog.
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        }
        catch (Exception e)
        {
            // Covers errors thrown while building the request, before any callback exists.
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
