/*
 * Keeps the LE scan results for a list view. addDevice merges repeat reports of the same device,
 * so each device appears once with its latest RSSI. getView fills a row's name, address and signal
 * strength from that list, and clear empties it for a new scan. None of these methods calls
 * notifyDataSetChanged, so the caller must do that to redraw.
 */
package com.prinonex.drmusic3.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinonex.drmusic3.Data.btDeviceInfo;
import com.prinonex.drmusic3.R;

import java.util.ArrayList;

/**
 * Devices found by the LE scan, one row each; a device reported again only updates its RSSI.
 */
public class LeDeviceListAdapter extends BaseAdapter {

    private ArrayList<btDeviceInfo> mLeDevices;

    private LayoutInflater mInflator;

    public LeDeviceListAdapter(Context context) {
        mLeDevices = new ArrayList<>();
        mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A device that is already listed keeps its row and its object, and only its RSSI is copied
     * from the new report. This keeps list positions stable across repeated advertisements.
     */
    public void addDevice(btDeviceInfo device) {
        // BluetoothDevice.equals compares addresses.
        for (btDeviceInfo listed : mLeDevices) {
            if (listed.getDevice().equals(device.getDevice())) {
                listed.setRssi(device.getRssi());
                return;
            }
        }
        mLeDevices.add(device);
    }

    /**
     * Returns null for a position outside 0..size-1, where getItem would throw from ArrayList.get.
     */
    public btDeviceInfo getDevice(int position) {
        if (position < 0 || position >= mLeDevices.size())
            return null;
        return mLeDevices.get(position);
    }

    public void clear() {
        mLeDevices.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and all three texts are overwritten below, so no value from a
        // previous device survives.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, parent, false);
        }
        btDeviceInfo info = mLeDevices.get(position);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        TextView deviceAddress = (TextView) view.findViewById(R.id.device_address);
        TextView deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
        deviceName.setText(info.getDevice().getName());
        deviceAddress.setText(info.getDevice().getAddress());
        deviceRssi.setText(String.valueOf(info.getRssi()));
        return view;
    }
}
