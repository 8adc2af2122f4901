/*
 * Tests how the app starts on the main screen: the disconnected layout and music list, and starts
 * on phones without BLE, Bluetooth, GPS or storage permission. It also covers the first-start
 * guide, an alert filled from launch extras, and the showcase hints. phoneSongs installs a
 * media-store provider that MusicTest reuses. The showing helpers search the window's view tree
 * for a ShowcaseView that is visible.
 */
package com.prinonex.drmusic3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.prinonex.drmusic3.Data.MediaData;
import com.prinonex.drmusic3.cmn.AViewFlipper;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The start, the guide, the event alert and the showcase hints. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/** The phone's media store holds songs of one, two and ten minutes. */
	static void phoneSongs() {
		// Registered under the "media" authority so the app's MediaStore queries reach it. Every
		// query gets the same three rows, whatever its selection.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor songs = new MatrixCursor(new String[] {MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST});
				songs.addRow(new Object[] {"One minute", 60000, "/music/a.mp3", "A"});
				// Of the three rows, only this one appears in the music list of the first test.
				// Its artist is null.
				songs.addRow(new Object[] {"Two minutes", 120000, "/music/b.mp3", null});
				songs.addRow(new Object[] {"Ten minutes", 600000, "/music/c.mp3", "C"});
				return songs;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	List<String> musicList() {
		// Opens the music list dialog and returns each row's name in order, headers included.
		click(R.id.ib_music_list);
		android.widget.ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((MediaData) list.getItem(i)).getName();
		return Arrays.asList(rows);
	}

	@Test
	public void startShowsTheDisconnectedScreenWithDemoAndPhoneSongs() {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		phoneSongs();
		launch();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ble).getVisibility());
		assertFalse(main.findViewById(R.id.btn_music).isEnabled());
		assertEquals("20:00", text(R.id.tv_music_time));
		// Starting the screen binds exactly one service.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(List.of(main.getString(R.string.demo_media), main.getString(R.string.demo_1),
				main.getString(R.string.demo_2), main.getString(R.string.save_media), "Two minutes"), musicList());
	}

	@Test
	public void startOnPhonesWithoutBleBluetoothGpsOrPermission() {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Without BLE the app shows its toast and finishes. close() ends that activity before the
		// second start.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		launch();
		assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		close();

		StartApp.preparePhone();
		phoneSongs();
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		launch();
		// Bluetooth off asks to enable it, and GPS off asks through a dialog. The next started
		// activities are the guide, then the permission request.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertEquals("Do you want open GPS setting?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(main).getNextStartedActivity(); // the guide
		Intent ask = shadowOf(main).getNextStartedActivity();
		ActivityController<? extends android.app.Activity> asking = Robolectric.buildActivity(
				com.gun0912.tedpermission.TedPermissionActivity.class, ask).setup();
		// Denying storage permission shows the toast. The list keeps only its three fixed rows,
		// without the phone song.
		asking.get().onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"),
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(main.getString(R.string.permission_denied_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(3, musicList().size());
	}

	@Test
	public void guideOpensOnFirstStartFlipsAndCloses() {
		launch();
		Intent guide = shadowOf(main).getNextStartedActivity();
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		AViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		// The guide has six pages, and the first shows the first caption and image.
		assertEquals(6, flipper.getChildCount());
		String[] captions = activity.getResources().getStringArray(R.array.guide);
		assertEquals(captions[0], ((TextView) flipper.getCurrentView().findViewById(R.id.guideText)).getText());
		assertEquals(R.drawable.guide01_new, shadowOf(((ImageView) flipper.getCurrentView()
				.findViewById(R.id.guideView)).getDrawable()).getCreatedFromResId());
		// A fling from x 600 to 100 moves forward one page. Two flings back from page 1 end on
		// page 5, so going back past the first page wraps to the last.
		fling(activity, 600, 100);
		assertEquals(1, flipper.getDisplayedChild());
		fling(activity, 100, 600);
		fling(activity, 100, 600);
		assertEquals(5, flipper.getDisplayedChild());
		activity.findViewById(R.id.btn_complete).performClick();
		assertTrue(activity.isFinishing());

		close();
		launch();
		// On the second start the guide no longer opens.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	static void fling(android.app.Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		// A middle move and 10 ms steps make the three events read as one horizontal swipe at y
		// 300.
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		idle();
	}

	@Test
	public void eventAlertShowsTitleBodyAndOpensTheUrl() {
		Bundle extras = new Bundle();
		extras.putString("title", "Sale");
		extras.putString("body", "Half price today");
		extras.putString("url", "https://example.com/sale");
		// Launch extras carry the title, body and URL that the alert shows and opens.
		controller = StartApp.launch(new Intent().putExtras(extras));
		main = controller.get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale", shadowOf(alert).getTitle());
		assertEquals("Half price today", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the extras URL with ACTION_VIEW.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/sale", view.getDataString());
	}

	ShowcaseView showing() {
		return showing(main.getWindow().getDecorView());
	}

	static ShowcaseView showing(View view) {
		// A ShowcaseView ends its branch: it is returned when showing, otherwise null, without
		// searching its children.
		if (view instanceof ShowcaseView)
			return ((ShowcaseView) view).isShowing() ? (ShowcaseView) view : null;
		// Depth-first over the children. A match is searched twice, once to test it and once to
		// return it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (showing(((ViewGroup) view).getChildAt(i)) != null)
				return showing(((ViewGroup) view).getChildAt(i));
		return null;
	}

	@Test
	public void showcaseHintsShowOnceEach() {
		launch();
		// A hint shows at start. After connecting a new one shows, stays through the play tap, and
		// goes after the level plus.
		assertNotNull(showing());
		connect(VersionManager.DR_MUSIC_3, "N/A");
		ShowcaseView music = showing();
		assertNotNull(music);
		click(R.id.ib_play);
		assertSame(music, showing());
		click(R.id.ib_level_plus);
		assertNull(showing());

		close();
		// With main cleared, connect is expected to start the screen afresh. None of the hints
		// already seen shows again.
		main = null;
		connect(VersionManager.DR_MUSIC_3, "N/A");
		assertNull(showing());
	}
}
