/* Stand-in for the vendor BLE SDK's adaption Error, written for this project: an error code
 * (LeProxy reads 1 not connected, 2 write failed, 3 write timeout, 4 no adaption needed). */
package com.ble.ble.adaption;

public class Error {

    private final int errorCode;

    public Error(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
