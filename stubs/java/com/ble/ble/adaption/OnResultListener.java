/* Stand-in for the vendor BLE SDK's OnResultListener, written for this project: the outcome of a
 * module adaption. */
package com.ble.ble.adaption;

public interface OnResultListener {

    void onSuccess(String address);

    void onError(String address, Error error);
}
