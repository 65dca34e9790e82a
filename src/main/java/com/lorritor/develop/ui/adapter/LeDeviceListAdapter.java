package com.lorritor.develop.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.model.LeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> LeDeviceListAdapter </p>
 * <p><b>Description:</b> Scanned BLE devices, one row each with name and address. </p>
 */
public class LeDeviceListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<LeDevice> mDevices;

    /** A null list starts empty. */
    public LeDeviceListAdapter(Activity activity, List<LeDevice> devices) {
        mActivity = activity;
        mDevices = devices == null ? new ArrayList<>() : devices;
    }

    /** Adds the device unless one with its address is listed; the caller refreshes the list. */
    public void addDevice(LeDevice device) {
        for (LeDevice d : mDevices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
    }

    public void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    public List<LeDevice> getList() {
        return mDevices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public LeDevice getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_le_device, parent, false);
        }
        LeDevice device = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_le_device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_le_device_address)).setText(device.getAddress());
        return convertView;
    }
}
