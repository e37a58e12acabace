/*
 * Shows one brand's description, fetched from the server and rendered as HTML. The host calls
 * setActivityReferenceVariable to supply the activity and brand id, and onCreateView inflates the
 * layout and binds the loading, content and text views. Each time the page becomes visible,
 * setUserVisibleHint schedules a check that starts callBrandDescriptionAPI unless a request has
 * already been made. The Retrofit callback then swaps the loading panel for the content panel, or
 * hides the loading panel and clears the flag so a later visit retries.
 */
package com.dorlador.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that shows one brand's description, fetched once from the server when it becomes
 * visible; it must be given its activity and brand id through setActivityReferenceVariable before
 * its view is created.
 */
public class BrandDetailsFragment extends Fragment {

    /**
     * Supplies the Toast context on error and the main layout lookup in initView.
     */
    private MainActivity mainActivity;
    /**
     * Becomes the final path segment of the description request; for example, id 42 requests a
     * path ending in "/42".
     */
    private String brandId;
    private RedeemDorladorFragment redeemDorladorFragment;
    /**
     * Set before the request starts and reset only when it fails, so the description is loaded at
     * most once per fragment instance.
     */
    private boolean isBRAND_DESCRIPTION_API_Calling = false;

    private RelativeLayout loadingRelativeLayout;
    private RelativeLayout contentRelativeLayout;
    private TextView descriptionTextView;
    private RelativeLayout mainLayout;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The short delay lets the view be created first, because this hint can arrive before
            // onCreateView has assigned loadingRelativeLayout; without it nothing is requested.
            Handler handler = new Handler();
            Runnable runnable = () -> {
                if (!isBRAND_DESCRIPTION_API_Calling && loadingRelativeLayout != null) {
                    loadingRelativeLayout.setVisibility(View.VISIBLE);
                    isBRAND_DESCRIPTION_API_Calling = true;
                    callBrandDescriptionAPI();
                }
            };
            handler.postDelayed(runnable, 100);
        }
    }

    /**
     * Builds a GET with one request_type=app header and enqueues it, so this returns at once.
     * Retrofit delivers the result to the callback on the main thread, where views can be changed.
     * An exception while building the call is only logged, and the flag stays set.
     */
    private void callBrandDescriptionAPI() {
        try {
            HashMap<String, Object> headersHashMap = new HashMap<>();
            headersHashMap.put("request_type", "app");
            Rest_API_Interface restAPIInterface = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Call<ResponseBody> call = restAPIInterface.GETResponseWithHeader("https://api.shop.example/brand-description/" + brandId, headersHashMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The body stream can be read only once, and string() pulls the whole
                            // response into memory.
                            String responseString = response.body().string();
                            // The panels switch before parsing. A body that is not JSON, or has no
                            // "description", leaves an empty content panel and the flag still set.
                            loadingRelativeLayout.setVisibility(View.GONE);
                            contentRelativeLayout.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                String descriptionString = jsonObject.getString("description");
                                // Html.fromHtml turns markup into styled text; for example,
                                // "<b>New</b>" shows New in bold.
                                descriptionTextView.setText(Html.fromHtml(descriptionString));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only non-2xx responses show this message; onFailure below reports
                        // network errors to the log only. Both let the next visit try again.
                        loadingRelativeLayout.setVisibility(View.GONE);
                        isBRAND_DESCRIPTION_API_Calling = false;
                        Toast.makeText(mainActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    throwable.printStackTrace();
                    loadingRelativeLayout.setVisibility(View.GONE);
                    isBRAND_DESCRIPTION_API_Calling = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View brandDetailsFragmentLayoutView = inflater.inflate(R.layout.brand_details_layout, container, false);
        // Applies to the whole activity window. With ADJUST_PAN, the keyboard shifts the window up
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView(brandDetailsFragmentLayoutView);
        return brandDetailsFragmentLayoutView;
    }

    /**
     * Must run before onCreateView, since initView reads the main layout from mainActivity. It
     * must also run before the first visible hint, since brandId forms the request path.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity, String brandIdString, RedeemDorladorFragment redeemDorladorFragment) {
        this.mainActivity = mainActivity;
        this.brandId = brandIdString;
        this.redeemDorladorFragment = redeemDorladorFragment;
    }

    // Initialize views using findViewById
    private void initView(View brandDetailsFragmentLayoutView) {
        loadingRelativeLayout = brandDetailsFragmentLayoutView.findViewById(R.id.loadingRelativeLayout);
        descriptionTextView = brandDetailsFragmentLayoutView.findViewById(R.id.descriptionTextView);
        mainLayout = mainActivity.getMainLayout();
        contentRelativeLayout = brandDetailsFragmentLayoutView.findViewById(R.id.contentRelativeLayout);
    }
}
