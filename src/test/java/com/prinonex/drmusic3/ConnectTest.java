/*
 * Robolectric tests of the main screen's link to a device: scanning and picking from the list, the
 * connected screen, registering a 3S with today's date, the device information dialog, battery and
 * stop notices, dropped or silent connections, and body-fat readings. Each test drives the screen
 * through the scan, connect, click and idle helpers inherited from AppTest. It then checks views,
 * toasts and the command strings the device object recorded.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;

import com.prinonex.drmusic3.Data.LogInfo;
import com.prinonex.drmusic3.cmn.Util;
import com.prinonex.drmusic3.device.DeviceStandIn;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Scan, connect, device information, battery and stops, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTest {

	/**
	 * Builds today's date in the form the registration carries. Calendar.MONTH counts from zero,
	 * hence the +1, so January passes 1. RulesTest shows the form, with 2026-12-16 giving
	 * "261216".
	 */
	static String today() {
		Calendar c = Calendar.getInstance();
		return Util.changeDateToHexStr(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
	}

	@Test
	public void scanListsTheDeviceOnceAndConnects() {
		AlertDialog list = scan(VersionManager.DR_MUSIC_3, "N/A");
		// The single advertised device must fill exactly one row of the scan list, not one per
		// advertisement.
		assertEquals(1, list.getListView().getAdapter().getCount());
		pick(list, 0);
		// Picking the row is expected to leave a progress dialog as the latest dialog while the
		// connection is made.
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Dr.MUSIC 3", ((android.widget.TextView) main.getSupportActionBar().getCustomView()
				.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals(VersionManager.DR_MUSIC_3, VersionManager.getVersion(main));
		click(R.id.btn_ble);
		assertEquals(main.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectedScreenShowsLevelAndModes() {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_level).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_control).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_ble).getVisibility());
		assertTrue(main.findViewById(R.id.btn_normal).isEnabled());
		assertTrue(main.findViewById(R.id.btn_music).isSelected());
		assertEquals("20:00", text(R.id.tv_music_time));
	}

	@Test
	public void unregistered3sIsRegisteredTodayAndCommandsArriveDecoded() {
		connect(VersionManager.DR_MUSIC_3S, "N/A");
		// An unregistered 3S gets exactly one registration on connect: "D", today's date, then a
		// trailing space.
		assertEquals(List.of("D" + today() + " "), device.registrations());
		// The progress dialog must already be closed once the registration has been sent.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
		click(R.id.btn_normal);
		// Only the first six commands are compared, in order. Anything sent after them is ignored,
		// and each command is expected as its readable text.
		assertEquals(List.of("L00", "CP ", "W20", "L00", "CP ", "T1 "), device.commands().subList(0, 6));
	}

	@Test
	public void registered3sUsesTheKeyFromItsDate() {
		// A registration date instead of "N/A" means no registration is sent. The "T1 " command
		// must still reach the device decoded.
		connect(VersionManager.DR_MUSIC_3S, "20" + "240101");
		assertTrue(device.registrations().isEmpty());
		click(R.id.btn_normal);
		assertTrue(device.commands().contains("T1 "));
	}

	@Test
	public void deviceInfoDialogShowsTheReadValues() {
		connect(VersionManager.DR_MUSIC_3, "20240101");
		click(R.id.ib_device);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// One "Name:value" line per field, each ended by a newline, the last one included.
		assertEquals("Model:Dr.MUSIC3\nFirmWare:FW1.2\nRegistration:20240101\nMAC addr:00:1A:7D:DA:71:13\n", message);
	}

	@Test
	public void batteryStepsLowBatteryOnceAndDeviceStops() {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		ImageView battery = main.findViewById(R.id.iv_ble_status);
		// 75 maps to the 80 icon. RulesTest shows that every value from 61 to 79 does.
		device.sendBattery(75);
		idle();
		assertEquals(R.drawable.icon_bluetooth_80, shadowOf(battery.getDrawable()).getCreatedFromResId());
		device.sendBattery(9);
		device.sendBattery(8);
		idle();
		// Two low readings in a row, 9 then 8, give one toast in all, so the low-battery warning
		// is not repeated.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.low_battery_message), ShadowToast.getTextOfLatestToast());

		click(R.id.ib_play);
		// 0xFF is handled as an emergency stop rather than a charge level. After play it must end
		// with the stop command "CP ".
		device.sendBattery(0xFF);
		idle();
		assertEquals(main.getString(R.string.emergency_stop), ShadowToast.getTextOfLatestToast());
		assertEquals("CP ", device.commands().get(device.commands().size() - 1));
		// 0xFE gives the user-stop toast instead.
		device.sendBattery(0xFE);
		idle();
		assertEquals(main.getString(R.string.user_stop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void droppedAndSilentDevicesLeaveTheConnectedScreen() throws InterruptedException {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		// A dropped link must bring back the connect button and show the disconnected toast.
		device.dropConnection();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ble).getVisibility());
		assertEquals(main.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());

		connect(VersionManager.DR_MUSIC_3, "N/A");
		assertEquals(View.GONE, main.findViewById(R.id.btn_ble).getVisibility());
		// With nothing from the device for 13 seconds, the screen returns to the connect button
		// with the not-alive toast.
		waitSeconds(13);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ble).getVisibility());
		assertEquals(main.getString(R.string.not_alive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanListsOnlyNearDevicesOfTheModels() {
		AlertDialog list = scan(VersionManager.DR_MUSIC_3, "N/A");
		// Of these three, only the 3S at -80 joins the first device, giving a count of 2. At -81
		// the 3S is one step too weak. "Speaker" is left out by its name, although its -40 signal
		// is the strongest.
		new DeviceStandIn(VersionManager.DR_MUSIC_3S, "00:1A:7D:DA:71:14", -81, "M", "S", "H", "F", "N/A", "P").advertise();
		new DeviceStandIn("Speaker", "00:1A:7D:DA:71:15", -40, "M", "S", "H", "F", "N/A", "P").advertise();
		new DeviceStandIn(VersionManager.DR_MUSIC_3S, "00:1A:7D:DA:71:16", -80, "M", "S", "H", "F", "N/A", "P").advertise();
		idle();
		assertEquals(2, list.getListView().getAdapter().getCount());
	}

	/** Body fat: a reading while running is the "before" one and restarts the device; after the stop it is "after". */
	@Test
	public void bodyFatReadingsBeforeAndAfter() throws Exception {
		connect(VersionManager.DR_MUSIC_3, "N/A");
		click(R.id.btn_normal);
		click(R.id.ib_mode_play);
		// 0x0234 is 564, the value later read back as the "before" measure. Sent while running, it
		// must make the app send "CS ".
		device.sendBodyFat(0x0234);
		idle();
		assertEquals("CS ", device.commands().get(device.commands().size() - 1));
		click(R.id.ib_mode_play);
		// 498 arrives after the second play tap has stopped the device, so it becomes the "after"
		// measure and the last command is "CP ".
		device.sendBodyFat(498);
		idle();
		assertEquals("CP ", device.commands().get(device.commands().size() - 1));
		// curLog is private to MainActivity, so reflection reads the log of the current session.
		Field field = MainActivity.class.getDeclaredField("curLog");
		field.setAccessible(true);
		LogInfo log = (LogInfo) field.get(main);
		assertEquals(564, log.getMeasureBefore().intValue());
		assertEquals(498, log.getMeasureAfter().intValue());
	}
}
