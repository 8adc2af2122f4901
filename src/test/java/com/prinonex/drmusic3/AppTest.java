package com.prinonex.drmusic3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.prinonex.drmusic3.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as StartApp does and acts as its user. */
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity main;
	DeviceStandIn device;

	@Before
	public void preparePhone() {
		StartApp.preparePhone();
	}

	@After
	public void close() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	MainActivity launch() {
		controller = StartApp.launch(null);
		return main = controller.get();
	}

	/** Taps connect and lets the stand-in advertise twice: the device list dialog. */
	AlertDialog scan(String model, String software) {
		if (main == null)
			launch();
		device = StartApp.deviceNearby(model, software);
		click(R.id.btn_ble);
		device.advertise();
		device.advertise();
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	void connect(String model, String software) {
		pick(scan(model, software), 0);
	}

	static void pick(AlertDialog list, int row) {
		shadowOf(list.getListView()).performItemClick(row);
		idle();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's timers run for real while the device sends its battery level. */
	void runFor(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			device.sendBattery(80);
			waitSeconds(1);
		}
	}

	/** Lets the app's timers run for real. */
	static void waitSeconds(double seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			idle();
		}
	}
}
