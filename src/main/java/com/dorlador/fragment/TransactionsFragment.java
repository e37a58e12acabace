/*
 * Lists the signed-in user's transactions. onCreateView builds the views, starts an asynchronous
 * request signed with the stored user id and secret key, and at once binds an adapter over five
 * empty parallel lists. When the reply arrives, each transaction adds one entry to all five lists
 * at the same index, with its time formatted by getDate, and setAdapter binds a new adapter over
 * them. An empty or non-"ok" reply shows a "no transactions" message instead.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.TransactionsListViewAdapter;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsFragment extends Fragment {

    private TextView zeroTransactionTextView;
    private RelativeLayout loadingDataRelativeLayout;
    private ListView transcationsListView;
    private TransactionsListViewAdapter transactionsListViewAdapter;
    /**
     * Parallel lists: index i of each holds one field of the same transaction, so they are
     * appended together in one loop pass.
     */
    private ArrayList<String> referenceNumberArrayList, amountArrayList, dateTimeArrayList, titletArrayList, statusArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_fragment_layout, container, false);

        initView(view);
        // The request is only queued here; setAdapter below runs before any reply, binding the
        // still-empty lists.
        getTransactionData();
        setAdapter();
        return view;
    }

    /**
     * Shows the loader and reads the user id and secret key, each defaulting to "1" when not
     * stored. The id goes in the path and in x_authorize; the key is used only through the value
     * UtilClass.authorizeRequestHeader returns. Every exit path hides the loader again.
     */
    private void getTransactionData() {
        loadingDataRelativeLayout.setVisibility(View.VISIBLE);
        try {
            UserData userData = new UserData(getActivity());
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");

            HashMap<String, Object> params = new HashMap<>();
            params.put("request_type", "app");
            params.put("appv", "1.1");
            // x_authorize is the user id, a colon, then the value computed for the request URL
            // with a null second argument. That URL is written out here separately from url below,
            // and the two are currently equal.
            params.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader("https://api.shop-host.example/dorlador-transaction/" + userId, null, secretKey));

            String url = "https://api.shop-host.example/dorlador-transaction/" + userId;
            Rest_API_Interface apiInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            apiInterface.GETResponseWithHeader(url, params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loader is hidden before the activity check, so it is hidden even when
                    // the reply is otherwise dropped.
                    loadingDataRelativeLayout.setVisibility(View.GONE); //Hide Loader
                    // Left before the reply came: no screen to show it on.
                    if (getActivity() == null)
                        return;
                    try {
                        if (response.isSuccessful()) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if (jsonObject.optString("ack").equals("ok")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("transaction_details");
                                // On an empty reply, any earlier entries stay in the lists and the
                                // adapter; only the list view is hidden.
                                if (jsonArray.length() == 0) {
                                    zeroTransactionTextView.setVisibility(View.VISIBLE);
                                    transcationsListView.setVisibility(View.GONE);
                                    zeroTransactionTextView.setText("You do not have any transaction yet....");
                                } else {
                                    zeroTransactionTextView.setVisibility(View.GONE);
                                    transcationsListView.setVisibility(View.VISIBLE);

                                    // The lists are cleared before refilling, so a repeated load
                                    // does not append duplicates.
                                    referenceNumberArrayList.clear();
                                    amountArrayList.clear();
                                    dateTimeArrayList.clear();
                                    titletArrayList.clear();
                                    statusArrayList.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject transactionObj = jsonArray.getJSONObject(i);
                                        // str_date_time is in seconds. A missing or non-numeric
                                        // value throws before the entry reaches any list, and the
                                        // catch ends with a generic toast.
                                        String dateTime = getDate(Long.parseLong(transactionObj.optString("str_date_time")));
                                        referenceNumberArrayList.add(transactionObj.optString("reference_no"));
                                        amountArrayList.add(transactionObj.optString("amount"));
                                        titletArrayList.add(transactionObj.optString("title"));
                                        statusArrayList.add(transactionObj.optString("status"));
                                        dateTimeArrayList.add(dateTime);
                                    }
                                    // Binds a fresh adapter over the refilled lists, replacing the
                                    // one set in onCreateView.
                                    setAdapter();
                                }

                            } else {
                                // A reply whose "ack" is not "ok" is shown the same way as having
                                // no transactions.
                                zeroTransactionTextView.setVisibility(View.VISIBLE);
                                transcationsListView.setVisibility(View.GONE);
                                zeroTransactionTextView.setText("You do not have any transaction yet....");
                            }
                        } else {
                            // A non-2xx reply only shows a toast with the status code; the list
                            // keeps its contents.
                            Toast.makeText(getActivity(), "Server Error : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The shown adapter shares the lists, which may hold the entries read before
                        // the fault; there is none before the first list is shown.
                        if (transactionsListViewAdapter != null)
                            transactionsListViewAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    loadingDataRelativeLayout.setVisibility(View.GONE); //Hide Loader
                    // Without an activity, there is nothing to show the dialog on.
                    if (getActivity() == null)
                        return;
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Reached if reading UserData or building the call throws; the loader shown at the
            // start is hidden again.
            loadingDataRelativeLayout.setVisibility(View.GONE); //Hide Loader
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a time in seconds into text in the device's default time zone. Example: 90 becomes
     * 90000 ms, and the pattern gives a two-digit day, a short month name, a four-digit year and
     * 12-hour time with an AM/PM marker.
     */
    private String getDate(long timeStamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp * 1000);
        return DateFormat.format("dd MMM yyyy hh:mm a", cal).toString();
    }

    /**
     * Creates a new adapter on every call over the same five list objects, so the adapter sees
     * later in-place changes to them.
     */
    private void setAdapter() {
        Log.d("kijdklfjkl", referenceNumberArrayList.toString());
        transactionsListViewAdapter = new TransactionsListViewAdapter(getActivity(), referenceNumberArrayList, amountArrayList, dateTimeArrayList, titletArrayList, statusArrayList);
        transcationsListView.setAdapter(transactionsListViewAdapter);
    }

    /**
     * The lists are created here, before getTransactionData and setAdapter use them.
     */
    private void initView(View view) {
        zeroTransactionTextView = view.findViewById(R.id.zeroTransactionTextView);
        transcationsListView = view.findViewById(R.id.transcationsListView);
        loadingDataRelativeLayout = view.findViewById(R.id.loadingDataRelativeLayout);
        referenceNumberArrayList = new ArrayList<>();
        amountArrayList = new ArrayList<>();
        dateTimeArrayList = new ArrayList<>();
        titletArrayList = new ArrayList<>();
        statusArrayList = new ArrayList<>();
    }
}
