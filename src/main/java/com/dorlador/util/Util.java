package com.dorlador.util;

import android.util.Log;

public class Util {

    /**
     * Debug log; level takes the android.util.Log priorities (3 is Log.DEBUG).
     */
    public static void println(String msg, int level) {
        // All app logs share this one tag, so filter on it.
        Log.println(level, "Dorlador", msg);
    }
}
