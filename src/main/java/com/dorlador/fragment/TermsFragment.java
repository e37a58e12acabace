/*
 * Shows the terms and conditions page in a WebView, with a progress bar until the page has
 * finished loading. initView sets up zoom and page fitting, keeps link navigation inside the
 * WebView, and starts the load. The lifecycle overrides besides onCreateView only call super.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.dorlador.R;

public class TermsFragment extends Fragment {
    private WebView termsWebView;
    private ProgressBar progress_bar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_fragment_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        progress_bar = view.findViewById(R.id.progress_bar);
        termsWebView = view.findViewById(R.id.termsWebView);
        // Wide viewport plus overview mode fit the page to the screen width; pinch zoom is on,
        // with the on-screen zoom buttons hidden.
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        termsWebView.getSettings().setSupportZoom(true);
        termsWebView.getSettings().setBuiltInZoomControls(true);
        termsWebView.getSettings().setDisplayZoomControls(false);
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Swaps the bar for the page after each finished load.
                progress_bar.setVisibility(View.GONE);
                termsWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        termsWebView.loadUrl(RetrofitClient.getServerUrl("https://api.shop-host.example/users/terms-and-conditions"));
    }
}
