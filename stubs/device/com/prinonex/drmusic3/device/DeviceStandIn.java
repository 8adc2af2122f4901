// A plain stand-in for the BLE massage device, not a rebuild of it: it plays the device's side of
// the link through Robolectric's Bluetooth shadows so that the app's own BLE code can run in tests.
package com.prinonex.drmusic3.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.prinonex.drmusic3.ble.GattAttributes;
import com.prinonex.drmusic3.cmn.VersionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One device of the model {@code name} (VersionManager.DR_MUSIC_3 or DR_MUSIC_3S). {@code software}
 * is its registration: "N/A" until the app writes "D<yymmdd> ", then "20<yymmdd>". The 3s XOR-decodes
 * what it is written once it has a registration, with the key yymmdd.substring(3).
 */
public class DeviceStandIn {
	private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
	private static final int NOTIFY = READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
	private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

	private final String name;
	private final String address;
	private final int rssi;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final List<BluetoothGattService> services = new ArrayList<>();
	private final List<BluetoothGattCharacteristic> notified = new ArrayList<>();
	private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
	private final Map<UUID, List<String>> written = new HashMap<>();
	private byte[] key;
	private BluetoothGatt gatt;

	public DeviceStandIn(String name, String address, int rssi, String model, String serial,
			String hardware, String firmware, String software, String manufacturer) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
		if (!"N/A".equals(software))
			key = software.substring(5).getBytes();

		BluetoothGattService battery = service(GattAttributes.BATTERY_SERVICE);
		add(battery, GattAttributes.BATTERY_LEVEL, NOTIFY, null);
		BluetoothGattService info = service(GattAttributes.DEVICE_INFO_SERVICE);
		add(info, GattAttributes.MODEL_NUMBER, READ, model);
		add(info, GattAttributes.SERIAL_NUMBER, READ, serial);
		add(info, GattAttributes.HARDWARE_REVISION, READ, hardware);
		add(info, GattAttributes.FIRMWARE_REVISION, READ, firmware);
		add(info, GattAttributes.SOFTWARE_REVISION, READ, software);
		add(info, GattAttributes.MANUFACTURER_NAME, READ, manufacturer);
		BluetoothGattService own = service(GattAttributes.DEVICE_SERVICE);
		add(own, GattAttributes.COMMAND, WRITE, null);
		add(own, GattAttributes.MUSIC_SYNC, WRITE, null);
		add(own, GattAttributes.REGISTRATION, WRITE, null);
		add(own, GattAttributes.REPLY, NOTIFY, null);
		add(own, GattAttributes.BODY_FAT, NOTIFY, null);

		adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
	}

	/** Shows itself to every LE scan the app has running. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			callback.onLeScan(device, rssi, new byte[0]);
	}

	/** A battery level, or the stop codes 0xFF (emergency) and 0xFE (user). */
	public boolean sendBattery(int level) {
		return send(GattAttributes.BATTERY_LEVEL, new byte[] {(byte) level});
	}

	public boolean sendReply(String text) {
		return send(GattAttributes.REPLY, text.getBytes());
	}

	/** The body-fat AD value, two bytes little-endian. */
	public boolean sendBodyFat(int value) {
		return send(GattAttributes.BODY_FAT, new byte[] {(byte) value, (byte) (value >> 8)});
	}

	public void dropConnection() {
		if (gatt != null)
			shadowOf(gatt).notifyDisconnection(address);
	}

	public List<String> commands() {
		return written(GattAttributes.COMMAND);
	}

	public List<String> musicSync() {
		return written(GattAttributes.MUSIC_SYNC);
	}

	public List<String> registrations() {
		return written(GattAttributes.REGISTRATION);
	}

	private List<String> written(UUID uuid) {
		List<String> values = written.get(uuid);
		return values == null ? new ArrayList<String>() : new ArrayList<>(values);
	}

	// The app called connectGatt: offer the services, report the connection a moment later
	private void onConnectGatt(BluetoothGatt newGatt) {
		gatt = newGatt;
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		shadow.setGattCallback(new Link(shadow.getGattCallback()));
		for (BluetoothGattService s : services)
			shadow.addDiscoverableService(s);
		for (BluetoothGattCharacteristic c : notified) {
			shadow.allowCharacteristicNotification(c);
			c.getDescriptor(GattAttributes.CLIENT_CONFIG).setValue(null);
		}
		new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
	}

	// Notifies while connected
	private boolean send(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = chars.get(uuid);
		if (gatt == null || !shadowOf(gatt).isConnected())
			return false;
		c.setValue(value);
		// The app's callback runs at once on the thread that called send, while Android delivers
		// GATT callbacks on a Binder thread.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
		return true;
	}

	private void received(BluetoothGattCharacteristic c) {
		byte[] data = c.getValue().clone();
		if (name.equals(VersionManager.DR_MUSIC_3S) && key != null) {
			for (int i = 0; i < data.length; i++)
				data[i] ^= key[i % key.length];
		}
		String value = new String(data);
		List<String> values = written.get(c.getUuid());
		if (values == null)
			written.put(c.getUuid(), values = new ArrayList<>());
		values.add(value);
		if (c.getUuid().equals(GattAttributes.REGISTRATION) && value.startsWith("D") && value.length() >= 7) {
			String date = value.substring(1, 7);
			chars.get(GattAttributes.SOFTWARE_REVISION).setValue("20" + date);
			key = date.substring(3).getBytes();
		}
	}

	private BluetoothGattService service(UUID uuid) {
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		services.add(s);
		return s;
	}

	private void add(BluetoothGattService s, UUID uuid, int properties, String value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if (properties == NOTIFY) {
			c.addDescriptor(new BluetoothGattDescriptor(GattAttributes.CLIENT_CONFIG,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			notified.add(c);
		}
		if (value != null)
			c.setValue(value);
		s.addCharacteristic(c);
		chars.put(uuid, c);
	}

	// Sits between the shadow and the app's own callback: hears the writes, passes everything on
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && shadowOf(g).isConnected())
				received(c);
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			app.onCharacteristicChanged(g, c, value);
		}
	}
}
