/*
 * Builds .pac firmware images in memory, LZW-codes them, and checks that LZW2 expands them, that
 * MD5ForFile's sum matches the stored text, and that Firmware and PackageData read the header and
 * packets. The image is a 256-byte header with the packet count, packets of 520 bytes (512 data
 * bytes, a reversed-order load address and two length bytes), and 32 lower-case hex MD5 characters
 * over everything before them. The coder writes only 9-bit literal codes, clear codes and a
 * terminator, so the expanded file has to be byte-for-byte the plain image. A cut file must raise
 * EOFException, and a reversed MD5 text must fail to match. EquipmentTreeUtil is checked
 * separately on a hand-built two-record payload.
 */
package com.lorritor.develop.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.burn.Firmware;
import com.lorritor.develop.model.burn.PackageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirmwareFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A .pac file: header, packCount packets of 520 bytes, MD5 text; LZW coded. */
    public static byte[] pac(int packCount, boolean goodMd5) throws Exception {
        // Holds the plain image; its bytes before the MD5 text are what the digest is taken over.
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] header = new byte[256];
        header[0] = 1;
        header[43] = 0;
        byte[] count = BytesUtil.int2bytes(packCount);
        // Bytes 44 to 47 hold the count in the reverse of int2bytes's order, and
        // Firmware.getPackCount with byte2Int(..., true) reads it back as 3.
        for (int i = 0; i < 4; i++) header[44 + i] = count[3 - i];
        plain.write(header);
        for (int p = 0; p < packCount; p++) {
            byte[] packet = new byte[520];
            // Byte i of packet p is p*7 + i truncated to a byte, so packet 2 starts with 14, as
            // the first test checks.
            for (int i = 0; i < 512; i++) packet[i] = (byte) (p * 7 + i);
            byte[] address = BytesUtil.int2bytes(0x8000 + p * 512);
            // The address 0x8000 + p*512 is stored reversed; for p = 2 that is 0x8400, read back
            // by getAddress as {00, 84, 00, 00}.
            for (int i = 0; i < 4; i++) packet[512 + i] = address[3 - i];
            packet[516] = packet[518] = 0x00;
            packet[517] = packet[519] = 0x02;   // 512, little endian
            plain.write(packet);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toByteArray())) md5.append(String.format("%02x", b));
        // The reversed text is still 32 characters, so a bad sum does not change the file's
        // length.
        plain.write((goodMd5 ? md5.toString() : md5.reverse().toString()).getBytes());
        return lzw(plain.toByteArray());
    }

    /** LZW codes of 9 bits: literals, a clear code every 200, the terminator. */
    private static byte[] lzw(byte[] data) {
        // Packs codes most significant bit first; each out.write keeps only the low 8 bits of its
        // argument.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long buffer = 0;
        int bits = 0;
        int n = 0;
        // One slot per byte, one per clear code and one for the terminator; for 1848 bytes that is
        // 9 clear codes, n = 1858, and the array holds 1859.
        int[] codes = new int[data.length + data.length / 200 + 2];
        for (int i = 0; i < data.length; i++) {
            // A clear code before every 200th literal keeps fewer than 256 codes between clears,
            // so a standard LZW table starting at 258 stays under 512 entries and 9 bits are
            // enough.
            if (i > 0 && i % 200 == 0) codes[n++] = 256;
            codes[n++] = data[i] & 0xFF;
        }
        codes[n++] = 257;
        for (int i = 0; i < n; i++) {
            buffer = (buffer << 9) | codes[i];
            bits += 9;
            while (bits >= 8) {
                // Emits the top 8 of the bits pending; the bits above them are already written,
                // and the shift in the next step discards them.
                out.write((int) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        // Pads the last partial byte with zero bits; when no bits are pending this writes one zero
        // byte.
        out.write((int) (buffer << (8 - bits)));
        out.write(new byte[4], 0, 4);
        return out.toByteArray();
    }

    private String expand(byte[] pac) throws Exception {
        // Both files live in the TemporaryFolder, so the rule deletes them after each test.
        File in = tmp.newFile();
        File out = tmp.newFile();
        try (FileOutputStream f = new FileOutputStream(in)) {
            f.write(pac);
        }
        // expand must report success, and the path of the expanded output is what the callers
        // read.
        assertTrue(new LZW2().expand(in.getPath(), out.getPath()));
        return out.getPath();
    }

    @Test
    public void pacIsExpandedCheckedAndRead() throws Exception {
        String path = expand(pac(3, true));
        // 3 packets of 520, the 256-byte header and 32 MD5 characters give 1848 bytes.
        assertEquals(3 * 520 + 256 + 32, new File(path).length());

        MD5ForFile md5 = new MD5ForFile();
        String sum = BytesUtil.bytesArray2HexString(md5.md5(path), false);
        // Compared without regard to case, since the stored text is lower-case.
        assertTrue(sum.equalsIgnoreCase(md5.getMd5Data()));

        byte[] file = md5.getFileData();
        Firmware firmware = new Firmware(file);
        assertEquals(3, BytesUtil.byte2Int(firmware.getPackCount(), true));
        byte[] packet = new byte[520];
        // Copies the third packet, which starts at 256 + 2 × 520 = 1296.
        System.arraycopy(file, 256 + 2 * 520, packet, 0, 520);
        PackageData data = new PackageData(packet);
        assertEquals(512, data.getRealData().length);
        assertEquals((byte) 14, data.getRealData()[0]);
        assertArrayEquals(new byte[]{0x00, (byte) 0x84, 0x00, 0x00}, data.getAddress());
    }

    /**
     * Fails after 20 s if expand never reaches an end on the cut input.
     */
    @Test(timeout = 20000)
    public void fileCutBeforeItsTerminatorIsRefused() throws Exception {
        byte[] pac = pac(1, true);
        File in = tmp.newFile();
        // Only the first half of the coded bytes is kept, so the terminator and the trailing zeros
        // are missing.
        Files.write(in.toPath(), Arrays.copyOf(pac, pac.length / 2));
        assertThrows(EOFException.class, () -> new LZW2().expand(in.getPath(), tmp.newFile().getPath()));
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        String path = expand(pac(1, false));
        MD5ForFile md5 = new MD5ForFile();
        String sum = BytesUtil.bytesArray2HexString(md5.md5(path), false);
        // Both sides are lower-cased so only a content difference can make them unequal.
        assertNotEquals(sum.toLowerCase(), md5.getMd5Data().toLowerCase());
    }

    @Test
    public void equipmentTreeRecordsAreRead() {
        // Two 64-byte records; the first is all zero and the second is filled at offset 64.
        byte[] payload = new byte[128];
        System.arraycopy("SN-0001".getBytes(), 0, payload, 64, 7);
        payload[64 + 30] = 0x00;
        // Bytes 94 to 96 are 00 0B 02, which getSegmentIdStr shows as "000B02".
        payload[64 + 31] = 0x0B;
        payload[64 + 32] = 0x02;
        System.arraycopy("V1.2".getBytes(), 0, payload, 64 + 33, 4);
        // The record's last byte, 3, is read back as getSubCount.
        payload[127] = 3;

        java.util.List<com.lorritor.develop.model.EquipmentModel> list = new EquipmentTreeUtil().parseEquipmentData(payload);
        assertEquals(2, list.size());
        assertEquals("SN-0001", new String(list.get(1).getSn()).trim());
        assertEquals("V1.2", new String(list.get(1).getVersionId()).trim());
        assertEquals(3, list.get(1).getSubCount());
        assertEquals("000B02", list.get(1).getSegmentIdStr());
        // A 65-byte payload gives null instead of a list.
        assertEquals(null, new EquipmentTreeUtil().parseEquipmentData(new byte[65]));
    }
}
