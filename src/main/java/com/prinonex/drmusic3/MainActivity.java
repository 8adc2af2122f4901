/*
 * Drives a Bluetooth LE stimulation device from one screen. The activity scans for and connects to
 * the two supported models through BluetoothLeService, then writes short text commands for power
 * level, program, session time, start and stop, while music plays and its sync level is forwarded
 * to the device. Connection and data events arrive as broadcasts in mGattUpdateReceiver, which
 * fills in device info, battery state, the XOR key and body-fat readings. Two one-second timers
 * run their work on the UI thread: one counts the session down, the other drops the connection
 * when battery notifications stop. startOperation and stopOperation bracket every session and
 * share MODE_STATUS, the timer fields and curLog, which stopOperation may save to the music
 * database.
 */
package com.prinonex.drmusic3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prinonex.drmusic3.Adapter.LeDeviceListAdapter;
import com.prinonex.drmusic3.Adapter.ModeListAdapter;
import com.prinonex.drmusic3.Adapter.MusicListAdapter;
import com.prinonex.drmusic3.Audio.AudioPlayer;
import com.prinonex.drmusic3.Audio.OnAudioPlayerEventListener;
import com.prinonex.drmusic3.Data.CreateModeProgram;
import com.prinonex.drmusic3.Data.DeviceInfo;
import com.prinonex.drmusic3.Data.LogInfo;
import com.prinonex.drmusic3.Data.MediaData;
import com.prinonex.drmusic3.Data.ModeData;
import com.prinonex.drmusic3.Data.MusicDBInfo;
import com.prinonex.drmusic3.Data.btDeviceInfo;
import com.prinonex.drmusic3.ble.BluetoothLeService;
import com.prinonex.drmusic3.ble.SetBleService;
import com.prinonex.drmusic3.cmn.ChangeView;
import com.prinonex.drmusic3.cmn.CustomShowcaseView;
import com.prinonex.drmusic3.cmn.FunctionManager;
import com.prinonex.drmusic3.cmn.RippleBackground;
import com.prinonex.drmusic3.cmn.SettingsFragment;
import com.prinonex.drmusic3.cmn.ShowCaseOpen;
import com.prinonex.drmusic3.cmn.Util;
import com.prinonex.drmusic3.cmn.VersionManager;
import com.prinonex.drmusic3.cmn.alertDialogPool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button, the value listener of the timer picker and the
 * audio player's event listener, so UI and playback events all funnel into the methods below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, OnAudioPlayerEventListener {
	private static final String TAG = "MainActivity";
	/**
	 * Gates the debug logging in the lifecycle methods.
	 */
	private static final boolean D = true;
	/**
	 * While false, onCreate builds the sample media list before the permission check adds the
	 * device's own media.
	 */
	public static final boolean FACTORY = false;
	/**
	 * Mode values stored in MODE_STATUS; NOTING is the state before a connection has picked a
	 * mode, and it is also set again when the user starts a new scan.
	 */
	private static final int NOTING = 0;
	private static final int MUSIC = 1;
	private static final int TAPPING = 2;
	private static final int RUBBING = 3;
	private static final int EMS = 4;

	/**
	 * Static, so every instance of this activity in the process shares it. displayConnectStatus
	 * turns NOTING into MUSIC on connect, changeMode moves it between modes, and many icon choices
	 * branch on it.
	 */
	private static int MODE_STATUS = NOTING;

	private static final int REQUEST_ENABLE_BT = 1;
	// 스캔은 5초후에 중지된다.
	private static final long SCAN_PERIOD = 5000;

	/**
	 * The adapter is null on hardware without Bluetooth, and onCreate then stops setup before any
	 * other member uses it.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set asynchronously in onServiceConnected and cleared on unbind, so most senders check it for
	 * null before writing.
	 */
	private BluetoothLeService mBluetoothLeService;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Set by the connected broadcast and cleared by the disconnect broadcast or by the alive-timer
	 * timeout; both the timeout and the receiver test it so that teardown runs once.
	 */
	private boolean mConnected = false;

	/**
	 * Last level sent to the device; choiceNextPlaySong, updatePlayer and the play button reuse it
	 * as the start level for the next song.
	 */
	private int curEmsLevel = 0;
	/**
	 * Holds the name and address picked from the scan list, plus the model, serial, hardware,
	 * firmware, software and manufacturer texts filled in by notifications 2 to 7.
	 */
	private DeviceInfo mDevice = new DeviceInfo();

	private LeDeviceListAdapter mLeDeviceListAdapter;

	/**
	 * Minimum signal strength in dBm for a scanned device to be listed: a device heard at -85 is
	 * dropped, one at -70 is kept.
	 */
	private final int RSSI_RANGE = -80;

	private static final int MIN_LEVEL = 0;
	/**
	 * changeLevel clamps the level to this range, so the two-digit field of the level command
	 * always covers it.
	 */
	private static final int MAX_LEVEL = 35;

	private MusicListAdapter mMusicListAdapter;
	private ModeListAdapter mModeListAdapter;
	/**
	 * Index into mMusicListAdapter of the song to play; it starts at 1 and moveToFirstPosition
	 * wraps it back to 1.
	 */
	private int mediaPosition = 1;

	private AudioPlayer mAudioPlayer = null;
	/**
	 * True between startOperation and stopOperation. It gates the level buttons, the mode play
	 * toggle, and whether a body-fat reading is stored as the before or the after value.
	 */
	private boolean isEMSRunning = false;

	private SeekBar seekbar;
	private TextView tv_seek, tv_duration;
	/**
	 * While the user drags the seek bar, position updates from the player are ignored so the thumb
	 * does not jump under the finger.
	 */
	private boolean isSeekBarTouch;
	/**
	 * Tracks what this activity asked of the player. Playing follows play(), Next means the old
	 * track is being stopped so that updatePlayer starts the next one, and Released means nothing
	 * is pending.
	 */
	private enum AudioState{
		Playing,Next,Released
	}
	private AudioState audioState = AudioState.Released;

	private boolean isTimerRunning = false;
	/**
	 * Seconds left in the session; 1200 is 20 minutes, the same value the timer picker offers by
	 * default.
	 */
	private int curTimer = 1200;
	private int defaultTime = 1200;
	/**
	 * Seconds counted while the countdown runs. saveLog stores them and resetValueNUi zeroes them.
	 */
	private int logTimer = 0;

	private Timer mTimer;
	private Timer aliveTimer;
	/**
	 * Ticks counted since the last battery notification; setAliveTimer drops the connection once
	 * this passes aliveCheckTime plus aliveWaitTime.
	 */
	private int aliveCount = 0;
	private int aliveCheckTime = 5;
	private int aliveWaitTime = 3;

	private Timer waitingFatQTimer;
	/**
	 * Delay in milliseconds after the body-fat query before the start command is sent anyway.
	 */
	private int waitingFirst = 1000;
	/**
	 * Set when the body-fat reply arrives, so the waiting timer does not send a second start
	 * command.
	 */
	private boolean returnFlagForSendFatQ = false;

	/**
	 * The most recently shown list or device-info dialog, kept so that emergency stops and
	 * connection loss can close it.
	 */
	private AlertDialog mAlertDialog;
	private ProgressDialog mProgressDialog;

	/**
	 * Collects mode, program, level, measurements and elapsed time for the current session;
	 * saveLog writes it out.
	 */
	private LogInfo curLog = new LogInfo();
	private MusicDBInfo mDBi = null;

	/**
	 * sv_large is the first-run connect hint. sv_small is the mode hint, which changeLevel hides
	 * once the user adjusts the level.
	 */
	private ShowcaseView sv_large, sv_small;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		//FullScreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window flags come before super.onCreate and setContentView so that fullscreen
		// applies from the first layout; keep-screen-on holds the display awake while this screen
		// is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Prompts for location first, because the platform ties BLE scanning to location access
		// and ACCESS_FINE_LOCATION is requested below.
		checkGPS();

		mHandler = new Handler();

		// BLE 지원인지 체크
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter() returns null on devices without Bluetooth, which the next check handles.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Bluetooth 지원여부
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Must run before the seek-bar block, because it is what assigns seekbar, tv_seek and
			// tv_duration.
			setUibutton();

			// ripple UI
			mRippleBackground = (RippleBackground) findViewById(R.id.content);
			if (seekbar != null) {
				// The range stays zero until onAudioPlayerDuration sets it to the song length in
				// seconds.
				seekbar.setMax(0);
				seekbar.setProgress(0);
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						isSeekBarTouch = false;
						// Progress is in seconds because the bar's maximum is the song length in
						// seconds, so dragging to 90 seeks to 1:30.
						int progress = seekBar.getProgress();
						if (mAudioPlayer != null) {
							mAudioPlayer.seekTo(progress);
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isSeekBarTouch = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
			}
			Intent gattServiceIntent = new Intent(this,
					BluetoothLeService.class);
			// Binding is asynchronous: mBluetoothLeService stays null until onServiceConnected
			// runs, which is why its users check for null.
			bindService(gattServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);

			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				// Replaces the title with a custom view whose text changeActionBarTitle sets; the
				// home button is turned into an icon that onOptionsItemSelected answers by opening
				// LogActivity.
				ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				ab.setCustomView(R.layout.actionbar);
				ab.setHomeAsUpIndicator(R.drawable.bt_list_selector);
				ab.setDisplayHomeAsUpEnabled(true);
			}
			mLeDeviceListAdapter = new LeDeviceListAdapter(this);
			// Created before the sample list and the permission request, because the permission
			// callback fills this adapter.
			mMusicListAdapter = new MusicListAdapter(this);
			if(!FACTORY)CreateModeProgram.createSampleMediaList(this,mMusicListAdapter);
			requestTedPermission();
			mModeListAdapter = new ModeListAdapter(this);
			// Both repeating timers start once here and are cancelled in onDestroy.
			setEMSTimer();
			setAliveTimer();
			mDBi = new MusicDBInfo(this);
			sv_small = ShowCaseOpen.openChangeModeShowCase(this);
			openConnectShowCase();
			openGuidePage();

			// Registered after every adapter and timer exists, since any incoming broadcast can
			// touch them.
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			handleNotificationMessage();
		}

	}

	/**
	 * Shows an event alert only when the launching intent carries all three extras, title, body
	 * and url; if any one is missing, nothing is shown.
	 */
	private void handleNotificationMessage() {
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("title") != null
					&& getIntent().getExtras().get("url") != null
					&& getIntent().getExtras().get("body") != null) {
				alertDialogPool.displayEventAlert(this, (String) getIntent()
						.getExtras().get("title"), (String) getIntent()
						.getExtras().get("body"),
						(String) getIntent().getExtras().get("url"));
			}
		}
	}

	/**
	 * Checks only the GPS provider; if it is off, the user is offered the system location
	 * settings.
	 */
	private void checkGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_on = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gps_on) {
			displayPromptForEnablingGPS(this);
		}
	}


	/**
	 * OK opens the location settings screen and Cancel just closes the dialog; nothing re-checks
	 * GPS afterwards.
	 */
	public void displayPromptForEnablingGPS(final Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		final String message = "Do you want open GPS setting?";

		builder.setMessage(message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface d, final int id) {
								activity.startActivity(new Intent(action));
								d.dismiss();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface d,
												final int id) {
								d.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * Maps each of the two model constants to its display text; any other value leaves the title
	 * unchanged. It relies on the custom action-bar view set in onCreate.
	 */
	private void changeActionBarTitle(String title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			TextView titleTxtView = (TextView) ab.getCustomView().findViewById(
					R.id.actionbar_title);
			if (title.equals(VersionManager.DR_MUSIC_3S))
				titleTxtView.setText(VersionManager.DISPLAY_DR_MUSIC_3S);
			if (title.equals(VersionManager.DR_MUSIC_3))
				titleTxtView.setText(VersionManager.DISPLAY_DR_MUSIC_3);
		}
	}

	/**
	 * Looks up every control, makes this activity the click listener of each, and keeps the
	 * seek-bar views in fields for the audio callbacks.
	 */
	private void setUibutton() {
		ImageButton btn_music = (ImageButton) findViewById(R.id.btn_music);
		ImageButton btn_normal = (ImageButton) findViewById(R.id.btn_normal);
		ImageButton btn_normal_2 = (ImageButton) findViewById(R.id.btn_normal_2);
		ImageButton btn_normal_3 = (ImageButton) findViewById(R.id.btn_normal_3);
		ImageButton btn_plus = (ImageButton) findViewById(R.id.ib_level_plus);
		ImageButton btn_minus = (ImageButton) findViewById(R.id.ib_level_minus);
		ImageButton btn_music_list = (ImageButton) findViewById(R.id.ib_music_list);
		ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
		ImageButton btn_music_rewind = (ImageButton) findViewById(R.id.ib_rewind);
		ImageButton btn_music_forward = (ImageButton) findViewById(R.id.ib_forward);
		ImageButton btn_mode_list = (ImageButton) findViewById(R.id.ib_mode_list);
		ImageButton btn_mode_play = (ImageButton) findViewById(R.id.ib_mode_play);
		ImageButton btn_ib_device = (ImageButton) findViewById(R.id.ib_device);


		TextView tv_time_title = (TextView) findViewById(R.id.tv_time_title);
		TextView tv_time = (TextView) findViewById(R.id.tv_music_time);

		tv_seek = (TextView) findViewById(R.id.tv_seek);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		seekbar = (SeekBar) findViewById(R.id.seekBar);


		if (btn_music != null) {
			btn_music.setOnClickListener(this);
		}
		if (btn_normal != null) {
			btn_normal.setOnClickListener(this);
		}
		if (btn_normal_2 != null) {
			btn_normal_2.setOnClickListener(this);
		}
		if (btn_normal_3 != null) {
			btn_normal_3.setOnClickListener(this);
		}
		if (btn_plus != null) {
			btn_plus.setOnClickListener(this);
		}
		if (btn_minus != null) {
			btn_minus.setOnClickListener(this);
		}
		if (btn_music_list != null) {
			btn_music_list.setOnClickListener(this);
		}
		if (btn_music_play != null) {
			btn_music_play.setOnClickListener(this);
		}
		if (btn_music_rewind != null) {
			btn_music_rewind.setOnClickListener(this);
		}
		if (btn_music_forward != null) {
			btn_music_forward.setOnClickListener(this);
		}
		if (btn_mode_list != null) {
			btn_mode_list.setOnClickListener(this);
		}
		if (btn_mode_play != null) {
			btn_mode_play.setOnClickListener(this);
		}
		if (btn_ib_device != null) {
			btn_ib_device.setOnClickListener(this);
		}

		if (tv_time != null) {
			tv_time.setOnClickListener(this);
		}
		if (tv_time_title != null) {
			tv_time_title.setOnClickListener(this);
		}

		Button btn_ble = (Button) findViewById(R.id.btn_ble);
		if (btn_ble != null) {
			btn_ble.setOnClickListener(this);
		}

		// The mode buttons stay disabled until displayConnectStatus(true) enables them after a
		// connection.
		if (btn_music != null) {
			btn_music.setEnabled(false);
		}
		if (btn_normal != null) {
			btn_normal.setEnabled(false);
		}
		if (btn_normal_2 != null) {
			btn_normal_2.setEnabled(false);
		}
		if (btn_normal_3 != null) {
			btn_normal_3.setEnabled(false);
		}
	}

	/**
	 * Requests microphone, fine location and storage access together; when all are granted,
	 * permissionlistener adds the device's media to the music list.
	 */
	private void requestTedPermission() {
		new TedPermission(this).setPermissionListener(permissionlistener)
				.setRationaleMessage(R.string.permission_rationale_msg)
				.setDeniedMessage(R.string.permission_denied_msg)
				.setPermissions(Manifest.permission.RECORD_AUDIO,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.READ_EXTERNAL_STORAGE).check();
	}

	/**
	 * Every second after a 3-second delay, on the UI thread, counts a tick while connected.
	 * Battery notifications reset the count in mGattUpdateReceiver, so a silent device is treated
	 * as lost.
	 */
	private void setAliveTimer() {
		TimerTask aliveTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mConnected) {
							aliveCount++;
							// With aliveCheckTime 5 and aliveWaitTime 3, the whole condition holds
							// only when aliveCount exceeds 8, that is on the ninth tick, about
							// nine seconds without a battery notification.
							if (aliveCount > aliveCheckTime && aliveCount > (aliveCheckTime + aliveWaitTime)) {
								Log.w(TAG, "Terminated unexpectedly");
								// Clearing mConnected first means a disconnect broadcast arriving
								// later finds it false and does not repeat the teardown and toast.
								mConnected = false;
								aliveCount = 0;
								closeAlertDialog();
								displayConnectStatus(mConnected);
								stopOperation();
								stopSong();
								showToast(R.string.not_alive);
							}
						}
					}
				});
			}
		};

		aliveTimer = new Timer();
		aliveTimer.schedule(aliveTask, 3000, 1000);
	}

	/**
	 * Long toast centred on screen; used for connection, level and timeout messages.
	 */
	private void showToast(int msgId){
		Toast toast = Toast.makeText(getBaseContext(), getString(msgId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void closeAlertDialog() {
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
	}

	/**
	 * Every second after a 3-second delay, on the UI thread, counts the session down while
	 * isTimerRunning is set. changeLevel sets it when the level rises from 0 to 1 and clears it
	 * when the level returns to 0.
	 */
	private void setEMSTimer() {
		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isTimerRunning) {
							curTimer--;
							logTimer++;
							changeTimeValue(curTimer);

							// At zero the session and music stop; stopOperation clears
							// isTimerRunning, so the count stays at 0 until playSong or
							// startOperation refills it.
							if (curTimer <= 0) {
								stopOperation();
								stopSong();
							}
						}
					}
				});
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTask, 3000, 1000);
	}

	/**
	 * Schedules a one-shot task waitingFirst milliseconds ahead. If no body-fat reply has set
	 * returnFlagForSendFatQ by then, the start command goes out without the reading.
	 */
	private void setWaitingFatQTimer() {
		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!returnFlagForSendFatQ) {
							Log.i(TAG, "waiting send start command");
							sendStartCommand();
						}
					}
				});
			}
		};
		// The Timer is created once and reused; each call adds another one-shot task to it.
		if (waitingFatQTimer == null)
			waitingFatQTimer = new Timer();

		waitingFatQTimer.schedule(mTask, waitingFirst);
	}

	/**
	 * Shows the connect hint only on the first launch: the preference defaults to true and is
	 * flipped to false with commit() before the hint appears.
	 */
	private void openConnectShowCase() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isShowCase = sharedPref.getBoolean(SettingsFragment.KEY_SHOW_CASE_CONNECT, true);
		SharedPreferences.Editor editor = sharedPref.edit();

		if (isShowCase) {
			editor.putBoolean(SettingsFragment.KEY_SHOW_CASE_CONNECT, !isShowCase);
			if (editor.commit()) {
				Log.i(TAG, "KEY_SHOW_CASE_CONNECT Save!");
			}
			Target viewTarget = new ViewTarget(R.id.iv_time_bg, this);
			CustomShowcaseView CSv_large = new CustomShowcaseView(
					getResources(), getResources().getDimension(
							R.dimen.my_showcase_radius_large));

			sv_large = new ShowcaseView.Builder(this)
					.setShowcaseDrawer(CSv_large).hideOnTouchOutside().build();

			sv_large.setTarget(viewTarget);
			sv_large.setContentText(getString(R.string.showcase_connect_message));
			sv_large.setContentTitle(getString(R.string.showcase_connect_title));
			sv_large.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
			sv_large.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
			sv_large.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
			sv_large.hideButton();
			sv_large.show();
		}
	}

	/**
	 * Opens GuideActivity once: the preference defaults to true and is set to false before the
	 * guide starts.
	 */
	private void openGuidePage() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isShowGuide = sharedPref.getBoolean(SettingsFragment.KEY_SHOW_GUIDE, true);
		SharedPreferences.Editor editor = sharedPref.edit();
		if (isShowGuide) {
			editor.putBoolean(SettingsFragment.KEY_SHOW_GUIDE, !isShowGuide);
			editor.apply();
			Intent intent = new Intent(MainActivity.this, GuideActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * On grant, adds the device's media to mMusicListAdapter; on denial it only logs, and the list
	 * keeps whatever onCreate built.
	 */
	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			Log.d(TAG, "모든 권한이 승인 되어 있습니다.");
			CreateModeProgram.createMediaList(getBaseContext(),mMusicListAdapter);
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			Log.d(TAG,
					"권한 승인 거부 되었습니다.[" + deniedPermissions.toString() + "]");
		}
	};

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The settings item opens SettingsActivity; the home button, shown as a list icon by
		// onCreate, opens LogActivity.
		if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(MainActivity.this,
					SettingsActivity.class);
			startActivity(intent);

		}
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(MainActivity.this, LogActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()=connection:" + mConnected);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (D)
			Log.d(TAG, "onPause()=connect:" + mConnected);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (D)
			Log.d(TAG, "onDestroy()=connect:");
		// Stops the session and music before the service reference is dropped, so the stop
		// commands can still be written to the device.
		stopOperation();
		stopSong();
		try {
			// Any exception from unregistering the receiver or unbinding the service is caught and
			// ignored.
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
		} catch (Exception e) {
		}
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
		mBluetoothLeService = null;
		// Cancelling the timers stops their tasks from posting work to this destroyed activity.
		if (mTimer != null)
			mTimer.cancel();
		if (aliveTimer != null)
			aliveTimer.cancel();
		if (waitingFatQTimer != null)
			waitingFatQTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D)
			Log.d(TAG, "onResume()=connection:" + mConnected);
		if (D)
			Log.d(TAG, "onResume()=mBluetoothLeService:" + mBluetoothLeService);

		// While Bluetooth is off, each resume asks the system to enable it.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// If the link dropped while the activity was away, the stale address is cleared and the
		// screen below shows the disconnected layout.
		if (mBluetoothLeService != null && mDevice.getAddress() != null) {
			int state = mBluetoothLeService.getConnectionState();
			if (state == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d(TAG, "getConnectionState=STATE_DISCONNECTED");
				mConnected = false;
				mDevice.setAddress(null);
			} else {
				Log.d(TAG, "Connect request address=" + mDevice.getAddress());
			}

		}
		displayConnectStatus(mConnected);
	}

	/**
	 * Switches the whole screen between the connected layout, with mode, level and time controls
	 * for the current MODE_STATUS, and the disconnected layout, which offers only the connect
	 * button.
	 */
	private void displayConnectStatus(boolean isConnected) {
		LinearLayout ll_level = (LinearLayout) findViewById(R.id.ll_level);
		LinearLayout ll_control = (LinearLayout) findViewById(R.id.ll_control);

		LinearLayout ll_music_control = (LinearLayout) findViewById(R.id.ll_music_control);
		LinearLayout ll_normal_control = (LinearLayout) findViewById(R.id.ll_normal_control);

		ImageView iv_ble_status = (ImageView) findViewById(R.id.iv_ble_status);
		ImageView iv_time_bg = (ImageView) findViewById(R.id.iv_time_bg);
		ImageButton btn_music = (ImageButton) findViewById(R.id.btn_music);
		ImageButton btn_normal = (ImageButton) findViewById(R.id.btn_normal);
		ImageButton btn_normal_2 = (ImageButton) findViewById(R.id.btn_normal_2);
		ImageButton btn_normal_3 = (ImageButton) findViewById(R.id.btn_normal_3);

		Button btn_ble = (Button) findViewById(R.id.btn_ble);
		TextView tv_time_title = (TextView) findViewById(R.id.tv_time_title);
		TextView tv_time = (TextView) findViewById(R.id.tv_music_time);

		if (isConnected) {
			if (ll_level != null)
				ll_level.setVisibility(View.VISIBLE);
			if (ll_control != null)
				ll_control.setVisibility(View.VISIBLE);
			if (iv_ble_status != null)
				iv_ble_status.setVisibility(View.VISIBLE);
			// The EMS mode button appears only when FunctionManager enables the EMS function;
			// otherwise it is removed from the layout.
			if(FunctionManager.checkFunctionUse(getBaseContext(),FunctionManager.EMS)) {
				if (btn_normal_3 != null) {
					btn_normal_3.setEnabled(true);
					btn_normal_3.setVisibility(View.VISIBLE);
				}
			}else{
				if (btn_normal_3 != null) {
					btn_normal_3.setVisibility(View.GONE);
				}
			}
			// The level panel is dimmed to half opacity unless a countdown is running;
			// startOperation raises it to full.
			if (!isTimerRunning)
				changeLevelLayout(0.5f);

			// A fresh connection promotes NOTING to MUSIC, so the MUSIC block that follows also
			// runs and sets the music background and selection.
			if (MODE_STATUS == NOTING) {
				MODE_STATUS = MUSIC;
				curLog.setMode(ModeData.MUSIC);
				curLog.setModeName(getString(R.string.music_mode));
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.music_time_bg);
				if (btn_music != null)
					btn_music.setSelected(true);

				Target viewTarget = new ViewTarget(R.id.ib_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_music_message),
						getString(R.string.showcase_music_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);

			}

			if (MODE_STATUS == MUSIC) {
				curLog.setMode(ModeData.MUSIC);
				curLog.setModeName(getString(R.string.music_mode));
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.music_time_bg);
				if (btn_music != null)
					btn_music.setSelected(true);

				Target viewTarget = new ViewTarget(R.id.ib_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_music_message),
						getString(R.string.showcase_music_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);

			}
			if (MODE_STATUS == TAPPING) {
				curLog.setModeName(getString(R.string.tapping_mode));
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.tapping_time_bg);

				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_tapping_message),
						getString(R.string.showcase_tapping_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
			}
			if (MODE_STATUS == RUBBING) {
				curLog.setModeName(getString(R.string.rubbing_mode));
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.rubbing_time_bg);
				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_rubbing_message),
						getString(R.string.showcase_rubbing_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
			}
			if (MODE_STATUS == EMS) {
				curLog.setModeName(getString(R.string.ems_mode));
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.ems_time_bg);
				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_emss_message),
						getString(R.string.showcase_emss_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
			}

			if (btn_music != null)
				btn_music.setEnabled(true);
			if (btn_normal != null)
				btn_normal.setEnabled(true);
			if (btn_normal_2 != null)
				btn_normal_2.setEnabled(true);
			if (btn_normal_3 != null)
				btn_normal_3.setEnabled(true);
			if (btn_ble != null)
				btn_ble.setVisibility(View.GONE);
			if (tv_time != null)
				tv_time.setVisibility(View.VISIBLE);
			if (tv_time_title != null)
				tv_time_title.setVisibility(View.VISIBLE);


		} else {
			// Resets the time label and curTimer to the default 20 minutes and hides everything
			// that needs a device.
			changeTimeValue(defaultTime);
			if (ll_music_control != null)
				ll_music_control.setVisibility(View.VISIBLE);
			if (ll_normal_control != null)
				ll_normal_control.setVisibility(View.GONE);
			if (ll_level != null)
				ll_level.setVisibility(View.INVISIBLE);
			if (ll_control != null)
				ll_control.setVisibility(View.INVISIBLE);
			if (iv_ble_status != null)
				iv_ble_status.setVisibility(View.INVISIBLE);
			if (iv_time_bg != null)
				iv_time_bg.setImageResource(R.drawable.connect_bg);

			if (btn_music != null)
				btn_music.setEnabled(false);
			if (btn_normal != null)
				btn_normal.setEnabled(false);
			if (btn_normal_2 != null)
				btn_normal_2.setEnabled(false);
			if (btn_normal_3 != null)
				btn_normal_3.setEnabled(false);

			if (btn_music != null)
				btn_music.setSelected(false);
			if (btn_normal != null)
				btn_normal.setSelected(false);
			if (btn_normal_2 != null)
				btn_normal_2.setSelected(false);
			if (btn_normal_3 != null)
				btn_normal_3.setSelected(false);

			if (btn_normal_3 != null)
				btn_normal_3.setVisibility(View.GONE);

			if (btn_ble != null)
				btn_ble.setVisibility(View.VISIBLE);

			if (tv_time != null)
				tv_time.setVisibility(View.GONE);
			if (tv_time_title != null)
				tv_time_title.setVisibility(View.GONE);


		}
	}

	/**
	 * Set by the first low-battery warning, so the toast appears at most once per activity
	 * instance.
	 */
	private boolean isLowBattery = false;

	// BLE service Connection callback
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName componentName,
				final IBinder service) {
			// The service is local, so the binder hands back the instance directly; if it cannot
			// initialize Bluetooth, the activity finishes.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");

				finish();
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Only notification 8 is handled. Its bytes form a little-endian number that is stored in
	 * curLog as the before or after body-fat value.
	 */
	private void getBodyFatValue(int notify, byte[] data){
		if (notify == 8) {
			StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data) {
				// insert(0, ...) prepends each byte, which reverses their order: bytes 0x10, 0x02
				// become "0210", which parses to 528.
				stringBuilder.insert(0, String.format("%02X", byteChar));
			}
			String hexStr = stringBuilder.toString();
			int adData = Integer.parseInt(hexStr, 16);
			// While a session is running, this is the reply to the query from
			// sendStartCommandWithFatReq: it is stored as the before value, the waiting timer is
			// told not to resend, and start goes out now. Otherwise it answers the query sent by
			// sendStopCommand and is stored as the after value.
			if (isEMSRunning) {
				Log.i(TAG, "before adData:" + adData);
				returnFlagForSendFatQ = true;
				curLog.setMeasureBefore(adData);
				Log.i(TAG, "return fatQ next send start command");
				sendStartCommand();
			} else {
				Log.i(TAG, "after adData:" + adData);
				curLog.setMeasureAfter(adData);
			}
		}
	}

	/**
	 * Updates the battery icon and warns once when the level drops below 10.
	 */
	private void changeBatteryStatus(int battery) {
		ImageView iv_battery = (ImageView) findViewById(R.id.iv_ble_status);
		ChangeView.changeBatteryStatus(iv_battery, battery);
		if (battery < 10 && !isLowBattery) {
			isLowBattery = true;
			Toast.makeText(this, R.string.low_battery_message, Toast.LENGTH_LONG).show();
		}

	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Handles the four actions from makeGattUpdateIntentFilter: connected, disconnected,
			// services discovered and data available.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				mConnected = true;
				displayConnectStatus(true);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				// Runs the teardown only if still marked connected; after an alive-timer timeout
				// it has already run.
				if (mConnected) {
					mConnected = false;
					displayConnectStatus(false);
					stopSong();
					stopOperation();
					showToast(R.string.disconnected);
				}
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				// ble 초기치 받아오기
				SetBleService.setNotifyGattService(mBluetoothLeService,
						mBluetoothLeService.getSupportedGattServices(),
						FunctionManager.checkFunctionUse(getBaseContext(),
								FunctionManager.BODY_FAT));

			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// The notify code says which kind of data the bytes carry; a missing extra
				// defaults to 0, the battery case.
				final int notify = intent.getIntExtra(
						BluetoothLeService.EXTRA_NOTIFY, 0);
				final byte[] data = intent
						.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
				// 0: battery level, 0xFF/0xFE: stopped on the device
				if (notify == 0) {
					// Bytes are appended in order, big-endian: a single byte 0x5A gives "5A",
					// which parses to 90.
					StringBuilder stringBuilder = new StringBuilder(data.length);
					for (byte byteChar : data)
						stringBuilder.append(String.format(Locale.US, "%02X", byteChar));

					int battery = Integer.parseInt(stringBuilder.toString(), 16);
					if(battery==0xFF||battery==0xFE){
						closeAlertDialog();
						if (mAudioPlayer!=null) stopSong();
						stopOperation();
						if(battery==0xFF){
							Toast toast = Toast.makeText(getBaseContext(),
									getString(R.string.emergency_stop), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						if(battery==0xFE){
							Toast toast = Toast.makeText(getBaseContext(),
									getString(R.string.user_stop), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}else{
						// Any ordinary battery value also counts as a heartbeat, so the alive
						// count restarts.
						aliveCount = 0;
						changeBatteryStatus(battery);
					}
				}
				if (notify == 1) {
					Log.i(TAG, "ASK_NOTIFY:" + new String(data));
				}
				if (notify == 2) {
					mDevice.setModel(new String(data));
				}
				if (notify == 3) {
					mDevice.setSerial(new String(data));
				}
				if (notify == 4) {
					mDevice.setHardware(new String(data));
				}
				if (notify == 5) {
					mDevice.setFirmware(new String(data));
				}
				if (notify == 6) {
					String manufacturing = new String(data);
					mDevice.setSoftware(manufacturing);
					if (mBluetoothLeService != null) {
						// When the registration text reads "N/A", the app writes a "D" command
						// with today's date text to characteristic 2 and derives the new XOR key
						// from that same text.
						if (manufacturing.equals("N/A")) {
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							int month = c.get(Calendar.MONTH) + 1;
							int day = c.get(Calendar.DATE);
							String hexStr = Util.changeDateToHexStr(year, month, day);
							mBluetoothLeService.writeCharacteristic(
									2, "D" + hexStr + " ");
							// The key is the date text from offset 3 onward.
							String newKey = hexStr.substring(3);
							mBluetoothLeService.changXORKey(newKey);
						} else {
							// Otherwise the key is the received registration text from offset 5
							// onward.
							String newKey = manufacturing.substring(5);
							mBluetoothLeService.changXORKey(newKey);
						}
					}
				}

				if (notify == 7) {
					mDevice.setManufacturer(new String(data));
					// Notification 7 ends the info readout, so the progress dialog opened on
					// connect is closed here.
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}

				// Called for every notification; getBodyFatValue ignores all codes except 8.
				getBodyFatValue(notify,data);

			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	/**
	 * Starts a scan and posts a stop SCAN_PERIOD later, or stops at once when enable is false;
	 * mScanning tells the device list whether a stop is still needed.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Records the level in the log and the field, shows it, and sends it to the device.
	 */
	private void setLevel(int level) {
		curLog.setLevel(level);
		this.curEmsLevel = level;
		changeTextViewLevel(level);
		sendPowerLevel(level);
	}

	private void changeTextViewLevel(int level) {
		TextView tv_level_value = (TextView) findViewById(R.id.tv_level_value);
		if (tv_level_value != null)
			tv_level_value.setText(String.valueOf(level));
	}

	private RippleBackground mRippleBackground = null;

	/**
	 * Steps the level by one. The label's text is the source of the current level, the result is
	 * clamped to 0..35 and sent, and the countdown and ripple follow the 0/1 boundary.
	 */
	private void changeLevel(boolean isPlus) {

		TextView tv_level_value = (TextView) findViewById(R.id.tv_level_value);
		String value = "";
		if (tv_level_value != null)
			value = tv_level_value.getText().toString();
		// Reading the level back from the label means setLevel and this method must keep the label
		// current.
		int level = Integer.parseInt(value);

		if (isPlus) {
			// Going from 0 to 1 starts the countdown and ripple; at 35 a further press gives 36,
			// which is clamped back to 35 with a toast.
			if (++level == 1){
				doTimerPause(true);
				mRippleBackground.startRippleAnimation();
			}

			if (level > MAX_LEVEL) {
				level = MAX_LEVEL;
				showToast(R.string.max_level);
			}
			sendPowerLevel(level);
		} else {
			// Reaching exactly 0 pauses the countdown and ripple; pressing minus at 0 gives -1,
			// which is clamped to 0 without changing the timer.
			if (--level == 0){
				doTimerPause(false);
				mRippleBackground.stopRippleAnimation();
			}
			if (level < MIN_LEVEL) {
				level = MIN_LEVEL;
			}
			sendPowerLevel(level);
		}
		curLog.setLevel(level);
		this.curEmsLevel = level;
		if (tv_level_value != null)
			tv_level_value.setText(String.valueOf(level));
		if (sv_small != null)
			sv_small.hide();

	}

	/**
	 * Formats the level as two digits after "L": level 7 is sent as "L07" and 35 as "L35"; with no
	 * service bound, nothing is sent.
	 */
	private void sendPowerLevel(int level) {
		if (mBluetoothLeService != null) {
			String levelStr = String.format(Locale.US, "%02d", level);
			mBluetoothLeService.writeCharacteristic(
					0, "L" + levelStr);
		}
	}

	/**
	 * Does nothing when the requested mode is already active. Otherwise it swaps the control
	 * panel, backgrounds, icons and ripple colour, and for the program modes rebuilds the program
	 * list and selects its first entry.
	 */
	private void changeMode(int mode) {
		LinearLayout ll_music_control = (LinearLayout) findViewById(R.id.ll_music_control);
		LinearLayout ll_normal_control = (LinearLayout) findViewById(R.id.ll_normal_control);

		ImageView iv_time_bg = (ImageView) findViewById(R.id.iv_time_bg);

		ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
		ImageButton btn_mode_list = (ImageButton) findViewById(R.id.ib_mode_list);
		ImageButton btn_mode_play = (ImageButton) findViewById(R.id.ib_mode_play);

		switch (mode) {
		case MUSIC:
			if (MODE_STATUS != mode) {
				if (ll_music_control != null)
					ll_music_control.setVisibility(View.VISIBLE);
				if (ll_normal_control != null)
					ll_normal_control.setVisibility(View.GONE);
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.music_time_bg);
				if (btn_music_play != null)
					btn_music_play.setImageResource(R.drawable.bt_play_selector);

				changeTimeValue(defaultTime);

				MODE_STATUS = MUSIC;
				curLog.setMode(ModeData.MUSIC);
				curLog.setModeName(getString(R.string.music_mode));
				stopOperation();
				// Entering music mode writes "M0 " to characteristic 0 after stopOperation has
				// already sent its stop commands.
				mBluetoothLeService.writeCharacteristic(
						0, "M0 ");
				mRippleBackground.changeRippleView(Color.parseColor("#d86203"));
				Target viewTarget = new ViewTarget(R.id.ib_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_music_message),
						getString(R.string.showcase_music_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
			}
			break;
		case TAPPING:
			if (MODE_STATUS != mode) {
				CreateModeProgram.createTappingModeList(this,mModeListAdapter);

				if (ll_music_control != null)
					ll_music_control.setVisibility(View.GONE);
				if (ll_normal_control != null)
					ll_normal_control.setVisibility(View.VISIBLE);
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.tapping_time_bg);
				if (btn_mode_list != null)
					btn_mode_list.setImageResource(R.drawable.tapping_list_selector);
				if (btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.tapping_play_selector);

				mRippleBackground.changeRippleView(Color.parseColor("#b702d2"));
				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_tapping_message),
						getString(R.string.showcase_tapping_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
				// MODE_STATUS is set before selectProgram because selectProgram picks the play
				// icon from MODE_STATUS.
				MODE_STATUS = TAPPING;
				curLog.setModeName(getString(R.string.tapping_mode));
				// Selecting entry 0 sends that program's command and time to the device and
				// updates the labels.
				ModeData modeObj = mModeListAdapter.getModeData(0);
				selectProgram(modeObj);
			}
			break;
		case RUBBING:
			if (MODE_STATUS != mode) {
				CreateModeProgram.createRubbingModeList(this,mModeListAdapter);

				if (ll_music_control != null)
					ll_music_control.setVisibility(View.GONE);
				if (ll_normal_control != null)
					ll_normal_control.setVisibility(View.VISIBLE);
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.rubbing_time_bg);
				if (btn_mode_list != null)
					btn_mode_list.setImageResource(R.drawable.rubbing_list_selector);
				if (btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.rubbing_play_selector);

				mRippleBackground.changeRippleView(Color.parseColor("#4a9e00"));
				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_rubbing_message),
						getString(R.string.showcase_rubbing_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);

				MODE_STATUS = RUBBING;
				curLog.setModeName(getString(R.string.rubbing_mode));
				ModeData modeObj = mModeListAdapter.getModeData(0);
				selectProgram(modeObj);
			}
			break;
		case EMS:
			if (MODE_STATUS != mode) {
				CreateModeProgram.createEMSModeList(this,mModeListAdapter);

				if (ll_music_control != null)
					ll_music_control.setVisibility(View.GONE);
				if (ll_normal_control != null)
					ll_normal_control.setVisibility(View.VISIBLE);
				if (iv_time_bg != null)
					iv_time_bg.setImageResource(R.drawable.ems_time_bg);
				if (btn_mode_list != null)
					btn_mode_list.setImageResource(R.drawable.ems_list_selector);
				if (btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.ems_play_selector);

				mRippleBackground.changeRippleView(Color.parseColor("#1656d3"));
				Target viewTarget = new ViewTarget(R.id.ib_mode_play, this);
				ShowCaseOpen.openShowCaseMode(this, viewTarget,
						getString(R.string.showcase_ems_message),
						getString(R.string.showcase_ems_title), ShowcaseView.ABOVE_SHOWCASE, sv_small);
				MODE_STATUS = EMS;
				curLog.setModeName(getString(R.string.ems_mode));
				ModeData modeObj = mModeListAdapter.getModeData(0);
				selectProgram(modeObj);
			}
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.ib_level_plus:
			// The level buttons do nothing unless a session is running.
			if (isEMSRunning)
				changeLevel(true);
			break;
		case R.id.ib_level_minus:
			if (isEMSRunning)
				changeLevel(false);
			break;

		case R.id.btn_music:
			changeMode(MUSIC);
			allBtnSelected(false);
			v.setSelected(true);
			break;
		case R.id.btn_normal:
			// The program modes stop the session and music before switching. The music button
			// skips this because changeMode(MUSIC) calls stopOperation itself when the mode
			// actually changes.
			stopOperation();
			stopSong();
			changeMode(TAPPING);
			allBtnSelected(false);
			v.setSelected(true);
			break;
		case R.id.btn_normal_2:
			stopOperation();
			stopSong();
			changeMode(RUBBING);
			allBtnSelected(false);
			v.setSelected(true);
			break;
		case R.id.btn_normal_3:
			stopOperation();
			stopSong();
			changeMode(EMS);
			allBtnSelected(false);
			v.setSelected(true);
			break;
		// BLE 연결
		case R.id.btn_ble:
			if (mConnected) {
				showToast(R.string.connected);
			} else {
				if (sv_large != null)
					sv_large.hide();
				// Resetting to NOTING makes the next connection land in music mode through
				// displayConnectStatus.
				MODE_STATUS = NOTING;
				// 다시 스캔
				mLeDeviceListAdapter.clear();
				scanLeDevice(true);

				showListAlert(R.id.btn_ble);
			}
			break;
		case R.id.tv_music_time:
			showTimer();
			break;
		case R.id.tv_time_title:
			showTimer();
			break;
		case R.id.ib_music_list:
			showListAlert(R.id.ib_music_list);
			break;
		case R.id.ib_rewind:
			changeBeforePosition();
			choiceNextPlaySong();
			break;

		case R.id.ib_play:
			if (mAudioPlayer != null) {
				ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
				// Any state other than Pause is treated as playing: it pauses and ends the
				// session; from Pause it resumes and restarts the session at level 0.
				if (mAudioPlayer.getState() != AudioPlayer.State.Pause) {
					mAudioPlayer.pause();
					if (btn_music_play != null)
						btn_music_play
								.setImageResource(R.drawable.bt_play_selector);
					stopOperation();
				} else {
					mAudioPlayer.pauseToPlay();
					if (btn_music_play != null)
						btn_music_play
								.setImageResource(R.drawable.bt_pause_selector);
					startOperation(0);
				}
			} else {
				// With no player, it starts the song at mediaPosition and a session at
				// curEmsLevel.
				playSong(mediaPosition);
				startOperation(curEmsLevel);
			}

			break;
		case R.id.ib_forward:
			changeNextPosition();
			choiceNextPlaySong();
			break;

		case R.id.ib_device:
			showAlertDeviceInfo(mDevice);
			break;

		case R.id.ib_mode_list:
			showListAlert(R.id.ib_mode_list);
			break;
		case R.id.ib_mode_play:
			ImageButton btn_mode_play = (ImageButton) findViewById(R.id.ib_mode_play);
			// The mode play button toggles the session, and its icon switches between play and
			// stop for the current mode.
			if (isEMSRunning) {
				if (MODE_STATUS == TAPPING && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.tapping_play_selector);
				if (MODE_STATUS == RUBBING && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.rubbing_play_selector);
				if (MODE_STATUS == EMS && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.ems_play_selector);
				stopOperation();
			} else {
				if (MODE_STATUS == TAPPING && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.tapping_stop_selector);
				if (MODE_STATUS == RUBBING && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.rubbing_stop_selector);
				if (MODE_STATUS == EMS && btn_mode_play != null)
					btn_mode_play.setImageResource(R.drawable.ems_stop_selector);
				startOperation(0);
			}
			break;

		}
	}

	/**
	 * Builds one list dialog for device, music or program choice, keyed by the id of the button
	 * that opened it, and keeps it in mAlertDialog.
	 */
	private void showListAlert(int mode) {
		AlertDialog.Builder modeBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		switch (mode) {
		case R.id.btn_ble:
			modeBuilder.setCustomTitle(inflater.inflate(R.layout.dialog_device,
					null));
			modeBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			modeBuilder.setAdapter(mLeDeviceListAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int position) {
							// 사람이 연결 요청한다.
							boolean result = true;

							btDeviceInfo device = mLeDeviceListAdapter.getDevice(position);
							// Skips a null entry or one whose address is all zeros; a name other
							// than the two supported models gets the unknown-device toast.
							if (device != null && !device.getDevice().getAddress().equals("00:00:00:00:00:00")) {
								if (device.getDevice().getName().equals(VersionManager.DR_MUSIC_3)
										|| device.getDevice().getName().equals(VersionManager.DR_MUSIC_3S)) {
									mDevice.setName(device.getDevice().getName());
									mDevice.setAddress(device.getDevice().getAddress());

									// The scan is stopped before connecting so the adapter is not
									// scanning and connecting at once.
									if (mScanning) {
										mBluetoothAdapter.stopLeScan(mLeScanCallback);
										mScanning = false;
									}

									result = mBluetoothLeService.connect(mDevice.getAddress());
									if (!result) {
										showToast(R.string.not_connecting);
									} else {
										if (mDevice.getName().equals(VersionManager.DR_MUSIC_3S))
											saveModelInfo(VersionManager.DR_MUSIC_3S);
										else
											saveModelInfo(VersionManager.DR_MUSIC_3);
										changeActionBarTitle(VersionManager
												.getVersion(getBaseContext()));
										// XOR use is set from the ENCRYPTION function flag right
										// after the connect request, ahead of any data
										// notifications.
										mBluetoothLeService.setUseXORer(
												FunctionManager.checkFunctionUse(getBaseContext(),
														FunctionManager.ENCRYPTION));
										mLeDeviceListAdapter.clear();
										// This dialog stays up until notification 7 arrives in
										// mGattUpdateReceiver, or until the user cancels it.
										mProgressDialog = ProgressDialog.show(MainActivity.this,
												getResources().getText(R.string.wait_connecting),
												getResources().getText(
														R.string.wait_minute), true);
										mProgressDialog.setCancelable(true);
										mProgressDialog.show();
									}
								} else {
									showToast(R.string.unknow_device);
								}
							} else {
								Log.d(TAG, "device null");
							}

						}
					});
			break;

		case R.id.ib_music_list:
			modeBuilder.setCustomTitle(inflater.inflate(R.layout.dialog_music,
					null));
			modeBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			modeBuilder.setAdapter(mMusicListAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int position) {
							// Picking a song either flags the playing track for replacement or
							// starts this one at once.
							mediaPosition = position;
							choiceNextPlaySong();

						}
					});
			break;
		case R.id.ib_mode_list:
			if (MODE_STATUS == TAPPING) {
				modeBuilder.setCustomTitle(inflater.inflate(R.layout.dialog_tapping, null));
			}
			if (MODE_STATUS == RUBBING) {
				modeBuilder.setCustomTitle(inflater.inflate(R.layout.dialog_rubbing, null));
			}
			if (MODE_STATUS == EMS) {
				modeBuilder.setCustomTitle(inflater.inflate(R.layout.dialog_ems, null));
			}

			modeBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Choosing a program sends its command and time through selectProgram.
			modeBuilder.setAdapter(mModeListAdapter,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					ModeData modeObj = mModeListAdapter.getModeData(position);
					selectProgram(modeObj);
					dialog.dismiss();
				}
			});
			break;
		}
		mAlertDialog = modeBuilder.create();
		mAlertDialog.show();
		// The dialog's buttons exist only after show(), so the colour is set afterwards.
		mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextColor(Color.BLACK);
	}

	/**
	 * Stores the chosen model name under VersionManager.MODEL_VERSION with apply().
	 */
	private void saveModelInfo(String model) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(VersionManager.MODEL_VERSION, model);
		editor.apply();
	}

	/**
	 * Shows the program's name, description and icon, sets its time on screen and device, stops
	 * any session, and sends the program command to characteristic 0.
	 */
	private void selectProgram(ModeData modeObj) {
		TextView tv_mode_title = (TextView) findViewById(R.id.tv_mode_title);

		TextView tv_mode_desc = (TextView) findViewById(R.id.tv_mode_desc);

		ImageView ib_mode_program = (ImageView) findViewById(R.id.ib_mode_program);
		if (tv_mode_title != null)
			tv_mode_title.setText(modeObj.getName());
		if (tv_mode_desc != null)
			tv_mode_desc.setText(modeObj.getDesc());
		if (ib_mode_program != null)
			ib_mode_program.setImageResource(modeObj.getIconId());
		changeTimeValue(modeObj.getTime());
		changeTimeToDevice(modeObj.getTime());
		stopOperation();
		ImageButton btn_mode_play = (ImageButton) findViewById(R.id.ib_mode_play);
		if (MODE_STATUS == TAPPING && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.tapping_play_selector);
		if (MODE_STATUS == RUBBING && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.rubbing_play_selector);
		if (MODE_STATUS == EMS && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.ems_play_selector);

		String mode = "";
		String code = String.format(Locale.US,"%d", modeObj.getCode());
		// Single-digit codes get a trailing space so that codes up to two digits give
		// three-character commands: code 3 of the tapping type becomes "T3 ", code 12 becomes
		// "T12".
		if (code.length() == 1) {
			code += " ";
		}
		if (modeObj.getType() == ModeData.RUBBING.intValue())
			mode = "R" + code;
		if (modeObj.getType() == ModeData.TAPPING.intValue())
			mode = "T" + code;
		if (modeObj.getType() == ModeData.EMS.intValue())
			mode = "E" + code;
		mBluetoothLeService.writeCharacteristic(
				0, mode);
		curLog.setMode(modeObj.getType());
		curLog.setModeDetail(modeObj.getName());
	}

	private void allBtnSelected(boolean isSelected) {
		ImageButton btn_music = (ImageButton) findViewById(R.id.btn_music);
		ImageButton btn_normal = (ImageButton) findViewById(R.id.btn_normal);
		ImageButton btn_normal_2 = (ImageButton) findViewById(R.id.btn_normal_2);
		ImageButton btn_normal_3 = (ImageButton) findViewById(R.id.btn_normal_3);
		if (btn_music != null)
			btn_music.setSelected(isSelected);
		if (btn_normal != null)
			btn_normal.setSelected(isSelected);
		if (btn_normal_2 != null)
			btn_normal_2.setSelected(isSelected);
		if (btn_normal_3 != null)
			btn_normal_3.setSelected(isSelected);
	}

	private void playSong(int position) {
		MediaData media = mMusicListAdapter.getMedia(position);
		TextView tv_title = (TextView) findViewById(R.id.tv_music_title);
		if (tv_title != null)
			tv_title.setText(media.getName());

		// A finished countdown left curTimer at 0, so a new song refills it to the default.
		if (curTimer == 0) {
			curTimer = defaultTime;
			changeTimeValue(curTimer);
		}
		curLog.setModeDetail(media.getName());
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(this);
		}
		mAudioPlayer.setOnAudioPlayerInterface(this);
		mAudioPlayer.setDataSource(media.getType(), media.getPath());

		try {
			// play() runs only from Released. In Playing or Next the new source is set but
			// playback is left to the existing flow.
			if(audioState==AudioState.Released){
				audioState=AudioState.Playing;
				mAudioPlayer.play();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
		if (btn_music_play != null)
			btn_music_play.setImageResource(R.drawable.bt_pause_selector);
	}

	/**
	 * Only marks Next and stops the player; updatePlayer's Released branch starts the song at
	 * mediaPosition.
	 */
	private void nextSong(){
		this.audioState = AudioState.Next;
		stopSong();
	}

	/**
	 * Moves forward one item and wraps, then skips one group header: with 10 items at position 9,
	 * the step gives 10, which wraps to 1, and if item 1 is a header it moves on to 2.
	 */
	private void changeNextPosition(){
		mediaPosition++;
		moveToFirstPosition();

		MediaData media = mMusicListAdapter.getMedia(mediaPosition);
		if (media.isGroupHeader()) {
			mediaPosition++;
			moveToFirstPosition();
		}
	}

	/**
	 * Moves back one item and skips one group header: from 1 it goes to 0, and if item 0 is a
	 * header it goes to -1, which wraps to 1.
	 */
	private void changeBeforePosition(){
		mediaPosition--;
		moveToFirstPosition();

		MediaData media_rewind = mMusicListAdapter.getMedia(mediaPosition);
		if (media_rewind.isGroupHeader()) {
			mediaPosition--;
			moveToFirstPosition();
		}
	}

	/**
	 * Positions at or past the end, or below 0, return to 1; position 0 itself is left as it is.
	 */
	private void moveToFirstPosition() {
		if (mediaPosition >= mMusicListAdapter.getCount())
			mediaPosition = 1;
		if (mediaPosition < 0)
			mediaPosition = 1;
	}

	/**
	 * While a song is playing it is replaced through nextSong; otherwise playback and a session at
	 * curEmsLevel start directly.
	 */
	private void choiceNextPlaySong(){
		if(this.audioState==AudioState.Playing){
			nextSong();
		}else{
			playSong(mediaPosition);
			startOperation(curEmsLevel);
		}

	}

	/**
	 * Stops and drops the player, so the next play creates a new one; the play icon returns to
	 * play.
	 */
	private void stopSong() {
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer = null;
			ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
			if (btn_music_play != null)
				btn_music_play.setImageResource(R.drawable.bt_play_selector);
		}
	}

	/**
	 * Marks the session running, refills a finished timer, raises the level panel, sends start
	 * (after a body-fat query when that function is on), then sends the start level.
	 */
	public void startOperation(int startLevel) {
		this.isEMSRunning = true;

		Target viewTarget = new ViewTarget(R.id.ib_level_plus, this);
		ShowCaseOpen.openShowCaseEmsMode(this, viewTarget,
				getString(R.string.showcase_ems_message),
				getString(R.string.showcase_ems_title), ShowcaseView.BELOW_SHOWCASE, sv_small);

		if (curTimer == 0) {
			curTimer = defaultTime;
			changeTimeValue(curTimer);
		}
		changeLevelLayout(1);
		sendStartCommandWithFatReq();
		setLevel(startLevel);
	}

	/**
	 * With the BODY_FAT function on, it writes the query "Q  " and waits for notification 8 or the
	 * waiting timer to send start; otherwise start goes out at once.
	 */
	private void sendStartCommandWithFatReq() {
		if (mBluetoothLeService != null) {
			boolean isCheckBody = FunctionManager.checkFunctionUse(getBaseContext(), FunctionManager.BODY_FAT);
			if (isCheckBody) {
				mBluetoothLeService.writeCharacteristic(
						0, "Q  ");
				returnFlagForSendFatQ = false;
				setWaitingFatQTimer();
			} else {
				sendStartCommand();
			}
		}
	}

	private void sendStartCommand() {
		if (mBluetoothLeService != null) {
			// Writes "CS " to characteristic 0; called directly, after the body-fat reply, or when
			// the waiting timer expires.
			mBluetoothLeService.writeCharacteristic(
					0, "CS ");
		}
	}

	/**
	 * Order matters: saveLog must read logTimer before resetValueNUi zeroes it, and setLevel(0)
	 * sends level 0 ahead of the stop command.
	 */
	public void stopOperation() {
		this.isEMSRunning = false;
		changeLevelLayout(0.5f);
		saveLog();
		doTimerPause(false);
		if(mRippleBackground!=null)mRippleBackground.stopRippleAnimation();
		setLevel(0);
		sendStopCommand();
		resetValueNUi();
	}

	/**
	 * Writes "CP ", and when the KEY_CHECK_BODY_FAT preference is on, also the query "Q  ". Its
	 * reply comes back after isEMSRunning is cleared and is stored as the after value.
	 */
	private void sendStopCommand() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.writeCharacteristic(
					0, "CP ");
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean isCheckBody = sharedPref.getBoolean(SettingsFragment.KEY_CHECK_BODY_FAT, false);
			if (isCheckBody) {
				mBluetoothLeService.writeCharacteristic(
						0, "Q  ");
			}
		}
	}

	/**
	 * Opacity of the level panel: 1 while a session runs, 0.5 otherwise.
	 */
	private void changeLevelLayout(float value) {
		LinearLayout ll_level = (LinearLayout) findViewById(R.id.ll_level);
		if (ll_level != null) {
			ll_level.setAlpha(value);
		}
	}

	/**
	 * Saves curLog only when logging is enabled and the session lasted at least the configured
	 * seconds, 60 by default: a 45-second session is not saved, a 60-second one is.
	 */
	private void saveLog() {

		curLog.setTime(logTimer);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isLog = sharedPref.getBoolean(SettingsFragment.KEY_RECODE_LOG, false);
		String timeStr = sharedPref.getString(SettingsFragment.KEY_RECODE_LOG_TIME, "60");
		int limitTime = Integer.parseInt(timeStr);
		if (isLog && logTimer >= limitTime)
			mDBi.insertItem(curLog);
	}

	/**
	 * Clears the elapsed time and running flag, and puts the play icon of the current mode back.
	 */
	private void resetValueNUi() {
		logTimer = 0;
		this.isEMSRunning = false;
		ImageButton btn_mode_play = (ImageButton) findViewById(R.id.ib_mode_play);
		ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);

		if (MODE_STATUS == TAPPING && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.tapping_play_selector);
		if (MODE_STATUS == RUBBING && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.rubbing_play_selector);

		if (MODE_STATUS == MUSIC && btn_music_play != null)
			btn_music_play.setImageResource(R.drawable.bt_play_selector);
		if (MODE_STATUS == EMS && btn_mode_play != null)
			btn_mode_play.setImageResource(R.drawable.ems_play_selector);
	}

	/**
	 * Offers 1 to 30 minutes; picker indexes 0..29 show "1".."30", and index 19 shows 20 minutes.
	 */
	public void showTimer() {
		View innerView = getLayoutInflater()
				.inflate(R.layout.timer_dialog, null);

		AlertDialog.Builder d = new AlertDialog.Builder(this);

		d.setTitle(getString(R.string.change_time));
		d.setView(innerView);

		final NumberPicker np = (NumberPicker) innerView
				.findViewById(R.id.numberPicker1);
		String[] minutes = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
				"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
				"21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };
		np.setDisplayedValues(minutes);
		np.setMaxValue(29);
		np.setMinValue(0);
		np.setValue(19);

		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);
		setNumberPickerTextColor(np, Color.BLACK);

		d.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The index is turned into seconds: index 4 gives (4+1)*60 = 300, which is
						// shown and sent to the device as 5 minutes.
						int value = np.getValue() + 1;
						value *= 60;
						changeTimeValue(value);
						changeTimeToDevice(value);
						dialog.dismiss();
					}
				});
		d.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = d.create();

		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.BLACK);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.BLACK);
	}

	/**
	 * Left empty; the chosen value is read only when OK is pressed.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	/**
	 * Besides the label, this sets curTimer, so any caller also resets the running countdown to
	 * the given seconds.
	 */
	public void changeTimeValue(int time) {

		TextView tv_time = (TextView) findViewById(R.id.tv_music_time);
		if (tv_time != null)
			tv_time.setText(Util.changeSecToString(time));

		curTimer = time;
	}

	/**
	 * Sends whole minutes as two digits after "W": 1200 s gives "W20", and 90 s gives "W01"
	 * because the division drops the leftover 30 s.
	 */
	public void changeTimeToDevice(int time) {
		int timeMin = time / 60;
		String timeStr = String.format(Locale.US,"%02d", timeMin);
		if (mBluetoothLeService != null) {
			mBluetoothLeService.writeCharacteristic(
					0, "W" + timeStr);
		}
	}

	/**
	 * true lets the countdown tick and false holds it; the flag is read once per second by the
	 * session timer.
	 */
	public void doTimerPause(boolean done) {
		isTimerRunning = done;
	}

	/**
	 * Recolours the selector-wheel paint, read through reflection from the private field
	 * "mSelectorWheelPaint", and the text field of the picker. It returns true after the first
	 * EditText child, or false when there is none or reflection fails.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker,
			int color) {
		final int count = numberPicker.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = numberPicker.getChildAt(i);

			if (child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker))
							.setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	// 다얄로그
	public void showAlertDeviceInfo(DeviceInfo device) {
		// Shows the collected model, firmware, registration text and MAC address; fields not yet
		// reported by the device print as whatever DeviceInfo holds for them.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

		String title = getString(R.string.device_info);
		String message = "Model:" + device.getModel() + "\nFirmWare:"
				+ device.getFirmware() + "\n" + "Registration:"
				+ device.getSoftware() + "\nMAC addr:" + device.getAddress()
				+ "\n";

		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
							 byte[] scanRecord) {
			// Results are handed to the UI thread because the adapter behind the device list
			// dialog is changed there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ((device != null)) {
						String deviceName = device.getName();
						// Devices without a name are skipped, since the filter below matches on
						// the name.
						if (!(deviceName != null && deviceName.length() > 0)) {
							return;
						}

						btDeviceInfo deviceInfo = new btDeviceInfo();
						deviceInfo.setDevice(device);
						deviceInfo.setRssi(rssi);
						// Lists only devices at -80 dBm or stronger whose name is one of the two
						// supported models; repeat sightings are passed to addDevice each time.
						if (rssi >= RSSI_RANGE
								&& (device.getName().equals(
										VersionManager.DR_MUSIC_3)
								|| device.getName().equals(
										VersionManager.DR_MUSIC_3S))) {
							mLeDeviceListAdapter.addDevice(deviceInfo);
							mLeDeviceListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	};

	@Override
	public void onAudioPlayerDuration(final int totalSec) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A length of 0 or less leaves the bar alone; 215 s shows as "03:35" and becomes
				// the bar's maximum.
				if (totalSec > 0) {
					int min = totalSec / 60;
					int sec = totalSec % 60;
					tv_seek.setText(Util.changeSecToString(0));
					tv_duration.setText(String.format(Locale.US,"%02d:%02d", min, sec));
					seekbar.setMax(totalSec);
				}
			}
		});
	}

	@Override
	public void onAudioPlayerCurrentTime(final int curSec) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Skipped while the user drags, so onStopTrackingTouch decides the position.
				if (!isSeekBarTouch) {
					tv_seek.setText(Util.changeSecToString(curSec));
					seekbar.setProgress(curSec);
				}
			}
		});
	}

	@Override
	public void onAudioPlayerChangeState(final Object state) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The player reports from its own thread, so state handling is moved to the UI
				// thread.
				updatePlayer((AudioPlayer.State) state);
			}
		});

	}

	@Override
	public void onAudioPlayerMusicSyncLevel(final String level) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each sync level is written with a trailing space to characteristic 1, and only
				// while the service is bound.
				if (mBluetoothLeService != null) {
					mBluetoothLeService.writeCharacteristic(
							1, level + " ");
				}
			}
		});
	}

	/**
	 * Reacts to player states: Released drives the Next and end-of-track logic, and the other
	 * states set the play button and time labels.
	 */
	private void updatePlayer(AudioPlayer.State state) {
		ImageButton btn_music_play = (ImageButton) findViewById(R.id.ib_play);
		switch (state) {

		case Released:
			// A Next request ends here: the marker is cleared, then the song at mediaPosition
			// starts with a session at curEmsLevel.
			if(this.audioState ==AudioState.Next){
				this.audioState =AudioState.Released;
				playSong(mediaPosition);
				startOperation(curEmsLevel);
			}else if(this.audioState ==AudioState.Playing){
				this.audioState =AudioState.Released;
				if(mAudioPlayer != null && mAudioPlayer.isCompleteAudioPlay()){
					changeNextPosition();
					playSong(mediaPosition);
					startOperation(curEmsLevel);
				}else if(mAudioPlayer != null){
					// The song could not be read or decoded: nothing plays, so the operation stops.
					stopOperation();
				}
			}
			break;
		case Stopped:
			// A stop clears the time labels and seek bar back to zero until a new duration
			// arrives.
			if (btn_music_play != null) {
				btn_music_play.setSelected(false);
				btn_music_play.setImageResource(R.drawable.bt_play_selector);
			}
			tv_seek.setText(Util.changeSecToString(0));
			tv_duration.setText(Util.changeSecToString(0));
			seekbar.setMax(0);
			seekbar.setProgress(0);
			break;
		case Prepare:
			if (btn_music_play != null) {
				btn_music_play.setSelected(true);
				btn_music_play.setImageResource(R.drawable.bt_pause_selector);
			}
			tv_seek.setText(Util.changeSecToString(0));
			break;

		case Pause:
			if (btn_music_play != null) {
				btn_music_play.setSelected(true);
				btn_music_play.setImageResource(R.drawable.bt_play_selector);
			}
			break;
		case Playing:
			if (btn_music_play != null) {
				btn_music_play.setSelected(true);
				btn_music_play.setImageResource(R.drawable.bt_pause_selector);
			}
			break;
		}

	}
}
