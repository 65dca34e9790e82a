/*
 * Assembles outgoing packets and reads fields out of received ones. getSendData builds an 18-byte
 * header from the header length, a random sequence, the version, the system type, the current time
 * and the command type. It appends the command body, adds a two-byte CRC over header and body, and
 * frames the result with a 0xFE head, a two-byte length and a 0xFE tail; getEscapedSendData then
 * escapes the bytes between head and tail. The last header, sequence and time bytes are kept in
 * fields, so the string getters return empty text until a packet has been built. The parse methods
 * read frames by fixed offsets: 3 bytes of head and length, 18 header bytes, the body, 2 CRC bytes
 * and 1 tail byte.
 */
package com.lorritor.develop.model.Crystal;

import com.lorritor.develop.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Crystal File协议,根据协议组装下发的文件数据包
 *
 */

public class CrystalProtocol implements Serializable {

    /**
     * Marker byte at both ends of each frame; escape turns any 0xFE inside the frame into 0xFD
     * 0x01.
     */
    private byte packageHead = (byte) 0xFE;
    private short packageLength;
    /**
     * Written as the first header field; getProtocolHeadBytes returns exactly this many bytes.
     */
    private short protocolLength = 18;//包头长度，18个字节
    /**
     * Copies of the last sequence and time fields, set by getProtocolHeadBytes and read by the
     * string getters.
     */
    private byte[] mSequenceBytes;
    private byte[] mSysTimeBytes;
    private int sequence;
    private short protocolVersion = Constants.Cystal_VERSION;
    private int sysType;
    private int sysTime;
    private short commendType;
    private byte[] commendDataBytes;
    private short crcValidate;
    private byte packageTail = (byte) 0xFE;
    /**
     * Header plus body of the last packet built, without the CRC, read by getHeadAndBodyString.
     */
    private byte[] mHeadAndBody;

    /**
     * 配置发送的二进制数据包
     *
     * @param protocolVersion 协议版本
     * @param sysType         系统类型
     * @param commendType     命令类型
     * @param commendData     命令数据
     * @return 配置好的数据包
     */
    public byte[] getSendData(short protocolVersion, int sysType, short commendType, String commendData) {
        this.protocolVersion = protocolVersion;
        this.sysType = sysType;
        this.commendType = commendType;
        // String.getBytes uses the platform default charset, so the bytes for non-ASCII command
        // text depend on that charset.
        this.commendDataBytes = commendData.getBytes();
        // Seconds since the epoch, cut to an int. It must be set before the header is built,
        // because getProtocolHeadBytes reads this field.
        this.sysTime = (int) (System.currentTimeMillis() / 1000);

        byte[] protocolHeadBytes = getProtocolHeadBytes(protocolVersion, sysType, commendType);
        int m = protocolHeadBytes.length + commendDataBytes.length;
        byte[] headAndBody = new byte[m];

        for (int i = 0; i < protocolHeadBytes.length; i++) {
            headAndBody[i] = protocolHeadBytes[i];
        }
        for (int i = protocolHeadBytes.length, j = 0; i < m; i++, j++) {
            headAndBody[i] = commendDataBytes[j];
        }
        mHeadAndBody = headAndBody;
        byte[] packageDataNoEscapedBytes;
        // The CRC covers only the header and body, not the frame head, the length or the tail.
        crcValidate = getCrc(headAndBody, 0, headAndBody.length);
        packageDataNoEscapedBytes = new byte[headAndBody.length + 2];
        for (int i = 0; i < headAndBody.length; i++) {
            packageDataNoEscapedBytes[i] = headAndBody[i];
        }
        byte[] crcBytes = short2bytes(crcValidate);
        packageDataNoEscapedBytes[headAndBody.length] = crcBytes[0];
        packageDataNoEscapedBytes[headAndBody.length + 1] = crcBytes[1];
        // The length counts the escaped size of header, body and CRC, while the bytes appended
        // below stay unescaped. For example, 18 header bytes, body {0x01,0xFE} and 2 CRC bytes are
        // 22 bytes raw, and the one 0xFE makes the length 23.
        this.packageLength = (short) escape(packageDataNoEscapedBytes).length;
        List<Byte> packageDataBytesList = new ArrayList<Byte>();
        packageDataBytesList.add(packageHead);
        byte[] packageLengthBytes = short2bytes(packageLength);
        for (int i = 0; i < packageLengthBytes.length; i++) {
            packageDataBytesList.add(packageLengthBytes[i]);
        }
        for (int i = 0; i < packageDataNoEscapedBytes.length; i++) {
            packageDataBytesList.add(packageDataNoEscapedBytes[i]);
        }
        packageDataBytesList.add(packageTail);
        byte[] packageDataBytes = new byte[packageDataBytesList.size()];
        for (int i = 0; i < packageDataBytes.length; i++) {
            packageDataBytes[i] = packageDataBytesList.get(i);
        }
        // The frame is head, length, header, body, CRC and tail, all still unescaped.
        return packageDataBytes;
    }


    /**
     * 配置发送的二进制数据包
     *
     * @param protocolVersion 协议版本
     * @param sysType
     * @param commendType     命令类型
     * @param commendDataBytes
     * @return 配置好的数据包
     */
    public byte[] getSendData(short protocolVersion,int sysType ,short commendType,byte[] commendDataBytes) {

        // Builds the same frame as the String overload, but from raw bytes; a null body throws
        // when its length is read.
        this.protocolVersion = protocolVersion;
        this.sysType = sysType;
        this.commendType = commendType;
        this.commendDataBytes = commendDataBytes;
        this.sysTime = (int) (System.currentTimeMillis() / 1000);
        /* 包头和包体*/
        byte[] protocolHeadBytes = getProtocolHeadBytes(protocolVersion,sysType,  commendType);
        int m = protocolHeadBytes.length + this.commendDataBytes.length;
        byte[] headAndBody = new byte[m];


        for (int i = 0; i < protocolHeadBytes.length; i++) {
            headAndBody[i] = protocolHeadBytes[i];
        }
        for (int i = protocolHeadBytes.length, j = 0; i < m; i++, j++) {
            headAndBody[i] = this.commendDataBytes[j];
        }
        mHeadAndBody = headAndBody;

        /* 未转义，带crc，不带头尾、长度 */
        byte[] packageDataNoEscapedBytes;
        crcValidate = getCrc(headAndBody, 0, headAndBody.length);
        packageDataNoEscapedBytes = new byte[headAndBody.length + 2];
        for (int i = 0; i < headAndBody.length; i++) {
            packageDataNoEscapedBytes[i] = headAndBody[i];
        }
        byte[] crcBytes = short2bytes(crcValidate);
        packageDataNoEscapedBytes[headAndBody.length] = crcBytes[0];
        packageDataNoEscapedBytes[headAndBody.length + 1] = crcBytes[1];
        //包头包尾之间的包体部分，转义之后才计算长度！！！
        packageLength = (short) escape(packageDataNoEscapedBytes).length;
        /* 包体长度、包尾 */
        List<Byte> packageDataBytesList = new ArrayList<Byte>();
        packageDataBytesList.add(packageHead);
        byte[] packageLengthBytes = short2bytes(packageLength);
        for (int i = 0; i < packageLengthBytes.length; i++) {
            packageDataBytesList.add(packageLengthBytes[i]);
        }
        for (int i = 0; i < packageDataNoEscapedBytes.length; i++) {
            packageDataBytesList.add(packageDataNoEscapedBytes[i]);
        }
        packageDataBytesList.add(packageTail);
        byte[] packageDataBytes = new byte[packageDataBytesList.size()];
        for (int i = 0; i < packageDataBytes.length; i++) {
            packageDataBytes[i] = packageDataBytesList.get(i);
        }
        return packageDataBytes;
    }

    /**
     * 获取转义后的二进制数据包
     *
     * @param protocolVersion 协议版本
     * @param sysType         系统类型
     * @param commendType     命令类型
     * @param commendData     命令数据
     * @return 转义后的二进制数据包
     */
    public byte[] getEscapedSendData(short protocolVersion, int sysType, short commendType, String commendData) {
        byte[] packageDataBytes;
        // The frame is built unescaped first. The escape below then covers indices 1 through
        // length-2, so every byte except the first and last 0xFE is escaped, the length field
        // included.
        packageDataBytes = getSendData(protocolVersion, sysType, commendType, commendData);
        /* 去包头、包尾 */
        packageDataBytes = escape(packageDataBytes, 1, packageDataBytes.length - 2);
        return packageDataBytes;
    }

    /**
     * 获取转义后的二进制数据包
     *
     * @param protocolVersion 协议版本
     * @param sysType         系统类型
     * @param commendType     命令类型
     * @param commendData     命令数据
     * @return 转义后的二进制数据包
     */
    public byte[] getEscapedSendData(short protocolVersion, int sysType, short commendType, byte[] commendData) {

        byte[] packageDataBytes;
        // Escapes the same range as the String overload.
        packageDataBytes = getSendData(protocolVersion, sysType, commendType, commendData);
        /* 去包头、包尾 */
        packageDataBytes = escape(packageDataBytes, 1, packageDataBytes.length - 2);
        return packageDataBytes;
    }

    /**
     * 将字节数组转为字符串
     *
     * @param bytes 字节数组
     * @return 转换的字符串
     */
    public String getStringFromBytesArray(byte[] bytes) {
        String one;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two lowercase hex digits, with a full-width space after every
            // second byte. So {0x0A,0x0B,0x0C} gives "0a0b", the space, then "0c".
            one = Integer.toHexString((bytes[i]) & 0xFF);
            if (one.length() == 1) {
                one = ("0" + one);
            }
            sb.append(one);
            if ((i & 1) == 1) {
                /* 添加一个空格 */
                sb.append("　");
            }
        }
        return sb.toString();
    }

    /**
     * 获取包头和包体
     *
     * @return 包头和包体的字符串
     */
    public String getHeadAndBodyString() {
        String temp = "";
        // Empty until getSendData has run.
        if (mHeadAndBody != null && mHeadAndBody.length > 0) {
            temp = getStringFromBytesArray(mHeadAndBody);
        }
        return temp;
    }

    /**
     * 获取系统时间
     *
     * @return 系统时间戳字符串
     */
    public String getSysTimeString() {
        String temp = "";
        if (mSysTimeBytes != null && mSysTimeBytes.length > 0) {
            temp = getStringFromBytesArray(mSysTimeBytes);
        }
        return temp;
    }

    /**
     * 获取序列号
     *
     * @return 序列号字符串
     */
    public String getSequenceString() {
        String temp = "";
        if (mSequenceBytes != null && mSequenceBytes.length > 0) {
            temp = getStringFromBytesArray(mSequenceBytes);
        }
        return temp;
    }

    /**
     * 获取校验值
     *
     * @param data   数据
     * @param start  开始位置
     * @param length 字节长度
     * @return 校验值
     */
    public short getCrc(byte[] data, int start, int length) {
        // Copies the slice from start to start+length and passes it, with its length, to
        // CRC16Util.modbusCRC. Arrays.copyOfRange zero-pads a slice that runs past the end.
        return CRC16Util.modbusCRC(Arrays.copyOfRange(data, start, start + length), length);
    }

    private byte[] escape(byte[] sourceBytes) {
        int start = 0;
        int length = sourceBytes.length;
        return escape(sourceBytes, start, length);
    }

    /**
     * Copies every byte, and inside [start, start+length) turns 0xFE into 0xFD 0x01 and 0xFD into
     * 0xFD 0x00. j tracks the output index, so set can rewrite the 0xFE just added. Over the full
     * range, {0xFE,0x05,0xFD} becomes {0xFD,0x01,0x05,0xFD,0x00}.
     */
    private byte[] escape(byte[] sourceBytes, int start, int length) {
        List<Byte> targetBytesList = new ArrayList<Byte>();
        for (int i = 0, j = 0; i < sourceBytes.length; i++, j++) {
            byte oneByte;
            oneByte = sourceBytes[i];
            targetBytesList.add(oneByte);
            if (i < start || i >= (start + length)) {
                continue;
            }
            if (oneByte == (byte) 0xFE) {
                targetBytesList.set(j, (byte) 0xFD);
                targetBytesList.add((byte) 0x01);
                j++;
            } else if (oneByte == (byte) 0xFD) {
                targetBytesList.add((byte) 0x00);
                j++;
            }
        }
        byte[] targetBytes = new byte[targetBytesList.size()];
        for (int i = 0; i < targetBytes.length; i++) {
            targetBytes[i] = targetBytesList.get(i);
        }
        return targetBytes;
    }

    private byte[] befoeEscape(byte[] sourceBytes) {
        int start = 0;
        int length = sourceBytes.length;
        return befoeEscape(sourceBytes, start, length);
    }

    /**
     * 逆向转义字节到原始包
     *
     * @param sourceBytes 数据字节
     * @param start       起始位置
     * @param length      数据段长度
     * @return 逆向转义之后的字节
     */
    public byte[] befoeEscape(byte[] sourceBytes, int start, int length) {
        // Undoes escape within the range: 0xFD followed by 0x01 becomes 0xFE, and 0xFD followed by
        // any other byte stays 0xFD while the next byte is dropped. So {0xFD,0x01,0x05,0xFD,0x00}
        // gives {0xFE,0x05,0xFD}.
        List<Byte> targetBytesList = new ArrayList<Byte>();
        for (int i = 0; i < sourceBytes.length; ) {
            byte oneByte;
            oneByte = sourceBytes[i];
            // The bound stops one index early, so the lookahead sourceBytes[i+1] stays inside the
            // range; a 0xFD at the range's last index is copied unchanged.
            if (i >= start && i < (start + length - 1)) {
                if (oneByte == (byte) 0xFD) {
                    if (sourceBytes[i + 1] == (byte) 0x01) {
                        targetBytesList.add((byte) 0xFE);
                    } else {
                        targetBytesList.add(oneByte);
                    }
                    i += 2;
                } else {
                    targetBytesList.add(oneByte);
                    i++;
                }
            } else {
                targetBytesList.add(oneByte);
                i++;
            }
        }
        byte[] targetBytes = new byte[targetBytesList.size()];
        for (int i = 0; i < targetBytes.length; i++) {
            targetBytes[i] = targetBytesList.get(i);
        }
        return targetBytes;
    }

    private byte[] short2bytes(short s) {
        return BytesUtil.short2bytes(s);
    }

    private byte[] int2bytes(int i) {
        return BytesUtil.int2bytes(i);
    }

    /**
     * 解析协议的包体
     *
     * @param receiveDataBytes 接收到的数据字节
     * @return 包体
     */
    public byte[] parseProtocolBody(byte[] receiveDataBytes) {
        // 24 bytes lie outside the body: 3 for head and length, 18 header bytes, 2 CRC bytes and 1
        // tail. A 30-byte frame therefore has a 6-byte body starting at index 21. Offsets count
        // raw bytes, so escape pairs in the input would shift them.
        byte[] body = new byte[receiveDataBytes.length - 24];
        for (int i = 0; i < body.length; i++) {
            body[i] = receiveDataBytes[i + 3 + 18];
        }
        return body;
    }

    /**
     * 解析协议的包头
     *
     * @param receiveDataBytes 接收到的数据字节
     * @return 包头
     */
    public byte[] parseProtocolHead(byte[] receiveDataBytes) {
        // Header bytes sit at indices 3 to 20, after the 0xFE and the two length bytes.
        byte[] head = new byte[18];
        for (int i = 0; i < head.length; i++) {
            head[i] = receiveDataBytes[i + 3];
        }
        return head;
    }

    /**
     * 解析协议的包头和包体
     *
     * @param receiveDataBytes 接收到的数据
     * @return 包头和包体
     */
    public byte[] parseProtocolHeadAndBody(byte[] receiveDataBytes) {
        // Drops the 3 leading bytes and the 3 trailing ones (CRC and tail), leaving header and
        // body.
        byte[] head = new byte[receiveDataBytes.length - 3 - 3];
        for (int i = 0; i < head.length; i++) {
            head[i] = receiveDataBytes[i + 3];
        }
        return head;
    }

    /**
     * 解析包头信息，获取应答指令类型
     *
     * @param receiveDataBytes 应答数据字节
     * @return 应答指令类型字符串
     */
    public String parseCommendType(byte[] receiveDataBytes) {
        String one;
        StringBuilder sb = new StringBuilder();
        // Indices 19 and 20 are header offsets 16 and 17, where getProtocolHeadBytes puts the
        // command type. The result is four lowercase hex digits, such as "0a01".
        one = Integer.toHexString(receiveDataBytes[19] & 0xFF);
        if (one.length() == 1) {
            one = "0" + one;
        }
        sb.append(one);
        one = Integer.toHexString(receiveDataBytes[20] & 0xFF);
        if (one.length() == 1) {
            one = "0" + one;
        }
        sb.append(one);
        return sb.toString();
    }

    /**
     * 解析应答包返回的响应状态
     *
     * @param receiveDataBytes 应答包数据字节
     * @return 响应结果状态
     */
    public String parseResponseState(byte[] receiveDataBytes) {
        String one;
        StringBuilder sb = new StringBuilder();
        // Indices 21 and 22 are the first two body bytes, returned as four hex digits.
        one = Integer.toHexString(receiveDataBytes[21] & 0xFF);
        if (one.length() == 1) {
            one = "0" + one;
        }
        sb.append(one);
        one = Integer.toHexString(receiveDataBytes[22] & 0xFF);
        if (one.length() == 1) {
            one = "0" + one;
        }
        sb.append(one);
        return sb.toString();
    }

    /**
     * 解析CRC16值
     *
     * @param receiveDataBytes 校验值字节数据
     * @return 转换后的校验值
     */
    public short parseCre16(byte[] receiveDataBytes) {
        int crcLength = 2;
        // The CRC is the two bytes before the tail, high byte first, so a frame ending
        // 0x12,0x34,0xFE yields 0x1234.
        int crc16 = ((receiveDataBytes[receiveDataBytes.length - crcLength - 1] & 0xFF) << 8)
                + (receiveDataBytes[receiveDataBytes.length - crcLength] & 0xFF);
        return (short) crc16;
    }

    /**
     * Header layout, all big-endian: length 2, sequence 4, version 2, system type 4, time 4,
     * command type 2, for 18 bytes in all. It also stores the sequence and time bytes for the
     * string getters.
     */
    private byte[] getProtocolHeadBytes(short protocolVersion, int sysType, short commendType) {
        byte[] lengthBytes = short2bytes(protocolLength);
        byte[] sequenceBytes = createSequence();
        byte[] protocolVersionBytes = short2bytes(protocolVersion);
        byte[] sysTypeBytes = int2bytes(sysType);
        byte[] sysTimeBytes = int2bytes(this.sysTime);
        byte[] commendTypeBytes = short2bytes(commendType);
        mSysTimeBytes = sysTimeBytes;
        mSequenceBytes = sequenceBytes;
        return new byte[]{lengthBytes[0], lengthBytes[1], sequenceBytes[0], sequenceBytes[1], sequenceBytes[2], sequenceBytes[3], protocolVersionBytes[0],
                protocolVersionBytes[1], sysTypeBytes[0], sysTypeBytes[1],
                sysTypeBytes[2], sysTypeBytes[3], sysTimeBytes[0], sysTimeBytes[1], sysTimeBytes[2],
                sysTimeBytes[3], commendTypeBytes[0], commendTypeBytes[1]};
    }

    private byte[] createSequence() {
        // The sequence is the fixed byte 2 followed by three random bytes, drawn fresh for each
        // packet.
        byte first = 2;
        Random random = new Random();
        byte[] targets = new byte[3];
        random.nextBytes(targets);
        return new byte[]{first, targets[0], targets[1], targets[2]};
    }
}
