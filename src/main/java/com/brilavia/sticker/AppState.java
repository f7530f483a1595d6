package com.brilavia.sticker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the sticker archive has been unpacked into the app folder, kept across starts.
 */
public class AppState {

    private final SharedPreferences preferences;

    public AppState(Context context) {
        preferences = context.getSharedPreferences("AppState", Context.MODE_PRIVATE);
    }

    public void setReady(boolean ready) {
        preferences.edit().putBoolean("ready", ready).apply();
    }
}
