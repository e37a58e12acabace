package com.dorlador.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and cached profile, kept in the app's shared preferences.
 * A missing key gives back the default the caller passes.
 */
public class UserData {

    private SharedPreferences preferences;

    public UserData(Context context) {
        preferences = context.getSharedPreferences("dorlador_user_data", Context.MODE_PRIVATE);
    }

    public String getKeyValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getKeyValue(String key, int defaultValue) {
        // getInt throws ClassCastException for a key stored as a String, so each key must keep one
        // type.
        return preferences.getInt(key, defaultValue);
    }

    public void setKeyValue(String key, String value) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public void setKeyValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
