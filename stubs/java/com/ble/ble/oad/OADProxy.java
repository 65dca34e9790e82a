/* Stand-in for the vendor BLE SDK's OADProxy, written for this project. Over-the-air update of the
 * module is not part of this app, so this only lets LeProxy.getOADProxy compile. */
package com.ble.ble.oad;

public class OADProxy {
}
