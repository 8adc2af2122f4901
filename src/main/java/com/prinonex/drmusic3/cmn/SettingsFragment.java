/*
 * Builds the settings screen from one of three preference XML resources chosen by the stored model
 * version and feature check, then fills in summaries. It listens on the default shared preferences
 * so that a change to the log-recording interval rewrites that list's summary through
 * changelistPreferenceSummary. onCreate must run first, since onCreateView and the listener look
 * up preferences that only exist once a resource has been added.
 */
package com.prinonex.drmusic3.cmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinonex.drmusic3.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static String KEY_RECODE_LOG ="recode_log";
    public static String KEY_RECODE_LOG_TIME ="recode_log_time";
    public static String KEY_SHOW_GUIDE ="show_guide";
    public static String KEY_SHOW_CASE_CONNECT ="show_case_connect";
    public static String KEY_SHOW_CASE_CHANGE ="show_case_change";
    public static String KEY_CHECK_BODY_FAT = "body_fat";
    public static String KEY_MODEL = "dr_music_model";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Registered before the preferences are loaded, so interval changes made while this
        // fragment exists trigger onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        String modelVersion = VersionManager.getVersion(context);

        if(modelVersion.equals(VersionManager.DR_MUSIC_3S)) {
            if(FunctionManager.checkFunctionUse(context, FunctionManager.BODY_FAT)){
                addPreferencesFromResource(R.xml.pref_preferences_3s_with_body_fat);
            }else{
                addPreferencesFromResource(R.xml.pref_preferences_3s);
            }

        }else{
            addPreferencesFromResource(R.xml.pref_preferences);
            Log.i("TAG","pref_preferences");
        }

        // Runs after the XML is added because it looks up the model preference; every one of the
        // three resources must define KEY_MODEL or the lookup returns null.
        changeModelVersion(modelVersion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Uses "60" when nothing is stored yet, so a fresh install shows the one-minute label.
        String time= prefs.getString(KEY_RECODE_LOG_TIME, "60");
        changelistPreferenceSummary(time);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void changeModelVersion(String modelVersion){
        Preference preference = findPreference(KEY_MODEL);

        // A model string other than the two known values leaves whatever summary the XML gave.
        if(modelVersion.equals(VersionManager.DR_MUSIC_3)){
            preference.setSummary(R.string.pref_ver);
        }
        if(modelVersion.equals(VersionManager.DR_MUSIC_3S)){
            preference.setSummary(R.string.pref_ver_s);
        }
    }

    public void changelistPreferenceSummary(String time){
        ListPreference listPreference = (ListPreference) findPreference(KEY_RECODE_LOG_TIME );
        // Guards getString, which needs the fragment attached to an activity; when it is not
        // attached the summary is left untouched.
        if(isAdded()) {
            // Maps stored seconds to labels, e.g. "180" becomes the three-minute string; any other
            // value is shown as the raw text.
            switch (time) {
                case "60":
                    time = getString(R.string.one_minute);
                    break;
                case "180":
                    time = getString(R.string.three_minute);
                    break;
                case "300":
                    time = getString(R.string.five_minute);
                    break;
            }
            listPreference.setSummary(time);
            Log.i("TAG", "changelistPreferenceSummary");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the interval key updates the UI; other keys are ignored.
        if (key.equals(KEY_RECODE_LOG_TIME)) {
            String time=sharedPreferences.getString(KEY_RECODE_LOG_TIME, "60");
            changelistPreferenceSummary(time);
        }
    }

}
