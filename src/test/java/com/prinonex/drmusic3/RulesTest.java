/*
 * Checks the rules the screens rely on directly, with no activity. These are the time and date
 * formatters, the music-sync averaging, the battery icon steps, functions per model, music-list
 * clamping and audio focus. Each test calls its helper on the Robolectric application context.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.prinonex.drmusic3.Adapter.MusicListAdapter;
import com.prinonex.drmusic3.Audio.CalculateMusicSyncValue;
import com.prinonex.drmusic3.Data.MediaData;
import com.prinonex.drmusic3.cmn.AudioFocusHelper;
import com.prinonex.drmusic3.cmn.ChangeView;
import com.prinonex.drmusic3.cmn.FunctionManager;
import com.prinonex.drmusic3.cmn.Util;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the screens rest on: formatters, music-sync levels, battery steps, model functions, list clamping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formattersAtTheirEdges() {
        assertEquals("00:00", Util.changeSecToString(0));
        assertEquals("20:00", Util.changeSecToString(1200));
        // changeSecToString gives minutes:seconds with no cap on minutes, so 6005 seconds is
        // "100:05".
        assertEquals("100:05", Util.changeSecToString(6005));
        // changeSecToSeek takes milliseconds and drops the fraction, so 59999 is "0:59" and 65000
        // is "1:05".
        assertEquals("0:59", Util.changeSecToSeek(59999));
        assertEquals("1:05", Util.changeSecToSeek(65000));
        assertEquals("1:34", Util.changeSecToSeek(94000));
        // Keeps the last two digits of the year and pads month and day to two digits, as
        // 2009-01-01 gives "090101".
        assertEquals("090101", Util.changeDateToHexStr(2009, 1, 1));
        assertEquals("261216", Util.changeDateToHexStr(2026, 12, 16));
    }

    @Test
    public void musicSyncAveragesFourReadingsAsHex() {
        List<String> levels = new ArrayList<>();
        CalculateMusicSyncValue calc = new CalculateMusicSyncValue(levels::add);
        calc.addRms(1000); // 60 dB
        calc.addRms(1000);
        // clearSample drops the two readings before it, so the first level averages only the four
        // that follow.
        calc.clearSample();
        for (int i = 60; i <= 63; i++)
            calc.addRms(Math.pow(10, i / 20.0) + 1);
        calc.addRms(1.8); // 5 dB
        calc.addRms(1.8);
        calc.addRms(1.8);
        // One level is emitted per four readings. The three 1.8 readings (5 dB) alone give nothing
        // yet.
        assertEquals(List.of("3d"), levels);
        calc.addRms(1.8);
        assertEquals(List.of("3d", "05"), levels);
        calc.addRms(0); // silence and rms below 1 give 0 dB
        calc.addRms(0);
        calc.addRms(0.5);
        calc.addRms(1000);
        // Readings of 0, 0, 0 (0.5 is below 1) and 60 dB average 15, written as "0f": two
        // lower-case, zero-padded hex digits.
        assertEquals(List.of("3d", "05", "0f"), levels);
    }

    @Test
    public void batteryIconSteps() {
        ImageView iv = new ImageView(context);
        // Each pair is a value and its icon. 80 and up is full, 61 to 79 shows the 80 icon, and 10
        // and 0 show the empty icon.
        int[][] steps = {{100, R.drawable.icon_bluetooth_100}, {80, R.drawable.icon_bluetooth_100},
                {79, R.drawable.icon_bluetooth_80}, {61, R.drawable.icon_bluetooth_80},
                {60, R.drawable.icon_bluetooth_60}, {40, R.drawable.icon_bluetooth_40},
                {20, R.drawable.icon_bluetooth_20}, {10, R.drawable.icon_bluetooth_00},
                {0, R.drawable.icon_bluetooth_00}};
        for (int[] step : steps) {
            ChangeView.changeBatteryStatus(iv, step[0]);
            // The message names the battery value whose icon was wrong.
            assertEquals("battery " + step[0], step[1], shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void functionsPerModel() {
        // The default model has no encryption. The 3S has encryption but neither EMS nor body fat.
        assertFalse(FunctionManager.checkFunctionUse(context, FunctionManager.ENCRYPTION));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(VersionManager.MODEL_VERSION, VersionManager.DR_MUSIC_3S).commit();
        assertTrue(FunctionManager.checkFunctionUse(context, FunctionManager.ENCRYPTION));
        assertFalse(FunctionManager.checkFunctionUse(context, FunctionManager.EMS));
        assertFalse(FunctionManager.checkFunctionUse(context, FunctionManager.BODY_FAT));
    }

    @Test
    public void musicListClampsAndEmptyGivesNull() {
        MusicListAdapter adapter = new MusicListAdapter(context);
        // With no media, getMedia returns null whatever the position.
        assertNull(adapter.getMedia(0));
        MediaData first = new MediaData(), last = new MediaData();
        adapter.addMedia(first);
        adapter.addMedia(last);
        // The same object added twice keeps one entry, so the count is 2.
        adapter.addMedia(last);
        assertEquals(2, adapter.getCount());
        // Out-of-range positions clamp: below zero gives the first entry, past the end the last.
        assertSame(first, adapter.getMedia(-3));
        assertSame(last, adapter.getMedia(7));
    }

    /** The focus the helper asks for is the one it gives back. */
    @Test
    public void audioFocusRequestedAndAbandoned() {
        AudioFocusHelper helper = new AudioFocusHelper(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(helper.requestFocus());
        // The helper registers itself as the focus listener, and the same object is abandoned
        // later.
        assertSame(helper, shadowOf(am).getLastAudioFocusRequest().listener);
        assertTrue(helper.abandonFocus());
        assertSame(helper, shadowOf(am).getLastAbandonedAudioFocusListener());
    }
}
