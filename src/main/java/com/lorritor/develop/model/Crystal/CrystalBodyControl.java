/*
 * Builds a control command body in the same layout as the config body: one length byte, the
 * address, one length byte, then the data.
 */
package com.lorritor.develop.model.Crystal;

/**
 * 根据协议，配置发送的命令体
 *
 */

public class CrystalBodyControl {
    private byte addressLength;
    private byte[] address;
    private byte dataLength;
    private byte[] data;


    /**
     * 配置控制的命令体
     *
     * @param address 地址标识索引
     * @param data    发送的数据
     * @return 地址和数据
     */
    public byte[] getControlBodyBytes(byte[] address, byte[] data) {

        if (address == null) {
            address = new byte[0];
        }
        if (data == null) {
            data = new byte[0];
        }

        this.address = address;
        this.addressLength = (byte) this.address.length;
        this.data = data;
        this.dataLength = (byte) this.data.length;

        // The size is both arrays plus two length bytes, so address {0x05} with empty data gives
        // {1,5,0}. A length above 255 keeps only its low eight bits.
        byte[] body = new byte[1 + this.address.length + 1 + this.data.length];
        body[0] = addressLength;

        for (int i = 1; i <= address.length; i++) {
            body[i] = this.address[i - 1];
        }

        body[1 + this.address.length] = dataLength;

        for (int j = 1 + this.address.length + 1, k = 0; j < (1 + this.address.length + 1 + this.data.length); j++, k++) {
            body[j] = this.data[k];
        }

        return body;
    }
}
