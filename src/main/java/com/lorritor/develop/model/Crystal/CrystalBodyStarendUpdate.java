/*
 * Builds an update command body: the state byte, the device type byte, then the update data. Null
 * data yields a two-byte body.
 */
package com.lorritor.develop.model.Crystal;

/**
 * 根据协议，配置发送的命令体
 *
 */

public class CrystalBodyStarendUpdate {
    byte state;
    byte type;
    byte[] data;

    /**
     * 构建二进制数据包之命令体
     *
     * @param state 升级数据状态
     * @param type  设备类型
     * @param data  升级数据
     * @return 升级数据包
     */
    public byte[] getUpdateBodyStarendBytes(byte state, byte type, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }

        this.state = state;
        this.type = type;
        this.data = data;

        byte[] body = new byte[2 + this.data.length];
        body[0] = this.state;
        body[1] = this.type;

        // j starts past the two leading bytes, so data[i] lands at body[i+2].
        int j = 2;
        for (int i = 0; i < this.data.length; i++) {
            body[j] = this.data[i];
            j++;
        }
        return body;
    }

}
