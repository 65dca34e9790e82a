/*
 * Maps each data byte through the four key bytes. Empty or null data, or a key shorter than four
 * bytes, returns an empty array.
 */
package com.lorritor.develop.model.Crystal;

/**
 * 加密工具类
 *
 */

public class EncodeUtil {

    /**
     * 数据加密
     *
     * @param data 原始数据
     * @param key  密钥（4字节）
     * @return 加密后的数据
     */
    public static byte[] encodeData(byte[] data, byte[] key) {
        if (data == null || data.length <= 0 || key == null || key.length < 4) {
            return new byte[0];
        }

        byte[] result = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            // + and - bind tighter than ^, so with key {1,2,3,4} the byte 0x05 gives ~((4+2-3)^4)
            // = ~7 = 0xF8.
            result[i] = (byte) ~((data[i] ^ key[0]) + key[1] - key[2] ^ key[3]);
        }

        return result;
    }
}
