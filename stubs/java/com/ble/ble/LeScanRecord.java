/* Stand-in for the vendor BLE SDK's LeScanRecord, written for this project: an advertising
 * record split into its AD structures (length, type, data). */
package com.ble.ble;

import com.ble.api.DataUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeScanRecord {

    private final byte[] mBytes;
    /**
     * Each entry is one AD structure: its type byte followed by its data.
     */
    private final List<byte[]> mStructures;

    private LeScanRecord(byte[] bytes, List<byte[]> structures) {
        mBytes = bytes;
        mStructures = structures;
    }

    /**
     * Reads length-type-data structures until a zero length (the padding) or the end of the
     * record; the bytes kept end with the last structure.
     */
    public static LeScanRecord parseFromBytes(byte[] scanRecord) {
        List<byte[]> structures = new ArrayList<>();
        int i = 0;
        while (i < scanRecord.length && scanRecord[i] != 0 && i + 1 + (scanRecord[i] & 0xFF) <= scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            structures.add(Arrays.copyOfRange(scanRecord, i + 1, i + 1 + length));
            i += 1 + length;
        }
        return new LeScanRecord(Arrays.copyOf(scanRecord, i), structures);
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * One line per AD structure: its type in hex and name, then its data (names as text, the rest
     * as hex).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte[] s : mStructures) {
            int type = s[0] & 0xFF;
            byte[] data = Arrays.copyOfRange(s, 1, s.length);
            sb.append(String.format("0x%02X %s: ", type, typeName(type)));
            if (type == 0x08 || type == 0x09) {
                sb.append(new String(data, Charset.forName("UTF-8")));
            } else {
                sb.append("0x").append(DataUtil.byteArrayToHex(data));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String typeName(int type) {
        switch (type) {
            case 0x01:
                return "Flags";
            case 0x02:
            case 0x03:
                return "16-bit Service UUIDs";
            case 0x06:
            case 0x07:
                return "128-bit Service UUIDs";
            case 0x08:
                return "Shortened Local Name";
            case 0x09:
                return "Complete Local Name";
            case 0x0A:
                return "Tx Power Level";
            case 0x16:
                return "Service Data";
            case 0xFF:
                return "Manufacturer Specific Data";
            default:
                return "AD Type";
        }
    }
}
