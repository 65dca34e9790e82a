package com.lorritor.develop.ui.adapter;

import android.app.Activity;

import com.lorritor.develop.R;
import com.lorritor.develop.model.LeDevice;
import com.lorritor.develop.ui.adapter.base.BaseAdapter;
import com.lorritor.develop.ui.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.adapter </p>
 * <p><b>Classname:</b> LeDeviceListAdapter </p>
 * <p><b>Description:</b> Scanned BLE devices, one row each with name and address. </p>
 */
public class LeDeviceListAdapter extends BaseAdapter<LeDevice> {

    /** A null list starts empty. */
    public LeDeviceListAdapter(Activity activity, List<LeDevice> devices) {
        super(activity, devices == null ? new ArrayList<LeDevice>() : devices);
    }

    /** Adds the device unless one with its address is listed; the caller refreshes the list. */
    public void addDevice(LeDevice device) {
        for (LeDevice d : mData) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mData.add(device);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public List<LeDevice> getList() {
        return mData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_le_device;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, LeDevice device) {
        holder.setText(R.id.tv_le_device_name, device.getName())
                .setText(R.id.tv_le_device_address, device.getAddress());
    }
}
