/*
 * Reads which product model the app is set to from default shared preferences, stored as a string
 * under MODEL_VERSION.
 */
package com.prinonex.drmusic3.cmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VersionManager {

    public static String MODEL_VERSION ="dr_music_model_version";
    public static String DR_MUSIC_3S ="Dr.MUSIC3s";
    public static String DR_MUSIC_3 ="Dr.MUSIC3";
    public static String DISPLAY_DR_MUSIC_3S ="Dr.MUSIC 3s";
    public static String DISPLAY_DR_MUSIC_3 ="Dr.MUSIC 3";

    public static String getVersion(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to DR_MUSIC_3 when no model has been saved, so callers never receive null
        // from an absent key.
        return prefs.getString(MODEL_VERSION, DR_MUSIC_3);
    }
}
