/*
 * Checks the Crystal frame codec end to end. CrystalProtocol builds escaped frames, ResponseUtil
 * reads their command type and status, and the protocol's unescape and body parser give the
 * original body back. Further cases pin the CRC to the Modbus routine, the byte order BytesUtil
 * reads, and how the login and register bodies cut a name longer than their 20-byte field.
 */
package com.lorritor.develop.model.Crystal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorritor.develop.model.Crystal.body.BodyConfigRegister;
import com.lorritor.develop.model.Crystal.body.BodyControlLogin;
import com.lorritor.develop.model.Crystal.body.response.CommonResponseBody;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CrystalFrameTest {

    /**
     * Holds 0xFE and 0xFD bytes, so building the frame has to escape them.
     */
    private static final byte[] BODY = {0x00, 0x00, (byte) 0xFE, (byte) 0xFD, 0x12, 0x34};

    @Test
    public void frameIsEscapedAndReadBack() {
        byte[] frame = new CrystalProtocol().getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x0051, BODY);

        assertEquals((byte) 0xFE, frame[0]);
        assertEquals((byte) 0xFE, frame[frame.length - 1]);
        // Between the opening and closing 0xFE no 0xFE may remain, which lets a reader split
        // frames on that byte alone.
        for (int i = 1; i < frame.length - 1; i++) {
            if (frame[i] == (byte) 0xFE) throw new AssertionError("unescaped FE at " + i);
        }
        assertEquals("0051", ResponseUtil.getCommendType(frame));
        assertEquals(0, ResponseUtil.isSuccess(new CommonResponseBody(), frame));

        CrystalProtocol protocol = new CrystalProtocol();
        // Unescapes from index 1 up to, but not including, the closing 0xFE.
        byte[] raw = protocol.befoeEscape(frame, 1, frame.length - 1);
        assertArrayEquals(BODY, protocol.parseProtocolBody(raw));
        // LEN counts what stands between it and the tail, escaped.
        assertEquals(frame.length - 4, BytesUtil.byte2short(new byte[]{frame[1], frame[2]}, false));
    }

    @Test
    public void stateIsReportedAndChangedByteIsRefused() {
        byte[] body = {0x00, 0x13};
        byte[] frame = new CrystalProtocol().getEscapedSendData(Constants.Cystal_VERSION, 0, (short) 0x0041, body);
        // isSuccess returns the body's status byte, 0x13 here, rather than a true or false value.
        assertEquals(0x13, ResponseUtil.isSuccess(new CommonResponseBody(), frame));

        // Flipping the low bit of a byte five from the end makes isSuccess return 1, so the
        // frame's check has to cover that byte.
        frame[frame.length - 5] ^= 0x01;
        assertEquals(1, ResponseUtil.isSuccess(new CommonResponseBody(), frame));
    }

    @Test
    public void crcIsModbus() {
        // The nine ASCII digits are the usual check input for CRC algorithms; the expected value
        // is compared as a short.
        assertEquals((short) 0x4B37, CRC16Util.modbusCRC("123456789".getBytes(), 9));
    }

    @Test
    public void byte2IntReadsShortArrays() {
        // Two bytes are read big-endian: 01 02 gives 0x0102.
        assertEquals(0x0102, BytesUtil.byte2Int(new byte[]{0x01, 0x02}));
        // With true, the four bytes are read little-endian: 04 03 02 01 gives 0x01020304.
        assertEquals(0x01020304, BytesUtil.byte2Int(new byte[]{0x04, 0x03, 0x02, 0x01}, true));
    }

    @Test
    public void accountFieldsKeepAtMostTwentyBytesOfMultiByteText() {
        String name = "司机司机司机司"; // seven characters, 21 bytes in UTF-8
        // The first six characters are 6 × 3 = 18 bytes; a seventh would make 21, more than the
        // 20-byte field holds. Both bodies must begin with those 18 bytes, read here as ISO-8859-1
        // so each byte is one char.
        String six = new String(name.substring(0, 6).getBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(new String(new BodyControlLogin(name, "pass1").getControlBodyData(),
                StandardCharsets.ISO_8859_1).startsWith(six));
        assertTrue(new String(new BodyConfigRegister(name, "pass1").getConfigBodyData(),
                StandardCharsets.ISO_8859_1).startsWith(six));
    }
}
