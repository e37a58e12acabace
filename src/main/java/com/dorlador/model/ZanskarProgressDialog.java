/*
 * Spinner progress dialog shared through a static cache keyed by the last Context.
 * getDialogInstance reuses one dialog while callers pass the same context and builds a new one
 * when the context changes. Showing and closing catch and print any exception instead of throwing
 * it.
 */
package com.dorlador.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class ZanskarProgressDialog extends ProgressDialog {
    private static ZanskarProgressDialog pDialog;
    private static Context context;

    /**
     * Indeterminate and not cancelable by the user, so only code, such as close(), dismisses it.
     */
    public ZanskarProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setMessageAndShow(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                this.setMessage(message);
                this.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void close() {
        try {
            // Closing a dialog that is not showing does nothing.
            if (this.isShowing()) {
                this.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ZanskarProgressDialog getDialogInstance(Context con) {
        if (context == null) {
            context = con;
        } else if (context != con) {
            pDialog = null;
            context = con;
        }

        if (pDialog == null) {
            pDialog = new ZanskarProgressDialog(context);
        }
        return pDialog;
    }
}
