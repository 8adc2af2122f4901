/*
 * Runs the app under Robolectric. preparePhone turns on Bluetooth LE and location, grants the
 * permissions and binds a real BluetoothLeService. deviceNearby builds a DeviceStandIn that can
 * advertise, and launch starts MainActivity from the package's launcher intent. screen walks the
 * visible views into text. The start test calls these in that order, so the phone and the
 * advertisement are in place before MainActivity is created.
 */
package com.prinonex.drmusic3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinonex.drmusic3.ble.BluetoothLeService;
import com.prinonex.drmusic3.cmn.VersionManager;
import com.prinonex.drmusic3.device.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here: a phone prepared as a user's is, the device
 * stand-in advertising nearby, MainActivity launched from the manifest's launcher intent. It prints
 * what the main screen shows. Not part of the test run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Bluetooth LE supported and on, location on, the app's permissions granted, the real service bound. */
	public static Application preparePhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Bind requests for BluetoothLeService are answered with this started service's own
		// binder, so the activity receives the real LocalBinder from onBind.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		return app;
	}

	public static DeviceStandIn deviceNearby(String model, String software) {
		return new DeviceStandIn(model, "00:1A:7D:DA:71:13", -60, model, "SN0001", "HW1.0", "FW1.2",
				software, "Prinonex");
	}

	public static ActivityController<MainActivity> launch(Intent extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Extras are merged into the launcher intent, so MainActivity receives them as if they
		// were sent at launch.
		if (extras != null)
			launcher.putExtras(extras);
		// setup runs create, start, postCreate, resume and visible. The main looper is then idled
		// so that posted work, such as the bind callback, finishes before this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The visible texts and controls of a screen, one line each. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.findViewById(android.R.id.content), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// isShown is false when this view or any of its ancestors is not visible, so a hidden
		// subtree is skipped whole.
		if (!view.isShown())
			return;
		if (view instanceof TextView || view instanceof ImageButton) {
			// A view without an id prints an empty name. Buttons are TextViews too, so a disabled
			// TextView with id title showing Hi prints: title "Hi" (disabled).
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			out.append(name).append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
					.append(view.isEnabled() ? "" : " (disabled)").append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void start() {
		preparePhone();
		deviceNearby(VersionManager.DR_MUSIC_3, "N/A").advertise();
		MainActivity main = launch(null).get();
		System.out.println("Main screen:\n" + screen(main));
		// Peeks at the next activity the main screen started, without removing it from the
		// recorded list; it is null when nothing was started.
		Intent next = shadowOf(main).peekNextStartedActivity();
		if (next != null)
			System.out.println("Then opens: " + next.getComponent().getShortClassName());
	}
}
