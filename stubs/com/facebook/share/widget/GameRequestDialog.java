package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for Facebook's GameRequestDialog (the Facebook library is not used here): the app only
 * creates one and never shows it, so it does nothing.
 */
public class GameRequestDialog {

    public GameRequestDialog(Activity activity) {
    }
}
