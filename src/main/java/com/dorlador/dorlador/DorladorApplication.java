package com.dorlador.dorlador;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.Tracker;

public class DorladorApplication extends Application {

    /**
     * This stays null until getDefaultTracker is first called.
     */
    private Tracker tracker;

    /**
     * Screens look their views up through the activity, so a replaced screen's views must leave
     * the window before the next screen's are created, as the support library this code was
     * written for did.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FragmentManager.enableNewStateManager(false);
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized so two threads cannot both see null and each create a
        // tracker.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
