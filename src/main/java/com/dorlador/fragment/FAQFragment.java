/*
 * Fetches the help-screen questions and answers from the server each time the fragment starts and
 * shows them in a ListView. onCreateView only inflates the layout and keeps the list, and onStart
 * then calls getFAQData. getFAQData shows a progress dialog, sends a GET with app headers, and on
 * an "ok" ack installs a CustomListViewAdapter over the "faq" array, passing this fragment as its
 * ListAdapterInterface. setListView, the ListAdapterInterface method, builds a row view from the
 * array entry at a given position.
 */
package com.dorlador.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CustomListViewAdapter;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.dorlador.R;
import com.dorlador.interfaces.ListAdapterInterface;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the questions and answers the server keeps for the help screen.
 */
public class FAQFragment extends Fragment implements ListAdapterInterface {

    /**
     * Bound in onCreateView and read later inside the network callback, so the request must not
     * complete before the view exists.
     */
    private ListView faqListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.faq_fragment_layout, container, false);
        faqListView = view.findViewById(R.id.faqListView);
        return view;
    }

    /**
     * onStart runs every time the fragment becomes visible again, so the list is re-fetched each
     * time rather than cached.
     */
    @Override
    public void onStart() {
        super.onStart();
        getFAQData();
    }

    private void getFAQData() {
        try {
            // Every path below hides this dialog again: onResponse, onFailure, and the outer
            // catch.
            RetrofitClient.showProgressDialog(null, getActivity());
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("request_type", "app");
            headers.put("appv", "1.1");

            Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = apiService.GETResponseWithHeader("https://api.shop-host.example/users/faq", headers);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    try {
                        // Retrofit gives a null body for a non-2xx status, so the resulting
                        // NullPointerException, like malformed JSON or a missing "ack" key, lands
                        // in the catch and shows the toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getString("ack").equals("ok")) {
                            faqListView.setAdapter(new CustomListViewAdapter(FAQFragment.this, jsonObject.getJSONArray("faq"), 0));
                        } else {
                            // Shows the server's "msg" text; the transparent window background
                            // lets the dialog's own layout show, and an outside touch does not
                            // dismiss it.
                            ErrorDialog errorDialog = new ErrorDialog(getActivity(), jsonObject.getString("msg"));
                            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            errorDialog.setCanceledOnTouchOutside(false);
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // onFailure covers transport errors such as no connection or a timeout, so the
                    // user gets the no-internet dialog rather than the generic toast.
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        } catch (Exception e) {
            // Catches only errors thrown while building or enqueuing the request; exceptions
            // inside the callbacks are handled there.
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View setListView(int position, View convertView, ViewGroup parent, JSONArray jsonArray, int selectedPosition) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.faq_listview_item_layout, parent, false);
        try {
            JSONObject faq = jsonArray.getJSONObject(position);
            ((TextView) view.findViewById(R.id.questionTextView)).setText(faq.getString("question"));
            ((TextView) view.findViewById(R.id.answerTextView)).setText(faq.getString("answer"));
        } catch (JSONException e) {
            // A missing "question" or "answer" key leaves that row's text views unset, but the row
            // is still returned.
            e.printStackTrace();
        }
        return view;
    }
}
