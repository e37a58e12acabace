package com.dorlador.dialog;

import android.app.Dialog;

import com.dorlador.dorlador.MainActivity;

public class DorladorCodeDialog extends Dialog {

    public DorladorCodeDialog(MainActivity mainActivity) {
        super(mainActivity);
    }
}
