/* Stand-in for the vendor BLE SDK's OADListener, written for this project. Over-the-air update
 * of the module is not part of this app (firmware goes through the controller's own frames), so
 * this only lets LeProxy.getOADProxy compile. */
package com.ble.ble.oad;

public interface OADListener {
}
