/*
 * Tests operating a connected device from the main screen: level steps, the tapping, rubbing and
 * EMS programs, the timer picker, and the session log written when a timed run ends. It also
 * covers the log screen with its filter and checked deletion, and the settings screen. Most checks
 * note the size of the device's command list first and then compare what sentSince returns after
 * the clicks.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.prinonex.drmusic3.Data.LogInfo;
import com.prinonex.drmusic3.Data.ModeData;
import com.prinonex.drmusic3.Data.MusicDBInfo;
import com.prinonex.drmusic3.cmn.RippleBackground;
import com.prinonex.drmusic3.cmn.SettingsFragment;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Operation and level, the modes, timer, session log, log screen, settings. */
@RunWith(RobolectricTestRunner.class)
public class OperationTest extends AppTest {

	List<String> sentSince(int from) {
		// Returns the commands recorded from index from to the end. Callers take from as the list
		// size just before the clicks they check.
		return device.commands().subList(from, device.commands().size());
	}

	/** Taps the time and picks the minutes in the timer dialog. */
	void pickMinutes(int minutes) {
		click(R.id.tv_music_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(minutes - 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void levelStartsCountdownAndRippleAndStopsAtMax() throws InterruptedException {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.btn_normal);
		int from = device.commands().size();
		click(R.id.ib_mode_play);
		click(R.id.ib_level_plus);
		click(R.id.ib_level_plus);
		// Starting the program sends "CS " then "L00". Each plus raises the level by one, giving
		// "L01" and "L02".
		assertEquals(List.of("CS ", "L00", "L01", "L02"), sentSince(from));
		RippleBackground ripple = main.findViewById(R.id.content);
		assertTrue(ripple.isRippleAnimationRunning());
		runFor(5);
		// After five seconds the twenty-minute countdown must have moved.
		assertNotEquals("20:00", text(R.id.tv_music_time));

		click(R.id.ib_level_minus);
		click(R.id.ib_level_minus);
		// Two minus steps bring the level back to 0, which stops the ripple and freezes the
		// countdown, as the unchanged time two seconds later shows.
		assertFalse(ripple.isRippleAnimationRunning());
		String paused = text(R.id.tv_music_time);
		runFor(2);
		assertEquals(paused, text(R.id.tv_music_time));

		// 36 presses from 0 try to pass the top. The level stays at 35 and the max-level toast
		// appears.
		for (int i = 0; i < 36; i++)
			click(R.id.ib_level_plus);
		assertEquals("35", text(R.id.tv_level_value));
		assertEquals(main.getString(R.string.max_level), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAndRubbingProgramsArePickedAndPlayed() {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.btn_normal);
		// The tapping button selects program "T1 " with the default time "W20".
		assertTrue(device.commands().containsAll(List.of("T1 ", "W20")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_normal_control).getVisibility());

		click(R.id.btn_normal_2);
		click(R.id.ib_mode_list);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, list.getListView().getAdapter().getCount());
		int from = device.commands().size();
		pick(list, 1);
		// Picking row 1 sends the time, level zero and a stop, then the program code "R6 ". The
		// timer is reset to twenty minutes.
		assertEquals(List.of("W20", "L00", "CP ", "R6 "), sentSince(from));
		assertEquals(main.getString(R.string.rubbing_concent), text(R.id.tv_mode_title));
		assertEquals("20:00", text(R.id.tv_music_time));

		from = device.commands().size();
		click(R.id.ib_mode_play);
		click(R.id.ib_mode_play);
		// The first tap starts with "CS " and "L00". The second sends "L00" then stops with "CP ".
		assertEquals(List.of("CS ", "L00", "L00", "CP "), sentSince(from));
	}

	@Test
	public void emsButtonStaysHiddenAndItsProgramsAreSent() {
		connect(VersionManager.DR_MUSIC_3S, "N/A");
		// The EMS button is hidden on the 3S, which RulesTest shows lacks the EMS function. A
		// click still sends the EMS program "E11".
		assertEquals(View.GONE, main.findViewById(R.id.btn_normal_3).getVisibility());
		click(R.id.btn_normal_3);
		assertTrue(device.commands().containsAll(List.of("E11", "W20")));
		click(R.id.ib_mode_list);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 3);
		assertEquals("E14", device.commands().get(device.commands().size() - 1));
	}

	@Test
	public void timerPickerSetsMinutes() {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		pickMinutes(5);
		assertEquals("05:00", text(R.id.tv_music_time));
		// The chosen minutes are sent as "W" and two digits.
		assertEquals("W05", device.commands().get(device.commands().size() - 1));
	}

	@Test
	public void finishedSessionIsLoggedWithRecordLogOn() throws InterruptedException {
		// Record log is switched on before connecting, because the finished session is only
		// written to the database with it on.
		PreferenceManager.getDefaultSharedPreferences(StartApp.preparePhone()).edit()
				.putBoolean(SettingsFragment.KEY_RECODE_LOG, true).commit();
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.btn_normal);
		pickMinutes(1);
		click(R.id.ib_mode_play);
		click(R.id.ib_level_plus);
		// 64 seconds covers the one-minute timer and the stop that follows it.
		runFor(64);
		assertEquals("CP ", device.commands().get(device.commands().size() - 1));

		ArrayList<LogInfo> rows = new ArrayList<>();
		new MusicDBInfo(main).selectAllItem(rows);
		assertEquals(1, rows.size());
		assertEquals(ModeData.TAPPING, rows.get(0).getMode());
		assertEquals(main.getString(R.string.tapping_all), rows.get(0).getModeDetail());
		// The row holds the picked 60 seconds and level 1 from the single plus press.
		assertEquals(60, rows.get(0).getTime().intValue());
		assertEquals(1, rows.get(0).getLevel().intValue());
	}

	@Test
	public void logScreenListsNewestFirstAndDeletesTheChecked() throws InterruptedException {
		MusicDBInfo db = new MusicDBInfo(StartApp.preparePhone());
		LogInfo tapping = DataTest.log("tapping", 60);
		tapping.setMode(ModeData.TAPPING);
		tapping.setModeName("Tapping mode");
		db.insertItem(tapping);
		// More than a second apart, so the second insert, "music", is the newest.
		Thread.sleep(1100);
		db.insertItem(DataTest.log("music", 120));

		launch();
		// The home item opens the log screen, built here from the intent it started.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityController<LogActivity> log = Robolectric.buildActivity(LogActivity.class, next).setup();
		ListView list = log.get().findViewById(R.id.log_list);
		shadowOf(list).populateItems();
		// Newest first puts "music" at row 0, and its music mode shows the orange bar.
		assertEquals("music", ((LogInfo) list.getItemAtPosition(0)).getModeDetail());
		assertEquals(R.drawable.list_bar_orange, shadowOf(((android.widget.ImageView) list.getChildAt(0)
				.findViewById(R.id.iv_mode_icon)).getDrawable()).getCreatedFromResId());

		LogActivity.ListAdapter adapter = (LogActivity.ListAdapter) list.getAdapter();
		// "TAP" leaves one of the two logs, and an empty filter brings both back.
		adapter.filter("TAP");
		assertEquals(1, adapter.getCount());
		adapter.filter("");
		assertEquals(2, adapter.getCount());

		// The first delete item only shows the check boxes. With a row checked, the next one asks
		// for confirmation.
		log.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cb_del).getVisibility());
		shadowOf(list).performItemClick(0);
		log.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
		// The negative button cancels: no rows are deleted, the checks are cleared and the boxes
		// are hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(adapter.getChecked().isEmpty());
		assertFalse(adapter.getShowCheckBox());

		log.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
		// Row 1 is the older tapping log, so it is the one removed after the positive button.
		shadowOf(list).performItemClick(1);
		shadowOf(list).populateItems();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_del)).isChecked());
		log.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		ArrayList<LogInfo> rows = new ArrayList<>();
		db.selectAllItem(rows);
		assertEquals(1, rows.size());
		assertEquals("music", rows.get(0).getModeDetail());
		// The list's adapter drops the deleted row as well as the database.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void settingsShowModelAndRecordTime() {
		launch();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// The 3S model is stored before the settings screen starts, so its model summary shows the
		// 3S text.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString(VersionManager.MODEL_VERSION, VersionManager.DR_MUSIC_3S).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content);
		assertEquals(settings.getString(R.string.pref_ver_s),
				fragment.findPreference(SettingsFragment.KEY_MODEL).getSummary());
		ListPreference time = (ListPreference) fragment.findPreference(SettingsFragment.KEY_RECODE_LOG_TIME);
		// The record-time default reads as one minute. The values are seconds, so "180" shows
		// three minutes.
		assertEquals(settings.getString(R.string.one_minute), time.getSummary());
		time.setValue("180");
		assertEquals(settings.getString(R.string.three_minute), time.getSummary());
	}
}
