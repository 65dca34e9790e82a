/* Stand-in for the vendor BLE SDK's BleUUIDS, written for this project: the module's service
 * 0x1000, its characteristics 0x1001..0x1005 and the client characteristic configuration
 * descriptor, as 128-bit UUIDs on the Bluetooth base UUID. */
package com.ble.ble.constants;

import java.util.UUID;

public class BleUUIDS {

    public static final UUID PRIMARY_SERVICE = uuid(0x1000);

    /**
     * 0x1001 data write, 0x1002 data notify, 0x1003, 0x1004 parameter read, 0x1005 parameter write.
     */
    public static final UUID[] CHARACTERS = {
            uuid(0x1001), uuid(0x1002), uuid(0x1003), uuid(0x1004), uuid(0x1005)};

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid(0x2902);

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
