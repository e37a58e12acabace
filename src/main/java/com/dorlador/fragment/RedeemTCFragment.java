/*
 * Shows one brand's terms and conditions. Each time the fragment starts, it requests the brand
 * description for brandId with a request_type header. On a successful reply it hides the loading
 * view, shows the content view and renders the reply's "tnc" HTML field in the text view.
 * setActivityReferenceVariable must run before the view is created, because initView reads the
 * host activity and the request URL uses brandId; until then both fields are null. An unsuccessful
 * status shows a short toast, and the loading view stays.
 */
package com.dorlador.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemTCFragment extends Fragment {

    private WebView progressWebView;
    private RelativeLayout loadingRelativeLayout;
    private TextView termsAndConditionTextView;
    private RelativeLayout mainLayout;
    private RelativeLayout contentRelativeLayout;
    /**
     * Appended as-is to the request path; string concatenation turns a null brandId into the text
     * "null".
     */
    private String brandId;
    private MainActivity mainActivity;
    private RedeemDorladorFragment redeemDorladorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.redeem_tc_layout, container, false);
        // This sets the mode on the host activity's window, so pan-on-keyboard stays in effect
        // after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView(rootView);
        return rootView;
    }

    /**
     * Only stores the references; nothing is requested here, since the request starts from
     * onStart.
     */
    public void setActivityReferenceVariable(MainActivity mainActivity,String brandId,RedeemDorladorFragment redeemDorladorFragment) {
        this.mainActivity=mainActivity;
        this.brandId=brandId;
        this.redeemDorladorFragment=redeemDorladorFragment;
    }

    private void initView(View rootView){
        progressWebView = rootView.findViewById(R.id.progressWebView);
        // The animated GIF is loaded from the app's assets into a WebView to act as the spinner.
        // The transparent background lets the loading layout behind it show through.
        progressWebView.loadUrl("file:///android_asset/loading_ori.gif");
        progressWebView.setBackgroundColor(Color.TRANSPARENT);

        loadingRelativeLayout=rootView.findViewById(R.id.loadingRelativeLayout);

        termsAndConditionTextView=rootView.findViewById(R.id.termsAndConditionTextView);

        // Needs the reference set by setActivityReferenceVariable; a null mainActivity here throws
        // during onCreateView.
        mainLayout=mainActivity.getMainLayout();
        contentRelativeLayout=rootView.findViewById(R.id.contentRelativeLayout);

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the request is sent again each time and
        // the text is replaced when the reply arrives.
        callBrandDescriptionAPI();
    }

    private void callBrandDescriptionAPI(){
        try {
            Rest_API_Interface service = RetrofitClient
                    .getRetrofitInstance()
                    .create(Rest_API_Interface.class);
            String url = "https://api.shop.example/brand-description/" + brandId;

            Map<String,Object> headerValue=new HashMap<String, Object>();
            headerValue.put("request_type", "app");

            Call<ResponseBody> call = service.GETResponseWithHeader(url,headerValue);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if(response.isSuccessful()){
                        try {
                            ResponseBody body=response.body();
                            // The OkHttp body can be read only once, so the whole text is taken
                            // here before any parsing.
                            String responseString=body.string();

                            // The views switch before parsing, so a bad or incomplete reply still
                            // shows the content view, with the text left unchanged.
                            loadingRelativeLayout.setVisibility(View.GONE);
                            contentRelativeLayout.setVisibility(View.VISIBLE);

                            try {
                                JSONObject jsonObject=new JSONObject(responseString);
                                // getString throws when "tnc" is absent; the catch below then
                                // leaves the text view as it was. Html.fromHtml turns the HTML
                                // tags into styled text.
                                String termsAndConditionString=jsonObject.getString("tnc");
                                termsAndConditionTextView.setText(Html.fromHtml(termsAndConditionString));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(getActivity() != null){
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is reported with the no-internet dialog while the screen is
                    // shown; the loading view stays and the terms are fetched again on the next
                    // onStart.
                    t.printStackTrace();
                    if(getActivity() != null){
                        RetrofitClient.showNoInternetDialog(getActivity());
                    }
                }
            });
        }catch (Exception e){
            // Only catches errors raised while building and enqueuing the call; anything thrown
            // later inside the callbacks is handled there.
            e.printStackTrace();
        }
    }
}
