package com.prinonex.drmusic3.Data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by the LE scan, with its signal strength.
 */
public class btDeviceInfo {

    private BluetoothDevice device;
    private int rssi;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
