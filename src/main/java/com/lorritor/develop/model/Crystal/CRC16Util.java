/*
 * Computes a CRC-16 over the first length bytes of data, one bit at a time, with no lookup table.
 */
package com.lorritor.develop.model.Crystal;

/**
 * CRC16校验工具类
 *
 */
public class CRC16Util {

    /**
     * CRC-16/MODBUS：初值0xFFFF，反向多项式0xA001，无结果异或
     *
     * @param data   数据
     * @param length 参与校验的字节数
     * @return 校验值，高字节在前写入数据包
     */
    public static short modbusCRC(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        // With length 0 the loop is skipped, and 0xFFFF comes back as the short -1.
        return (short) crc;
    }
}
