/*
 * Bridges an AsyncHttpResponseHandler to the app's HttpResponse callback. It shows the shared
 * progress dialog on creation, closes it on success or failure, and forwards successful bodies
 * together with the request's integer identifier. Failures are only logged, and the callback is
 * not called for them.
 */
package com.dorlador.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorlador.interfaces.HttpResponse;

public class HttpResponseHandler extends AsyncHttpResponseHandler {
    private HttpResponse httpResponse;
    private ZanskarProgressDialog pDialog;
    private int identifier;

    /**
     * A null loadingMessage leaves the dialog unshown, and an empty one is ignored inside
     * setMessageAndShow.
     */
    public HttpResponseHandler(HttpResponse httpResponse, int identifier, String loadingMessage, Context context) {
        super();
        this.httpResponse = httpResponse;
        this.identifier = identifier;

        pDialog = ZanskarProgressDialog.getDialogInstance(context);

        if (loadingMessage != null) {
            pDialog.setMessageAndShow(loadingMessage);
        }

    }

    @Override
    public void onSuccess(String content) {
        System.out.println("CORE RESPONSE: " + content);
        pDialog.close();
        try {
            // Adds a closing brace if the body, trailing whitespace aside, ends with neither a brace
            // nor a bracket; blank content throws here, is caught, and is forwarded unchanged.
            char last = content.trim().charAt(content.trim().length() - 1);
            // For example, a body cut off as {"a":1 becomes {"a":1}, while a body ending in ] is
            // left alone.
            if (last != '}' && last != ']') {
                content += "}";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpResponse.onSuccess(content, identifier);

    }

    /**
     * Closes the dialog even though no HttpResponse callback runs for errors.
     */
    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        pDialog.close();
        System.out.println("CORE ERROR: " + content);
    }

    @Override
    protected void handleFailureMessage(Throwable error, String content) {
        super.handleFailureMessage(error, content);
    }

}
