/* Stand-in for the vendor BLE SDK's GattUtil, written for this project on Android's own
 * Bluetooth API. */
package com.ble.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class GattUtil {

    /**
     * The characteristic of the given service, or null when there is no gatt (not connected) or
     * the service or characteristic was not discovered.
     */
    public static BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt, UUID serviceUuid,
                                                                    UUID characteristicUuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }
}
