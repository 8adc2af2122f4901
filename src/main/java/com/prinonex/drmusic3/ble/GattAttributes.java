package com.prinonex.drmusic3.ble;

import java.util.UUID;

/**
 * GATT UUIDs of the massage device. Battery and Device Information are the standard services;
 * the device's own service holds the command, music-sync and registration characteristics the
 * app writes, and the reply and body-fat characteristics it notifies.
 */
public class GattAttributes {
	private static final String BASE = "-0000-1000-8000-00805f9b34fb";

	// Battery Service: level also carries the stop codes 0xFF (emergency), 0xFE (user)
	public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f" + BASE);
	public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19" + BASE);

	// Device Information Service
	public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a" + BASE);
	public static final UUID MODEL_NUMBER = UUID.fromString("00002a24" + BASE);
	public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25" + BASE);
	public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26" + BASE);
	public static final UUID HARDWARE_REVISION = UUID.fromString("00002a27" + BASE);
	public static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28" + BASE);
	public static final UUID MANUFACTURER_NAME = UUID.fromString("00002a29" + BASE);

	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902" + BASE);

	// The device's own service
	public static final UUID DEVICE_SERVICE = UUID.fromString("0000fff0" + BASE);
	public static final UUID COMMAND = UUID.fromString("0000fff1" + BASE);
	public static final UUID MUSIC_SYNC = UUID.fromString("0000fff2" + BASE);
	public static final UUID REGISTRATION = UUID.fromString("0000fff3" + BASE);
	public static final UUID REPLY = UUID.fromString("0000fff4" + BASE);
	public static final UUID BODY_FAT = UUID.fromString("0000fff5" + BASE);

	// writeCharacteristic index: 0 command, 1 music sync, 2 registration
	static final UUID[] WRITABLE = {COMMAND, MUSIC_SYNC, REGISTRATION};

	// EXTRA_NOTIFY number of each read or notified characteristic
	static final UUID[] NOTIFY = {BATTERY_LEVEL, REPLY, MODEL_NUMBER, SERIAL_NUMBER,
			HARDWARE_REVISION, FIRMWARE_REVISION, SOFTWARE_REVISION, MANUFACTURER_NAME, BODY_FAT};
}
