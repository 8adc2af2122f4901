/*
 * Owns the single GATT connection: connect opens it, the callback tracks its state and turns
 * connection, discovery and characteristic events into broadcasts, and close releases it. Writes,
 * reads and notification setups are wrapped as Runnables in mRequests and run one at a time. A
 * request is advanced by its matching callback, or at once when the platform refuses it. Either a
 * disconnected state or close empties the queue. Written strings are XOR-ed with mXORKey only
 * while mUseXOR is set and a key exists.
 */
package com.prinonex.drmusic3.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the GATT connection to the massage device and reports it to MainActivity by broadcasts.
 * GATT requests run one at a time: each one queued starts on the callback of the one before.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	private static final boolean D = true;

	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	/**
	 * EXTRA_NOTIFY carries an int index into GattAttributes.NOTIFY, and EXTRA_DATA carries the raw
	 * value bytes; both travel on ACTION_DATA_AVAILABLE.
	 */
	public static final String EXTRA_NOTIFY = "com.example.bluetooth.le.EXTRA_NOTIFY";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	// 3s: written values are XOR-ed with the key from the registration date
	private boolean mUseXOR = false;
	private byte[] mXORKey;

	/**
	 * mBusy is true while a queued request has started and its callback is awaited. The queue and
	 * mBusy are changed only inside the synchronized queue methods.
	 */
	private final LinkedList<Runnable> mRequests = new LinkedList<>();
	private boolean mBusy = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (D)
				Log.d(TAG, "onConnectionStateChange status:" + status + " state:" + newState);
			mConnectionState = newState;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Service discovery starts as soon as the link connects.
				// ACTION_GATT_SERVICES_DISCOVERED follows only if discovery succeeds; a failure is
				// only logged.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The queued requests belong to the dropped link, so they are discarded and mBusy
				// is reset. Otherwise the next connection would wait for a callback that never
				// arrives.
				clearRequests();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			else
				Log.w(TAG, "onServicesDiscovered status:" + status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastData(characteristic);
			// The queue advances whether or not the read succeeded, so one failed read does not
			// stall the requests after it.
			nextRequest();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastData(characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			nextRequest();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			nextRequest();
		}
	};

	// EXTRA_NOTIFY is the characteristic's place in GattAttributes.NOTIFY
	private void broadcastData(BluetoothGattCharacteristic characteristic) {
		// Example: a REPLY notification gives index 1 and a BATTERY_LEVEL value gives 0. A UUID
		// that is not in NOTIFY yields -1, and nothing is broadcast.
		int notify = Arrays.asList(GattAttributes.NOTIFY).indexOf(characteristic.getUuid());
		if (notify < 0)
			return;
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_NOTIFY, notify);
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		sendBroadcast(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null)
			mBluetoothAdapter = manager.getAdapter();
		if (mBluetoothAdapter == null)
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
		return mBluetoothAdapter != null;
	}

	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Any earlier GATT is closed first, so at most one connection object exists, and its
		// pending requests are dropped.
		close();
		mXORKey = null;
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		// autoConnect false makes a direct connection attempt. The outcome arrives later in
		// onConnectionStateChange, so a true return only means the attempt started.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address)
				.connectGatt(this, false, mGattCallback);
		if (D)
			Log.d(TAG, "Trying to create a new connection: " + address);
		return true;
	}

	public void disconnect() {
		// Only asks the link to drop. The GATT object stays open until close, and the disconnected
		// callback clears the queue.
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		clearRequests();
		if (mBluetoothGatt == null)
			return;
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
	}

	// 0: disconnected, 1: connecting, 2: connected (BluetoothProfile)
	public int getConnectionState() {
		return mConnectionState;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}

	public void setUseXORer(boolean use) {
		mUseXOR = use;
	}

	public void changXORKey(String key) {
		mXORKey = key.getBytes();
	}

	// index 0: command, 1: music sync, 2: registration
	public void writeCharacteristic(int index, String value) {
		// The write is silently dropped, with nothing queued, when the link is not connected or
		// the device service is absent.
		if (mBluetoothGatt == null || mConnectionState != BluetoothProfile.STATE_CONNECTED)
			return;
		BluetoothGattService service = mBluetoothGatt.getService(GattAttributes.DEVICE_SERVICE);
		if (service == null)
			return;
		final BluetoothGattCharacteristic characteristic =
				service.getCharacteristic(GattAttributes.WRITABLE[index]);
		final byte[] data = value.getBytes();
		// Example: with key bytes k0,k1 and data d0,d1,d2, the bytes become d0^k0, d1^k1, d2^k0,
		// because i % length wraps the key index.
		if (mUseXOR && mXORKey != null) {
			for (int i = 0; i < data.length; i++)
				data[i] ^= mXORKey[i % mXORKey.length];
		}
		final BluetoothGatt gatt = mBluetoothGatt;
		enqueue(() -> {
			characteristic.setValue(data);
			// A refused write produces no callback, so the queue is advanced here instead.
			if (!gatt.writeCharacteristic(characteristic))
				nextRequest();
		});
	}

	public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		final BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null)
			return;
		enqueue(() -> {
			if (!gatt.readCharacteristic(characteristic))
				nextRequest();
		});
	}

	// Notifications also need the client config descriptor written on the device
	public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
		final BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null)
			return;
		// Notifications are enabled locally right away, outside the queue; only the descriptor
		// write to the device waits its turn.
		gatt.setCharacteristicNotification(characteristic, enabled);
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.CLIENT_CONFIG);
		if (descriptor == null)
			return;
		enqueue(() -> {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			if (!gatt.writeDescriptor(descriptor))
				nextRequest();
		});
	}

	private synchronized void enqueue(Runnable request) {
		mRequests.add(request);
		if (!mBusy)
			nextRequest();
	}

	private synchronized void nextRequest() {
		Runnable request = mRequests.poll();
		// An empty queue clears mBusy, so the next enqueue starts its request at once.
		mBusy = request != null;
		if (request != null)
			request.run();
	}

	private synchronized void clearRequests() {
		mRequests.clear();
		mBusy = false;
	}
}
