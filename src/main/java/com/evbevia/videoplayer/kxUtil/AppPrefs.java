/*
 * Stores the screen orientation and the background-audio switch in a private SharedPreferences
 * file named app_prefs. getInstance builds a new wrapper on every call, but every wrapper reads
 * the same file, so a value set through one is seen by the rest.
 */
package com.evbevia.videoplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/** The player's settings that are kept for the next start. */
public class AppPrefs {

    private static final String ORIENTATION = "orientation";
    private static final String BACKGROUND_AUDIO = "background_audio";

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public int getOrientation() {
        // With nothing saved, the screen follows the sensor in every orientation.
        return prefs.getInt(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public void setOrientation(int orientation) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putInt(ORIENTATION, orientation).apply();
    }

    public boolean isBackgroundAudioEnabled() {
        return prefs.getBoolean(BACKGROUND_AUDIO, false);
    }

    public void setBackgroundAudioEnabled(boolean enabled) {
        prefs.edit().putBoolean(BACKGROUND_AUDIO, enabled).apply();
    }
}
