package com.prinonex.drmusic3.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Run once the services are discovered: turns on the device's notifications, then reads the
 * Device Information values in notify order, so the manufacturer name (7) comes last.
 */
public class SetBleService {
	private static final String TAG = "SetBleService";

	public static void setNotifyGattService(BluetoothLeService service,
			List<BluetoothGattService> services, boolean bodyFat) {
		if (service == null || services == null)
			return;
		enableNotify(service, find(services, GattAttributes.BATTERY_SERVICE, GattAttributes.BATTERY_LEVEL));
		enableNotify(service, find(services, GattAttributes.DEVICE_SERVICE, GattAttributes.REPLY));
		if (bodyFat)
			enableNotify(service, find(services, GattAttributes.DEVICE_SERVICE, GattAttributes.BODY_FAT));
		// notify 2..7: model, serial, hardware, firmware, software, manufacturer
		for (int i = 2; i <= 7; i++) {
			BluetoothGattCharacteristic c = find(services, GattAttributes.DEVICE_INFO_SERVICE,
					GattAttributes.NOTIFY[i]);
			if (c != null)
				service.readCharacteristic(c);
		}
	}

	private static void enableNotify(BluetoothLeService service, BluetoothGattCharacteristic c) {
		if (c != null)
			service.setCharacteristicNotification(c, true);
	}

	private static BluetoothGattCharacteristic find(List<BluetoothGattService> services,
			UUID serviceUuid, UUID uuid) {
		for (BluetoothGattService s : services) {
			if (s.getUuid().equals(serviceUuid))
				return s.getCharacteristic(uuid);
		}
		return null;
	}
}
