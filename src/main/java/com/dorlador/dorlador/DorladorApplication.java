package com.dorlador.dorlador;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class DorladorApplication extends Application {

    private Tracker tracker;

    /**
     * The app's one analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
