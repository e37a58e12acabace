package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;

public class RateUsDialog extends Dialog {

    public RateUsDialog(Activity activity) {
        super(activity);
    }
}
