/*
 * Lists what the user has sent. On every start it shows the loading layout and signs a request
 * with the stored user id and secret key. It then fetches the "sent_dorlador" array. A non-empty
 * array shows the list through a new SentDorladorAdapter; an empty array or unreadable JSON shows
 * the empty layout instead. The loading layout is hidden in both callbacks, and detached replies
 * are otherwise ignored.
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
import com.dorlador.adapter.SentDorladorAdapter;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the dorlador the user has sent.
 */
public class SentDorladorFragment extends Fragment {

    /**
     * Bound to the receivedDorladorListView id of this fragment's layout, as is the list container
     * below.
     */
    private ListView sentDorladorListView;
    private RelativeLayout loadingDataRelativeLayout;
    private RelativeLayout emptyDataRelativeLayout;
    private LinearLayout sentDorladorListLinearLayout;
    /**
     * Replaced by a new adapter on each successful load that has entries.
     */
    private SentDorladorAdapter sentDorladorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sent_dorlador_fragment_layout, container, false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView){
        sentDorladorListView=rootView.findViewById(R.id.receivedDorladorListView);
        loadingDataRelativeLayout=rootView.findViewById(R.id.loadingDataRelativeLayout);
        emptyDataRelativeLayout=rootView.findViewById(R.id.emptyDataRelativeLayout);
        sentDorladorListLinearLayout=rootView.findViewById(R.id.receivedDorladorListLinearLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the list is fetched again and the loading
        // layout reappears each time.
        getSentDorladorData();
    }

    private void getSentDorladorData(){
        try {
            // The loading layout is shown before the request, and both callbacks hide it before
            // any other check.
            loadingDataRelativeLayout.setVisibility(View.VISIBLE);
            UserData userData=new UserData(getActivity());
            String userId=userData.getKeyValue("user_id","1");
            // When no values are stored, "1" is used for both the user id and the secret key.
            String secretKey=userData.getKeyValue("secret_key","1");

            Rest_API_Interface service = RetrofitClient
                    .getRetrofitInstance()
                    .create(Rest_API_Interface.class);

            Map<String,Object> headerValue=new HashMap<String,Object>();
            headerValue.put("request_type", "app");
            headerValue.put("appv","1.1");
            // The header value is the user id, a colon, then the value
            // UtilClass.authorizeRequestHeader computes from the same URL text requested below and
            // from the secret key.
            headerValue.put("x_authorize",userId+":" +UtilClass.authorizeRequestHeader("https://api.shop.example/user-sent-dorlador", null, secretKey));

            String url="https://api.shop.example/user-sent-dorlador";
            Call<ResponseBody> call = service.GETResponseWithHeader(url,headerValue);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loading view is hidden before the detach check, because the field still
                    // refers to it even after the activity is gone.
                    loadingDataRelativeLayout.setVisibility(View.GONE);
                    // Left before the reply came: no screen to show it on.
                    if (getActivity() == null)
                        return;
                    try {
                        if(response.isSuccessful()){
                            ResponseBody body=response.body();
                            String responseString=body.string();
                            try {
                                JSONObject jsonObject=new JSONObject(responseString);
                                JSONArray jsonArray=jsonObject.getJSONArray("sent_dorlador");

                                // One or more entries shows the list; an empty array, for example
                                // {"sent_dorlador": []}, shows the empty layout instead.
                                if(jsonArray.length()>=1){
                                    emptyDataRelativeLayout.setVisibility(View.GONE);
                                    sentDorladorListLinearLayout.setVisibility(View.VISIBLE);
                                    // The adapter receives the parsed JSONArray itself, not copied
                                    // lists.
                                    sentDorladorAdapter=new SentDorladorAdapter(getActivity(),jsonArray);
                                    sentDorladorListView.setAdapter(sentDorladorAdapter);
                                }else{
                                    sentDorladorListLinearLayout.setVisibility(View.GONE);
                                    emptyDataRelativeLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing "sent_dorlador" key, is shown as the
                                // empty state rather than as an error.
                                sentDorladorListLinearLayout.setVisibility(View.GONE);
                                emptyDataRelativeLayout.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        }else{
                            // Reports the HTTP status; the list and empty layouts keep whatever
                            // visibility they had before.
                            Toast.makeText(getActivity(), "Server error : "+response.code(),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // Reached when reading the body fails, or when setting up the list throws.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    loadingDataRelativeLayout.setVisibility(View.GONE);
                    if (getActivity() == null)
                        return;
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        }catch (Exception e){
            // Only covers errors raised while building and enqueuing the call; errors in the
            // callbacks are handled inside them.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
