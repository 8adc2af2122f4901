/*
 * Formats playback times and builds a two-digit-per-field date string.
 */
package com.prinonex.drmusic3.cmn;

import java.util.Locale;

public class Util {

    /**
     * Input is whole seconds: 125 gives 2 and 5, formatted as "02:05"; minutes past 99 simply use
     * more digits.
     */
    public static String changeSecToString(int time) {
        int durMin = time / 60;
        int durSec = time % 60;

        return String.format(Locale.US, "%02d:%02d", durMin,durSec);
    }

    public static String changeSecToSeek(int time) {
        String timeStr;
        // Input here is milliseconds: 125000 gives 125 seconds, hence "2:05", with the seconds
        // padded but the minutes not.
        int durTime = time / 1000;
        int durMin = durTime / 60;
        int durSec = durTime % 60;
        if (durSec < 10) {
            timeStr = durMin + ":0" + durSec;
        } else {
            timeStr = durMin + ":" + durSec;
        }
        return timeStr;
    }

    public static String changeDateToHexStr(int year, int month, int day){
        String hexStr = "";

        // Each field is zero-padded to two characters, so a year offset of 7, month 3 and day 14
        // combine to "070314".
        int i = year - 2000;
        if(i < 10){
            hexStr += "0" + Integer.toString(i);
        }else {
            hexStr += Integer.toString(i);
        }

        if(month < 10){
            hexStr += "0" + Integer.toString(month);
        }else{
            hexStr += Integer.toString(month);
        }

        if(day < 10){
            hexStr += "0" + Integer.toString(day);
        }else{
            hexStr += Integer.toString(day);
        }

        return hexStr;
    }
}
