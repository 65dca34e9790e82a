/*
 * Converts between big-endian byte arrays and int or short values, reverses arrays, and renders
 * bytes as hex text. The protocol classes lay out their header and CRC fields with short2bytes and
 * int2bytes.
 */
package com.lorritor.develop.model.Crystal;

/**
 * 字节工具类
 *
 */
public class BytesUtil {

    /**
     * 获取byte组对应的int值（大端）。例如：{0x01,0x01,0x01,0x01}得到int值0x01010101。
     *
     * @param b
     * @return
     */
    static public int byte2Int(byte b[]) {
        return byte2Int(b, false);
    }

    /**
     * 获取byte组对应的int值。例如：reverse为true时{0x01,0x01,0x01,0x01}得到int值0x01010101。
     * 当reverse为false时，{0x01,0x01,0x01,0x11}得到0x01010111。
     *
     * @param b       byte数组
     * @param reverse true表示将byte数组逆转后使用，false表示不处理
     * @return
     */
    static public int byte2Int(byte b[], boolean reverse) {
        // The copy is filled and used only when reverse is true; otherwise the caller's array is
        // read directly and left unchanged.
        byte[] c = new byte[b.length];

        if (reverse) {
            for (int i = 0; i < c.length; i++) {
                c[i] = b[c.length - 1 - i];
            }
            b = c;
        }
        int n = 0;
        // Each byte is masked to 0..255 and shifted up eight bits for every position it sits
        // before the end, so the last byte is least significant: {0x12,0x34} gives 0x1234, and
        // with reverse set it gives 0x3412.
        for (int i = 0; i < b.length; i++) {
            int value = (b[i] & 0xff);
            int offset = (b.length - 1 - i) * 8;
            value = value << offset;
            n += value;
        }
        return n;
    }

    /**
     * 获取byte组对应的short值（大端）。
     *
     * @param b
     * @return
     */
    static public short byte2short(byte b[]) {
        return byte2short(b, false);
    }

    /**
     * 获取byte组对应的short值。
     *
     * @param b       byte数组
     * @param reverse true表示将byte数组逆转后使用，false表示不处理
     * @return
     */
    static public short byte2short(byte b[], boolean reverse) {
        byte[] c = new byte[b.length];

        if (reverse) {
            for (int i = 0; i < c.length; i++) {
                c[i] = b[c.length - 1 - i];
            }
            b = c;
        }
        short n = 0;
        for (int i = 0; i < b.length; i++) {
            short value = (short) (b[i] & 0xff);
            // The shift assumes two bytes: index 0 moves up eight bits and index 1 stays put, so
            // {0x12,0x34} gives 0x1234.
            int offset = (1 - i) * 8;
            value = (short) (value << offset);
            n = (short) (n + value);
        }
        return n;
    }

    /**
     * 逆转字节数组顺序
     *
     * @param b 字节数组
     * @return 逆转顺序后的数组
     */
    static public byte[] reserveBytes(byte b[]) {
        // Returns a new array each time and leaves the input untouched.
        byte[] c = new byte[b.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = b[c.length - 1 - i];
        }
        return c;
    }

    /**
     * 将字节转换为16进制字符串
     *
     * @param bytes            需要转化的字节数组
     * @param hasSpace         是否添加空格
     * @return 转化后的16进制字符串
     */
    public static String bytesArray2HexString(byte[] bytes, boolean hasSpace) {
        // Null and empty input both give an empty string.
        if (null == bytes || bytes.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // %02x writes two lowercase digits and shows a negative byte as its unsigned value, so
            // -1 becomes "ff". With hasSpace, {0x0A,0xFF} gives "0a ff", with no trailing space.
            stringBuilder.append(String.format("%02x", bytes[i]));
            if (hasSpace) {
                if (i < bytes.length - 1) {
                    stringBuilder.append(' ');
                }
            }
        }
        return stringBuilder.toString();
    }


    /**
     * int到byte[] 由高位到低位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] int2bytes(int i) {
        byte[] result = new byte[4];
        // Highest byte first: 0x01020304 becomes {0x01,0x02,0x03,0x04}.
        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) i;
        return result;
    }


    /**
     * short到byte[] 由高位到低位
     *
     * @param s short
     * @return byte[]数组
     */
    public static byte[] short2bytes(short s) {
        byte[] result = new byte[2];

        // High byte first, so 0x1234 becomes {0x12,0x34}.
        result[0] = (byte) (s >> 8);
        result[1] = (byte) s;
        return result;
    }

}
