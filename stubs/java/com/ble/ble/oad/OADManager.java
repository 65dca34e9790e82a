/* Stand-in for the vendor BLE SDK's OADManager, written for this project. Over-the-air update of
 * the module is not part of this app, so there is no proxy to give. */
package com.ble.ble.oad;

import com.ble.ble.BleService;

public class OADManager {

    /**
     * Always null: no over-the-air update here.
     */
    public static OADProxy getOADProxy(BleService service, OADListener listener, OADType type) {
        return null;
    }
}
