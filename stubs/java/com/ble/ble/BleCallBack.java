/* Stand-in for the vendor BLE SDK's BleCallBack, written for this project: the events that
 * BleService reports, each with the device address. Every body is empty; override what you need. */
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleCallBack {

    public void onConnected(String address) {
    }

    public void onConnectTimeout(String address) {
    }

    public void onConnectionError(String address, int error, int newState) {
    }

    public void onDisconnected(String address) {
    }

    public void onServicesDiscovered(String address) {
    }

    public void onServicesUndiscovered(String address, int status) {
    }

    public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicWrite(String address, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onRegRead(String address, String value, int regId, int status) {
    }

    public void onReadRemoteRssi(String address, int rssi, int status) {
    }
}
