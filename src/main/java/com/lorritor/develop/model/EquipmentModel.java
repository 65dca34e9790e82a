/*
 * Splits a 64-byte device record into serial, segment id, version and sub-count fields. Input of
 * any other length leaves the arrays null and the count zero.
 */
package com.lorritor.develop.model;

import java.io.Serializable;

/**
 * @Description: 设备信息 model
 */
public class EquipmentModel implements Serializable {
    private byte[] sn;
    private byte[] segmentId;
    private byte[] versionId;
    private byte subCount;

    public EquipmentModel(byte[] data){
        // Layout: bytes 0-29 serial, 30-32 segment id, 33-62 version, 63 sub-count.
        if(data != null && data.length == 64){
            sn = new byte[30];
            for(int i = 0; i < sn.length; i++){
                sn[i] = data[i];
            }
            segmentId = new byte[3];
            for(int i = 0, m = 30; i < segmentId.length; i++, m++){
                segmentId[i] = data[m];
            }
            versionId = new byte[30];
            for(int i = 0, n = 33; i < versionId.length; i++, n++){
                versionId[i] = data[n];
            }
            subCount = data[63];
        }
    }

    public byte[] getSn() {
        return sn;
    }

    public void setSn(byte[] sn) {
        this.sn = sn;
    }

    public byte[] getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(byte[] segmentId) {
        this.segmentId = segmentId;
    }

    public byte[] getVersionId() {
        return versionId;
    }

    public void setVersionId(byte[] versionId) {
        this.versionId = versionId;
    }

    public byte getSubCount() {
        return subCount;
    }

    public void setSubCount(byte subCount) {
        this.subCount = subCount;
    }

    public String getSegmentIdStr(){
        StringBuilder sb = new StringBuilder();
        for(byte b: segmentId){
            // Writes two uppercase hex digits per byte, masked to unsigned, so {0x01,0xAB,0x0F}
            // gives "01AB0F".
            sb.append(String.format("%02X", 0xFF&b));
        }
        return sb.toString();
    }
}
