/*
 * Static wrapper around one shared AsyncHttpClient, used for GET, form POST and JSON POST. Each
 * call first checks connectivity and shows an error dialog when offline, and the request is still
 * sent afterwards. When headers are given, an appv entry is added and the shared client is
 * replaced by a new one carrying those headers and a 30-second timeout. Calls without headers
 * reuse whichever client the last header-bearing call built, so its headers carry over.
 */
package com.dorlador.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorlador.dialog.ErrorDialog;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;

public class HttpClient extends Activity{
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Puts appv into the caller's own headers map. The context must be an Activity whenever the
     * device is offline, because the dialog code casts it.
     */
    public static void get(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler, HashMap<String, String> headers) {
        checkNetworkAvailable(context);
        if (headers != null) {
            headers.put("appv", "1.1");
            setHeaders(headers);
        }
        if (client == null) {
            client = new AsyncHttpClient();
        }
        System.out.println("CORE URL: " + url);
        System.out.println("CORE params: " + params);
        System.out.println("CORE headers: " + headers);
        client.get(url, params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler, HashMap<String, String> headers) {
        checkNetworkAvailable(context);
        if (headers != null) {
            headers.put("appv", "1.1");
            setHeaders(headers);
        }
        if (client == null) {
            client = new AsyncHttpClient();
        }
        System.out.println("CORE URL: " + url);
        System.out.println("CORE params: " + params);
        System.out.println("CORE headers: " + headers);
        client.post(url, params, responseHandler);
    }

    /**
     * Sends the entity as the request body with content type application/json; params is only
     * logged, not sent.
     */
    public static void postJson(Context context, String url, StringEntity entity, RequestParams params,
                                AsyncHttpResponseHandler responseHandler, HashMap<String, String> headers) {
        checkNetworkAvailable(context);
        if (headers != null) {
            headers.put("appv", "1.1");
            setHeaders(headers);
        }
        if (client == null) {
            client = new AsyncHttpClient();
        }
        System.out.println("CORE URL: " + url);
        System.out.println("CORE params: " + params);
        System.out.println("CORE headers: " + headers);
        if (entity != null) {
            System.out.println("CORE entity: " + entity.toString());
        }
        client.post(context, url, entity, "application/json", responseHandler);

    }

    /**
     * Drops the shared client so that headers from an earlier request do not stay on it.
     */
    private static void generateInstance() {
        client = null;
        client = new AsyncHttpClient();
    }

    private static void setHeaders(HashMap<String, String> header) {

        generateInstance();

        if (client == null) {
            client = new AsyncHttpClient();
        }
        for (String key : header.keySet()) {
            client.addHeader(key, header.get(key));
        }

        // The timeout is in milliseconds, so 30 * 1000 is 30 seconds; only clients built through
        // this path get it.
        client.setTimeout(30 * 1000);
    }

    private static void checkNetworkAvailable(Context context) {
        // ConnectionDetector decides connectivity; when it reports none, an error dialog is shown
        // with a transparent window background and no dismissal by outside touch.
        Boolean isInternetPresent = false;
        ConnectionDetector cd = new ConnectionDetector(context);
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            ErrorDialog alert = new ErrorDialog((Activity) context, "Please check your Internet Connection");
            alert.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }
}
