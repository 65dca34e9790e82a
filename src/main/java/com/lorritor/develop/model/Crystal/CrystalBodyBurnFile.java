/*
 * Builds a burn-file command body: a four-byte id followed by the data bytes. The id actually used
 * is kept in a field for getId.
 */
package com.lorritor.develop.model.Crystal;

/**
 * 根据协议，配置发送的命令体
 *
 */

public class CrystalBodyBurnFile {
    byte[] id = new byte[4];

    byte[] data;

    /**
     * 配置发送的命令体
     *
     * @param id   id
     * @param data 数据
     * @return id，data
     */
    public byte[] getBurnFileBodyBytes(byte[] id, byte[] data) {

        // Null data gives a body that holds only the id.
        if (data == null) {
            data = new byte[0];
        }

        // A shorter id is right-aligned into four zero-filled bytes, so {0xAB,0xCD} becomes
        // {0x00,0x00,0xAB,0xCD}; a longer id is kept whole.
        if (id.length < 4) {
            this.id = new byte[4];
            int len = id.length;
            for (int i = 0; i < len; i++) {
                this.id[4 - 1 - i] = id[len - i - 1];
            }
        } else {
            this.id = id;
        }

        this.data = data;

        byte[] body = new byte[this.id.length + data.length];
        for (int i = 0; i < this.id.length; i++) {
            body[i] = this.id[i];
        }
        for (int j = 0; j < data.length; j++) {
            body[this.id.length + j] = data[j];
        }

        return body;
    }

    public byte[] getId() {
        return id;
    }
}
