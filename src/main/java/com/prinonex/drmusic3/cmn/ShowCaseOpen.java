/*
 * Shows one-time coach marks with ShowcaseView, gated by the KEY_SHOW_CASE_CHANGE preference,
 * which defaults to true. openChangeModeShowCase builds a hidden view that callers keep and pass
 * to the two open methods, which retarget it, set its text and show it. openShowCaseEmsMode also
 * turns the flag off, after which every method here does nothing and openChangeModeShowCase
 * returns null.
 */
package com.prinonex.drmusic3.cmn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Layout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.prinonex.drmusic3.R;

public class ShowCaseOpen {

    private static final String TAG = ShowCaseOpen.class.getSimpleName();
    private static final boolean D = false;

    /**
     * The context must be an Activity because the builder needs one; returns null when the flag is
     * already off.
     */
    public static ShowcaseView openChangeModeShowCase(Context context){
        ShowcaseView sv_small = null;
        if(openShowCase(context)) {
            CustomShowcaseView CSv_small = new CustomShowcaseView(context.getResources(),
                    context.getResources().getDimension(R.dimen.my_showcase_radius_small));

            sv_small = new ShowcaseView.Builder((Activity) context)
                    .setShowcaseDrawer(CSv_small)
                    .hideOnTouchOutside()
                    .build();
            sv_small.setContentText(context.getString(R.string.showcase_music_message));
            sv_small.setContentTitle(context.getString(R.string.showcase_music_title));
            sv_small.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
            sv_small.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
            sv_small.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
            sv_small.hideButton();
            // Built hidden and without a button so nothing appears until an open method sets a
            // target and calls show.
            sv_small.hide();
        }
        return sv_small;
    }

    public static void openShowCaseEmsMode(Context context, Target viewTarget, String text, String title, int textPosition, ShowcaseView sv_small){
        // 1. access the SharedPreferences :
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // 2. Get the SharedPreferences editor :
        SharedPreferences.Editor editor = sharedPref.edit();
        // The flag is written with commit before showing, so the value is stored synchronously and
        // a later openShowCase check already sees false.
        if(openShowCase(context)) {
            editor.putBoolean(SettingsFragment.KEY_SHOW_CASE_CHANGE, false);
            editor.commit(); // 2-2. Save your key-value
            sv_small.setTarget(viewTarget);
            sv_small.setContentText(text);
            sv_small.setContentTitle(title);
            sv_small.forceTextPosition(textPosition);
            sv_small.show();
        }
    }

    /**
     * Unlike the EMS variant this leaves the flag set, so it can be shown again; sv_small must be
     * non-null whenever the flag is true.
     */
    public static void openShowCaseMode(Context context, Target viewTarget, String text, String title, int textPosition, ShowcaseView sv_small){
        if(openShowCase(context)) {
            sv_small.setTarget(viewTarget);
            sv_small.setContentText(text);
            sv_small.setContentTitle(title);
            sv_small.forceTextPosition(textPosition);
            sv_small.show();
        }
    }

    // 체인지 모드 쇼케이스를 보여줄지 여부
    private static boolean openShowCase(Context context){
        // 1. access the SharedPreferences :
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SettingsFragment.KEY_SHOW_CASE_CHANGE, true);
    }


}
