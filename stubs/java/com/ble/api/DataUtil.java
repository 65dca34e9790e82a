/* Stand-in for the vendor BLE SDK's DataUtil, written for this project: hex strings and bytes. */
package com.ble.api;

public class DataUtil {

    /**
     * Two hex digits (either case) per byte, no separators: "FFFF01030107" gives FF FF 01 03 01 07.
     */
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper case, two digits per byte, no separators.
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static int buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }
}
