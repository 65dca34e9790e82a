package com.lorritor.develop.model;

import com.ble.ble.LeScanRecord;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> LeDevice </p>
 * <p><b>Description:</b> A device found by a BLE scan, with its advertising record. </p>
 */
public class LeDevice {

    private String name;
    private String address;
    private int rssi;
    private byte[] scanRecord;

    public LeDevice(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The advertising record, parsed. */
    public LeScanRecord getLeScanRecord() {
        return LeScanRecord.parseFromBytes(scanRecord);
    }
}
