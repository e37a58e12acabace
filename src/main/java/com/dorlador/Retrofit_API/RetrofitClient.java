package com.dorlador.Retrofit_API;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.dorlador.dialog.ErrorDialog;
import com.dorlador.model.ZanskarProgressDialog;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Built lazily on first use and shared by the whole app; access is not synchronized.
     */
    private static Retrofit retrofit = null;
    private static ZanskarProgressDialog pDialog;

    /**
     * Returns the shared Retrofit instance, creating it on the first call. Later calls reuse it
     * unchanged.
     */
    public static Retrofit getRetrofitInstance() {

        if (retrofit==null) {

            // Connections to this host fail unless the server chain contains a key matching this
            // pin, so a certificate rotation to a new key needs a new pin here before the switch.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("api.vouchers.example", "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
                    .build();

            // Ten-minute timeouts mean a stalled request can keep a progress dialog up for that
            // long before failing.
            OkHttpClient okhttpclient = new OkHttpClient.Builder()
                    .certificatePinner(certificatePinner)
                    .connectTimeout(10, TimeUnit.MINUTES) // connect timeout
                    .readTimeout(10,  TimeUnit.MINUTES)    // socket timeout
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .addInterceptor(getServerInterceptor())
                    .addInterceptor(getHttpLoggingInterceptor())
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.vouchers.example")
                    // The body goes out exactly as the JsonObject text the request was signed over.
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().disableHtmlEscaping().create()))
                    .client(okhttpclient)
                    .callbackExecutor(new Executor() {
                        // Replies are handled on the main thread, where the callbacks touch views.
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();

        }

        return retrofit;
    }



    /**
     * With the system property dorlador.server set (scheme://host:port), every call goes to that
     * server instead of the host the code names; unset, the URL stands.
     */
    public static String getServerUrl(String url) {
        String server = System.getProperty("dorlador.server");
        if (server == null) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    /**
     * Sends each request to getServerUrl, keeping the host it was written for in the Host header.
     */
    private static Interceptor getServerInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .url(getServerUrl(chain.request().url().toString()))
                        .header("Host", chain.request().url().host())
                        .build());
            }
        };
    }

    private static Interceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // only request lines and status codes, so headers and bodies with credentials stay out of the log
        httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
        return httpLoggingInterceptor;
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static void showNoInternetDialog(Context context)
    {
        final ErrorDialog errorDialog=new ErrorDialog((Activity)context,"Please check your Internet Connection");
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user cannot dismiss it by tapping outside.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();

    }


    /*
    function to show progress dialog
     */
    public static void showProgressDialog(String msg, Context context) {
        // Kept in a static field so hideProgressDialog can close whichever dialog was last shown;
        // a second show replaces the reference.
        pDialog = ZanskarProgressDialog.getDialogInstance(context);
        // A null message falls back to the default text.
        if(msg!=null)
        pDialog.setMessageAndShow(msg);
        else
        pDialog.setMessageAndShow("Please wait...!");
    }

    /**
     * function to hide dialog once operation has completed
     */
    public static void hideProgressDialog() {
        // Safe to call before any dialog was shown.
        if (pDialog!=null)
        pDialog.close();
    }

}
