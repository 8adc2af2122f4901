/*
 * Picks a battery icon for an ImageView from a percentage-like level, using falling thresholds.
 */
package com.prinonex.drmusic3.cmn;

import android.widget.ImageView;

import com.prinonex.drmusic3.R;

public class ChangeView {

    private static final String TAG = ChangeView.class.getSimpleName();
    private static final boolean D = false;

    public static void changeBatteryStatus(ImageView iv_battery, int battery){
        if(iv_battery != null){

            // Checked from the top, so 65 fails the first test and matches "> 60", showing
            // icon_bluetooth_80; a level of 0 or below matches nothing and leaves the current
            // image unchanged.
            if(battery >= 80){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_100);
            }else if(battery > 60){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_80);
            }else if(battery > 40){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_60);
            }else if(battery > 20){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_40);
            }else if(battery > 10){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_20);
            }else if(battery > 0){
                iv_battery.setImageResource(R.drawable.icon_bluetooth_00);
            }
        }
    }
}
