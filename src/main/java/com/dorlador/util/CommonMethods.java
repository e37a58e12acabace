/*
 * Builds and shows an ErrorDialog with a transparent window background that a touch outside cannot
 * cancel, and can finish the calling activity once the dialog closes.
 */
package com.dorlador.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dorlador.dialog.ErrorDialog;

public class CommonMethods {

    /**
     * Shows msg in an ErrorDialog; with finishActivity set, closing it also finishes act.
     */
    public static void errorDialogDisplay(String msg, final Activity act, boolean finishActivity) {
        ErrorDialog errorDialog = new ErrorDialog(act, msg);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog.setCanceledOnTouchOutside(false);
        // A dismiss listener fires on every dismissal, so with the flag set, any route that closes
        // the dialog also finishes act. Without the flag, act stays open.
        if (finishActivity) {
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    act.finish();
                }
            });
        }
        errorDialog.show();
    }
}
